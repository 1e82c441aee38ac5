/*
 * Tests tab 1's article list against the shared test server. They cover row contents and where ads
 * fall, how saved settings and read history shape rows, paging on scroll and on pull-to-refresh,
 * ApiClient's rule of one answer per request, the bottom toolbar buttons, and what a tap on a row
 * opens and records. The server is static and shared by every test in the class. Tests that add
 * posts through addOldPosts or change the server's status or body rely on the @After cleanup to
 * restore it for the next test.
 */
package com.pelvatia.myapplication;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.pelvatia.myapplication.Databases.History;
import com.pelvatia.myapplication.ViewPager.MainActivity;
import com.pelvatia.myapplication.WebView.DetailActivity;
import com.pelvatia.myapplication.article.Article;
import com.pelvatia.myapplication.article.PageListFragment;
import com.pelvatia.myapplication.network.ApiClient;
import com.pelvatia.myapplication.network.ArticleListCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import humorserver.HumorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ArticleListTest extends AppTestBase {

    /**
     * This runs even when a test fails, so a failed assertion cannot leave extra posts, an error
     * status or a broken body behind for later tests.
     */
    @After
    public void dropExtraPosts() {
        // Only posts whose ids start with "x" are removed, which matches the ids that addOldPosts
        // gives. The server's base posts stay.
        server.posts.removeIf(p -> p.id.startsWith("x"));
        server.status = 200;
        server.body = null;
    }

    /**
     * This assumes the background is a ColorDrawable. Any other drawable throws
     * ClassCastException.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** Rows carry badge, number, title, Korean time, author and count; ads skip the numbering. */
    @Test
    public void rowsShowServerPostsWithBadgesAndAdsBetweenThem() throws Exception {
        MainActivity activity = launch();
        RecyclerView.Adapter adapter = loadedList(activity, 1);
        // loadedList returns as soon as any row exists, so the test also waits until position 11
        // has view type 1, the ad type, before it checks positions.
        waitFor(() -> adapter.getItemViewType(11) == 1);
        View first = row(activity, 1, 0);
        assertEquals("82", text(first, R.id.article_source));
        assertEquals(Color.parseColor("#639f5c"), color(first.findViewById(R.id.article_source)));
        assertEquals("1", text(first, R.id.article_seq));
        assertEquals("고양이 사진 모음", text(first, R.id.article_title));
        assertEquals("3분 전", text(first, R.id.article_time));
        assertEquals("익명", text(first, R.id.article_author));
        assertEquals("5355", text(first, R.id.article_cnt));
        assertEquals("보배", text(row(activity, 1, 1), R.id.article_source));

        // ads stand at rows 11, 23, 35 ...; the article after each keeps counting articles only
        assertEquals(1, adapter.getItemViewType(23));
        // The ads are 12 rows apart. Row 12 is therefore the 12th article, and row 24 is the 23rd
        // article, because the two ads at 11 and 23 come before it.
        assertEquals(0, adapter.getItemViewType(12));
        assertEquals("무한유머 1", text(row(activity, 1, 11), R.id.tvAdTitle));
        assertEquals("11", text(row(activity, 1, 10), R.id.article_seq));
        assertEquals("12", text(row(activity, 1, 12), R.id.article_seq));
        assertEquals("23", text(row(activity, 1, 24), R.id.article_seq));
        // With 60 posts, ads stand at rows 11, 23, 35, 47 and 59. That gives 60 article rows plus
        // 5 ad rows, 65 in all.
        assertEquals(60 + 5, adapter.getItemCount());
    }

    /** Font size and cell height settings shape the title; read posts are grey. */
    @Test
    public void settingsAndHistoryShapeRows() throws Exception {
        // The test expects fontsize 3 to give a 23sp title and cellHeight 2 to give a title height
        // of 210.
        prefs().edit().putInt("fontsize", 3).putInt("cellHeight", 2).commit();
        MainActivity activity = launch();
        loadedList(activity, 1);
        // Tapping row 1 records it as read, so its title turns grey. Row 0 was never tapped and
        // stays black.
        tapRow(activity, 1, 1);
        TextView title = row(activity, 1, 0).findViewById(R.id.article_title);
        // getTextSize returns pixels, so 23sp is converted with the display metrics of the
        // configured screen before the comparison.
        float sp23 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 23, title.getResources().getDisplayMetrics());
        assertEquals(sp23, title.getTextSize(), 0.01);
        assertEquals(210, title.getLayoutParams().height);
        assertEquals(Color.BLACK, title.getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) row(activity, 1, 1).findViewById(R.id.article_title)).getCurrentTextColor());
    }

    /** Scrolling near the end loads the next page and appends it; pull-to-refresh starts over. */
    @Test
    public void scrollingNearTheEndAppendsNextPage() throws Exception {
        // With the 60 extra posts the server holds 120. The first page is 100 articles plus 9 ads
        // (rows 11 through 107), which is 109 rows.
        addOldPosts(60);
        MainActivity activity = launch();
        RecyclerView list = list(activity, 1);
        loadedList(activity, 1);
        waitFor(() -> list.getAdapter().getItemViewType(11) == 1);
        int firstPage = list.getAdapter().getItemCount();
        // A large offset scrolls to the end of the rows that are laid out, which brings the last
        // row near the end of the list.
        list.scrollBy(0, 100000);
        // the page arrives on OkHttp's thread; the list's rows change only on the main thread
        Field loader = PageListFragment.class.getDeclaredField("articleLoader");
        loader.setAccessible(true);
        // answered waits until the OkHttp calls finish without running the main looper. The row
        // count must therefore still equal the first page, which shows the new page is appended
        // only on the main thread.
        answered((ApiClient) loader.get(page(activity, 1)));
        assertEquals(firstPage, list.getAdapter().getItemCount());
        // The next page starts at seq=100, the number of articles already loaded.
        waitFor(() -> server.requests.contains("/list?tab=1&seq=100&limit=100&search=&ex="));
        // Only 20 posts remain after the first 100. The check asks for at least those 20 rows,
        // because ad rows may be added as well.
        waitFor(() -> list.getAdapter().getItemCount() >= firstPage + 20);
        // The added posts get older with their index, so the last one added, number 59, is
        // expected to be the last row.
        assertEquals("지난 이야기 59", text(row(activity, 1, list.getAdapter().getItemCount() - 1), R.id.article_title));

        // each page is asked once: scrolling on past it does not ask for it again
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        // Counting the requests that contain seq=100 proves the second scroll did not ask for that
        // page again.
        assertEquals(1, server.requests.stream().filter(r -> r.contains("seq=100")).count());

        // Requests recorded before the refresh are skipped, so the first new request must be the
        // one that starts over at seq=0.
        int before = server.requests.size();
        pullToRefresh(page(activity, 1));
        waitFor(() -> server.requests.size() > before && server.requests.get(before).contains("seq=0"));
        // The refresh replaces the rows instead of appending: 100 articles plus 9 ads, as on the
        // first page.
        waitFor(() -> list.getAdapter().getItemCount() == 100 + 9);
    }

    /** The loader answers each request once: with the page when no keyword is hot, empty when the answer is broken or an error, which also puts the page size back at 100. */
    @Test
    public void loaderAnswersEachRequestOnce() throws Exception {
        // The loader is used directly, without an activity. Its callback can run on an OkHttp
        // thread, so page sizes are collected in a CopyOnWriteArrayList.
        ApiClient loader = new ApiClient(null);
        List<Integer> pages = new CopyOnWriteArrayList<>();
        ArticleListCallback callback = (all, hot, page) -> pages.add(page.size());
        // All posts are made two days older so that no keyword is hot. The finally block restores
        // their ages even if the call fails, because the server is shared.
        server.posts.forEach(p -> p.ageMinutes += 2 * 24 * 60);
        try {
            loader.loadList(1, "", callback);
            answered(loader);
        } finally {
            server.posts.forEach(p -> p.ageMinutes -= 2 * 24 * 60);
        }
        assertEquals(Arrays.asList(60), pages);

        // A non-JSON body must produce exactly one empty answer from loadList and one from
        // loadHotKeywords.
        server.body = "<html>busy</html>";
        List<Integer> keywordAnswers = new CopyOnWriteArrayList<>();
        loader.loadList(1, "", callback);
        loader.loadHotKeywords(0, keywords -> keywordAnswers.add(keywords.size()));
        answered(loader);
        assertEquals(Arrays.asList(60, 0), pages);
        assertEquals(Arrays.asList(0), keywordAnswers);

        server.status = 503;
        // The limit is raised to 250 before the 503 error. The last request then shows that the
        // failure put the limit back to 100.
        loader.setLimit(250);
        loader.loadList(1, "", callback);
        answered(loader);
        assertEquals(Arrays.asList(60, 0, 0), pages);
        server.status = 200;
        server.body = null;
        loader.loadList(1, "", callback);
        answered(loader);
        assertTrue(server.requests.get(server.requests.size() - 1).contains("&limit=100&"));
    }

    /** To top, show all sites, rotation lock, and go to the saved position. */
    @Test
    public void bottomToolbarButtons() throws Exception {
        addOldPosts(60);
        MainActivity activity = launch();
        RecyclerView list = list(activity, 1);
        loadedList(activity, 1);
        // Idling the looper lets the jump to row 40 lay out before To top is pressed. The
        // three-second idle after the click leaves time for the scroll to finish.
        list.scrollToPosition(40);
        shadowOf(Looper.getMainLooper()).idle();
        button(activity, 1, R.id.goToTop).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

        // a saved position past the loaded rows loads up to it first, without doubling rows
        prefs().edit().putInt("lastPosition", 115).commit();
        button(activity, 1, R.id.goToBottom).performClick();
        waitFor(() -> server.requests.contains("/list?tab=1&seq=0&limit=200&search=&ex="));
        waitFor(() -> list.getAdapter().getItemCount() >= 120);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int articles = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            articles += list.getAdapter().getItemViewType(i) == 0 ? 1 : 0;
        }
        // Rows of view type 0 are counted. Exactly 120 articles means the reload replaced the rows
        // instead of appending to the 100 already there.
        assertEquals(120, articles);
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() >= 115);

        button(activity, 1, R.id.viewAll).performClick();
        assertTrue(noticeShown(activity, "이미 모든 사이트를 보고있어요!"));
        prefs().edit().putString("ignoreSiteList", "clien").commit();
        button(activity, 1, R.id.viewAll).performClick();
        // With a hidden site stored, View all removes the key from the preferences.
        assertNull(prefs().getString("ignoreSiteList", null));
        assertTrue(noticeShown(activity, "사이트 숨기기를 해제했어요!"));

        button(activity, 1, R.id.rotationLock).performClick();
        assertEquals(1, prefs().getInt("rotationLock", 0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(noticeShown(activity, "화면이 고정되었어요!"));
        button(activity, 1, R.id.rotationLock).performClick();
        // The default of 1 here means the assertion passes only if 0 was actually written, not
        // merely when the key is missing.
        assertEquals(0, prefs().getInt("rotationLock", 1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    /** A tap saves one History row per post and opens the post. */
    @Test
    public void tapOpensPostAndWritesHistoryOnce() throws Exception {
        MainActivity activity = launch();
        loadedList(activity, 1);
        for (int i = 0; i < 2; i++) {
            // getNextStartedActivity takes each intent off the queue, so the second pass sees the
            // start made by the second tap.
            tapRow(activity, 1, 2);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("1002", ((Article) opened.getSerializableExtra("article")).getArticleId());
        }
        // Two taps on the same post must leave exactly one History row for articleId 1002.
        assertEquals(1, History.findWithQuery(History.class, "Select * from History where articleId = ?", "1002").size());
    }

    /**
     * Each post's age grows with i and stays above 100000 minutes, so these posts are older than
     * the base posts and number 59 is the oldest.
     */
    private static void addOldPosts(int count) {
        for (int i = 0; i < count; i++) {
            HumorServer.Post post = new HumorServer.Post();
            post.id = "x" + (60 + i);
            post.source = "inven";
            post.title = "지난 이야기 " + i;
            post.author = "옛날";
            post.count = 1;
            post.ageMinutes = 100000 + i;
            server.posts.add(post);
        }
    }
}
