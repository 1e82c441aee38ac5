/*
 * Serializable data holder for one listed article, with every field, time and count included, kept
 * as a String. The fields are public, so other code can read them directly as well as through the
 * getters; the adapter's source switch reads source that way.
 */
package com.pelvatia.myapplication.article;

import java.io.Serializable;

public class Article implements Serializable {

    public String articleId;
    public String source;
    public String title;
    public String url;
    public String time;
    public String author;
    public String count;

    /**
     * A no-argument constructor leaves every field null until the setters or direct assignments
     * fill it.
     */
    public Article(){
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
