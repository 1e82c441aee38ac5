/*
 * Supplies the rows of the home-screen collection widget: when the host signals a data change, it
 * downloads a JSON feed over HTTP, turns each entry into an Article with a relative timestamp, and
 * keeps the results in a list that the row methods read. getCount and getViewAt both index that
 * same list, so the host sees new rows only after onDataSetChanged returns. Each row gets a
 * colored source badge, its 1-based position, a title and a time. It also gets fill-in intents,
 * which the pending intent templates set in WidgetProvider turn into broadcasts back to that
 * receiver.
 */
package com.pelvatia.myapplication.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.pelvatia.myapplication.R;
import com.pelvatia.myapplication.article.Article;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

@SuppressLint("NewApi")
public class ArticleListFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Shared by the loader and the row methods. It is cleared and refilled in place, never
     * reassigned, and stays empty until the first successful load, so getCount returns 0 before
     * then.
     */
    List<Article> articles = new ArrayList<>();
    Context context = null;

    /**
     * The intent is not kept, so every instance reads the same feed whichever widget id it serves.
     */
    public ArticleListFactory(Context context, Intent intent) {
        this.context = context;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        System.out.println("*****************onDataSetChanged");
        // The host waits for this method to finish, so the blocking network call inside
        // loadArticles is allowed here, and the list is complete before getCount and getViewAt are
        // asked again.
        loadArticles();
    }

    // Fetches the article list synchronously and replaces the cached items.
    private void loadArticles() {
        OkHttpClient client = new OkHttpClient();
        // The feed address can be overridden through the humor.feed.url system property. The query
        // asks for 20 items from sequence 0 of the first tab, with an empty search.
        Request request = new Request.Builder().url(System.getProperty("humor.feed.url", "https://feed.example:8088") + "/list?tab=1&seq=0&limit=20&search=&ex=")
                .header("User-Agent", "InfinityHumorAndroid/3.2.4").build();
        try {
            // execute blocks until the response arrives. A network failure throws IOException,
            // which is caught below and leaves the previous list untouched.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // Cleared only once the feed answers, so a failed refresh keeps the rows shown.
                articles.clear();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response.body().string());
                    JSONArray listArray = (JSONArray) jsonObject.get("list");
                    System.out.println("********* load data size is " + listArray.length());
                    // The list was already cleared, so a JSONException partway through leaves only
                    // the articles added before it. A body without a list key throws before the
                    // loop and leaves the list empty.
                    for (int i = 0; i < listArray.length(); i++) {
                        jsonObject = (JSONObject) listArray.get(i);
                        Article article = new Article();
                        article.articleId = jsonObject.getString("article_id");
                        article.source = jsonObject.getString("article_source");
                        article.title = jsonObject.getString("article_title");
                        article.url = jsonObject.getString("article_url");
                        // The time text must have the form yyyy-MM-dd HH:mm:ss and is read in the
                        // device's zone. PrettyTime then renders the gap from now as Korean text.
                        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date date = fmt
                                    .parse(jsonObject
                                            .getString("article_time"));
                            article.time = new PrettyTime(new Locale("ko")).format(date);
                        } catch (ParseException e1) {
                            // An unparsable time leaves article.time unset, but the article is
                            // still added below.
                            e1.printStackTrace();
                        }
                        // getString throws JSONException for a missing field, which abandons this
                        // article and all later ones.
                        article.author = jsonObject.getString("article_author");
                        article.count = jsonObject.getString("article_cnt");
                        articles.add(article);
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            response.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        // Matches the list as last loaded, and is 0 when the feed has never answered successfully.
        return articles.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Construct a remote views item based on our widget item xml file,
        // and set the text based on the position.
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
        rv.setTextColor(R.id.article_title, Color.BLACK);

        // Picks the badge background and short label from the source key. Any key not listed falls
        // to the default black badge with a question mark.
        switch (articles.get(position).getSource()) {
            case "theqoo":
                rv.setInt(R.id.article_source, "setBackgroundColor", Color.parseColor("#4e5c6c"));
                rv.setTextViewText(R.id.article_source, "더쿠");
                break;
            case "dcinside":
                rv.setInt(R.id.article_source, "setBackgroundColor", Color.parseColor("#5770bf"));
                rv.setTextViewText(R.id.article_source, "디시");
                break;
            case "mlbpark":
                rv.setInt(R.id.article_source, "setBackgroundColor", Color.parseColor("#47598e"));
                rv.setTextViewText(R.id.article_source, "MLB");
                break;
            case "ppomppu":
                rv.setInt(R.id.article_source, "setBackgroundColor", Color.parseColor("#fbab2c"));
                rv.setTextViewText(R.id.article_source, "뽐뿌");
                break;
            case "instiz":
                rv.setInt(R.id.article_source, "setBackgroundColor", Color.parseColor("#97d584"));
                rv.setTextViewText(R.id.article_source, "인티");
                break;
            case "inven":
                rv.setInt(R.id.article_source, "setBackgroundColor", Color.parseColor("#9bd4b5"));
                rv.setTextViewText(R.id.article_source, "인벤");
                break;
            case "clien":
                rv.setInt(R.id.article_source, "setBackgroundColor", Color.parseColor("#5c86ac"));
                rv.setTextViewText(R.id.article_source, "클량");
                break;
            case "bestiz":
                rv.setInt(R.id.article_source, "setBackgroundColor", Color.parseColor("#b2c3e3"));
                rv.setTextViewText(R.id.article_source, "베티");
                break;
            case "82cook":
                rv.setInt(R.id.article_source, "setBackgroundColor", Color.parseColor("#639f5c"));
                rv.setTextViewText(R.id.article_source, "82");
                break;
            case "bobaedream":
                rv.setInt(R.id.article_source, "setBackgroundColor", Color.parseColor("#404b6c"));
                rv.setTextViewText(R.id.article_source, "보배");
                break;
            case "todayhumor":
                rv.setInt(R.id.article_source, "setBackgroundColor", Color.parseColor("#60b4e4"));
                rv.setTextViewText(R.id.article_source, "오유");
                break;
            case "humoruniv":
                rv.setInt(R.id.article_source, "setBackgroundColor", Color.parseColor("#e06f89"));
                rv.setTextViewText(R.id.article_source, "웃대");
                break;
            case "ddanzi":
                rv.setInt(R.id.article_source, "setBackgroundColor", Color.parseColor("#d6c39f"));
                rv.setTextViewText(R.id.article_source, "딴지");
                break;
            case "slrclub":
                rv.setInt(R.id.article_source, "setBackgroundColor", Color.parseColor("#4d8ad9"));
                rv.setTextViewText(R.id.article_source, "SLR");
                break;
            case "dogdrip":
                rv.setInt(R.id.article_source, "setBackgroundColor", Color.parseColor("#9196af"));
                rv.setTextViewText(R.id.article_source, "드립");
                break;
            case "ruliweb":
                rv.setInt(R.id.article_source, "setBackgroundColor", Color.parseColor("#b7cef2"));
                rv.setTextViewText(R.id.article_source, "루리");
                break;
            case "te31":
                rv.setInt(R.id.article_source, "setBackgroundColor", Color.parseColor("#f1e474"));
                rv.setTextViewText(R.id.article_source, "알지");
                break;
            case "ygosu":
                rv.setInt(R.id.article_source, "setBackgroundColor", Color.parseColor("#f5756e"));
                rv.setTextViewText(R.id.article_source, "고수");
                break;
            default:
                rv.setInt(R.id.article_source, "setBackgroundColor", Color.parseColor("#000000"));
                rv.setTextViewText(R.id.article_source, "?");
        }

        // The shown number is 1-based: position 0 displays 1, position 19 displays 20.
        rv.setTextViewText(R.id.article_seq, String.valueOf(position + 1));
        rv.setTextColor(R.id.article_seq, Color.BLACK);

        rv.setTextViewText(R.id.article_title, articles.get(position).getTitle());
        rv.setTextViewText(R.id.article_time, articles.get(position).getTime());
        rv.setTextColor(R.id.article_time, Color.GRAY);

        // Next, we set a fill-intent which will be used to fill-in the pending
        // intent template which is set on the collection view in WidgetProvider.
        Intent fillInIntent = new Intent();
        // This action matches the template set in WidgetProvider.onUpdate. The extras below are
        // merged into that template's broadcast when the title is tapped, and
        // WidgetProvider.onReceive reads them back under the same keys.
        fillInIntent.setAction("com.pelvatia.myapplication.widgets.ACTION_TOAST");
        Bundle extras = new Bundle();
        extras.putString("ARTICLE_SOURCE", articles.get(position).getSource());
        extras.putString("ARTICLE_ID", articles.get(position).getArticleId());
        extras.putString("ARTICLE_TITLE", articles.get(position).getTitle());
        extras.putString("ARTICLE_URL", articles.get(position).getUrl());
        fillInIntent.putExtras(extras);
        // Make it possible to distinguish the individual on-click
        // action of a given item
        rv.setOnClickFillInIntent(R.id.article_title, fillInIntent);

        // Gives the row's reloadButton id the WIDGET_BUTTON action, which WidgetProvider.onReceive
        // handles as a refresh.
        Intent clickButtonIntent = new Intent("com.pelvatia.myapplication.widgets.WIDGET_BUTTON");
        rv.setOnClickFillInIntent(R.id.reloadButton, clickButtonIntent);

        // Return the RemoteViews object.
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null here gives the default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the single widget_list_item layout.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The row id is its position in the current list, so after a reload the same id can refer
        // to a different article.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
