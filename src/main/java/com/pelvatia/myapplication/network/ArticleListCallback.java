/*
 * Receives loadList results: all loaded articles, the hot keyword and the newest batch.
 */
package com.pelvatia.myapplication.network;

import com.pelvatia.myapplication.article.Article;

import java.util.ArrayList;

public interface ArticleListCallback {
    void onListLoaded(ArrayList<Article> articles, String hotKeyword, ArrayList<Article> newArticles);
}
