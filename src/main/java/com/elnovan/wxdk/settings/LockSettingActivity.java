package com.elnovan.wxdk.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import com.elnovan.wxdk.AppDetails;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.ReportSender;

import java.util.ArrayList;
import java.util.List;

/** The private space: the grid of the locked apps (prefs "lock_app"), started in private mode. */
public class LockSettingActivity extends FragmentActivity {
    private AppShortcutGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_setting);
        GridView grid = findViewById(R.id.lock_grid);
        adapter = new AppShortcutGridAdapter(this);
        adapter.isPrivate = true;
        grid.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = getSharedPreferences("lock_app", Context.MODE_PRIVATE);
        ReportSender sender = ReportSender.getInstance();
        sender.init(this);
        List<AppInfo> list = new ArrayList<>();
        for (AppDetails d : sender.getAppList(false, true)) {
            if (sp.getBoolean(d.packageName, false)) {
                list.add(new AppInfo(this, d.packageName, d.appName, null, null, null, "0", "5", d.packageName, d.uid));
            }
        }
        adapter.addList(list);
        adapter.onResume();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(adapter.receiver);
        adapter.onDestroy();
        super.onDestroy();
    }
}
