package com.mibelor.permissions.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/** One prompt: the permissions asked together, with the title and text shown for them. */
public class SinglePermission implements Parcelable {
    public final String prompt;
    public final String title;
    public final String[] permissions;

    public SinglePermission(String prompt, String title, String... permissions) {
        this.prompt = prompt;
        this.title = title;
        this.permissions = permissions;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SinglePermission && Arrays.equals(permissions, ((SinglePermission) o).permissions);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(permissions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(prompt);
        dest.writeString(title);
        dest.writeStringArray(permissions);
    }

    public static final Creator<SinglePermission> CREATOR = new Creator<SinglePermission>() {
        @Override
        public SinglePermission createFromParcel(Parcel in) {
            return new SinglePermission(in.readString(), in.readString(), in.createStringArray());
        }

        @Override
        public SinglePermission[] newArray(int size) {
            return new SinglePermission[size];
        }
    };
}
