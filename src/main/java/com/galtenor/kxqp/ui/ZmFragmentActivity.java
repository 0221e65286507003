package com.galtenor.kxqp.ui;

import androidx.fragment.app.FragmentActivity;

/** Base of the app's fragment activities. */
public class ZmFragmentActivity extends FragmentActivity {
    /** Whether the page slides out to the right when it finishes, as the app's pages slide in. */
    protected boolean slideAnimOnFinish = true;
}
