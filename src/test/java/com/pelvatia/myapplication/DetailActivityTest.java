/*
 * Tests the post view and the simple web view, opened from tab 1's rows. They cover which URL the
 * WebView loads, bookmark toggling, previous and next, the More context menu and the options menu,
 * long-press actions on links and images, and pop-up windows. Each post is opened by tapping a row
 * in MainActivity and building DetailActivity from the intent that tap started. The Timers shadow,
 * registered on WebView for the whole class, records pauseTimers and resumeTimers calls in one
 * static flag, so the tests can check whether the timers are left paused.
 */
package com.pelvatia.myapplication;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.pelvatia.myapplication.Databases.Bookmark;
import com.pelvatia.myapplication.ViewPager.MainActivity;
import com.pelvatia.myapplication.WebView.DetailActivity;
import com.pelvatia.myapplication.WebView.SimpleWebViewActivity;
import com.pelvatia.myapplication.article.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadows entry installs Timers in place of Robolectric's own WebView shadow for every test in
 * this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp", shadows = DetailActivityTest.Timers.class)
public class DetailActivityTest extends AppTestBase {

    /** Keeps whether the process's WebView timers are paused, which Robolectric's WebView leaves out. */
    @Implements(WebView.class)
    public static class Timers extends ShadowWebView {
        /**
         * The flag is static because it follows the process-wide timer state, not any single
         * WebView. A value set by one test carries over to the next.
         */
        static boolean paused;

        @Implementation
        protected void pauseTimers() {
            paused = true;
        }

        @Implementation
        protected void resumeTimers() {
            paused = false;
        }
    }

    /** Opens the post at a row of tab 1 as a tap does. */
    private static ActivityController<DetailActivity> open(MainActivity main, int position) {
        // tapRow idles the looper briefly and clicks the row. The row must be laid out, because
        // findViewHolderForAdapterPosition returns null for rows that are off screen.
        tapRow(main, 1, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup() drives the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(DetailActivity.class, intent).setup();
    }

    /** The context menu that a long press on the view opens. */
    private static ContextMenuBuilder longPress(DetailActivity detail, View view) {
        // onCreateContextMenu is called directly with a ContextMenuBuilder and a null menu info,
        // in place of a real long press.
        ContextMenuBuilder menu = new ContextMenuBuilder(detail);
        detail.onCreateContextMenu(menu, view, null);
        return menu;
    }

    private static ShadowWebView web(DetailActivity detail) {
        // This assumes the webview id belongs to a WebView. Any other view makes the cast fail.
        return shadowOf((WebView) detail.findViewById(R.id.webview));
    }

    /** The post loads; bookmark toggles; previous and next walk the list. */
    @Test
    public void detailLoadsPostTogglesBookmarkAndWalksTheList() throws Exception {
        MainActivity main = launch();
        loadedList(main, 1);
        ActivityController<DetailActivity> opened = open(main, 2);
        DetailActivity detail = opened.get();
        // Row 2 holds post 1002, so that post's URL on the test server is expected.
        assertEquals(server.baseUrl() + "/article/1002", web(detail).getLastLoadedUrl());
        assertEquals("고양이 집사 일상 이야기", detail.getTitle().toString());
        assertEquals(1, ((android.view.ViewGroup) detail.findViewById(R.id.banner_container)).getChildCount());

        Button bookmark = detail.findViewById(R.id.bookmark);
        assertEquals("북마크", bookmark.getText().toString());
        bookmark.performClick();
        assertEquals("북마크 취소", bookmark.getText().toString());
        assertEquals(1, Bookmark.findWithQuery(Bookmark.class, "Select * from Bookmark where articleId = ?", "1002").size());
        bookmark.performClick();
        assertEquals("북마크", bookmark.getText().toString());
        // After the second click no Bookmark rows remain, so cancelling deletes the row and does
        // not just relabel the button.
        assertEquals(0, Bookmark.count(Bookmark.class));

        // Next moves from 1002 to 1003. Previous, pressed twice, comes back to 1001, which still
        // has row 0 before it, so the left button stays visible.
        detail.findViewById(R.id.moveRight).performClick();
        assertEquals(server.baseUrl() + "/article/1003", web(detail).getLastLoadedUrl());
        detail.findViewById(R.id.moveLeft).performClick();
        detail.findViewById(R.id.moveLeft).performClick();
        assertEquals(server.baseUrl() + "/article/1001", web(detail).getLastLoadedUrl());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.moveLeft).getVisibility());

        // closed, then a row after the first ad: its page runs, and next is the post after that row
        opened.pause().stop().destroy();
        waitFor(() -> list(main, 1).getAdapter().getItemViewType(11) == 1);
        // Scrolling to row 13 makes tapRow find its holder.
        list(main, 1).scrollToPosition(13);
        DetailActivity later = open(main, 13).get();
        assertFalse(Timers.paused);
        // Row 13 comes after the ad at row 11, so it shows post 1012. Next must move to 1013
        // rather than onto the ad or past it.
        assertEquals(server.baseUrl() + "/article/1012", web(later).getLastLoadedUrl());
        later.findViewById(R.id.moveRight).performClick();
        assertEquals(server.baseUrl() + "/article/1013", web(later).getLastLoadedUrl());
    }

    /** More menu reload and report; options share, copy and open in browser. */
    @Test
    public void menusReloadReportShareCopyAndOpen() throws Exception {
        MainActivity main = launch();
        loadedList(main, 1);
        DetailActivity detail = open(main, 0).get();
        String url = server.baseUrl() + "/article/1000";

        // The More button's context menu is built through the same long-press helper. Item 1 is
        // expected to be the reload entry.
        ContextMenu more = longPress(detail, detail.findViewById(R.id.more));
        assertEquals("웹페이지 리로드", more.findItem(1).getTitle());
        detail.onContextItemSelected(more.findItem(2));
        // Item 2 sends a report that the server records as source/id, here 82cook/1000. The test
        // waits for it because the request runs off the main thread.
        waitFor(() -> server.reports.contains("82cook/1000"));
        assertEquals("신고완료", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());

        // Options item 10 is expected to start a chooser that wraps a text intent carrying the
        // post URL.
        shadowOf(detail).clickMenuItem(10);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(url, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Item 11 is expected to put the URL on the clipboard, and item 12 to start ACTION_VIEW
        // with it as the data.
        shadowOf(detail).clickMenuItem(11);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(detail).clickMenuItem(12);
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());

        // opened without a post, the menu does nothing
        DetailActivity empty = Robolectric.buildActivity(DetailActivity.class).setup().get();
        // Intents left from earlier starts are cleared, so the null check below sees only what
        // this activity starts.
        shadowOf(empty).clearNextStartedActivities();
        shadowOf(empty).clickMenuItem(10);
        shadowOf(empty).clickMenuItem(12);
        assertNull(shadowOf(empty).getNextStartedActivity());
        ContextMenu emptyMore = longPress(empty, empty.findViewById(R.id.more));
        // These calls have no assertion: the test passes as long as selecting them without a post
        // throws nothing.
        empty.onContextItemSelected(emptyMore.findItem(1));
        empty.onContextItemSelected(emptyMore.findItem(2));
    }

    /** Long-pressing a link copies it; long-pressing an image saves it to Pictures. */
    @Test
    public void longPressCopiesLinkAndSavesImage() throws Exception {
        // Write permission is granted first so that saving into the public Pictures folder is
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = launch();
        loadedList(main, 1);
        DetailActivity detail = open(main, 0).get();
        WebView webView = detail.findViewById(R.id.webview);

        String link = server.baseUrl() + "/article/1001";
        // The hit-test result stands for a long press on a link, and menu id 110 is expected to
        // copy that link.
        web(detail).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        assertTrue(longPress(detail, webView).performIdentifierAction(110, 0));
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        String image = server.baseUrl() + "/image/1000.png";
        web(detail).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        assertTrue(longPress(detail, webView).performIdentifierAction(100, 0));
        // For post 1000, whose title is "고양이 사진 모음", the expected file name is "고양이_사진.png".
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "고양이_사진.png");
        // The image is fetched from the server off the main thread, so the test waits for the
        // completion dialog before it checks the file.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && "저장 완료".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
        assertTrue(saved.length() > 0);
        // Robolectric's media scanner shadow records scanned paths, which shows the saved file was
        // handed to the scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));

        // a title of one word is kept whole
        Article oneWord = new Article();
        oneWord.setSource("82cook");
        oneWord.setArticleId("1000");
        oneWord.setTitle("고양이");
        oneWord.setUrl(server.baseUrl() + "/article/1000");
        DetailActivity plain = Robolectric.buildActivity(DetailActivity.class,
                new Intent(context(), DetailActivity.class).putExtra("article", oneWord)).setup().get();
        web(plain).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        assertTrue(longPress(plain, plain.findViewById(R.id.webview)).performIdentifierAction(100, 0));
        File whole = new File(saved.getParentFile(), "고양이.png");
        // A one-word title is used whole as the file name, with no underscore added.
        waitFor(() -> whole.length() > 0);
    }

    /** A pop-up opens the simple web view, which shows it, shares, copies, opens it and sends its own pop-ups to the browser. */
    @Test
    public void popUpOpensSimpleWebView() throws Exception {
        // With rotationLock set to 1 before launch, the post view is expected to lock to portrait
        // when it opens.
        prefs().edit().putInt("rotationLock", 1).commit();
        MainActivity main = launch();
        loadedList(main, 1);
        DetailActivity detail = open(main, 0).get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
        String url = server.baseUrl() + "/article/1005";
        // A pop-up from the post view is expected to start SimpleWebViewActivity with the pop-up's
        // URL.
        popUp(detail.findViewById(R.id.webview), url);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), intent.getComponent().getClassName());

        SimpleWebViewActivity simple = Robolectric.buildActivity(SimpleWebViewActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) simple.findViewById(R.id.simepleVebView)).getLastLoadedUrl());
        // The simple view's options items 10, 11 and 12 are expected to share, copy and open the
        // URL, as in the post view.
        shadowOf(simple).clickMenuItem(10);
        assertEquals(url, ((Intent) shadowOf(simple).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(simple).clickMenuItem(11);
        ClipboardManager clipboard = (ClipboardManager) simple.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(simple).clickMenuItem(12);
        assertEquals(url, shadowOf(simple).getNextStartedActivity().getDataString());
        // Built with no intent, the simple view's share and open items must start nothing.
        SimpleWebViewActivity empty = Robolectric.buildActivity(SimpleWebViewActivity.class).setup().get();
        shadowOf(empty).clearNextStartedActivities();
        shadowOf(empty).clickMenuItem(10);
        shadowOf(empty).clickMenuItem(12);
        assertNull(shadowOf(empty).getNextStartedActivity());

        String outside = server.baseUrl() + "/article/1006";
        // A pop-up from inside the simple view is expected to go to an outside browser:
        // ACTION_VIEW with CATEGORY_BROWSABLE and the URL as data.
        popUp(simple.findViewById(R.id.simepleVebView), outside);
        Intent browser = shadowOf(simple).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(outside, browser.getDataString());
    }

    /** A page asks for a new window, then navigates it to the url. */
    private static void popUp(WebView webView, String url) {
        // This reproduces how WebView hands a new window to the page. A WebViewTransport rides in
        // the message's obj, and onCreateWindow must set a WebView on it and return true.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        // The message is bound to a main-looper Handler so that the code under test can send it to
        // its target.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = transport;
        // The arguments are isDialog false and isUserGesture true, as for a window that a user's
        // click opens.
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message));
        WebView window = transport.getWebView();
        // The new window's client must return true for the URL, which means it handled the URL
        // itself instead of letting that window load it.
        assertTrue(shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, url));
    }
}
