/*
 * Checks the home-screen widget end to end under Robolectric. It creates a WidgetProvider widget
 * and finds the RemoteViewsService intent behind the widget's list by reading private fields
 * through reflection. It then runs WidgetService's factory to build rows, and replays a row tap,
 * the reload button and the logo tap, checking the activities and the toast they produce. The
 * WidgetHost shadow is installed through @Config, so that updates sent by provider reach the
 * created widget. The two reflection helpers depend on the private field names of RemoteViews and
 * ShadowAppWidgetManager.
 */
package com.pelvatia.myapplication;

import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.pelvatia.myapplication.WebView.DetailActivity;
import com.pelvatia.myapplication.ViewPager.MainActivity;
import com.pelvatia.myapplication.article.Article;
import com.pelvatia.myapplication.widget.WidgetProvider;
import com.pelvatia.myapplication.widget.WidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetHost.class)
public class WidgetTest extends AppTestBase {

    /** Robolectric's widget manager lacks the update by provider; the real one updates each widget of it. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Delegates to the overload that takes ids, passing every id registered for the
            // provider, so each widget made by createWidget gets the new views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** Placed widget fills 20 rows from the feed; row, reload and logo taps do their work. */
    @Test
    public void widgetListsFeedOpensPostsReloadsAndOpensApp() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(context());
        ShadowAppWidgetManager widgets = shadowOf(manager);
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_provider_layout);
        // Clicks go to this view; later states are fetched again with getViewFor, because an
        // update replaces the views.
        View widget = widgets.getViewFor(id);
        // the launcher's host view applies the widget's views, the list's adapter among them
        View hosted = lastRemoteViews(widgets, id).apply(context(), new AppWidgetHostView(context()));
        ListView list = hosted.findViewById(R.id.widgetCollectionList);
        // AbsListView keeps the adapter from a remote adapter binding in its private field
        // mRemoteAdapter, and that adapter's service intent is the one a launcher would bind.
        Field remoteAdapter = AbsListView.class.getDeclaredField("mRemoteAdapter");
        remoteAdapter.setAccessible(true);
        Intent adapterIntent = ((RemoteViewsAdapter) remoteAdapter.get(list)).getRemoteViewsServiceIntent();
        assertEquals(WidgetService.class.getName(), adapterIntent.getComponent().getClassName());

        WidgetService service = Robolectric.buildService(WidgetService.class, adapterIntent).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(adapterIntent);
        // The service intent carries the id of the widget it fills.
        assertEquals(id, adapterIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The factory is run in host order: onCreate, then onDataSetChanged, which loads the rows
        // that getCount then reports.
        factory.onCreate();
        factory.onDataSetChanged();
        assertEquals(20, factory.getCount());
        RemoteViews rowViews = factory.getViewAt(0);
        // A FrameLayout parent is enough for the row's views to be inflated and applied.
        View row = rowViews.apply(context(), new FrameLayout(context()));
        assertEquals("82", text(row, R.id.article_source));
        // The site badge gets both a short name and its own background colour.
        assertEquals(Color.parseColor("#639f5c"), ((ColorDrawable) row.findViewById(R.id.article_source).getBackground()).getColor());
        assertEquals("1", text(row, R.id.article_seq));
        assertEquals("고양이 사진 모음", text(row, R.id.article_title));

        // a tap on a row: the list's template filled in with the row's intent
        Intent fillIn = fillInIntent(rowViews, R.id.article_title);
        // The template PendingIntent set on the list is read back from the list's tag.
        Intent template = shadowOf((PendingIntent) list.getTag()).getSavedIntent();
        // With flags 0, fillIn only copies fields the template lacks, which is how a launcher
        // merges a row's intent.
        template.fillIn(fillIn, 0);
        // The merged template is delivered as a broadcast, and the looper is drained so that its
        // handler can start the activity.
        context().sendBroadcast(template);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent opened = shadowOf(context()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/article/1000", ((Article) opened.getSerializableExtra("article")).getUrl());
        assertTrue(opened.getBooleanExtra("hideButton", false));
        // The activity is started from a non-activity context, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        widget.findViewById(R.id.reloadButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After a reload, the button shows the time of the load as hours, minutes and seconds.
        assertTrue(((TextView) widgets.getViewFor(id).findViewById(R.id.reloadButton)).getText().toString().matches("\\d+:\\d+:\\d+"));
        assertEquals("유머를 불러오는중...", ShadowToast.getTextOfLatestToast());

        widget.findViewById(R.id.widgetLogo).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent app = shadowOf(context()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), app.getComponent().getClassName());
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** The intent that a row's view fills the list's template with, as the launcher reads it. */
    private static Intent fillInIntent(RemoteViews row, int viewId) throws Exception {
        // Each RemoteViews keeps its recorded actions in the private list mActions.
        Field actions = RemoteViews.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        for (Object action : (List<?>) actions.get(row)) {
            // The view id is declared on the shared superclass RemoteViews$Action, so it is read
            // from there for every kind of action.
            Field id = Class.forName("android.widget.RemoteViews$Action").getDeclaredField("mViewId");
            id.setAccessible(true);
            // Only the click response set on the requested view holds the fill-in intent; null is
            // returned when no action matches.
            if (action.getClass().getSimpleName().equals("SetOnClickResponse") && id.getInt(action) == viewId) {
                Field response = action.getClass().getDeclaredField("mResponse");
                response.setAccessible(true);
                Field intent = RemoteViews.RemoteResponse.class.getDeclaredField("mFillIntent");
                intent.setAccessible(true);
                return (Intent) intent.get(response.get(action));
            }
        }
        return null;
    }

    private static RemoteViews lastRemoteViews(ShadowAppWidgetManager widgets, int id) throws Exception {
        // The shadow keeps a private map from widget id to widget info, whose lastRemoteViews
        // field holds the views last passed to updateAppWidget.
        Field infos = ShadowAppWidgetManager.class.getDeclaredField("widgetInfos");
        infos.setAccessible(true);
        Object info = ((java.util.Map<?, ?>) infos.get(widgets)).get(id);
        Field views = info.getClass().getDeclaredField("lastRemoteViews");
        views.setAccessible(true);
        return (RemoteViews) views.get(info);
    }
}
