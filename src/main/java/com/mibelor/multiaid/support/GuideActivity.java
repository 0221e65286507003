package com.mibelor.multiaid.support;

import android.app.Activity;

/** The first-start guide. */
public class GuideActivity extends Activity {
}
