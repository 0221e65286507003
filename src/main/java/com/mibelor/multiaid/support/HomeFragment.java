package com.mibelor.multiaid.support;

import android.view.View;

import androidx.fragment.app.Fragment;

/** The home tab; its help button opens the help centre. */
public class HomeFragment extends Fragment {
    public View helpButton;

    public interface Callback {
        void showHelpHint();
    }
}
