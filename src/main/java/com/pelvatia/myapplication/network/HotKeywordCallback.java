/*
 * Receives the hot keyword list that loadHotKeywords passes back from its request.
 */
package com.pelvatia.myapplication.network;

import com.pelvatia.myapplication.hotkeyword.HotKeyword;

import java.util.ArrayList;

public interface HotKeywordCallback {
    void onHotKeywordsLoaded(ArrayList<HotKeyword> hotKeywords);
}
