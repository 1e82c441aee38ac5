/*
 * Shows one article's page in an embedded web view and lets the user step to the previous or next
 * article, bookmark it, share, copy or open its address, reload or report it, and save images or
 * copy links by long-pressing inside the page. onCreate builds the whole screen from the "article"
 * extra in the launching intent. loadArticle later swaps the shown article in place, and both look
 * up the Bookmark table by article source and id to set the bookmark button's label. Previous and
 * next articles come from the fragment reached through MainActivity.instance, which must be set
 * before those buttons are pressed. The article field is shared by every button, menu and handler,
 * and onDestroy nulls it after tearing down the ad and the web view.
 */
package com.pelvatia.myapplication.WebView;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.helper.ActivityHelper;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelvatia.myapplication.Analytics.ga.AnalyticsApplication;
import com.pelvatia.myapplication.Databases.Bookmark;
import com.pelvatia.myapplication.MediaScanner;
import com.pelvatia.myapplication.R;
import com.pelvatia.myapplication.ViewPager.MainActivity;
import com.pelvatia.myapplication.article.Article;
import com.pelvatia.myapplication.network.ApiClient;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import im.delight.android.webview.AdvancedWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the AdvancedWebView listener so it can pass itself to setListener. The five listener
 * callbacks at the end are empty, so all page handling here runs through the WebViewClient and
 * WebChromeClient set in onCreate.
 */
public class DetailActivity extends AppCompatActivity implements AdvancedWebView.Listener {
    private Button bookmarkButton = null;
    private AdvancedWebView webView = null;
    private Button moveLeftButton = null;
    private Button moveRightButton = null;
    private Button moreButton = null;
    /**
     * Article currently on screen. Every menu and button reads it, and it is null when the intent
     * carried no article, until onDestroy clears it.
     */
    private Article article;
    private ProgressBar progressBar;
    /**
     * Holds this activity for anonymous handlers that need an Activity, such as permission
     * requests and dialogs, while context holds the application context. onDestroy nulls activity.
     */
    public Activity activity = null;
    public Context context = null;
    private Tracker tracker;
    private AdView adView;

    /**
     * Replaces the shown article without starting a new activity. The title is read before any
     * check, so a null article fails here. When webView is null, because onCreate had no article,
     * nothing else happens.
     */
    private void loadArticle(Article article) {
        System.out.println("**********" + article.getTitle());
        if(webView != null) {
            // Blanking first drops the old page before the new article's state and address are
            // set.
            webView.loadUrl("about:blank");
            this.article = article;

            // A row matching both source and article id means the article is bookmarked, and the
            // button then offers to cancel it.
            List<Bookmark> savedArticle = Bookmark.findWithQuery(Bookmark.class, "Select * from Bookmark where articleSource = ? and articleId = ?", article.getSource(), article.getArticleId());

            if(savedArticle.size() > 0) {
                bookmarkButton.setText("북마크 취소");
            }
            else {
                bookmarkButton.setText("북마크");
            }

            // The bar is shown again for the new load and hidden by onProgressChanged once
            // progress reaches 100.
            progressBar.setVisibility(View.VISIBLE);
            setTitle(article.title);
            webView.loadUrl(article.url);
        }
    }

    /**
     * All setup runs inside one try, so any exception is only logged and the screen keeps whatever
     * was set up before the failure.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            ActivityHelper.setup(DetailActivity.this);

            activity = this;
            context = getApplicationContext();

            // Get tracker.
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            // The cast needs the application class to be AnalyticsApplication. Otherwise the
            // exception lands in the catch below and nothing after this line runs.
            tracker = application.getTracker();

            tracker.setScreenName("android_웹뷰");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

            // The theme is set before setContentView so the layout inflates with it.
            setTheme(R.style.AppTheme);
            setContentView(R.layout.activity_detail);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#F1A51F"));
            getSupportActionBar().setBackgroundDrawable(colorDrawable);

            SharedPreferences shared = getSharedPreferences("com.pelvatia.myapplication", MODE_PRIVATE);
            // A missing key reads as 0, which lets the system pick the orientation. Any other
            // stored value locks the screen to portrait.
            int rotationLock = shared.getInt("rotationLock", 0);

            if (rotationLock == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            moveLeftButton = (Button) findViewById(R.id.moveLeft);
            moveLeftButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (webView != null) {
                        System.out.println(article.getUrl());
                        System.out.println(webView.getUrl());
                        // When the web view still shows the article's own address, Left moves to
                        // the previous article. When the user has followed links inside the
                        // article, it steps back through the web history instead. The local
                        // article here shadows the field.
                        if (webView.getUrl().equals(article.getUrl())){
                            Article article = MainActivity.instance.getCurrentArticleFragment().getPreviousArticle();
                            if(article != null) {
                                loadArticle(article);
                            }
                        } else {
                            System.out.println("can go back");
                            webView.goBack();
                        }
                    }
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("webview")
                            .setAction("go_back")
                            .build());
                }
            });
            moveRightButton = (Button) findViewById(R.id.moveRight);
            moveRightButton.setEnabled(true);
            moveRightButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // When no next article comes back, the button is disabled below. This handler
                    // never enables it again, and onCreate enables it only once at setup.
                    Article article = MainActivity.instance.getCurrentArticleFragment().getNextArticle(moveRightButton);
                    if(article != null) {
                        loadArticle(article);
                    }
                    else {
                        if(moveRightButton != null) {
                            moveRightButton.setEnabled(false);
                        }
                    }
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("webview")
                            .setAction("go_forward")
                            .build());
                }
            });
            bookmarkButton = (Button) findViewById(R.id.bookmark);
            bookmarkButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    System.out.println("bookmark");
                    if(article != null) {
                        // Toggles the bookmark. An existing row is deleted (only the first one if
                        // several match). Otherwise a new row is saved from the article's fields,
                        // and the label is flipped to match.
                        List<Bookmark> savedArticle = Bookmark.findWithQuery(Bookmark.class, "Select * from Bookmark where articleSource = ? and articleId = ?", article.getSource(), article.getArticleId());

                        if(savedArticle.size() > 0) {
                            savedArticle.get(0).delete();
                            bookmarkButton.setText("북마크");
                        }
                        else {
                            Bookmark bookmark = new Bookmark(article.getArticleId(), article.getSource(), article.getTitle(), article.getUrl(), article.getTime(), article.getAuthor(), article.getCount());
                            bookmark.save();

                            bookmarkButton.setText("북마크 취소");
                        }
                    }
                    // The bookmark event is sent even when there is no article and nothing was
                    // toggled.
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("webview")
                            .setAction("bookmark")
                            .build());
                }
            });

            moreButton = (Button) findViewById(R.id.more);
            moreButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Registering on each click is what lets openContextMenu show a menu.
                    // onCreateContextMenu recognises the button by R.id.more and adds the reload
                    // and report items that onContextItemSelected handles.
                    registerForContextMenu(moreButton);
                    openContextMenu(moreButton);
                }
            });

            // Any non-null "hideButton" extra hides both navigation buttons, whatever its value.
            if (getIntent().getSerializableExtra("hideButton") != null) {
                moveLeftButton.setVisibility(View.GONE);
                moveRightButton.setVisibility(View.GONE);
            }

            // Everything that follows needs an article. Without one, the ad, progressBar and
            // webView stay unset, so loadArticle, onResume and onDestroy skip their web view work.
            article = (Article) getIntent().getSerializableExtra("article");
            if(article != null) {
                List<Bookmark> savedArticleList = Bookmark.findWithQuery(Bookmark.class, "Select * from Bookmark where articleSource = ? and articleId = ?", article.getSource(), article.getArticleId());

                if(savedArticleList.size() > 0) {
                    bookmarkButton.setText("북마크 취소");
                }
                else {
                    bookmarkButton.setText("북마크");
                }

                // The banner is created only when an article is present, placed in the banner
                // container, and released in onDestroy.
                adView = new AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
                LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);

                adContainer.addView(adView);

                adView.loadAd();

                progressBar = (ProgressBar) findViewById(R.id.pro);
                progressBar.setMax(100);
                progressBar.setVisibility(View.VISIBLE);
                setTitle(article.title);
                webView = (AdvancedWebView) findViewById(R.id.webview);
                // Long-pressing the page now calls onCreateContextMenu with the web view, and the
                // hit test there decides which items appear.
                registerForContextMenu(webView);
                webView.setListener(this, this);

                webView.loadUrl(article.url);

                webView.setWebViewClient(new WebViewClient() {

                    // Both overloads, the String one for older platforms and the request one from
                    // API 24, load every followed link into this same view. Returning true means
                    // the navigation is handled here, so links stay in this screen and build the
                    // history that the Left button walks back through.
                    public boolean shouldOverrideUrlLoading(WebView view, String href) {
                        Uri url = Uri.parse(href);

                        System.out.println(url.toString());
                        view.loadUrl(url.toString());
                        return true;
                    }

                    @TargetApi(Build.VERSION_CODES.N)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        String href = request.getUrl().toString();
                        Uri url = Uri.parse(href);
                        System.out.println(url.toString());
                        view.loadUrl(url.toString());
                        return true;
                    }

                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }
                });
                webView.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        super.onProgressChanged(view, progress);
                        // Once onDestroy has nulled progressBar, late progress callbacks change
                        // nothing.
                        if (progressBar != null) {
                            progressBar.setProgress(progress);

                            if (progress == 100) {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    @Override
                    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                        WebView newWebView = new WebView(DetailActivity.this);
                        newWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                Intent intent = new Intent(DetailActivity.this, SimpleWebViewActivity.class);
                                Article article = new Article();
                                article.setTitle(url);
                                article.setUrl(url);
                                intent.putExtra("article", article);
                                startActivity(intent);
                                return true;
                            }
                        });
                        // The transport must receive the new view before sendToTarget, which
                        // completes the page's window request. Returning true reports that a
                        // window was created.
                        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                        transport.setWebView(newWebView);
                        resultMsg.sendToTarget();
                        return true;
                    }
                });

                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setSupportMultipleWindows(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setSupportZoom(true);
            }
            else {
                System.out.println("********* article is null");
            }
        }
        catch(Exception e) {
            System.out.println(e);
            Log.d("humor code", e.toString());
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids 10, 11 and 12 must match the items added in onCreateOptionsMenu. They need an
        // article, so without one only home is handled.
        if (article == null && item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        switch(item.getItemId()) {
            case 10:
                System.out.println("주소공유하기");
                // Shares the article address as plain text through the system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "주소공유하기");
                share.putExtra(Intent.EXTRA_TEXT, article.getUrl());
                startActivity(Intent.createChooser(share, "주소공유하기"));
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("webview")
                        .setAction("shareUrl")
                        .build());
                return true;
            case 11:
                System.out.println("주소복사하기");
                // Puts the article address on the clipboard and confirms with a success dialog
                // that shows it.
                ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("url", article.getUrl());
                clipboardManager.setPrimaryClip(clipData);

                new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("주소가 복사되었어요")
                        .setContentText(article.getUrl())
                        .show();

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("webview")
                        .setAction("copyUrl")
                        .build());
                return false;
            case 12:
                System.out.println("브라우저로열기");
                // An ACTION_VIEW intent with the article address lets the system choose a browser
                // or another app that handles the link.
                Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(article.getUrl()));
                startActivity(openBrowser);

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("webview")
                        .setAction("openInBrowser")
                        .build());
                return false;
            case android.R.id.home:
                // The action bar's up arrow does the same as the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu){
        menu.add(0, 10, 0,"주소공유하기");//groupId, itemId, order, title
        menu.add(0, 11, 0,"주소복사하기");
        menu.add(0, 12, 0,"브라우저로열기");

        return super.onCreateOptionsMenu(menu);
    }

    // Tries numbered file names first, then falls back to a random suffix.
    private String makeUniqueFilePath(String path, String filename, String ext) {
        String filePath = null;

        // Tries suffixes _0 to _49 and keeps the first path with no file on disk. For path /P,
        // name cat and ext .png, if cat_0.png exists and cat_1.png does not, the result is
        // /P/cat_1.png.
        for(int i=0; i<50; i++) {
            filePath = Uri.parse(path + "/" + filename + "_" + i + ext).toString();
            System.out.println(filePath);

            File file = new File(filePath);

            if (!file.exists()) {
                filePath = Uri.parse(path + "/" + filename + "_" + i + ext).toString();

                break;
            }
            // Resetting to null means that when all 50 names are taken, the loop ends with null
            // and the random fallback below runs.
            filePath = null;
        }

        if(filePath == null) {
            // The fallback suffix is a number from 0 to 999 and is used without checking the disk.
            int rnd = new Random().nextInt(1000);

            filePath = Uri.parse(path + "/" + filename + "_" + rnd + ext).toString();
        }
        return filePath;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if(menu != null) {
            if (v.getId() == R.id.more) {
                menu.add(0, 1, 0, "웹페이지 리로드");//groupId, itemId, order, title
                menu.add(0, 2, 0, "신고하기");//groupId, itemId, order, title
            } else {
                // The hit test describes what was long-pressed. Its extra is the image or link
                // address. When there is none, as on plain text, no items are added.
                WebView.HitTestResult result = webView.getHitTestResult();
                if (result.getExtra() != null) {
                    final String extra = result.getExtra().toString();

                    System.out.println(extra);

                    // One handler serves both item kinds and tells them apart by the ids 100 and
                    // 110 added below.
                    MenuItem.OnMenuItemClickListener handler = new MenuItem.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == 100) {
                                // Without storage permission, the code only asks for it with
                                // request code 0 and saves nothing, so the user has to long-press
                                // again after granting.
                                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    Uri file = Uri.parse(extra);

                                    // Everything from the last space on is dropped. A title with
                                    // no space is kept whole.
                                    int cut = article.getTitle().lastIndexOf(" ");
                                    String fileTitle = article.getTitle().substring(0, cut < 0 ? article.getTitle().length() : cut);
                                    // Every character other than Latin letters, digits, Korean
                                    // letters, dot, hyphen and backslash becomes an underscore.
                                    // For example, the title "My cat photo 2" is cut to "My cat
                                    // photo" and becomes "My_cat_photo".
                                    fileTitle = fileTitle.replaceAll("[^a-zA-Z0-9ㄱ-ㅎ가-힣\\\\.\\\\-]", "_");
                                    String ext = ".png";

                                    Pattern pattern = Pattern.compile(".+\\/{2}.+\\/{1}.+(\\.\\w+)\\?*.*");

                                    Matcher matcher = pattern.matcher(extra);

                                    if (matcher.find()) {
                                        ext = matcher.group(1);
                                    }

                                    System.out.println(fileTitle);
                                    // The target is the public Pictures directory, named from the
                                    // cleaned title and the extension found above.
                                    Uri file2 = Uri.parse(Environment.getExternalStoragePublicDirectory((Environment.DIRECTORY_PICTURES)) + "/" + fileTitle + ext);
                                    System.out.println(file2.toString());

                                    File f = new File(file2.toString());

                                    // When the name is taken, a numbered or random variant from
                                    // makeUniqueFilePath is used instead.
                                    if (f.exists()) {
                                        file2 = Uri.parse(makeUniqueFilePath(Environment.getExternalStoragePublicDirectory((Environment.DIRECTORY_PICTURES)).toString(), fileTitle, ext));

                                        System.out.println(file2.toString());
                                    }

                                    // The final copy lets the download listener and its dialog
                                    // reach the chosen destination.
                                    final Uri filePath = file2;

                                    // A new manager is created for each save, with a single
                                    // download thread, and released when the save ends.
                                    final ThinDownloadManager threadPool = new ThinDownloadManager(1);
                                    // Downloads from the long-pressed image address to the chosen
                                    // destination at high priority, using the library's default
                                    // retry policy.
                                    DownloadRequest request = new DownloadRequest(file)
                                            .setRetryPolicy(new DefaultRetryPolicy())
                                            .setDestinationURI(file2)
                                            .setPriority(DownloadRequest.Priority.HIGH)
                                            .setStatusListener(new DownloadStatusListenerV1() {
                                                public void onDownloadComplete(DownloadRequest downloadRequest) {
                                                    threadPool.release();
                                                    // The manager is released before anything else, and
                                                    // then the saved file is passed to MediaScanner
                                                    // before the user is offered to open it.
                                                    new MediaScanner(context, new File(filePath.toString()));
                                                    new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                                                            .setTitleText("저장 완료")
                                                            .setContentText("저장된 파일을 열어볼까요?")
                                                            .setConfirmText("네")
                                                            .setCancelText("아니요")
                                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                @Override
                                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                    sweetAlertDialog.dismissWithAnimation();

                                                                    // Allows handing a file:// URI to another app on API 24+
                                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                                        try {
                                                                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                                                            m.invoke(null);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }

                                                                    Intent intent = new Intent();
                                                                    intent.setAction(Intent.ACTION_VIEW);
                                                                    intent.setDataAndType(Uri.parse("file://" + filePath), "image/*");
                                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                                    startActivity(intent);
                                                                }
                                                            })
                                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                @Override
                                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                    sweetAlertDialog.cancel();
                                                                }
                                                            })
                                                            .show();
                                                }

                                                @Override
                                                public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                                                    // On failure, only the error message is logged, and
                                                    // the user sees no dialog.
                                                    threadPool.release();
                                                    System.out.println(errorMessage);
                                                }

                                                @Override
                                                public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {

                                                }
                                            });
                                    threadPool.add(request);
                                } else {
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                                }
                                // The save event is sent both when a download starts and when
                                // permission is only requested.
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("webview")
                                        .setAction("saveImage")
                                        .build());
                            } else if (item.getItemId() == 110) {
                                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                // Copies the long-pressed link's address, not the article's, and
                                // shows it in the confirmation dialog.
                                ClipData clipData = ClipData.newPlainText("url", extra);
                                clipboardManager.setPrimaryClip(clipData);

                                new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("주소가 복사되었어요")
                                        .setContentText(extra)
                                        .show();

                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("webview")
                                        .setAction("copyUrl2")
                                        .build());
                            }
                            return true;
                        }
                    };
                    // Images, including images inside links, get only the save item. Plain links
                    // get only the copy item, and the menu header shows the address either way.
                    if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        menu.setHeaderTitle(result.getExtra());
                        menu.add(0, 100, 0, "이미지 저장하기").setOnMenuItemClickListener(handler);
                    } else if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE || result.getType() == WebView.HitTestResult.ANCHOR_TYPE) {
                        menu.setHeaderTitle(result.getExtra());
                        menu.add(0, 110, 0, "링크 복사하기").setOnMenuItemClickListener(handler);
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ids 1 and 2 match the items added for the R.id.more button. Every id still goes on to
        // super afterwards. Without an article there is no page to reload or report.
        if (article == null) {
            return super.onContextItemSelected(item);
        }
        switch (item.getItemId()) {
            case 1:
                System.out.println("reload");
                // Reloads whatever page the web view shows now, which may be a followed link
                // rather than the article's own address.
                webView.reload();

                tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("webview")
                    .setAction("webview_reload")
                    .build());
                break;
            case 2:
                System.out.println("report");
                // Reports the article by source and id. The confirmation dialog opens as soon as
                // the call returns, without checking any result.
                ApiClient apiClient = new ApiClient(this);
                apiClient.reportArticle(article.getSource(), article.getArticleId());

                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("신고완료")
                        .setContentText("감사합니다. 이 글이 부적절한 것으로 확인되면 삭제하겠습니다.")
                        .show();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("webview")
                        .setAction("report")
                        .build());

                break;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A closed detail screen pauses the timers of every WebView in the process.
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        System.out.println("onDestroy");
        // The ad is released first. The fields are then nulled so handlers that still fire find
        // nothing to update.
        super.onDestroy();

        if(adView != null) {
            adView.destroy();
        }

        progressBar = null;
        article = null;

        if (webView != null) {
            // Teardown runs from history and cache to a blank page, then pause, child views and
            // timers. destroy comes last, and dropping the reference afterwards keeps later calls
            // such as onResume from touching a destroyed view.
            webView.clearHistory();
            // NOTE: clears RAM cache, if you pass true, it will also clear the disk cache.
            // Probably not a great idea to pass true if you have other WebViews still alive.
            webView.clearCache(true);
            // Loading a blank page is optional, but will ensure that the WebView isn't doing anything when you destroy it.
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.pauseTimers();

            webView.destroy();
            webView = null;
        }

        bookmarkButton = null;
        moveLeftButton = null;
        moveRightButton = null;
        moreButton = null;

        activity = null;
        tracker = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Also reached from the action bar's up arrow. Apart from logging, it leaves the default back
     * behaviour unchanged.
     */
    @Override
    public void onBackPressed() {
        System.out.println("onBackPressed");
        super.onBackPressed();
    }

    /**
     * These listener callbacks are required by the AdvancedWebView interface and left empty. Page
     * starts, finishes and errors cause no action here.
     */
    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    /**
     * Downloads that the page itself asks for are ignored. Images are saved only through the
     * long-press menu above.
     */
    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }
}
