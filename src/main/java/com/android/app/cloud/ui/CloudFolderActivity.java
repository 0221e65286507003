/*
 * Cloud folder screen that wires click handlers for back, two photo rows, upload, download and
 * delete. Only back and upload act: back finishes the activity, and upload opens AlbumPicker. The
 * picker takes up to 10 items in a 3-column grid with preview and loads every image through
 * GlideHolder from the media content URI. The other handlers and the picked-items callback only
 * log.
 */
package com.android.app.cloud.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.android.app.cloudPhone.client.R;
import com.android.photo_picker.PickerConfig;
import com.android.photo_picker.album.ImageLoader;
import com.android.photo_picker.album.MediaMeta;
import com.android.photo_picker.album.AlbumPicker;
import com.android.photo_picker.album.OnMediaPickedListener;
import com.mibelor.glide.GlideHolder;

import java.util.ArrayList;

public class CloudFolderActivity extends BaseFragmentActivity {
    /**
     * Log tag shared by the click handlers and the picker callback.
     */
    private String logTag = "CloudFolderActivity";

    /**
     * Set to this in onCreate, before any click can open the picker, which needs it for colors and
     * AlbumPicker.with.
     */
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_cloud_folder);

        // Must follow setContentView, or findViewById returns null and setOnClickListener throws.
        initClickListeners();
    }

    private void initClickListeners() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);

        //初始化我的相册
        findViewById(R.id.rl_cloud_wx_photo).setOnClickListener(this::onWxPhotoClicked);
        //初始化上传的照片
        findViewById(R.id.rl_cloud_upload).setOnClickListener(this::onUploadPhotosClicked);

        //初始化上传文件操作
        findViewById(R.id.ll_upload).setOnClickListener(this::onUploadFileClicked);

        //初始化下载文件
        findViewById(R.id.ll_download).setOnClickListener(this::onDownloadClicked);

        //初始化删除文件
        findViewById(R.id.ll_delete).setOnClickListener(this::onDeleteClicked);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onWxPhotoClicked(View view) {
        Log.d(logTag, "initView: 微信相册");
    }

    private void onUploadPhotosClicked(View view) {
        Log.d(logTag, "initView: 上传的照片");
    }

    private void onUploadFileClicked(View view) {
        Log.d(logTag, "initView: 上传文件");
        openPicker();
    }

    private void onDownloadClicked(View view) {
        Log.d(logTag, "initView: 下载文件");
    }

    private void onDeleteClicked(View view) {
        Log.d(logTag, "initView: 删除文件");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void openPicker() {
        // Colors come from resources at each open; setButtonColors takes two, the first from
        // cloud_color_6542dd and the second white.
        PickerConfig config = PickerConfig.newBuilder()
                .setBackgroundColor(ContextCompat.getColor(context, R.color.white_main_theme))
                .setAccentColor(ContextCompat.getColor(context, R.color.cloud_color_058eff))
                .setTextColor(ContextCompat.getColor(context, android.R.color.white))
                .setButtonColors(ContextCompat.getColor(context, R.color.cloud_color_6542dd)
                        , ContextCompat.getColor(context, android.R.color.white)).build();
        // Selection allows up to 10 items with multi-select, a 3-column grid and preview; apply()
        // is called before the config goes to AlbumPicker below.
        config.getSelectionConfig()
                .setMaxSelectCount(10)
                .setSpanCount(3)
                .setMultiSelect(true)
                .setShowPreview(true)
                .apply();

        AlbumPicker.with(context)
                .config(config)
                .imageLoader(mediaCallback)
                .start(new OnMediaPickedListener() {
                    @Override
                    public void onPicked(ArrayList<MediaMeta> pickedList) {
                        // A null or empty list is ignored; otherwise each picked item is logged.
                        if (pickedList != null && pickedList.size() > 0) {
                            for (MediaMeta mediaMeta : pickedList) {
                                Log.d(logTag, "onPicked: mediaMeta = " + mediaMeta);
                            }
                        }
                    }
                });
    }

    @Override
    public String getPageName() {
        // Display name that BaseFragmentActivity puts in its BiReport event.
        return "云文件夹";
    }

    /**
     * All three loaders do the same thing: load mediaMeta.contentUri into the given ImageView
     * through GlideHolder, keyed on the application context instead of the context passed in.
     */
    private ImageLoader mediaCallback = new ImageLoader() {
        @Override
        public void loadThumbnail(Context context, MediaMeta mediaMeta, ImageView imageView) {
            GlideHolder.with(context.getApplicationContext())
                    .load(mediaMeta.contentUri)
                    .into(imageView);
        }

        @Override
        public void loadPreview(Context context, MediaMeta mediaMeta, ImageView imageView) {
            GlideHolder.with(context.getApplicationContext())
                    .load(mediaMeta.contentUri)
                    .into(imageView);
        }

        @Override
        public void loadCover(Context context, MediaMeta mediaMeta, ImageView imageView) {
            GlideHolder.with(context.getApplicationContext())
                    .load(mediaMeta.contentUri)
                    .into(imageView);
        }
    };
}
