/*
 * Drives the collection widget. onUpdate attaches each widget instance to WidgetService, which
 * creates an ArticleListFactory for the rows, and wires the click targets to broadcasts aimed back
 * at this receiver. onReceive then dispatches on the broadcast action. A row tap opens
 * DetailActivity for that article. The reload button stamps the current time on the button, asks
 * the factory to refetch and reruns onUpdate. The logo opens MainActivity.
 */
package com.pelvatia.myapplication.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pelvatia.myapplication.R;
import com.pelvatia.myapplication.ViewPager.MainActivity;
import com.pelvatia.myapplication.WebView.DetailActivity;
import com.pelvatia.myapplication.article.Article;

import java.util.Calendar;
import java.util.Date;

public class WidgetProvider extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs first so that standard widget broadcasts such as updates still reach onUpdate; the
        // custom actions below are handled in addition.
        super.onReceive(context, intent);

        if (intent.getAction().equals("com.pelvatia.myapplication.widgets.ACTION_TOAST")) {
            Intent intent2 = new Intent(context, DetailActivity.class);
            // Rebuilt from the four extras that the row fill-in intent carries. Time, author and
            // count are not passed, so they stay unset in the copy the screen receives.
            Article article = new Article();
            article.setSource(intent.getExtras().getString("ARTICLE_SOURCE"));
            article.setArticleId(intent.getExtras().getString("ARTICLE_ID"));
            article.setTitle(intent.getExtras().getString("ARTICLE_TITLE"));
            article.setUrl(intent.getExtras().getString("ARTICLE_URL"));
            intent2.putExtra("article", article);
            intent2.putExtra("hideButton", true);
            // A receiver has no task of its own to start the screen in.
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);
        } else if (intent.getAction().equals("com.pelvatia.myapplication.widgets.WIDGET_BUTTON")) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_provider_layout);

            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            // Fields are not zero-padded, so five past nine and seven seconds shows as 9:5:7.
            views.setTextViewText(R.id.reloadButton, c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND));

            AppWidgetManager widgetMgr = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
            // The ComponentName form applies these views to every instance of this widget,
            // replacing the views they had before.
            widgetMgr.updateAppWidget(thisWidget, views);

            int[] ids = widgetMgr.getAppWidgetIds(thisWidget);
            // Makes the host call onDataSetChanged on each instance's factory, which refetches the
            // feed.
            widgetMgr.notifyAppWidgetViewDataChanged(ids, R.id.widgetCollectionList);

            // The reload PendingIntent built in onUpdate carries appWidgetIds as an extra, so a
            // button tap passes this check. onUpdate then reapplies the adapter and click intents
            // for every current id.
            if (intent.getExtras() != null && ids != null && ids.length > 0) {
                if (context != null) {
                    Toast.makeText(context, "유머를 불러오는중...", Toast.LENGTH_LONG).show();
                }
                onUpdate(context, AppWidgetManager.getInstance(context), ids);
            }
        } else if (intent.getAction().equals("com.pelvatia.myapplication.widgets.WIDGET_LOGO")) {
            Intent gotoLauncher = new Intent(context, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity instead of stacking a new
            // one; NEW_TASK is required when starting from a receiver.
            gotoLauncher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(gotoLauncher);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        System.out.println("onUpdate");
        // Runs both when the system sends an update and from the reload branch in onReceive.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews mView = buildViews(context, appWidgetManager, appWidgetId);
            // Scrolls the list back to the top on every update.
            mView.setScrollPosition(R.id.widgetCollectionList, 0);

            // Individual items of a collection cannot set up their own pending
            // intents. Instead, the collection as a whole sets up a pending
            // intent template, and the individual items set a fillInIntent to
            // create unique behavior on an item-by-item basis.
            Intent clickList = new Intent(context, WidgetProvider.class);
            clickList.setAction("com.pelvatia.myapplication.widgets.ACTION_TOAST");
            clickList.setData(Uri.parse(clickList.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent clickPI = PendingIntent
                    .getBroadcast(context, 0,
                            clickList, PendingIntent.FLAG_UPDATE_CURRENT);
            mView.setPendingIntentTemplate(R.id.widgetCollectionList, clickPI);

            Intent logo = new Intent(context, WidgetProvider.class);
            logo.setAction("com.pelvatia.myapplication.widgets.WIDGET_LOGO");
            mView.setOnClickPendingIntent(R.id.widgetLogo, PendingIntent.getBroadcast(context, 0,
                    logo, PendingIntent.FLAG_UPDATE_CURRENT));

            Intent serviceIntent = new Intent(context, WidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            // Request code 0 with FLAG_UPDATE_CURRENT makes every widget share one PendingIntent
            // for this action. Each loop pass overwrites its extras with the same appWidgetIds
            // array.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    (new Intent(context, WidgetProvider.class)).setAction("com.pelvatia.myapplication.widgets.WIDGET_BUTTON").putExtra("appWidgetIds", appWidgetIds),
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            mView.setOnClickPendingIntent(R.id.reloadButton, pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, mView);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @SuppressLint("NewApi")
    private RemoteViews buildViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews mView = new RemoteViews(context.getPackageName(), R.layout.widget_provider_layout);

        // Set up the intent that starts the WidgetService, which will
        // provide the views for this collection.
        Intent intent = new Intent(context, WidgetService.class);
        // Add the app widget ID to the intent extras.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent equality ignores extras, so embedding them in the data URI makes each widget id's
        // intent distinct. Without it, all instances would bind to one shared factory.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        // Set up the RemoteViews object to use a RemoteViews adapter.
        // This adapter connects
        // to a RemoteViewsService through the specified intent.
        // This is how you populate the data.
        mView.setRemoteAdapter(appWidgetId, R.id.widgetCollectionList,
                intent);
        // The returned views have only the adapter; onUpdate adds the scroll position and click
        // intents.
        return mView;
    }
}
