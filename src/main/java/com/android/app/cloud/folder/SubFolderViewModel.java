/*
 * Loads a cloud folder listing and deletes selected files for one account slot, passing results to
 * the UI through LiveData and observable fields. refreshFolderData posts an AES-encrypted,
 * Base64-encoded request to showDir.php and decrypts the reply. It caches the parsed list and
 * publishes it on the main thread, and on code -1 it refreshes the token and calls itself again.
 * deleteFiles runs a blocking Retrofit call on a background thread and reports the outcome as a
 * numeric code in messageCode. The two action commands and resetStatus share actionState and
 * actionInProgress, which track whether download or delete mode is active.
 */
package com.android.app.cloud.folder;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.databinding.ObservableField;
import androidx.lifecycle.MutableLiveData;

import com.android.app.cloud.config.CloudConfig;
import com.android.app.cloud.account.CloudTokenRefresher;
import com.android.app.cloud.binding.command.ActionCommand;
import com.android.app.cloud.data.FileFolderItemData;
import com.android.app.cloud.data.request.CloudRequestHelper;
import com.android.app.cloud.data.request.DeleteFileRequest;
import com.android.app.cloud.data.request.FolderListRequest;
import com.android.app.cloud.manager.CloudApiFactory;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.android.app.cloud.viewmodel.CloudViewModel;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.util.ThreadUtil;
import com.elnovan.wxdk.settings.HttpClient;
import com.elnovan.wxdk.util.LogUtil;
import com.elnovan.wxdk.settings.SpAesStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

public class SubFolderViewModel extends CloudViewModel {

    private static final String TAG = "SubFolderViewModel";
    public MutableLiveData<List<FileFolderItemData>> folderListData = new MutableLiveData<>();
    /**
     * -1 means no action mode, 1 download mode and 2 delete mode, as set by the two commands and
     * reset by resetStatus.
     */
    public ObservableField<Integer> actionState = new ObservableField<>(-1);
    public MutableLiveData<Boolean> actionInProgress = new MutableLiveData<>(false);
    /**
     * Carries numeric result codes (101, 102, 103, 105) for the screen to interpret; postValue
     * lets it be set from any thread.
     */
    public MutableLiveData<Integer> messageCode = new MutableLiveData<>();

    public SubFolderViewModel(Application application) {
        super(application);
    }

    /**
     * Token and directory id are read for the slot at call time, so a retry after a token refresh
     * uses whatever the manager holds by then.
     */
    public void refreshFolderData(Context context, String dir, int slot) {
        String token = CloudUserInfoManager.getInstance().getToken(slot);
        int rid = CloudUserInfoManager.getInstance().getCRid();
        int uid = CloudUserInfoManager.getInstance().getDirId(slot);
        LogUtil.log(TAG, "refreshFolderData: rid = " + rid + ", id = " + uid + ", dir = " + dir);
        FolderListRequest folderListRequest = new FolderListRequest(token, rid, uid, DualaidApkInfoUser.getDeviceUuid(context), dir);
        Log.d(TAG, "refreshFolderData: requestBean = " + folderListRequest.toJson());
        String url = CloudConfig.getBaseUrl() + "/showDir.php";
        // The JSON body is encrypted and Base64-encoded before posting, and the reply is decoded
        // with the same store.
        HttpClient.getInstance().post(url, SpAesStore.encryptToBase64(folderListRequest.toJson().toString()), new HttpClient.Callback() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: " + result);
                if (!TextUtils.isEmpty(result)) {
                    String jsonDecode = SpAesStore.decryptFromBase64(result);
                    Log.d(TAG, "onSuccess: decryptFromBase64 = " + jsonDecode);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonDecode);
                        int code = jsonObject.optInt("code");
                        // Code -1 starts a token refresh, and a successful refresh reissues the
                        // whole request, so each further -1 reply starts another refresh round.
                        if (code == -1) {
                            Log.e(TAG, "onSuccess: error code -1");
                            CloudTokenRefresher.getInstance().refreshToken(slot,
                                    newToken -> saveAndReload(context, dir, slot, newToken));
                        } else {
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            if (jsonArray != null) {
                                // An absent data array leaves the previous list in place, while an
                                // empty one clears it so a folder emptied on the server shows no
                                // stale entries.
                                Gson gson = new Gson();
                                List<FileFolderItemData> dataList = gson.fromJson(jsonArray.toString(),
                                        new TypeToken<List<FileFolderItemData>>() {
                                        }.getType());
                                // The list is cached on the callback thread before it is handed to
                                // the main thread.
                                CloudRequestHelper.saveFolderList(dataList, context, dir, slot);
                                // postFolderList uses setValue, which must run on the main thread,
                                // hence the hop.
                                ThreadUtil.runOnMainThread(() -> {
                                    postFolderList(dataList);
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "onSuccess: json parse exception = " + e.getMessage());
                    }
                }
            }

            // The refreshed token is not passed on: an empty one stops the retry, while a
            // non-empty one triggers a fresh call that reads its token from CloudUserInfoManager
            // again.
            private void saveAndReload(Context context, String dir, int slot, String token) {
                if (!TextUtils.isEmpty(token)) {
                    refreshFolderData(context, dir, slot);
                }
            }

            private void postFolderList(List<FileFolderItemData> dataList) {
                folderListData.setValue(dataList);
            }

            @Override
            public void onFailed(String error) {
                // A transport failure is only logged, and no LiveData changes.
                Log.e(TAG, "onFailed: " + error);
            }
        });
    }

    public void deleteFiles(Context context, List<FileFolderItemData> selectedItems, String dir, int uid) {
        Log.d(TAG, "doDelete: " + dir + ", " + selectedItems + ", uid = " + uid);
        // execute() blocks until the server answers, so the request is moved off the calling
        // thread here.
        ThreadUtil.runOnBackground(() -> requestDeleteFiles(context, selectedItems, dir, uid));
    }

    private void requestDeleteFiles(Context context, List<FileFolderItemData> selectedItems, String dir, int uid) {
        DeleteFileRequest request = CloudRequestHelper.buildDeleteRequest(context, selectedItems, dir, uid);
        try {
            // Connect and read timeouts are both 30 000 ms.
            Response<ResponseData> response = CloudApiFactory.getInstance().getApi(context, 30 * 1000L, 30 * 1000L, CloudConfig.getBaseUrl()).deleteFile(request).execute();
            if (response.isSuccessful()) {
                ResponseData responseData = response.body();
                ThreadUtil.runOnMainThread(() -> handleDeleteResult(responseData));
            } else {
                // A non-2xx HTTP status is reported as 105, the same code used when the server
                // answers with a nonzero code.
                ThreadUtil.runOnMainThread(this::onDeleteFailed);
            }
        } catch (IOException e) {
            // An IOException is only printed, so no messageCode is posted for it.
            e.printStackTrace();
        }
    }

    private void handleDeleteResult(ResponseData responseData) {
        // Server code 0 maps to 103, and any other code maps to 105.
        if (responseData.code == 0) {
            messageCode.postValue(103);
        } else {
            messageCode.postValue(105);
        }
    }

    private void onDeleteFailed() {
        messageCode.postValue(105);
    }

    public void resetStatus() {
        Log.d(TAG, "resetStatus: ");
        actionState.set(-1);
        actionInProgress.setValue(false);
    }

    /**
     * Pressing download while already in mode 1 posts 102 instead of re-entering it. From any
     * other state, including delete mode, it switches to mode 1 and marks an action in progress.
     */
    public ActionCommand downloadCommand = new ActionCommand<>(() -> {
        Log.d(TAG, "downloadClick: ");
        if (actionState.get() != null) {
            if (1 == actionState.get()) {
                messageCode.postValue(102);
            } else {
                actionState.set(1);
                actionInProgress.setValue(true);
            }

        }
    });

    /**
     * Pressing delete while already in mode 2 posts 101. From any other state it switches to mode
     * 2 and marks an action in progress.
     */
    public ActionCommand deleteCommand = new ActionCommand<>(() -> {
        Log.d(TAG, "deleteClick: ");
        if (actionState.get() != null) {
            if (2 == actionState.get()) {
                messageCode.postValue(101);
            } else {
                actionState.set(2);
                actionInProgress.setValue(true);
            }

        }
    });
}
