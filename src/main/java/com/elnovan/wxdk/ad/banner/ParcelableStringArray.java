/*
 * Wraps a string array so it can travel in a Parcel, written and read as one string array.
 */
package com.elnovan.wxdk.ad.banner;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableStringArray implements Parcelable {
    private String[] values;

    protected ParcelableStringArray(Parcel in) {
        this.values = in.createStringArray();
    }

    /**
     * Rebuilds instances through the protected Parcel constructor, reading the array back with the
     * same single call that wrote it.
     */
    public final static Creator<ParcelableStringArray> CREATOR = new Creator<ParcelableStringArray>() {
        @Override
        public ParcelableStringArray createFromParcel(Parcel source) {
            return new ParcelableStringArray(source);
        }

        @Override
        public ParcelableStringArray[] newArray(int size) {
            return new ParcelableStringArray[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringArray(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
