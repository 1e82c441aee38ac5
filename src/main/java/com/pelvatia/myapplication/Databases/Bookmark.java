/*
 * Sugar ORM record for a bookmarked article. It holds seven article fields copied from the caller,
 * plus a timestamp taken when the record is built. Each field has a plain getter and setter.
 * Persistence comes from SugarRecord, so the fields map to table columns.
 */
package com.pelvatia.myapplication.Databases;

import com.orm.dsl.Unique;
import com.orm.SugarRecord;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Bookmark extends SugarRecord {
    /**
     * Declared unique, so the bookmark table holds at most one row per article_id.
     */
    @Unique
    String article_id;
    String article_source;
    String article_title;
    String article_url;
    String article_time;
    String article_author;
    String article_cnt;
    /**
     * Local time as text in yyyy-MM-dd HH:mm:ss form. The fields are zero-padded and use a 24-hour
     * clock, so sorting the strings sorts them by time.
     */
    String bookmark_date;

    /**
     * Leaves every field null, including bookmark_date. Sugar ORM needs this no-argument
     * constructor to build records from stored rows.
     */
    public Bookmark() {
        super();
    }

    /**
     * Only this constructor fills bookmark_date. Records made with the empty constructor keep it
     * null until setBookmark_date is called or the record is loaded.
     */
    public Bookmark(String article_id, String article_source, String article_title, String article_url, String article_time, String article_author, String article_cnt) {
        this.article_id = article_id;
        this.article_source = article_source;
        this.article_title = article_title;
        this.article_url = article_url;
        this.article_time = article_time;
        this.article_author = article_author;
        this.article_cnt = article_cnt;
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads. It uses the device's default time zone.
        SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.bookmark_date = transFormat.format(new Date());
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public void setArticle_source(String article_source) {
        this.article_source = article_source;
    }

    public void setArticle_title(String article_title) {
        this.article_title = article_title;
    }

    public void setArticle_url(String article_url) {
        this.article_url = article_url;
    }

    public void setArticle_time(String article_time) {
        this.article_time = article_time;
    }

    public void setArticle_author(String article_author) {
        this.article_author = article_author;
    }

    public void setArticle_cnt(String article_cnt) {
        this.article_cnt = article_cnt;
    }

    public void setBookmark_date(String bookmark_date) {
        this.bookmark_date = bookmark_date;
    }

    public String getArticle_id() {
        return article_id;
    }

    public String getArticle_source() {
        return article_source;
    }

    public String getArticle_title() {
        return article_title;
    }

    public String getArticle_url() {
        return article_url;
    }

    public String getArticle_time() {
        return article_time;
    }

    public String getArticle_author() {
        return article_author;
    }

    public String getArticle_cnt() {
        return article_cnt;
    }

    public String getBookmark_date() {
        return bookmark_date;
    }
}
