package com.elnovan.wxdk.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.elnovan.wxdk.AppDetails;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.ReportSender;

import java.util.ArrayList;
import java.util.List;

/** App lock: the user ticks the added apps to lock; the ticks are kept in prefs "lock_app" by package. */
public class AppLockActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock);
        ListView listView = findViewById(R.id.app_lock_list);
        SharedPreferences sp = getSharedPreferences("lock_app", MODE_PRIVATE);
        ReportSender sender = ReportSender.getInstance();
        sender.init(this);
        List<AppDetails> apps = sender.getAppList(false, true);
        List<String> names = new ArrayList<>();
        for (AppDetails app : apps) {
            names.add(app.appName);
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < apps.size(); i++) {
            listView.setItemChecked(i, sp.getBoolean(apps.get(i).packageName, false));
        }
        listView.setOnItemClickListener((parent, view, position, id) -> sp.edit()
                .putBoolean(apps.get(position).packageName, listView.isItemChecked(position)).apply());
    }
}
