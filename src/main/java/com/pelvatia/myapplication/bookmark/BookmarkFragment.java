/*
 * Lists the saved bookmarks newest first, with pull-to-refresh. onCreateView must run first,
 * because loadBookmarks uses the swipeLayout set there. onViewCreated then builds the adapter
 * around the field list and does the first load. Loading runs again on each resume and each swipe
 * refresh. A tap opens DetailActivity with the bookmark copied into an Article and also sends an
 * analytics event through MainActivity's tracker.
 */
package com.pelvatia.myapplication.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.pelvatia.myapplication.Databases.Bookmark;
import com.pelvatia.myapplication.R;
import com.pelvatia.myapplication.ViewPager.MainActivity;
import com.pelvatia.myapplication.WebView.DetailActivity;
import com.pelvatia.myapplication.article.Article;

import java.util.ArrayList;
import java.util.List;

public class BookmarkFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private SwipeRefreshLayout swipeLayout;

    BookmarkAdapter adapter = null;
    /**
     * Handed to the adapter in onViewCreated, where it becomes the adapter's backing list.
     * loadBookmarks then reassigns this field to each query result, and that result's contents are
     * copied into the backing list.
     */
    List<Bookmark> bookmarks = new ArrayList<>();
    private ListView listView = null;
    private View rootView = null;


    public BookmarkFragment() {
        // Required empty public constructor
    }

    /**
     * Needs swipeLayout, so it must run after onCreateView. The query runs on the calling thread,
     * only the list update is posted to the UI thread, and the spinner stops only when the adapter
     * exists.
     */
    public void loadBookmarks() {
        swipeLayout.setRefreshing(true);
        bookmarks = Bookmark.findWithQuery(Bookmark.class, "Select * from Bookmark order by bookmarkDate desc");
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listView != null) listView.smoothScrollToPosition(0);
                    if (adapter != null) {
                        adapter.replaceBookmarks(bookmarks);
                        swipeLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display this follows the load in onViewCreated, so the query runs twice; each
        // later resume reloads from the database.
        if(swipeLayout != null) loadBookmarks();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_bookmark, container, false);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new BookmarkAdapter(getActivity(), bookmarks);
        listView =(ListView)view.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        loadBookmarks();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                System.out.println(position);
                Bookmark clickedItem = adapter.getItem(position);

                // The tapped bookmark's fields are copied into a new Article, which is sent as the
                // "article" extra along with hideButton set to true.
                Article article = new Article();
                article.setAuthor(clickedItem.getArticle_author());
                article.setCount(clickedItem.getArticle_cnt());
                article.setArticleId(clickedItem.getArticle_id());
                article.setSource(clickedItem.getArticle_source());
                article.setTime(clickedItem.getArticle_time());
                article.setTitle(clickedItem.getArticle_title());
                article.setUrl(clickedItem.getArticle_url());

                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("article",article);
                intent.putExtra("hideButton",true);
                startActivity(intent);



                // Report the opened bookmark to analytics.
                ((MainActivity) getActivity()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("bookmark")
                        .setAction("open_webview")
                        .build());
            }
        });


    }

    @Override
    public void onRefresh() {
        // Null only before onCreateView; after that, each swipe reruns the full query.
        if(swipeLayout != null) loadBookmarks();
    }
}
