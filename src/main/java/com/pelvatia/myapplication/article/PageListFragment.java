/*
 * Shows one pager tab's article list in a RecyclerView, fetched page by page through ApiClient and
 * mixed with native ads. The items list holds both Article and NativeAd rows and is handed to
 * ArticleAdapter, while articles holds only loaded articles and backs getPreviousArticle and
 * getNextArticle. Loads go through loadArticles, which appends the next page, or reloadArticles,
 * which resets the loader and replaces the rows. Their callbacks ask the ads manager for ads, and
 * its listener splices them into items. Scrolling down saves the last fully visible row in shared
 * preferences, which onResume and the bottom-toolbar button read back.
 */
package com.pelvatia.myapplication.article;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.devspark.appmsg.AppMsg;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelvatia.myapplication.Databases.Bookmark;
import com.pelvatia.myapplication.Databases.History;
import com.pelvatia.myapplication.EndlessScrollListener;
import com.pelvatia.myapplication.R;
import com.pelvatia.myapplication.ViewPager.MainActivity;
import com.pelvatia.myapplication.WebView.DetailActivity;
import com.pelvatia.myapplication.network.ApiClient;
import com.pelvatia.myapplication.network.ArticleListCallback;
import com.lapism.searchview.SearchView;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PageListFragment extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ArticleAdapter adapter;
    private EndlessScrollListener endlessScrollListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NativeAdsManager adsManager;
    /**
     * Highest loader offset for which ads were placed. At -1 the first onAdsLoaded places a batch
     * for any offset of 0 or more, and reloadArticles sets it back to -1 when it clears items.
     */
    private int lastAdIndex = -1;

    /**
     * Ads already spliced into items, keyed by their index in items; the TreeMap keeps keys
     * ascending. Its size feeds the key shift in onAdsLoaded.
     */
    private Map<Integer,NativeAd> adsByPosition = new TreeMap<>();
    /**
     * Rows given to the adapter: Article and NativeAd objects mixed, so an index here is an
     * adapter position, not an index into articles.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * Articles only, replaced by each load callback; getPreviousArticle and getNextArticle index
     * into it through articleIndex.
     */
    ArrayList<Article> articles = new ArrayList<Article>();
    /**
     * Keyword from the latest load callback; shown on hotkeyButton outside search mode and used as
     * the query when the button enters search mode.
     */
    String hotkeyword = "";

    /**
     * Tab index read from the fragment arguments in onCreateView and passed to every loadList
     * call; -1 until then.
     */
    private int position = -1;

    private View rootView = null;
    private Button hotkeyButton = null;
    private Button goToTopButton = null;
    private Button viewAllButton = null;
    private Button rotationLockButton = null;
    private Button goToBottomButton = null;

    /**
     * When true, hotkeyButton shows X and leaves search mode on click, and pull-to-refresh reuses
     * the search text.
     */
    private Boolean searchMode = false;

    private SearchView searchView = null;
    private Toolbar bottomToolbar = null;

    /**
     * Cursor into articles for previous/next navigation. A row click sets it to the clicked
     * article's index there, which leaves out the ad rows of the adapter position.
     */
    private int articleIndex = 0;

    /**
     * Button passed to getNextArticle; the next loadArticles callback re-enables it.
     */
    private Button clickedButton = null;

    /**
     * Created in onViewCreated; carries the paging state (reset, nextPage, setLimit, getOffset)
     * that every load and the ad placement use.
     */
    ApiClient articleLoader = null;

    public PageListFragment() {
    }

    /**
     * Only stores the flag; the button label catches up at the next showHotkeyword call or load
     * callback.
     */
    public void setSearchMode (boolean isSearchMode) {
        this.searchMode = isSearchMode;
    }

    /**
     * In search mode the given keyword is not stored and the button keeps showing X.
     */
    public void showHotkeyword (String hotkeyword) {
        if (searchMode) {
            hotkeyButton.setText("X");
        } else {
            this.hotkeyword = hotkeyword;
            hotkeyButton.setText(hotkeyword);
        }
    }

    /**
     * Moves the cursor back one. From index 3 it returns articles[2]; from 0 it goes to -1, is put
     * back to 0 and null is returned.
     */
    public Article getPreviousArticle() {
        articleIndex--;
        if (articleIndex >= 0) {
            return articles.get(articleIndex);
        } else {
            articleIndex = 0;
            return null;
        }
    }

    /**
     * Moves the cursor forward one. Past the last article it steps back, starts loading the next
     * page with the current search text and returns null, so the caller gets the new article only
     * by calling again after the callback has replaced articles and re-enabled button.
     */
    public Article getNextArticle(Button button) {
        clickedButton = button;
        articleIndex++;
        if (articleIndex < articles.size() ) {
            return articles.get(articleIndex);
        } else {
            articleIndex--;
            articleLoader.nextPage();
            loadArticles(searchView.getTextOnly().toString(), false);
            return null;
        }
    }

    /**
     * Appends the callback's pick list to items and replaces articles wholesale. The adapter reads
     * items on the main thread, so the fields change there with the UI, and not at all once the
     * fragment is detached.
     */
    public void loadArticles (final String keyword, final boolean gotoLastPosition) {
        swipeRefreshLayout.setRefreshing(true);
        articleLoader.loadList(position, keyword, new ArticleListCallback() {
            @Override
            public void onListLoaded(final ArrayList<Article> localList, final String localHotkeyword, final ArrayList<Article> pickArticles) {
                // The callback can arrive after the fragment is detached, when getActivity is
                // null; the result is then dropped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            articles = localList;
                            // Only pickArticles are appended to the visible rows, while articles
                            // takes the whole localList.
                            for (Article article : pickArticles) {
                                items.add(article);
                            }

                            hotkeyword = localHotkeyword;
                            System.out.println(position + " hotkeyword =  " + hotkeyword);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            if (clickedButton != null) {
                                clickedButton.setEnabled(true);
                            }

                            if (searchMode) {
                                hotkeyButton.setText("X");
                            } else {
                                hotkeyButton.setText(hotkeyword);
                            }

                            // True only from the bottom-toolbar button, which has already raised
                            // the loader limit so the saved row is loaded before this scroll.
                            if (gotoLastPosition) {
                                SharedPreferences sharedPref = getActivity().getSharedPreferences(
                                        "com.pelvatia.myapplication", Context.MODE_PRIVATE);

                                int gotoPosition = sharedPref.getInt("lastPosition", 0);
                                recyclerView.smoothScrollToPosition(gotoPosition);
                            }
                            // Each callback requests ads; onAdsLoaded places a batch only if the
                            // loader offset has moved past lastAdIndex.
                            adsManager.loadAds();
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts over from the first page with keyword and, unlike loadArticles, replaces items
     * instead of appending to it, dropping the placed ads.
     */
    public void reloadArticles(final String keyword) {
        searchView.setQuery(keyword, false);
        swipeRefreshLayout.setRefreshing(true);
        articleLoader.reset();
        articleLoader.loadList(position, keyword, new ArticleListCallback() {
            @Override
            public void onListLoaded(final ArrayList<Article> localListTemp, final String localHotkeywordTemp,  ArrayList<Article> pickArticles) {
                // An empty result keeps the current rows, ads and hotkeyword; only the refresh
                // spinner is stopped, still on the main thread.
                if (localListTemp.size() == 0) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                    return;
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Changed on the main thread, where the adapter reads items.
                            articles = localListTemp;
                            items.clear();
                            // Clearing the ad map and setting lastAdIndex to -1 lets onAdsLoaded
                            // place ads again from the top of the new list.
                            adsByPosition.clear();
                            lastAdIndex = -1;
                            for (Article article : articles) {
                                items.add(article);
                            }
                            hotkeyword = localHotkeywordTemp;

                            System.out.println("localListTemp " + articles.size());
                            System.out.println("localHotkeywordTemp " + hotkeyword);

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                endlessScrollListener.reset();
                                swipeRefreshLayout.setRefreshing(false);
                                if (recyclerView != null) {
                                    // The new content starts at row 0, so the list is scrolled
                                    // back up.
                                    recyclerView.smoothScrollToPosition(0);
                                }
                            }

                            if (searchMode) {
                                hotkeyButton.setText("X");
                            } else {
                                hotkeyButton.setText(hotkeyword);
                            }

                            if (endlessScrollListener != null) {
                                endlessScrollListener.reset();
                            }

                            adsManager.loadAds();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                "com.pelvatia.myapplication", Context.MODE_PRIVATE);
        // lastPosition is written by onScrolledDown, so the label names the row the bottom button
        // will jump to.
        int lastPosition = sharedPref.getInt("lastPosition", 0);
        goToBottomButton.setText("이동(" + lastPosition + ")");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Read before any load, since loadList receives it.
        position = FragmentPagerItem.getPosition(getArguments());
        System.out.println("onCreateView "+ position);

        rootView = inflater.inflate(R.layout.fragment_list, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // In search mode an empty search field falls back to hotkeyword, otherwise the
                // typed query is used; outside search mode the list reloads with an empty keyword.
                if (swipeRefreshLayout != null) {
                    if (searchMode) {
                        System.out.println("searchView.getQuery().toString()" + searchView.getQuery().toString());
                        if (searchView.getQuery().toString().isEmpty()) {
                            reloadArticles(hotkeyword);
                        } else {
                            reloadArticles(searchView.getQuery().toString());
                        }
                    } else {
                        reloadArticles("");
                    }
                }
            }
        });

        // Looked up in the activity, not in rootView, so each tab's fragment uses the activity's
        // one search field.
        searchView = (SearchView) getActivity().findViewById(R.id.searchView);

        hotkeyButton = (Button) rootView.findViewById(R.id.hotkey_button);
        hotkeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("test " + position);
                // Entering search mode searches for hotkeyword; leaving it reloads with no
                // keyword. The flag is flipped before reloadArticles so its callback labels the
                // button to match.
                if (!searchMode) {
                    searchMode = true;
                    reloadArticles(hotkeyword);
                    searchView.setQuery(hotkeyword,false);
                } else {
                    searchMode = false;
                    reloadArticles("");
                    searchView.setQuery("",false);
                }

                // Get tracker.
                Tracker t = ((MainActivity)getActivity()).getTracker();
                // Build and send an Event.
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("list")
                        .setAction("go_hotkeyword")
                        .build());
            }
        });

        bottomToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_bottom);

        goToTopButton = (Button) rootView.findViewById(R.id.goToTop);
        viewAllButton = (Button) rootView.findViewById(R.id.viewAll);
        rotationLockButton = (Button) rootView.findViewById(R.id.rotationLock);
        goToBottomButton = (Button) rootView.findViewById(R.id.goToBottom);

        goToTopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                System.out.println("goToTop ");
                if (recyclerView != null) {
                    recyclerView.smoothScrollToPosition(0);
                }

                // Get tracker.
                Tracker t = ((MainActivity)getActivity()).getTracker();
                // Build and send an Event.
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("list")
                        .setAction("scrollToTop")
                        .build());
            }
        });

        viewAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                System.out.println("viewAll ");
                SharedPreferences sharedPref = getActivity().getSharedPreferences(
                        "com.pelvatia.myapplication", Context.MODE_PRIVATE);
                // If ignoreSiteList is stored, putting null removes the key and the list is
                // reloaded with the current search text; otherwise only a message is shown.
                String ignoreSiteList = sharedPref.getString("ignoreSiteList", null);
                if (ignoreSiteList != null) {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                            "com.pelvatia.myapplication", Context.MODE_PRIVATE).edit();
                    editor.putString("ignoreSiteList", null);
                    editor.commit();

                    reloadArticles(searchView.getTextOnly().toString());
                    AppMsg.makeText(getActivity(), "사이트 숨기기를 해제했어요!",
                            new AppMsg.Style(1000, R.color.info)).show();
                } else {
                    AppMsg.makeText(getActivity(), "이미 모든 사이트를 보고있어요!",
                            new AppMsg.Style(1000, R.color.info)).show();
                }

                // Get tracker.
                Tracker t = ((MainActivity)getActivity()).getTracker();
                // Build and send an Event.
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("pager")
                        .setAction("show_all_site")
                        .build());
            }
        });

        rotationLockButton.setOnClickListener(new View.OnClickListener() {

            public void onClick (View v) {
                System.out.println("rotationLock ");
                SharedPreferences sharedPref = getActivity().getSharedPreferences(
                        "com.pelvatia.myapplication", Context.MODE_PRIVATE);
                // The stored value is 0 or 1 and each click flips it: 1 fixes the activity to
                // portrait, 0 sets the orientation back to unspecified. commit writes
                // synchronously before the orientation changes.
                int rotationLock = sharedPref.getInt("rotationLock", 0);

                if (rotationLock == 0) {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                            "com.pelvatia.myapplication", Context.MODE_PRIVATE).edit();
                    editor.putInt("rotationLock", 1);
                    editor.commit();
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    AppMsg.makeText(getActivity(), "화면이 고정되었어요!",
                            new AppMsg.Style(1000, R.color.info)).show();
                } else {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                            "com.pelvatia.myapplication", Context.MODE_PRIVATE).edit();
                    editor.putInt("rotationLock", 0);
                    editor.commit();
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                    AppMsg.makeText(getActivity(), "고정이 해제되었어요!",
                            new AppMsg.Style(1000, R.color.info)).show();
                }

                // Get tracker.
                Tracker t = ((MainActivity)getActivity()).getTracker();
                // Build and send an Event.
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("pager")
                        .setAction("rotation_lock")
                        .build());
            }
        });

        goToBottomButton.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                System.out.println("goToBottom ");
                SharedPreferences sharedPref = getActivity().getSharedPreferences(
                        "com.pelvatia.myapplication", Context.MODE_PRIVATE);
                int gotoPosition = sharedPref.getInt("lastPosition", 0);
                // If the saved position is past the rows already loaded, the list is loaded again
                // from the start with the loader limit raised to reach it, and the scroll happens
                // after the load. Otherwise the list scrolls straight there.
                if (gotoPosition > adapter.getItemCount()) {
                    // With a saved row of 250 and 120 rows loaded, the loader is reset, its limit
                    // set to 250, and loadArticles runs with gotoLastPosition true, whose callback
                    // scrolls to row 250. A saved row equal to the row count takes the direct
                    // scroll.
                    articleLoader.reset();
                    items.clear();
                    adsByPosition.clear();
                    articleLoader.setLimit(gotoPosition);
                    loadArticles("", true);
                } else {
                    recyclerView.smoothScrollToPosition(gotoPosition);
                }

                // Get tracker.
                Tracker t = ((MainActivity)getActivity()).getTracker();
                // Build and send an Event.
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("list")
                        .setAction("scrollToBottom")
                        .build());
            }
        });

        return rootView;
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        System.out.println("onViewCreated " + position);

        // Created here, before loadArticles below, which needs it.
        articleLoader = new ApiClient(getActivity());

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(view.getContext());
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(view.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerDecoration);

        ItemClickListener itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The position counts ad rows, so the article is fetched from the adapter; a null
                // result skips the click.
                Article article = adapter.getArticleAt(position);
                if (article != null) {
                    articleIndex = articles.indexOf(article);

                    // Adds a History row only when none has this source and id, so opening an
                    // article again adds no duplicate.
                    List<History> historyItemList = Bookmark.findWithQuery(History.class, "Select * from History where articleSource = ? and articleId = ?", article.getSource(), article.getArticleId());
                    if (historyItemList.size() == 0) {
                        History historyItem = new History(article.getArticleId(), article.getSource(), article.getTitle(), article.getUrl(), article.getTime(), article.getAuthor(), article.getCount());
                        historyItem.save();
                    }

                    Intent mainIntent = new Intent(getActivity(), DetailActivity.class);
                    // putExtra takes the Article as an extra, so it must be Serializable or
                    // Parcelable.
                    mainIntent.putExtra("article", article);
                    startActivity(mainIntent);

                    // Get tracker.
                    Tracker t = ((MainActivity)getActivity()).getTracker();
                    // Build and send an Event.
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("list")
                            .setAction("open_webview")
                            .build());
                }
            }
        };

        // Asks for up to 5 ads per loadAds call; the load callbacks make those calls.
        adsManager = new NativeAdsManager(getContext(), "YOUR_PLACEMENT_ID", 5);
        adsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                System.out.println("***************" + adsManager.getUniqueNativeAdCount());
                // lastAdIndex takes the new offset before the loop, so a second callback for the
                // same offset places nothing. Candidate rows are the offset times 100 plus 11, 22
                // and so on up to 99, and the loop stops at the first one not inside items. Each
                // key adds the number of ads placed before it, in earlier batches and this one,
                // for the rows they push down. With offset 0, no ads yet and 50 items, steps 11,
                // 22, 33 and 44 give keys 11, 23, 35 and 47, and step 55 stops the loop.
                int arrayIndex = articleLoader.getOffset();
                if (lastAdIndex < arrayIndex) {
                    lastAdIndex = arrayIndex;
                    int listIndex = lastAdIndex * 100;
                    Map<Integer,NativeAd> mNextAdsByPosition = new TreeMap<Integer,NativeAd>();
                    for (int i = 1; i <= 9; i++) {
                        listIndex += 11;
                        System.out.println(items.size() + " > " + listIndex);
                        if (items.size() > listIndex) {
                            NativeAd ad = adsManager.nextNativeAd();
                            Integer key = adsByPosition.size() + mNextAdsByPosition.size() + listIndex;
                            mNextAdsByPosition.put(key, ad);
                            System.out.println("*************** add " + key);
                        } else {
                            break;
                        }
                    }

                    // TreeMap keys come ascending, so each insertion shifts only later rows, which
                    // the later keys already count.
                    Set<Integer> keys = mNextAdsByPosition.keySet();
                    for (Integer key : keys) {
                        if (items.size() > key) {
                            items.add(key, mNextAdsByPosition.get(key));
                        }
                    }
                    adsByPosition.putAll(mNextAdsByPosition);
                    if (endlessScrollListener != null) {
                        // The listener receives the number of ads placed so far.
                        endlessScrollListener.setTotalItems(adsByPosition.size());
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onAdError(AdError adError) {
                System.out.println("!!!!!!!!!!!  " + adError.getErrorMessage());
            }
        });

        adapter = new ArticleAdapter(view.getContext(), items, itemClickListener, adsManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        loadArticles("", false);

        // Scroll callbacks save the reading position, move the hotkey button and fetch further
        // pages.
        endlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onScrolledDown() {
                int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                goToBottomButton.setText("이동(" + lastPosition + ")");
                // Slides hotkeyButton sideways by 30 times its height; onScrolledUp brings it back
                // only once row 0 is fully visible.
                hotkeyButton.animate().translationX(hotkeyButton.getHeight() * 30);

                SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                        "com.pelvatia.myapplication", Context.MODE_PRIVATE).edit();
                // Saved on each downward scroll, so the bottom button and onResume read the latest
                // row.
                editor.putInt("lastPosition", lastPosition);
                editor.commit();
            }

            @Override
            public void onScrolledUp() {
                int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (firstPosition==0){
                    hotkeyButton.animate().translationX(0);
                }
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Advances the loader one page and appends the result through loadArticles, using
                // the search field's text.
                articleLoader.nextPage();
                loadArticles(searchView.getTextOnly().toString(), false);
                System.out.println("page " + page + " totalItemsCount = " + totalItemsCount);
            }
        };

        // Attached only after the adapter is set and the first load is started.
        recyclerView.addOnScrollListener(endlessScrollListener);
    }
}
