package com.mibelor.multiaid.support;

import androidx.fragment.app.Fragment;

/** The user-centre tab. */
public class UserCenterFragment extends Fragment {

    /** Goes back inside the tab first; false when there is nothing to go back to. */
    public boolean handleBackPressed() {
        return isAdded() && getChildFragmentManager().popBackStackImmediate();
    }
}
