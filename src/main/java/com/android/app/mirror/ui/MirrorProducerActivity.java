package com.android.app.mirror.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.app.mirror.MirrorProducerCore;
import com.elnovan.wxdk.R;

/**
 * 独立分身制作页：界面逻辑在 {@link MirrorProducerCore}
 */
public class MirrorProducerActivity extends Activity {

    public static final Launcher launcher = new Launcher();

    private MirrorProducerCore core;
    private Button installButton;

    public static class Launcher {
        /**
         * @param replace true to rebuild (update) an existing clone
         */
        public void startActivity(Context context, String pkgName, boolean replace, int uid) {
            PackageInfo info;
            try {
                info = context.getPackageManager().getPackageInfo(pkgName, 0);
            } catch (Exception e) {
                Log.e("MirrorProducerActivity", "startActivity: " + e);
                return;
            }
            Intent intent = new Intent(context, MirrorProducerActivity.class)
                    .putExtra("mirror", info).putExtra("replace", replace)
                    .putExtra("pkgName", pkgName).putExtra("uid", uid);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        title.setId(R.id.title);
        title.setText("添加独立分身");
        root.addView(title);
        installButton = new Button(this);
        installButton.setText("安装");
        installButton.setVisibility(View.GONE);
        installButton.setOnClickListener(v -> core.checkAndRequestInstall());
        root.addView(installButton);
        setContentView(root);
        core = new MirrorProducerCore(getApplication(), this, "制作分身界面");
        core.handleIntent(getIntent());
    }

    public void showInstallButton() {
        installButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        core.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        core.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        core.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        core.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        core.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        core.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
