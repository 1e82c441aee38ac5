/*
 * Starts the app under Robolectric against the local test server that AppTestBase opens, waits
 * until tab 1's list holds rows, and prints the tab titles and the fields of each article row on
 * screen. It then lets the main looper run for two seconds, draws the window's decor view into a
 * bitmap and writes it as a PNG under target.
 */
package com.pelvatia.myapplication;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvatia.myapplication.ViewPager.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: starts the replacement server and the app under Robolectric, prints the
 * tabs and the rows of tab 1 and saves the window to target/start.png.
 * Run: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher extends AppTestBase {
    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        loadedList(activity, 1);
        System.out.println("tabs: " + tabTitles(activity));
        RecyclerView rows = list(activity, 1);
        // Only the children the RecyclerView has laid out are walked, so only the rows that fit
        // the 360x640dp window are printed, not every adapter item.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Rows without an article_title view, such as ad rows, are skipped, because text()
            // casts the found view and would fail on null.
            if (row.findViewById(R.id.article_title) != null) {
                System.out.println(text(row, R.id.article_source) + " " + text(row, R.id.article_seq) + ". "
                        + text(row, R.id.article_title) + " | " + text(row, R.id.article_time) + " | "
                        + text(row, R.id.article_author) + " | " + text(row, R.id.article_cnt));
            }
        }
        // let the list and the first notice settle
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View window = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist,
        // because FileOutputStream does not create folders.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window saved to target/start.png");
    }
}
