package com.elnovan.wxdk.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.elnovan.wxdk.R;

import java.util.List;

/**
 * Confirms and removes a tile of the app grid; a cloned app is removed by the engine through
 * the "<pkg>.action.uninstall" broadcast (extras pkg, uid).
 */
public class UninstallDialog {
    private Context context;
    private BaseShortcutAdapter adapter;
    private List appList;
    private List<AppInfo> offLineData;

    public void init(Context context, BaseShortcutAdapter adapter, List appList, List<AppInfo> offLineData) {
        this.context = context;
        this.adapter = adapter;
        this.appList = appList;
        this.offLineData = offLineData;
    }

    public void show(final AppInfo info) {
        Dialog dialog = CommonDialog.createDialog(context, context.getString(R.string.custom_dialog_message_del), false,
                context.getString(R.string.custom_dialog_btn_cancel), context.getString(R.string.dele),
                new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog d) {
                        d.dismiss();
                    }

                    @Override
                    public void onClickRight(Dialog d) {
                        d.dismiss();
                        uninstall(info);
                    }
                });
        CommonDialog.show(dialog);
    }

    public void uninstall(AppInfo info) {
        if (appList != null) appList.remove(info);
        if (offLineData != null) offLineData.remove(info);
        context.sendBroadcast(new Intent(context.getPackageName() + ".action.uninstall")
                    .setPackage(context.getPackageName())
                    .putExtra("pkg", info.getAppPackageName()).putExtra("uid", info.getUid()));
        adapter.notifyData();
    }
}
