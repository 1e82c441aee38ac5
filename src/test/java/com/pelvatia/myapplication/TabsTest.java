/*
 * Drives the hot-keyword tab (0), the bookmark tab (4) and the settings tab (5) of MainActivity on
 * a fixed 360x800 dp screen. It uses the AppTestBase helpers plus local ones that reach each
 * page's ListView and the settings switches. Data comes either from the server's feeds or from
 * Bookmark and History rows saved straight to the database. Shared preferences are read back to
 * check what the settings tab wrote. The site-switch tests rely on SITES being in the same order
 * as the switch ids.
 */
package com.pelvatia.myapplication;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.pelvatia.myapplication.Databases.Bookmark;
import com.pelvatia.myapplication.Databases.History;
import com.pelvatia.myapplication.ViewPager.MainActivity;
import com.pelvatia.myapplication.WebView.DetailActivity;
import com.pelvatia.myapplication.article.Article;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hot-keyword, bookmark and settings tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class TabsTest extends AppTestBase {
    /**
     * Index i belongs to the view id "switch" + (i + 1), and SITES[i] is the value stored in
     * ignoreSiteList while that switch is off; several sites are joined by commas, as in
     * "clien,ruliweb".
     */
    static final String[] SITES = {"82cook", "bobaedream", "clien", "ppomppu", "slrclub", "mlbpark", "instiz",
            "todayhumor", "humoruniv", "ddanzi", "dogdrip", "ruliweb", "te31", "ygosu", "theqoo", "dcinside", "inven", "bestiz"};

    private static ListView listView(MainActivity activity, int tab) {
        // The page's view only exists after its tab has been shown, so callers show the tab first.
        return page(activity, tab).getView().findViewById(R.id.list_view);
    }

    private static View listRow(MainActivity activity, int tab, int position) {
        ListView list = listView(activity, tab);
        // The adapter is asked for a fresh view with no view to reuse, so the row reflects the
        // current data without any scrolling or layout.
        return list.getAdapter().getView(position, null, list);
    }

    private static Switch siteSwitch(MainActivity activity, int index) {
        // Ids are looked up by name at run time, for example index 2 gives "switch3", which is the
        // clien switch.
        return activity.findViewById(activity.getResources().getIdentifier("switch" + (index + 1), "id", activity.getPackageName()));
    }

    /** Keywords of a period as keyword(count); refresh and period change reload; a tap searches it. */
    @Test
    public void hotKeywordsLoadByPeriodAndTapSearches() throws Exception {
        MainActivity activity = launch();
        showTab(activity, 0);
        // Each period's load fills exactly 20 keyword rows.
        waitFor(() -> listView(activity, 0).getAdapter().getCount() == 20);
        View first = listRow(activity, 0, 0);
        // A title is a keyword without spaces followed by its count in brackets, for example
        // "라면(12)".
        assertTrue(text(first, R.id.hotkey_title).matches("\\S+\\(\\d+\\)"));
        // The time is month, day and hour as two digits each, for example "01월 05일 13시".
        assertTrue(text(first, R.id.hotkey_time).matches("\\d\\d월 \\d\\d일 \\d\\d시"));
        assertTrue(text(first, R.id.hotkey_ago).endsWith("전"));

        // radioButton3 requests range=2, and the pull to refresh below must repeat that same
        // range.
        activity.findViewById(R.id.radioButton3).performClick();
        waitFor(() -> server.requests.contains("/hotToday?range=2"));
        int before = server.requests.size();
        pullToRefresh(page(activity, 0));
        // Checking the size, not only contains(), proves that a new request was made, because the
        // range=2 path was already recorded.
        waitFor(() -> server.requests.size() > before && server.requests.contains("/hotToday?range=2"));

        activity.findViewById(R.id.radioButton).performClick();
        // The newest request, not just any request, must be range=0, so the switch back is the
        // load that was shown.
        waitFor(() -> server.requests.get(server.requests.size() - 1).equals("/hotToday?range=0"));
        waitFor(() -> listView(activity, 0).getAdapter().getCount() == 20);
        // The keyword is the title text before its bracketed count.
        String keyword = text(listRow(activity, 0, 0), R.id.hotkey_title).split("\\(")[0];
        // The first row's view is only passed as the clicked view; the position argument chooses
        // the row, and row 0 under range 0 leads to tab 1 in search mode.
        listView(activity, 0).performItemClick(first, 0, 0);
        assertEquals(1, pager(activity).getCurrentItem());
        waitFor(() -> "X".equals(button(activity, 1, R.id.hotkey_button).getText().toString()));
        // The search that was sent is not empty, unlike the "search=&" of a plain load.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/list?tab=1") && !r.contains("search=&")));
        waitFor(() -> text(row(activity, 1, 0), R.id.article_title).contains(keyword));

        // Row 4 leads to tab 2, and after radioButton2 row 0 leads to tab 3, so the target tab
        // depends on both the row and the chosen period.
        listView(activity, 0).performItemClick(first, 4, 4);
        assertEquals(2, pager(activity).getCurrentItem());
        activity.findViewById(R.id.radioButton2).performClick();
        listView(activity, 0).performItemClick(first, 0, 0);
        assertEquals(3, pager(activity).getCurrentItem());
    }

    /** Bookmarks newest first, numbered counting down; a tap opens the post without nav buttons. */
    @Test
    public void bookmarksListNewestFirstAndOpen() throws Exception {
        MainActivity activity = launch();
        Bookmark older = new Bookmark("1003", "ppomppu", "출근길 지하철 풍경", server.baseUrl() + "/article/1003", "1분 전", "출근러", "841");
        // Only this bookmark gets an explicit bookmark date; the one saved next keeps its
        // constructor default and must still be listed first.
        older.setBookmark_date("2026-01-01 10:00:00");
        older.save();
        new Bookmark("1001", "bobaedream", "오늘 점심 라면 후기", server.baseUrl() + "/article/1001", "1분 전", "냥집사", "2521").save();
        showTab(activity, 4);
        // A pull to refresh makes the tab re-read the bookmarks saved after launch.
        pullToRefresh(page(activity, 4));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, listView(activity, 4).getAdapter().getCount());
        View newest = listRow(activity, 4, 0);
        assertEquals("오늘 점심 라면 후기", text(newest, R.id.article_title));
        // Numbers count down from the row total, so with two bookmarks the newest shows "2" and
        // the older shows "1".
        assertEquals("2", text(newest, R.id.article_seq));
        // The stored site key "bobaedream" is shown as the short badge "보배".
        assertEquals("보배", text(newest, R.id.article_source));
        assertEquals("1", text(listRow(activity, 4, 1), R.id.article_seq));
        // The older bookmark's time is shown relative to its set bookmark date, in months.
        assertTrue(text(listRow(activity, 4, 1), R.id.article_time).endsWith("개월 전"));

        listView(activity, 4).performItemClick(newest, 0, 0);
        // The tap starts DetailActivity with the Article as a serializable extra; building that
        // activity from the same intent shows how it opens.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("1001", ((Article) intent.getSerializableExtra("article")).getArticleId());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.moveLeft).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.moveRight).getVisibility());
        // The post is already bookmarked, so its bookmark button offers to cancel.
        assertEquals("북마크 취소", ((TextView) detail.findViewById(R.id.bookmark)).getText().toString());

        new Bookmark("1006", "instiz", "주식 오늘 폭락 이야기", server.baseUrl() + "/article/1006", "", "", "").save();
        // Calling onResume directly re-reads the table, picking up a bookmark whose time, writer
        // and count are empty.
        page(activity, 4).onResume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, listView(activity, 4).getAdapter().getCount());
    }

    /** Read count and history clearing, font and height choices, review link. */
    @Test
    public void settingsCountClearAndStoreChoices() throws Exception {
        MainActivity activity = launch();
        new History("1000", "82cook", "고양이 사진 모음", "", "", "", "").save();
        new History("1001", "bobaedream", "오늘 점심 라면 후기", "", "", "", "").save();
        showTab(activity, 5);
        // The read count comes from the two History rows saved above.
        assertEquals("읽은 글 수 : 2", ((TextView) activity.findViewById(R.id.historyCountText)).getText().toString());

        activity.findViewById(R.id.historyClear).performClick();
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is deleted until the confirm button of the dialog is pressed.
        assertEquals(2, History.count(History.class));
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(0, History.count(History.class));
        assertEquals("삭제 완료!", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());

        MultiStateToggleButton fontSize = activity.findViewById(R.id.fontSizeButton);
        // The index of the tapped child is what gets stored, as fontsize 3 and cellHeight 1 show
        // below.
        fontSize.getChildAt(3).performClick();
        ((MultiStateToggleButton) activity.findViewById(R.id.cellHeightButton)).getChildAt(1).performClick();
        assertEquals(3, prefs().getInt("fontsize", 0));
        assertEquals(1, prefs().getInt("cellHeight", 0));
        showTab(activity, 1);
        // The toggle is changed while the tab is away, so coming back must restore it from
        // preferences: the stored choice 3 gets white text and the others black.
        fontSize.setValue(0);
        showTab(activity, 5);
        assertEquals(Color.WHITE, ((Button) fontSize.getChildAt(3)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((Button) fontSize.getChildAt(0)).getCurrentTextColor());

        activity.findViewById(R.id.review).performClick();
        // The review button opens the store page for the app's own package id.
        assertEquals("market://details?id=com.pelvatia.myapplication",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Each of the 18 switches writes its own site key, and entering the tab reads it back. */
    @Test
    public void eachSiteSwitchIsKeptAndReadBack() throws Exception {
        MainActivity activity = launch();
        showTab(activity, 5);
        for (int i = 0; i < SITES.length; i++) {
            siteSwitch(activity, i).setChecked(false);
            // Turning one switch off stores only that site, since the other switches are still on.
            assertEquals(SITES[i], prefs().getString("ignoreSiteList", null));
            showTab(activity, 1);
            // The switch is turned back on while tab 1 is shown, and the preference is then
            // written directly, so the next entry to tab 5 has to read the preference to set the
            // switches.
            siteSwitch(activity, i).setChecked(true);
            prefs().edit().putString("ignoreSiteList", SITES[i]).commit();
            showTab(activity, 5);
            for (int j = 0; j < SITES.length; j++) {
                // The message names both sites; only switch i is expected to be off.
                assertEquals(SITES[i] + " " + SITES[j], i != j, siteSwitch(activity, j).isChecked());
            }
            siteSwitch(activity, i).setChecked(true);
            // Turning the last hidden site back on leaves no value at all, so the read gives null
            // rather than an empty string.
            assertNull(prefs().getString("ignoreSiteList", null));
        }
    }

    /** Switches off are restored on entering the tab again, and lists then leave those sites out. */
    @Test
    public void hiddenSitesAreRestoredAndLeftOutOfLists() throws Exception {
        MainActivity activity = launch();
        loadedList(activity, 1);
        showTab(activity, 5);
        siteSwitch(activity, 2).setChecked(false);
        siteSwitch(activity, 11).setChecked(false);
        // Two switches off are joined in the order clien, ruliweb.
        assertEquals("clien,ruliweb", prefs().getString("ignoreSiteList", null));

        // A second launch builds new views, so the switch states can only come from the stored
        // preference.
        MainActivity again = launch();
        showTab(again, 5);
        List<Boolean> states = new ArrayList<>();
        for (int i = 0; i < SITES.length; i++) {
            states.add(siteSwitch(again, i).isChecked());
        }
        assertFalse(states.get(2));
        assertFalse(states.get(11));
        // Exactly 16 of the 18 switches are on.
        assertEquals(16, states.stream().filter(b -> b).count());

        showTab(again, 1);
        int before = server.requests.size();
        pullToRefresh(page(again, 1));
        waitFor(() -> server.requests.size() > before);
        // The first request after refresh starts at seq 0, asks for 100 rows, sends an empty
        // search and lists the hidden sites in ex.
        assertEquals("/list?tab=1&seq=0&limit=100&search=&ex=clien,ruliweb", server.requests.get(before));
        waitFor(() -> list(again, 1).getAdapter().getItemCount() == 60 - 7 + 4);
        for (int i = 0; i < list(again, 1).getAdapter().getItemCount(); i++) {
            // Only rows of view type 0 carry a site badge, so rows of other types are skipped.
            if (list(again, 1).getAdapter().getItemViewType(i) == 0) {
                String badge = text(row(again, 1, i), R.id.article_source);
                // These are the badges the test expects for the two hidden sites.
                assertFalse(Arrays.asList("클량", "루리").contains(badge));
            }
        }
    }
}
