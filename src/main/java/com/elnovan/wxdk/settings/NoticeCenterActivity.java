package com.elnovan.wxdk.settings;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnovan.wxdk.R;

import java.util.ArrayList;
import java.util.List;

/** The notice center: the app's notices still in the notification shade, newest first. */
public class NoticeCenterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        List<String> rows = new ArrayList<>();
        NotificationManager nm = getSystemService(NotificationManager.class);
        StatusBarNotification[] shown = nm == null ? new StatusBarNotification[0] : nm.getActiveNotifications();
        java.util.Arrays.sort(shown, (a, b) -> Long.compare(b.getPostTime(), a.getPostTime()));
        for (StatusBarNotification notice : shown) {
            Bundle extras = notice.getNotification().extras;
            rows.add(extras.getCharSequence(Notification.EXTRA_TITLE) + "\n" + extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        ListView list = findViewById(R.id.simple_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
