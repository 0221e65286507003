package com.mibelor.multiaid.support;

import android.content.SharedPreferences;

/** Gives the "extractInfo" preferences of the main screen. */
public interface ExtractInfoProvider {
    SharedPreferences getExtractInfo();
}
