package com.mibelor.multiaid.support;

import androidx.fragment.app.FragmentActivity;

/** Base of the app's activities that host support fragments. */
public class BaseActivity extends FragmentActivity {
}
