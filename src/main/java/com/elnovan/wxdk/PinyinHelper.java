package com.elnovan.wxdk;

import android.icu.text.Transliterator;

/** Latin spelling (pinyin) of app names, for sorting by letter. */
public class PinyinHelper {
    private static final PinyinHelper INSTANCE = new PinyinHelper();
    private Transliterator transliterator;

    public static PinyinHelper getInstance() {
        return INSTANCE;
    }

    public synchronized String getPinyin(String text) {
        if (text == null) {
            return "";
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text);
    }
}
