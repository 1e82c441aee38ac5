/*
 * Callback for a row click, giving the clicked view and its adapter position.
 */
package com.pelvatia.myapplication.article;

import android.view.View;

public interface ItemClickListener {
    public void onItemClick(View v, int pos);
}
