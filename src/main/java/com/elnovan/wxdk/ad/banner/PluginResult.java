package com.elnovan.wxdk.ad.banner;

import android.os.Parcel;
import android.os.Parcelable;

/** Result a plugin reports through {@link IPluginCallback}. */
public class PluginResult implements Parcelable {
    public static final Creator<PluginResult> CREATOR = new Creator<PluginResult>() {
        @Override
        public PluginResult createFromParcel(Parcel in) {
            return new PluginResult();
        }

        @Override
        public PluginResult[] newArray(int size) {
            return new PluginResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
