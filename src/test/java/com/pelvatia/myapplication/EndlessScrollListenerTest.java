/*
 * Drives EndlessScrollListener through a fake LinearLayoutManager whose item count and last
 * visible position are set directly, and records each callback as a string. scroll() sets both
 * values and then calls onScrolled with a null RecyclerView, zero dx and the given dy. The single
 * test then compares the whole call sequence in order.
 */
package com.pelvatia.myapplication;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {
    /** A list of count rows whose last visible row is last. */
    static class Rows extends LinearLayoutManager {
        /**
         * Set by scroll() before each onScrolled call, and read back through the two overrides
         * below.
         */
        int count;
        int last;

        Rows() {
            // LinearLayoutManager needs a Context, so the Robolectric application context is
            // passed.
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public int findLastVisibleItemPosition() {
            return last;
        }
    }

    private void scroll(EndlessScrollListener listener, Rows rows, int count, int last, int dy) {
        rows.count = count;
        rows.last = last;
        listener.onScrolled(null, 0, dy);
    }

    /** Direction is told on every scroll; the next page is asked once near the end, again after rows grow or a reset. */
    @Test
    public void asksEachPageOnceNearTheEnd() {
        Rows rows = new Rows();
        List<String> calls = new ArrayList<>();
        EndlessScrollListener listener = new EndlessScrollListener(rows) {
            @Override
            public void onScrolledDown() {
                calls.add("down");
            }

            @Override
            public void onScrolledUp() {
                calls.add("up");
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                calls.add("more " + page + " " + totalItemsCount);
            }
        };
        // Trace against the assert: 10 of 100 and 96 of 100 only report down; 99 of 100 asks page
        // 1 for 100 rows; at 200 rows a dy of -5 reports up with no load; 196 of 200 asks page 2;
        // after reset() a dy of 0 gives no direction call and asks page 1 again.
        scroll(listener, rows, 100, 10, 30);
        scroll(listener, rows, 100, 96, 30);
        scroll(listener, rows, 100, 99, 30);
        scroll(listener, rows, 200, 97, -5);
        scroll(listener, rows, 200, 196, 30);
        listener.reset();
        scroll(listener, rows, 100, 96, 0);
        assertEquals(Arrays.asList("down", "down", "more 1 100", "down", "up", "down", "more 2 200", "more 1 100"), calls);
    }
}
