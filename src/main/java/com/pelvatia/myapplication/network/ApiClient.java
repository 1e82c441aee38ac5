/*
 * Fetches humor article lists and hot keywords from a server with OkHttp, parses the JSON replies
 * into Article and HotKeyword objects and hands them to callbacks. Requests are asynchronous.
 * Parsing and callbacks run on OkHttp's background threads, while user-facing messages are posted
 * to the UI thread of the given Activity. Paging state (offset and limit) lives in the instance:
 * callers move it with nextPage or setLimit before calling loadList, and clear it with reset.
 * Articles from successive list loads pile up in one shared list, and the latest batch and keyword
 * list are kept in public fields.
 */
package com.pelvatia.myapplication.network;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.pelvatia.myapplication.R;
import com.pelvatia.myapplication.article.Article;
import com.pelvatia.myapplication.hotkeyword.HotKeyword;
import com.devspark.appmsg.AppMsg;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class ApiClient {
    /**
     * One client instance is reused by every request this object makes.
     */
    OkHttpClient client = new OkHttpClient();
    private final String tokenUrl;
    private final String listUrl;
    private final String hotTodayUrl;
    private final String reportUrl;
    /**
     * Zero-based page index. Each page covers 100 rows on the server, so loadList sends seq as
     * offset times 100.
     */
    private int offset;
    /**
     * Row count to request. 100 is the normal page size, and any other value makes the next
     * loadList a one-shot reload from the first row.
     */
    private int limit;
    /**
     * May be null, in which case preferences are not read and no messages are shown.
     */
    private Activity activity = null;

    /**
     * All articles loaded since the last reset, in load order. loadList appends each successful
     * batch from a background thread.
     */
    public ArrayList<Article> articles;
    /**
     * Only the batch from the most recent successful loadList.
     */
    public ArrayList<Article> newArticles;
    public ArrayList<HotKeyword> hotKeywords;

    /**
     * Last hot keyword reported with a list. It is kept when a later reply has an empty hot array
     * and is cleared by reset.
     */
    private String hotKeyword = "";

    public ApiClient(Activity parent) {

        // The server's base address comes from the system property humor.api.url.
        String baseUrl = System.getProperty("humor.api.url", "https://api.humor.example:8088");
        listUrl = baseUrl + "/list";
        hotTodayUrl = baseUrl + "/hotToday";
        reportUrl =  baseUrl + "/report";
        tokenUrl = baseUrl + "/token_fcm_android";

        articles = new ArrayList<>();
        newArticles = new ArrayList<>();
        hotKeywords = new ArrayList<>();

        offset = 0;
        limit = 100;
        activity = parent;
    }

    /**
     * Loads nothing itself. The caller calls loadList afterwards to fetch rows starting at the new
     * offset times 100.
     */
    public void nextPage() {
        offset = offset + 1;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Takes effect on the next loadList only, which restores 100 once its reply or failure has
     * been handled.
     */
    public void setLimit(int l) {
        limit = l;
    }

    /**
     * Clears the accumulated articles, keyword and page so the next loadList starts from the first
     * row. limit, newArticles and hotKeywords are left as they are.
     */
    public void reset() {
        articles = new ArrayList<>();
        hotKeyword = "";
        offset = 0;
    }

    /**
     * Sends a GET with source and id as query parameters. The reply body is ignored, and only a
     * failure is shown to the user.
     */
    public void reportArticle(String source, String id) {
        String report = reportUrl + "?source=" + source + "&id=" + id;

        Request request = new Request.Builder()
                .url(report)
                .header("User-Agent", "InfinityHumorAndroid/3.2.4")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppMsg.makeText(activity, "통신에 실패했어요! 서버에 일시적으로 문제가 있는것같아요", new AppMsg.Style(1000, R.color.alert)).show();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    /**
     * Posts the token as form field id. A null token sends nothing, and failures are only logged.
     */
    public void sendFcmToken(String token) {
        if (token != null) {
            FormBody formBody = new FormBody.Builder()
                    .add("id", token)
                    .build();

            Request request = new Request.Builder()
                    .url(tokenUrl)
                    .header("User-Agent", "InfinityHumorAndroid/3.2.4")
                    .post(formBody)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        }
    }

    // 무한유머 사이트로부터 글을 읽어 리스트로 반환한다.
    public void loadList(final int tab, String search, final ArticleListCallback callback) {
        // Normal paging: offset 3 gives seq 300, asking for rows 300 to 399 with limit 100.
        int seq = offset * 100;

        // A non-default limit reloads from row 0 with enough rows to cover it, rounded up to the
        // next hundred, and moves offset to the matching page. Example: limit 250 gives offset 2,
        // seq 0 and limit 300. A later nextPage gives offset 3 and seq 300, continuing after those
        // rows.
        if (limit != 100) {
            offset = limit / 100;
            seq = 0;
            limit = (limit / 100) * 100 + 100;
        }

        String ignoreSiteList = "";

        if (activity != null) {
            SharedPreferences prefs = activity.getSharedPreferences("com.pelvatia.myapplication", Context.MODE_PRIVATE);
            // Sites the user chose to hide are sent as the ex parameter. It is empty when none are
            // stored or there is no Activity.
            ignoreSiteList = prefs.getString("ignoreSiteList", "");
        }


        String url = listUrl + "?tab=" + Integer.toString(tab) + "&seq=" + Integer.toString(seq) + "&limit=" + Integer.toString(limit) + "&search=" + Uri.encode(search) + "&ex=" + ignoreSiteList;

        System.out.println(url);

        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "InfinityHumorAndroid/3.2.4")
                .build();

        // Both handlers run on an OkHttp background thread, and so does the callback. Only the
        // user messages are moved to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Restores the default so that only this one request used the widened limit.
                if (limit != 100) {
                    limit = 100;
                }

                e.printStackTrace();
                // On any failure, including error statuses routed here from onResponse, callers
                // get empty lists and a null keyword. The articles field is left unchanged.
                callback.onListLoaded(new ArrayList<Article>(), null, new ArrayList<Article>());

                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppMsg.makeText(activity, "통신에 실패했어요! 서버에 일시적으로 문제가 있는것같아요", new AppMsg.Style(1000, R.color.alert)).show();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // An error status is handled as a network failure.
                    response.close();
                    // Closing first releases the connection. onFailure then gives the caller the
                    // same empty result and alert as a network error.
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }

                ArrayList<Article> newArticles = new ArrayList<>();

                try {
                    // string() reads the whole body and closes it. A missing hot or list key
                    // throws JSONException and goes to the handler below.
                    JSONObject jObject = new JSONObject(response.body().string());

                    JSONArray jArrayHot = (JSONArray)jObject.get("hot");
                    // Only the first entry of "hot" is used. An empty array keeps the keyword.
                    if (jArrayHot.length() > 0) {
                        JSONObject jObjHot = (JSONObject)jArrayHot.get(0);
                        hotKeyword = jObjHot.get("hotkey_keyword").toString();
                    }

                    JSONArray jArray = (JSONArray)jObject.get("list");

                    for(int index = 0; index < jArray.length(); index++) {
                        JSONObject json = (JSONObject)jArray.get(index);

                        Article article = new Article();

                        article.articleId = json.getString("article_id");
                        article.source = json.getString("article_source");
                        article.title = json.getString("article_title");
                        article.url = json.getString("article_url");

                        // The time is read in the device's default time zone. On a parse failure
                        // the error is logged and the article's time is not assigned, but the
                        // article is still added.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date date = dateFormat.parse(json.getString("article_time"));
                            PrettyTime prettyTime = new PrettyTime(new Locale("ko"));
                            // PrettyTime turns the timestamp into Korean text relative to the
                            // current moment.
                            article.time = prettyTime.format(date);
                        } catch(ParseException ex) {
                            ex.printStackTrace();
                        }

                        // Any missing field throws JSONException, which abandons the rest of the
                        // list.
                        article.author = json.getString("article_author");
                        article.count = json.getString("article_cnt");

                        newArticles.add(article);
                    }

                    // Appending only after the whole list parses keeps partial batches out of
                    // articles.
                    articles.addAll(newArticles);
                    // The local list shadows the field, so the field is set through
                    // ApiClient.this.
                    ApiClient.this.newArticles = newArticles;

                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppMsg.makeText(activity, "무한유머 " + ApiClient.this.newArticles.size() + "개를 가져왔어요!", new AppMsg.Style(1000, R.color.info)).show();
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a read or parse error, the caller gets the unchanged accumulated list
                    // plus whatever rows were parsed before the error, which were not appended to
                    // it.
                    callback.onListLoaded(articles, hotKeyword, newArticles);

                    if (limit != 100) {
                        limit = 100;
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onListLoaded(articles, hotKeyword, newArticles);

                    if (limit != 100) {
                        limit = 100;
                    }
                    return;
                }

                // Still on the OkHttp thread. The success message was only posted here and may
                // appear after this call returns.
                callback.onListLoaded(articles, hotKeyword, newArticles);

                if (limit != 100) {
                    limit = 100;
                }
            }
        });
    }

    // 서버에서 핫키워드 목록을 읽어 콜백으로 전달한다.
    public void loadHotKeywords(int day, final HotKeywordCallback callback) {
        int cur_page = offset;
        // day is sent as the range parameter. The reply must be a JSON array of keyword objects.
        String url = hotTodayUrl + "?range=" + Integer.toString(day);

        System.out.println(url);

        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "InfinityHumorAndroid/3.2.4")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Failures hand the caller an empty list and leave the hotKeywords field
                // unchanged.
                callback.onHotKeywordsLoaded(new ArrayList<HotKeyword>());
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppMsg.makeText(activity, "통신에 실패했어요! 서버에 일시적으로 문제가 있는것같아요", new AppMsg.Style(1000, R.color.alert)).show();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // An error status is handled as a network failure.
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }

                ArrayList<HotKeyword> newHotKeywords = new ArrayList<>();

                try {
                    JSONArray jArray = new JSONArray(response.body().string());

                    for(int index = 0; index < jArray.length(); index++) {
                        JSONObject json = (JSONObject)jArray.get(index);

                        HotKeyword keyword = new HotKeyword();

                        keyword.keyword = json.getString("hotkey_keyword");
                        keyword.count = json.getString("hotkey_count");

                        // Each timestamp yields two texts: time as month, day and hour, and ago as
                        // Korean relative text. A parse failure leaves both unassigned but keeps
                        // the keyword.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date date = dateFormat.parse(json.getString("hotkey_time"));
                            keyword.time = new SimpleDateFormat("MM월 dd일 HH시").format(date);
                            PrettyTime prettyTime = new PrettyTime(new Locale("ko"));
                            keyword.ago = prettyTime.format(date);
                        } catch(ParseException ex) {
                            ex.printStackTrace();
                        }
                        newHotKeywords.add(keyword);
                    }

                    // The field is replaced only after every entry parses.
                    hotKeywords = newHotKeywords;

                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppMsg.makeText(activity, "핫키워드를 가져왔어요!", new AppMsg.Style(1000, R.color.info)).show();
                            }
                        });
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // On a read or parse error, the caller gets the previous keyword list, not the
                    // partial one.
                    callback.onHotKeywordsLoaded(hotKeywords);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onHotKeywordsLoaded(hotKeywords);
                    return;
                }
                callback.onHotKeywordsLoaded(hotKeywords);
            }
        });
    }
}
