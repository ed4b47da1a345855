/*
 * A Parcelable holding a file name and a completion flag, both as strings, so they can pass
 * between processes. writeToParcel and CREATOR must handle the two fields in the same order.
 */
package com.sollevex.restore.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class RestoreFile implements Parcelable {

    private String mFileName;
    private String mIsComplete;

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public String getComplete() {
        return mIsComplete;
    }

    public void setIsComplete(String isComplete) {
        this.mIsComplete = isComplete;
    }

    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The name is written first, then the flag; createFromParcel reads them back in this
        // order.
        out.writeString(mFileName);
        out.writeString(mIsComplete);
    }

    /**
     * Android rebuilds the object through a public static field named CREATOR.
     */
    public static final Parcelable.Creator<RestoreFile> CREATOR = new Creator<RestoreFile>() {

        public RestoreFile[] newArray(int size) {
            return new RestoreFile[size];
        }

        public RestoreFile createFromParcel(Parcel source) {
            String fileName = source.readString();
            String isComplete = source.readString();

            RestoreFile restoreFile = new RestoreFile();
            restoreFile.setFileName(fileName);
            restoreFile.setIsComplete(isComplete);
            return restoreFile;
        }
    };
}
