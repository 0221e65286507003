package com.galtenor.kxqp.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;

/** Fragment that keeps the Context it is attached to in mContext. */
public class BaseFragment extends Fragment {
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
}
