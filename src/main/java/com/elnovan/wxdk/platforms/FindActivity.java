package com.elnovan.wxdk.platforms;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.elnovan.wxdk.R;
import com.elnovan.wxdk.settings.AddGameFragment;

/** The search page of the add-app screen: the same app list, opened from its search row. */
public class FindActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fl_container);
        setContentView(container);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, new AddGameFragment()).commit();
    }
}
