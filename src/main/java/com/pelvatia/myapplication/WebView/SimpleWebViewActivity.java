/*
 * Shows one Article's web page in an AdvancedWebView, with the article taken from the "article"
 * Serializable extra of the starting intent. onCreate applies the theme, the action bar colour and
 * the orientation preference. Only when an article is present does it go on to set up the progress
 * bar and load article.url. It also installs a WebViewClient that loads tapped links into the same
 * view and a WebChromeClient that drives the progress bar and hands pop-up windows to other apps.
 * The options menu acts on the article's URL, and onDestroy destroys the web view and clears the
 * fields.
 */
package com.pelvatia.myapplication.WebView;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelvatia.myapplication.R;
import com.pelvatia.myapplication.article.Article;
import cn.pedant.SweetAlert.SweetAlertDialog;

import im.delight.android.webview.AdvancedWebView;

public class SimpleWebViewActivity extends AppCompatActivity implements AdvancedWebView.Listener {
    /**
     * Null until onCreate finds an article; onDestroy destroys it and sets it back to null.
     */
    private AdvancedWebView webView = null;
    /**
     * Both are set in onCreate; activity is cleared again in onDestroy, while context holds the
     * application context and is never cleared.
     */
    public Activity activity = null;
    public Context context = null;
    private ProgressBar progressBar;
    private Article article;

    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            activity = this;
            context = getApplicationContext();

            // Applied before setContentView so the inflated layout and action bar take this theme.
            setTheme(R.style.AppTheme);
            setContentView(R.layout.activity_simplewebview);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ColorDrawable cd = new ColorDrawable(Color.parseColor("#F1A51F"));
            getSupportActionBar().setBackgroundDrawable(cd);
            SharedPreferences prefs = getSharedPreferences("com.pelvatia.myapplication", Context.MODE_PRIVATE);
            // "rotationLock" in the "com.pelvatia.myapplication" prefs: 0 (also the default when
            // unset) lets orientation follow the device; any other value pins portrait.
            int rotationLock = prefs.getInt("rotationLock",0);
            if(rotationLock==0){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }


            Intent intent = getIntent();
            // A missing "article" extra gives null, and then the whole block below is skipped: the
            // layout shows with no page loaded, and only the home menu item is handled.
            article = (Article)intent.getSerializableExtra("article");

            if(article != null){

                // The range is set to 100 because WebChromeClient reports load progress from 0 to
                // 100.
                progressBar = (ProgressBar)findViewById(R.id.simple_pro);
                progressBar.setMax(100);
                progressBar.setVisibility(View.VISIBLE);

                setTitle(article.title);

                webView = (AdvancedWebView) findViewById(R.id.simepleVebView);
                registerForContextMenu(webView);
                // The activity is both the host and the listener for the AdvancedWebView
                // callbacks, which are all empty further down.
                webView.setListener(this, this);
                webView.loadUrl(article.url);


                webView.setWebViewClient(new WebViewClient() {

                    // Overload called before Android N with only the URL string; it loads the URL
                    // into this same view and returns false, so tapped links stay on this screen.
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Uri uri = Uri.parse(url);
                        System.out.println(uri.toString());
                        view.loadUrl(uri.toString());

                        return false;
                    }

                    // Android N and later call this overload with a request object; it does the
                    // same as the string version, using request.getUrl().
                    @TargetApi(Build.VERSION_CODES.N)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        Uri uri = request.getUrl();
                        System.out.println(uri.toString());
                        view.loadUrl(uri.toString());
                        return false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }
                });
                // new WebChromeClient 으로 로딩바 만들기.
                webView.setWebChromeClient(new WebChromeClient(){

                    // Each report sets the bar; at 100 it becomes INVISIBLE, which keeps its
                    // layout space. The null check covers reports that arrive after onDestroy has
                    // cleared progressBar.
                    public void onProgressChanged(WebView view, int progress) {
                        super.onProgressChanged(view, progress);

                        if(progressBar != null){
                            progressBar.setProgress(progress);
                            if(progress == 100){
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    // Runs when a page opens a new window, which the multiple-window and auto-open
                    // settings below allow. The new WebView is never added to the layout. It only
                    // catches the first URL the pop-up navigates to and passes it to another app
                    // as an ACTION_VIEW intent in the BROWSABLE category.
                    @Override
                    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {

                        WebView newWebView = new WebView(SimpleWebViewActivity.this);
                        newWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                i.addCategory(Intent.CATEGORY_BROWSABLE);
                                try {
                                    startActivity(i);
                                } catch (ActivityNotFoundException e) {
                                    // No installed app handles the pop-up's scheme.
                                    e.printStackTrace();
                                }
                                // True stops the hidden view from loading the URL itself, since it
                                // has already been handed off.
                                return true;
                            }
                        });
                        // The message carries a WebViewTransport, and the new view must be set on
                        // it before sendToTarget completes the pop-up with that view. Returning
                        // true reports that a window was supplied.
                        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                        transport.setWebView(newWebView);
                        resultMsg.sendToTarget();

                        return true;
                    };
                });

                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // 웹뷰에서 화면을 모바일 크기에 맞추기 위한 옵션 부여
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                // These two settings are what route window.open calls into onCreateWindow above.
                webSettings.setSupportMultipleWindows(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setSupportZoom(true);
            }
        }catch(Exception e){
            // Any exception during setup ends up here and is only printed and logged, so the
            // activity stays open with whatever was set up before it.
            System.out.println(e);
            Log.d("humor code", e.toString());
        }
    }




    /**
     * Ids 10 to 12 are the items added in onCreateOptionsMenu. They read article, which is only
     * set when an "article" extra was given, so without one only home is handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (article == null && item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Ids 10, 11 and 12 are the share, copy and open-in-browser items, in the order
        // onCreateOptionsMenu adds them.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case 10:
                System.out.println("주소공유하기");
                // Share sends the URL as plain text through a chooser, so the user picks the
                // target app.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "주소공유하기");
                intent.putExtra(Intent.EXTRA_TEXT,article.getUrl());
                startActivity(Intent.createChooser(intent, "주소공유하기"));
                return true;
            case 11:
                System.out.println("주소복사하기");
                // Copy puts the URL on the clipboard as plain text and confirms it with a success
                // dialog that shows the copied URL.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("url", article.getUrl());
                clipboard.setPrimaryClip(clip);
                SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
                pDialog.setTitleText("주소가 복사되었어요");
                pDialog.setContentText(article.getUrl());
                pDialog.show();
                return false;
            case 12:
                System.out.println("브라우저로열기");
                String url = article.getUrl();
                // Hands the URL to whatever app handles ACTION_VIEW for it.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                return false;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Added with group 0 and order 0 each time the menu is created, so the items show in
        // insertion order; their ids must match the cases in onOptionsItemSelected.
        menu.add(0,10,0,"주소공유하기");
        menu.add(0,11,0,"주소복사하기");
        menu.add(0,12,0,"브라우저로열기");

        return super.onCreateOptionsMenu(menu);
    }
    /**
     * The AdvancedWebView.Listener callbacks do nothing; load progress is shown through the
     * WebChromeClient set in onCreate instead.
     */
    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        System.out.println("onDestroy");
        // After super.onDestroy the web view is destroyed and every field except context is
        // cleared. The null check covers an activity opened without an article, where webView was
        // never set.
        super.onDestroy();
        progressBar = null;
        article = null;
        if (webView != null) {
            webView.destroy();
        }
        webView = null;
        activity = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        System.out.println("onBackPressed");
        super.onBackPressed();
    }

}
