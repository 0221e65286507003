package com.mibelor.multiaid.support;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.app.cloud.ui.CloudSettingActivity;
import com.android.app.cloud.zmcaplayer.client.SettingsActivity;
import com.android.app.ui.MessageSettingActivity;
import com.android.tools.DebugMenuActivity;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.ad.banner.MemberActivity;
import com.elnovan.wxdk.settings.BoundEmailActivity;
import com.elnovan.wxdk.settings.ChangePhoneNumActivity;
import com.elnovan.wxdk.settings.PrivacySettingActivity;
import com.galtenor.kxqp.customer.CustomerConsultActivity;

/** The user-centre tab: one entry per account and settings screen, each opening its screen. */
public class UserCenterFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_center, container, false);
        entry(view, R.id.user_center_vip, MemberActivity.class);
        entry(view, R.id.user_center_email, BoundEmailActivity.class);
        entry(view, R.id.user_center_phone, ChangePhoneNumActivity.class);
        entry(view, R.id.user_center_privacy, PrivacySettingActivity.class);
        entry(view, R.id.user_center_message, MessageSettingActivity.class);
        entry(view, R.id.user_center_customer, CustomerConsultActivity.class);
        entry(view, R.id.user_center_cloud, CloudSettingActivity.class);
        entry(view, R.id.user_center_player, SettingsActivity.class);
        entry(view, R.id.user_center_debug, DebugMenuActivity.class);
        return view;
    }

    private void entry(View view, int id, Class<?> screen) {
        view.findViewById(id).setOnClickListener(v -> startActivity(new Intent(requireActivity(), screen)));
    }

    /** Goes back inside the tab first; false when there is nothing to go back to. */
    public boolean handleBackPressed() {
        return isAdded() && getChildFragmentManager().popBackStackImmediate();
    }
}
