package com.pelvatia.myapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.pelvatia.myapplication.ViewPager.MainActivity;
import com.pelvatia.myapplication.network.ApiClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import humorserver.HumorServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the replacement server, points the app at it and starts the app as Android does. */
public abstract class AppTestBase {
    protected static HumorServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HumorServer.start(0);
        System.setProperty("humor.api.url", server.baseUrl());
        System.setProperty("humor.feed.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The LAUNCHER activity of the manifest, started and resumed. */
    protected static MainActivity launch() throws Exception {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (MainActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (the network answers on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Waits, without running the main looper, until every call of the loader has been answered. */
    protected static void answered(ApiClient loader) throws Exception {
        Field client = ApiClient.class.getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) client.get(loader)).dispatcher();
        long end = System.currentTimeMillis() + 15000;
        while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    protected static List<String> tabTitles(Activity activity) {
        SmartTabLayout tabs = activity.findViewById(R.id.viewpagertab);
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    protected static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.viewpager);
    }

    protected static Fragment page(Activity activity, int tab) {
        return ((FragmentPagerItemAdapter) pager(activity).getAdapter()).getPage(tab);
    }

    /** Shows a tab as a tap on its title does. */
    protected static Fragment showTab(Activity activity, int tab) {
        pager(activity).setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        return page(activity, tab);
    }

    /** The list of a tab's page, as the pager laid it out. */
    protected static RecyclerView list(Activity activity, int tab) {
        return page(activity, tab).getView().findViewById(R.id.recycler_view);
    }

    /** Waits until the tab's list holds rows and returns its adapter. */
    protected static RecyclerView.Adapter loadedList(Activity activity, int tab) {
        waitFor(() -> list(activity, tab).getAdapter().getItemCount() > 0);
        return list(activity, tab).getAdapter();
    }

    /** Binds the row at a position as the list would show it. */
    protected static View row(Activity activity, int tab, int position) {
        RecyclerView list = list(activity, tab);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Taps a row of a tab's list once the list has laid it out. */
    protected static void tapRow(Activity activity, int tab, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list(activity, tab).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    protected static Button button(Activity activity, int tab, int id) {
        return page(activity, tab).getView().findViewById(id);
    }

    /** Whether the top notice with this text shows within 20 s; notices show one after another. */
    protected static boolean noticeShown(Activity activity, String text) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int step = 0; step < 200; step++) {
            for (int i = 0; i < content.getChildCount(); i++) {
                TextView message = content.getChildAt(i).findViewById(android.R.id.message);
                if (message != null && text.contentEquals(message.getText())) {
                    return true;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return false;
    }

    /** Submits a search from the keyboard of the search view. */
    protected static void submitSearch(Activity activity, String query) {
        EditText field = (EditText) ((ViewGroup) activity.findViewById(R.id.searchView)).getChildAt(0);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Pulls a page's list down as a finger does. */
    protected static void pullToRefresh(Fragment page) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.getView().findViewById(R.id.swipe_layout))).onRefresh();
    }

    protected static SharedPreferences prefs() {
        return context().getSharedPreferences("com.pelvatia.myapplication", Context.MODE_PRIVATE);
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
