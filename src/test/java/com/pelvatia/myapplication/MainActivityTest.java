/*
 * Runs MainActivity end to end under Robolectric against the server object inherited from
 * AppTestBase, whose recorded request paths and tokens are what most checks read. Each test
 * launches the activity, or builds one of the FCM services directly, acts on it, and then polls
 * with waitFor, because list loads and token uploads finish after the triggering call returns. The
 * tests cover the tab layout at start, search on list tabs, the hot-keyword button toggle, a
 * pushed keyword and a token refresh.
 */
package com.pelvatia.myapplication;

import android.Manifest;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelvatia.myapplication.FCM.MyFirebaseInstanceIDService;
import com.pelvatia.myapplication.FCM.MyFirebaseMessagingService;
import com.pelvatia.myapplication.ViewPager.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /** Six tabs opening on tab 1, storage permission asked, push token sent. */
    @Test
    public void startShowsSixTabsOnTabOneAsksStorageAndSendsToken() throws Exception {
        MainActivity activity = launch();
        assertEquals(Arrays.asList("핫키워드", "최신", "오늘", "이번주", "북마크", "설정"), tabTitles(activity));
        // Index 1 is the second title, "최신", so the pager opens there rather than on the
        // hot-keyword tab.
        assertEquals(1, pager(activity).getCurrentItem());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(activity.getSupportActionBar().getCustomView() != null);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The upload runs in the background, so the check polls the server until the token appears
        // instead of asserting at once.
        waitFor(() -> server.tokens.contains(token));
    }

    /** A search on a list tab reloads it in search mode; elsewhere a notice says where it works. */
    @Test
    public void searchReloadsListTabAndIsRefusedElsewhere() throws Exception {
        MainActivity activity = launch();
        loadedList(activity, 1);
        submitSearch(activity, "라면");
        // Search mode is observed through the hot-key button, whose text turns to "X" once the
        // search list is shown.
        waitFor(() -> "X".equals(button(activity, 1, R.id.hotkey_button).getText().toString()));
        waitFor(() -> text(row(activity, 1, 0), R.id.article_title).contains("라면"));
        for (int i = 0; i < 5; i++) {
            assertTrue(text(row(activity, 1, i), R.id.article_title).contains("라면"));
        }
        // The search value is the UTF-8 percent-encoding of 라면, six escapes for the two Hangul
        // syllables, so this also checks that the query is encoded.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/list?tab=1") && r.contains("search=%EB%9D%BC%EB%A9%B4")));

        // Tab 4 is the bookmark tab, where search is not offered.
        showTab(activity, 4);
        submitSearch(activity, "라면");
        // The notice is posted to the main looper, so it is drained before the dialog is looked
        // for.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(noticeShown(activity, "최신,오늘,이번주 탭에서만 검색이 가능해요"));
    }

    /** The hot-keyword button searches the hot keyword, and a second tap goes back. */
    @Test
    public void hotKeywordButtonTogglesSearch() throws Exception {
        MainActivity activity = launch();
        loadedList(activity, 2);
        showTab(activity, 2);
        // The hot keyword arrives with the list load, so the button text is only read once it is
        // non-empty.
        waitFor(() -> !button(activity, 2, R.id.hotkey_button).getText().toString().isEmpty());
        String keyword = button(activity, 2, R.id.hotkey_button).getText().toString();
        button(activity, 2, R.id.hotkey_button).performClick();
        // Matching "search=%" only holds when the keyword's first character is percent-encoded, as
        // it is for a Hangul keyword.
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("/list?tab=2") && r.contains("search=%")));
        waitFor(() -> "X".equals(button(activity, 2, R.id.hotkey_button).getText().toString()));
        waitFor(() -> text(row(activity, 2, 0), R.id.article_title).contains(keyword));

        button(activity, 2, R.id.hotkey_button).performClick();
        waitFor(() -> keyword.equals(button(activity, 2, R.id.hotkey_button).getText().toString()));
        // A second tap sends an empty search value, followed by another parameter, as the newest
        // request.
        assertTrue(server.requests.get(server.requests.size() - 1).contains("search=&"));
    }

    /** A pushed keyword shows in a dialog and on the buttons of tabs 1-3. */
    @Test
    public void pushedKeywordShowsDialogAndButtons() throws Exception {
        MainActivity activity = launch();
        for (int tab = 1; tab <= 3; tab++) {
            loadedList(activity, tab);
        }
        Intent push = new Intent().putExtra("from", "server").putExtra("keyword", "눈사람");
        // A push is simulated by starting the messaging service with an intent carrying the from
        // and keyword extras; startCommand gets flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        // The dialog and the button updates are posted to the main thread, so the looper is
        // drained before checking them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("눈사람", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        for (int tab = 1; tab <= 3; tab++) {
            assertEquals("눈사람", button(activity, tab, R.id.hotkey_button).getText().toString());
        }
    }

    /** A token refresh sends the token to the server. */
    @Test
    public void tokenRefreshSendsToken() {
        // The count is taken first so that the check looks only at the token this refresh adds, at
        // index before.
        int before = server.tokens.size();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        waitFor(() -> server.tokens.size() == before + 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.tokens.get(before));
    }
}
