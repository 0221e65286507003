package com.android.app.cloud.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.cloud.folder.adapter.FolderItemAdapter;
import com.android.app.cloud.json.ToastUtils;
import com.android.app.cloud.ui.BaseFragmentActivity;

import java.util.ArrayList;

/**
 * 云文件夹：浏览某个槽位的文件，按两次“删除”删除选中的文件。
 */
public class FileFolderActivity extends BaseFragmentActivity {
    private SubFolderViewModel viewModel;
    private FolderItemAdapter adapter;
    private int uid;
    private String dir = "/";

    public static void start(Activity activity, Bundle args) {
        activity.startActivity(new Intent(activity, FileFolderActivity.class).putExtras(args));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getIntent().getIntExtra("uid", 0);
        viewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(SubFolderViewModel.class);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        Button download = new Button(this);
        download.setText("下载");
        download.setOnClickListener(v -> viewModel.downloadCommand.execute());
        Button delete = new Button(this);
        delete.setText("删除");
        delete.setOnClickListener(v -> viewModel.deleteCommand.execute());
        bar.addView(download);
        bar.addView(delete);
        root.addView(bar);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FolderItemAdapter(this, new ArrayList<>());
        adapter.setOnItemClickListener(item -> {
            if ("dir".equals(item.type)) {
                dir = dir + item.name + "/";
                viewModel.refreshFolderData(this, dir, uid);
            }
        });
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        viewModel.folderListData.observe(this, adapter::setItems);
        viewModel.actionInProgress.observe(this, adapter::setSelectionMode);
        viewModel.messageCode.observe(this, this::onMessage);
        viewModel.refreshFolderData(this, dir, uid);
    }

    private void onMessage(Integer code) {
        if (code == null) return;
        switch (code) {
            case 101:
                viewModel.deleteFiles(this, new ArrayList<>(adapter.getSelectedItems()), dir, uid);
                break;
            case 102:
                ToastUtils.showToast(this, "已选择 " + adapter.getSelectedItems().size() + " 个文件");
                viewModel.resetStatus();
                break;
            case 103:
                adapter.clearSelection();
                viewModel.resetStatus();
                break;
            case 105:
                ToastUtils.showToast(this, "删除失败");
                viewModel.resetStatus();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (dir.length() > 1) {
            dir = dir.substring(0, dir.lastIndexOf('/', dir.length() - 2) + 1);
            viewModel.refreshFolderData(this, dir, uid);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getPageName() {
        return "云文件夹";
    }
}
