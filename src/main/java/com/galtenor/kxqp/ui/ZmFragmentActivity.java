package com.galtenor.kxqp.ui;

import androidx.fragment.app.FragmentActivity;

/** Base of the app's fragment activities. */
public class ZmFragmentActivity extends FragmentActivity {
}
