/*
 * Main screen, built around a six-page ViewPager with a tab strip and a search bar. onCreate
 * initializes Sugar ORM and analytics, sends the FCM token to the backend, styles the action bar
 * and builds the pager. Each tab change reports a screen view to both Google Analytics and
 * Firebase. On the settings tab it also reloads the controls from the History table and shared
 * preferences. Keywords broadcast by MyFirebaseMessagingService reach a local receiver, registered
 * between onStart and onStop, which shows a dialog and passes the keyword to the three
 * PageListFragment tabs. Searches run only when the current tab is a PageListFragment.
 */
package com.pelvatia.myapplication.ViewPager;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.Switch;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.orm.SugarContext;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pelvatia.myapplication.Analytics.ga.AnalyticsApplication;
import com.pelvatia.myapplication.Databases.Bookmark;
import com.pelvatia.myapplication.Databases.History;
import com.pelvatia.myapplication.R;
import com.pelvatia.myapplication.article.PageListFragment;
import com.pelvatia.myapplication.bookmark.BookmarkFragment;
import com.pelvatia.myapplication.hotkeyword.HotKeywordFragment;
import com.pelvatia.myapplication.network.ApiClient;
import com.pelvatia.myapplication.settings.SettingsFragment;
import com.lapism.searchview.SearchView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;

public class MainActivity extends AppCompatActivity {

    /**
     * Shared Google Analytics tracker from AnalyticsApplication. It is assigned in onCreate before
     * the first screen hit is sent.
     */
    private Tracker tracker;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Returns null if called before onCreate has run.
     */
    public Tracker getTracker ( ) {
        return tracker;
    }

    /**
     * Set in onCreate to the most recently created activity. The keyword receiver and the search
     * message use it as their context.
     */
    public static MainActivity instance;
    ViewPager         viewPager   = null;


    /**
     * Tab 과 fragement 를 관리하는 pager adapter
     */
   FragmentPagerItemAdapter pagerAdapter = null;


    /**
     * Registered only between onStart and onStop. A local broadcast sent while the activity is
     * stopped has no receiver, so that keyword is never shown.
     */
    private BroadcastReceiver keywordReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive (Context context , Intent intent) {
            // MyFirebaseMessagingService always puts the keyword extra, so extras are present for
            // MyData broadcasts from it.
            System.out.println("onReceive "+intent.getExtras().getString("keyword"));
            String keyword = intent.getExtras().getString("keyword");
            // Shows the keyword in a dialog, then hands it to pages 1 to 3. The casts there hold
            // only while those pages are PageListFragment.
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(MainActivity.instance , SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("핫키워드")
                    .setContentText(keyword);
            sweetAlertDialog.show();

            ((PageListFragment) pagerAdapter.getPage(1)).showHotkeyword(keyword);
            ((PageListFragment) pagerAdapter.getPage(2)).showHotkeyword(keyword);
            ((PageListFragment) pagerAdapter.getPage(3)).showHotkeyword(keyword);

        }


    };

    @Override
    protected void onStart ( ) {
        super.onStart();
        // The filter action MyData matches what MyFirebaseMessagingService.broadcastKeyword sends.
        LocalBroadcastManager.getInstance(this).registerReceiver(keywordReceiver , new IntentFilter("MyData"));
    }


    @Override
    protected void onStop ( ) {
        super.onStop();
        // Paired with the registration in onStart, so the receiver never touches the UI once the
        // activity is no longer visible.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(keywordReceiver);
    }


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any Sugar record query, such as the History count on the settings tab.
        SugarContext.init(this);
        instance = this;

        // This cast throws unless the manifest's application class is AnalyticsApplication. The
        // tracker must be set before sendScreenHit uses it.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getTracker();
        // Records the opening tab by hand. The pager is moved to item 1 before the page-change
        // listener is attached, so onPageSelected never fires for it.
        sendScreenHit(1);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);





        // Requests write access to external storage only when it is not already granted, using
        // request code 0.
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){

            // Permission is not granted
            // Request permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }


        // device token
        String token = FirebaseInstanceId.getInstance().getToken();
        // Sends the current token on every launch. MyFirebaseInstanceIDService sends it again
        // whenever it is refreshed. getToken can return null if no token has been generated yet.
        ApiClient apiClient = new ApiClient(null);
        apiClient.sendFcmToken(token);
        System.out.println("token " + token);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is null when the theme has no action bar, and then the styling is
        // skipped.
        if ( actionBar != null ) {

            System.out.println("actionbar ");
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            // The layout_actionbar view takes the place of the title and home icon that were
            // hidden above.
            actionBar.setCustomView(LayoutInflater.from(this).inflate(R.layout.layout_actionbar , null));
            // Fully opaque color (alpha 255) built from red, green and blue components.
            ColorDrawable colorDrawable = new ColorDrawable(Color.argb(255 , 243 , 176 , 53));
            actionBar.setBackgroundDrawable(colorDrawable);
        }


        setContentView(R.layout.activity_main);


        // Permits every operation on the UI thread, including disk and network access, so work
        // done there is not flagged. One example is the History query in the tab listener.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        // Six titles, one per page added below, in the same order.
        final int[] pagerTitles =
                new int[]{R.string.tab0 , R.string.tab1 , R.string.tab2, R.string.tab3 , R.string.tab4 , R.string.tab5};

        /**
         * ViewPager 에 fragment 를 연결시키기위한 adapter
         * 각화면별 타이틀과 fragemnt 를 등록합니다.
         */
        FragmentPagerItems pages = new FragmentPagerItems(this);
        // Other code depends on these page indexes. Index 0 is HotKeywordFragment. Indexes 1 to 3
        // are the PageListFragment tabs used by the receiver, search, searchInTab and
        // getCurrentArticleFragment. Index 4 is BookmarkFragment, and index 5 is SettingsFragment,
        // which onPageSelected refreshes by index. Reordering pages means updating all of these
        // places and both screen-name mappings.
        pages.add(FragmentPagerItem.of(this.getString(pagerTitles[0]) , HotKeywordFragment.class));
        pages.add(FragmentPagerItem.of(this.getString(pagerTitles[1]) , PageListFragment.class));
        pages.add(FragmentPagerItem.of(this.getString(pagerTitles[2]) , PageListFragment.class));
        pages.add(FragmentPagerItem.of(this.getString(pagerTitles[3]) , PageListFragment.class));
        pages.add(FragmentPagerItem.of(this.getString(pagerTitles[4]) , BookmarkFragment.class));
        pages.add(FragmentPagerItem.of(this.getString(pagerTitles[5]) , SettingsFragment.class));
        pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager() , pages);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // Opens on the first PageListFragment tab.
        viewPager.setCurrentItem(1);
        // A limit of 6 covers every other page, so all fragments stay created. The getPage casts
        // and the activity-wide lookups of the settings views depend on this.
        viewPager.setOffscreenPageLimit(6);

        /**
         * Tab title 을 보여주는 ViewPagerTab
         */
        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);




        // Links the tab strip to the pager. Page-change events are then received through the
        // listener set on the tab strip below.
        viewPagerTab.setViewPager(viewPager);
        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled (int position , float v , int i1) {

            }


            @Override
            public void onPageSelected (int position) {
                // Every selection reports the same label to Google Analytics and to Firebase.
                System.out.println("onPageSelected" + position);
                sendScreenHit(position);
                trackCurrentScreen(position);

                // Only the settings tab needs its controls refreshed
                if (position == 5) {

                    // These views are found through the whole activity, so they exist only once
                    // the settings fragment's view is attached. The offscreen limit keeps it
                    // attached.
                    TextView historyCountText = (TextView) findViewById(R.id.historyCountText);

                    MultiStateToggleButton fontSizeButton = (MultiStateToggleButton) findViewById(R.id.fontSizeButton);
                    MultiStateToggleButton cellHeightButton = (MultiStateToggleButton) findViewById(R.id.cellHeightButton);
                    Switch switch1 = (Switch) findViewById(R.id.switch1);
                    Switch switch2 = (Switch) findViewById(R.id.switch2);
                    Switch switch3= (Switch) findViewById(R.id.switch3);
                    Switch switch4 = (Switch) findViewById(R.id.switch4);
                    Switch switch5 = (Switch) findViewById(R.id.switch5);
                    Switch switch6 = (Switch) findViewById(R.id.switch6);
                    Switch switch7 = (Switch) findViewById(R.id.switch7);
                    Switch switch8 = (Switch) findViewById(R.id.switch8);
                    Switch switch9 = (Switch) findViewById(R.id.switch9);
                    Switch switch10 = (Switch) findViewById(R.id.switch10);
                    Switch switch11 = (Switch) findViewById(R.id.switch11);
                    Switch switch12 = (Switch) findViewById(R.id.switch12);
                    Switch switch13 = (Switch) findViewById(R.id.switch13);
                    Switch switch14 = (Switch) findViewById(R.id.switch14);
                    Switch switch15 = (Switch) findViewById(R.id.switch15);
                    Switch switch16 = (Switch) findViewById(R.id.switch16);
                    Switch switch17 = (Switch) findViewById(R.id.switch17);
                    Switch switch18 = (Switch) findViewById(R.id.switch18);



                    // findWithQuery is SugarRecord's static method, so calling it through Bookmark
                    // still queries the History class passed in. Every History row is loaded, and
                    // their count is shown.
                    List<History> results = Bookmark.findWithQuery(History.class , "Select * from History ");
                    historyCountText.setText("읽은 글 수 : " + results.size());

                    // Uses the private preference file "com.pelvatia.myapplication". A missing
                    // "fontsize" or "cellHeight" key falls back to value 0.
                    SharedPreferences mPrefs = getSharedPreferences("com.pelvatia.myapplication", Context.MODE_PRIVATE);


                    fontSizeButton.setValue(mPrefs.getInt("fontsize",0));
                    cellHeightButton.setValue(mPrefs.getInt("cellHeight",0));

                    // Comma-separated keys of the sites that are turned off. null means the key
                    // was never written.
                    String ignoreSiteList = mPrefs.getString("ignoreSiteList",null);
                    List<String> ignoreSiteListArray = null;
                    if(ignoreSiteList != null ){
                        System.out.println(ignoreSiteList);
                        // Splits on bare commas, so entries must match exactly. "clien,ruliweb"
                        // gives clien and ruliweb, but "clien, ruliweb" gives " ruliweb", which
                        // matches no site.
                        ignoreSiteListArray = new ArrayList<>(Arrays.asList(ignoreSiteList.split(",")));
                    }

                    // With no stored list, every site switch is shown on. The return ends the
                    // handler early and skips the per-site checks.
                    if(ignoreSiteListArray == null){
                        switch1.setChecked(true);
                        switch2.setChecked(true);
                        switch3.setChecked(true);
                        switch4.setChecked(true);
                        switch5.setChecked(true);
                        switch6.setChecked(true);
                        switch7.setChecked(true); // instiz
                        switch8.setChecked(true); // todayhumor
                        switch9.setChecked(true); // humoruniv
                        switch10.setChecked(true); // ddanzi
                        switch11.setChecked(true); //dogdrip
                        switch12.setChecked(true); //ruliweb

                        switch13.setChecked(true); //te31
                        switch14.setChecked(true); //ygosu
                        switch15.setChecked(true); //theqoo
                        switch16.setChecked(true); //dcinside
                        switch17.setChecked(true); //inven
                        switch18.setChecked(true); //bestiz

                        // Ends the handler early, skipping the per-site checks below.
                        return;
                    }


                    // Each switch is off exactly when its site key is in the list, and on
                    // otherwise. With "clien,ruliweb", switch3 and switch12 turn off and the other
                    // sixteen stay on. This block fixes which switch maps to which key.
                    if (ignoreSiteListArray.contains("82cook")) {
                        switch1.setChecked(false);
                    }else{
                        switch1.setChecked(true);
                    }


                    if (ignoreSiteListArray.contains("bobaedream")) {
                        switch2.setChecked(false);
                    }else{
                        switch2.setChecked(true);
                    }

                    if (ignoreSiteListArray.contains("clien")) {
                        switch3.setChecked(false);
                    }else{
                        switch3.setChecked(true);
                    }

                    if (ignoreSiteListArray.contains("ppomppu")) {
                        switch4.setChecked(false);
                    }else{
                        switch4.setChecked(true);
                    }

                    if (ignoreSiteListArray.contains("slrclub")) {
                        switch5.setChecked(false);
                    }else{
                        switch5.setChecked(true);
                    }
                    if (ignoreSiteListArray.contains("mlbpark")) {
                        switch6.setChecked(false);
                    }else{
                        switch6.setChecked(true);
                    }

                    if (ignoreSiteListArray.contains("instiz")) {
                        switch7.setChecked(false);
                    }else{
                        switch7.setChecked(true);
                    }
                    if (ignoreSiteListArray.contains("todayhumor")) {
                        switch8.setChecked(false);
                    }else{
                        switch8.setChecked(true);
                    }

                    if (ignoreSiteListArray.contains("humoruniv")) {
                        switch9.setChecked(false);
                    }else{
                        switch9.setChecked(true);
                    }

                    if (ignoreSiteListArray.contains("ddanzi")) {
                        switch10.setChecked(false);
                    }else{
                        switch10.setChecked(true);
                    }

                    if (ignoreSiteListArray.contains("dogdrip")) {
                        switch11.setChecked(false);
                    }else{
                        switch11.setChecked(true);
                    }

                    if (ignoreSiteListArray.contains("ruliweb")) {
                        switch12.setChecked(false);
                    }else{
                        switch12.setChecked(true);
                    }


                    if (ignoreSiteListArray.contains("te31")) {
                        switch13.setChecked(false);
                    }else{
                        switch13.setChecked(true);
                    }

                    if (ignoreSiteListArray.contains("ygosu")) {
                        switch14.setChecked(false);
                    }else{
                        switch14.setChecked(true);
                    }

                    if (ignoreSiteListArray.contains("theqoo")) {
                        switch15.setChecked(false);
                    }else{
                        switch15.setChecked(true);
                    }

                    if (ignoreSiteListArray.contains("dcinside")) {
                        switch16.setChecked(false);
                    }else{
                        switch16.setChecked(true);
                    }

                    if (ignoreSiteListArray.contains("inven")) {
                        switch17.setChecked(false);
                    }else{
                        switch17.setChecked(true);
                    }

                    if (ignoreSiteListArray.contains("bestiz")) {
                        switch18.setChecked(false);
                    }else{
                        switch18.setChecked(true);
                    }
                }
            }


            @Override
            public void onPageScrollStateChanged (int i) {

            }


        });

        // The search bar sits in the activity layout, so it acts on whichever tab is current.
        final SearchView searchView = (SearchView) findViewById(R.id.searchView);

        searchView.setHint("무한유머");
        searchView.setShadow(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit (String query) {

                // The bar closes on every submit, whichever branch follows.
                searchView.close(false);

                // Only tabs 1 to 3 hold a PageListFragment. That fragment is switched to search
                // mode and reloads its articles with the query.
                if(pagerAdapter.getPage(viewPager.getCurrentItem()) instanceof PageListFragment){
                    PageListFragment fragment = (PageListFragment) pagerAdapter.getPage(viewPager.getCurrentItem());
                    fragment.setSearchMode( true);

                    fragment.reloadArticles(query);
                }else{
                    // runOnUiThread runs the Runnable at once here, because listener callbacks
                    // already arrive on the UI thread.
                    if(MainActivity.instance != null){
                        MainActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppMsg.makeText(MainActivity.instance, "최신,오늘,이번주 탭에서만 검색이 가능해요", new AppMsg.Style(1000,R.color.alert)).show();
                            }
                        });
                    }
                }

                // Returning true marks the submit as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange (String query) {
                // Typing alone does nothing; only a submit starts a search.
                return false;
            }
        });


    }


    /**
     * Maps the tab index to the same labels as sendScreenHit, with "?" for any index outside 0 to
     * 5. It reports "android_" plus that label as Firebase's current screen, so position 2 becomes
     * android_오늘. A null class override lets Firebase record the activity's own class.
     */
    private void trackCurrentScreen (int position) {
        String screenName = "?";
        if ( position == 0 ) {
            screenName = "핫키워드";
        } else if ( position == 1 ) {
            screenName = "최신";
        }
        else if ( position == 2 ) {
            screenName = "오늘";
        }
        else if ( position == 3 ) {
            screenName = "이번주";
        }
        else if ( position == 4 ) {
            screenName = "북마크";
        }else if ( position == 5 ) {
            screenName = "설정";
        }

        String fullScreenName = "android_" + screenName;
        // Set screen name.
        firebaseAnalytics.setCurrentScreen(this , fullScreenName , null /* class override */);
    }


    /**
     * Uses the same index-to-label mapping as trackCurrentScreen, so label changes must be made in
     * both. The name is set on the shared tracker and then a screen-view hit is sent. The name
     * stays on the tracker, so later hits from it carry the same name until it is changed.
     */
    private void sendScreenHit (int position) {


        String screenName = "?";
        if ( position == 0 ) {
            screenName = "핫키워드";
        } else if ( position == 1 ) {
            screenName = "최신";
        }
        else if ( position == 2 ) {
            screenName = "오늘";
        }
        else if ( position == 3 ) {
            screenName = "이번주";
        }
        else if ( position == 4 ) {
            screenName = "북마크";
        }else if ( position == 5 ) {
            screenName = "설정";
        }

        tracker.setScreenName("android_"+screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Moves the pager to tabIndex, which fires onPageSelected and its analytics hits when the tab
     * actually changes, then searches in that page. tabIndex must be 1 to 3, because any other
     * page is not a PageListFragment and the cast throws ClassCastException.
     */
    public void searchInTab(int tabIndex, String search){
        viewPager.setCurrentItem(tabIndex);
        PageListFragment fragment = (PageListFragment) pagerAdapter.getPage(tabIndex);
        fragment.setSearchMode( true);

        fragment.reloadArticles(search);


    }

    /**
     * Returns the PageListFragment on screen, or null when the current tab is not 1, 2 or 3, so
     * callers must handle null.
     */
    public PageListFragment getCurrentArticleFragment(){

        if(viewPager.getCurrentItem() != 1 && viewPager.getCurrentItem() != 2 && viewPager.getCurrentItem() != 3){
            return null;
        }

        PageListFragment fragment = (PageListFragment) pagerAdapter.getPage(viewPager.getCurrentItem());

        return fragment;
    }
}
