/*
 * A Parcelable holder for a request code, a result code that defaults to 0, and a result Bundle,
 * written to and rebuilt from a Parcel in the same field order.
 */
package com.belsato.hapseemate.ui.other.fragmentation.helper.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fragmentation回传结果的一条记录
 */
public final class ResultRecord implements Parcelable {
    public int requestCode;
    public int resultCode = 0;
    public Bundle resultBundle;

    public ResultRecord() {}

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing only one side
     * would swap the two ints and misread the Bundle.
     */
    protected ResultRecord(Parcel in) {
        requestCode = in.readInt();
        resultCode = in.readInt();
        // This class's class loader is handed to the Bundle so it can later unmarshal custom
        // Parcelable values it holds.
        resultBundle = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestCode);
        dest.writeInt(resultCode);
        dest.writeBundle(resultBundle);
    }

    @Override
    public int describeContents() {
        // Returning 0 reports that the parcelled contents contain no file descriptors.
        return 0;
    }

    /**
     * Android's parcel machinery looks up this static CREATOR to rebuild single records and arrays
     * of them.
     */
    public static final Creator<ResultRecord> CREATOR = new Creator<ResultRecord>() {
        @Override
        public ResultRecord createFromParcel(Parcel in) {
            return new ResultRecord(in);
        }

        @Override
        public ResultRecord[] newArray(int size) {
            return new ResultRecord[size];
        }
    };
}
