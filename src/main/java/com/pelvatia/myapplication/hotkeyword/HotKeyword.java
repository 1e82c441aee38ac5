/*
 * Serializable record of one hot keyword with its time, ago and count as strings; only keyword has
 * a getter.
 */
package com.pelvatia.myapplication.hotkeyword;

import java.io.Serializable;

public class HotKeyword implements Serializable {
    public String keyword;
    public String time;
    public String ago;
    public String count;

    public HotKeyword(){

    }

    public String getKeyword() {
        return keyword;
    }

}
