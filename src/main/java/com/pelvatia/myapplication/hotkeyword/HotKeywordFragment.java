/*
 * Shows a refreshable list of hot keywords for a period chosen in a radio group. onCreateView sets
 * up the API client, refresh layout and radio group. onViewCreated then binds the adapter and
 * starts the first load, so loadHotKeywords must not run before both. Pull-to-refresh and period
 * changes call loadHotKeywords again, and results reach the adapter on the UI thread. Tapping a
 * row passes the keyword to MainActivity.searchInTab and sends an analytics event.
 */
package com.pelvatia.myapplication.hotkeyword;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.pelvatia.myapplication.R;
import com.pelvatia.myapplication.ViewPager.MainActivity;
import com.pelvatia.myapplication.network.ApiClient;
import com.pelvatia.myapplication.network.HotKeywordCallback;

import java.util.ArrayList;

public class HotKeywordFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private SwipeRefreshLayout swipeLayout;

    /**
     * Starts empty and backs the adapter. After a load this field points at the callback's list,
     * while the adapter keeps the original list object and copies the new items into it through
     * replaceItems.
     */
    ArrayList<HotKeyword> hotKeywords = new ArrayList<HotKeyword>();
    HotKeywordAdapter adapter = null;

    private ListView listView = null;
    private View rootView = null;
    private RadioGroup radioGroup = null;

    /**
     * Created in onCreateView; loadHotKeywords also depends on swipeLayout and radioGroup being
     * set there first.
     */
    ApiClient api = null;

    public HotKeywordFragment() {

    }


    /**
     * Shows the spinner, maps the checked radio button to period 0, 1 or 2, and requests that
     * period's keywords. The period stays 0 when none of the three buttons is checked.
     */
    public void loadHotKeywords(){
        swipeLayout.setRefreshing(true);

        int period=0;
        switch(radioGroup.getCheckedRadioButtonId()){
            case R.id.radioButton:
                period = 0;
                break;
            case R.id.radioButton2:
                period = 1;
                break;
            case R.id.radioButton3:
                period = 2;
                break;
        }

        // The callback may arrive off the main thread, so view updates go through runOnUiThread.
        // They are skipped when the fragment has no activity.
        api.loadHotKeywords(period, new HotKeywordCallback() {
            @Override
            public void onHotKeywordsLoaded(final ArrayList<HotKeyword> hotKeywords) {
                // An empty result only stops the spinner and leaves the current list on screen.
                if (hotKeywords.size() != 0) {
                    HotKeywordFragment.this.hotKeywords = hotKeywords;
                    System.out.println("getHotKeywordList length = " + HotKeywordFragment.this.hotKeywords.size());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            if (listView != null) {
                                // Scrolls to the top before the items are swapped, so the new list
                                // is shown from its first entry.
                                listView.smoothScrollToPosition(0);
                            }
                                if (adapter != null) {
                                    adapter.replaceItems(HotKeywordFragment.this.hotKeywords);
                                    swipeLayout.setRefreshing(false);
                                }
                            }
                        });
                    }
                }else {
                    if(getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipeLayout.setRefreshing(false);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only creates the API client and finds the refresh layout and radio group; the list view
        // is bound later in onViewCreated.
        super.onCreateView(inflater, container, savedInstanceState);

        api = new ApiClient(getActivity());

        rootView = inflater.inflate(R.layout.fragment_hotkeyword, container, false);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The adapter is attached before the first load so that the callback's UI update has an
        // adapter to fill.
        adapter = new HotKeywordAdapter(getActivity(), hotKeywords);
        listView = (ListView)view.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        loadHotKeywords();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the keyword text up to the first "(": "abc(5)" gives "abc", and a keyword
                // without "(" is used whole.
                String keyword = adapter.getItem(position).getKeyword().split("\\(")[0];
                System.out.println(keyword + " " +position);
                // Under the first period, positions 0 to 2 call searchInTab with 1 and the rest
                // with 2. The other two periods always use 3.
                switch (radioGroup.getCheckedRadioButtonId()){
                    case R.id.radioButton:
                        if (position < 3 ){
                            ((MainActivity)getActivity()).searchInTab(1,keyword);
                        } else {
                            ((MainActivity)getActivity()).searchInTab(2,keyword);
                        }
                        break;
                    case R.id.radioButton2:
                        ((MainActivity)getActivity()).searchInTab(3,keyword);
                        break;
                    case R.id.radioButton3:
                        ((MainActivity)getActivity()).searchInTab(3,keyword);
                        break;
                }

                ((MainActivity)getActivity()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("hotkeyword")
                        .setAction("click_row")
                        .build());
            }
        });


        // Changing the period reloads the list at once and sends an analytics event.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                loadHotKeywords();
                ((MainActivity)getActivity()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("hotkeyword")
                        .setAction("chang_range")
                        .build());
            }
        });
    }


    @Override
    public void onRefresh() {
        // Reloads only once onCreateView has set the refresh layout.
        if(swipeLayout != null) {
            loadHotKeywords();
        }
    }

}
