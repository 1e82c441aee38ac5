/*
 * Hands the widget host a new ArticleListFactory for each adapter intent, built on the application
 * context.
 */
package com.pelvatia.myapplication.widget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.RemoteViewsService;

@SuppressLint("NewApi")
public class WidgetService extends RemoteViewsService {
    @SuppressLint("NewApi")
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ArticleListFactory(this.getApplicationContext(), intent);
    }
}
