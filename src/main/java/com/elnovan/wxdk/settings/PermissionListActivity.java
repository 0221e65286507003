package com.elnovan.wxdk.settings;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnovan.wxdk.R;

import java.util.ArrayList;
import java.util.List;

/** The permissions the app asks for, each with its system label and whether it is granted. */
public class PermissionListActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        PackageManager pm = getPackageManager();
        List<String> rows = new ArrayList<>();
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    CharSequence label = permission;
                    try {
                        PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                        label = permissionInfo.loadLabel(pm);
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                    boolean granted = checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                    rows.add(label + (granted ? " ✓" : " ✗"));
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        ListView list = findViewById(R.id.simple_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
