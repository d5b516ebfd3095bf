/*
 * Carries one app's display name and package name, and rebuilds them from a Parcel through
 * CREATOR. AppTraffic keeps a list of these per uid and writes and reads that list with this
 * CREATOR.
 */
package net.obbedex.datausage.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Display label and package name for one app; both fields are written and read in the same order.
 */
public class PcgInfo implements Parcelable {

    public final String appName;
    public final String pkgName;

    public PcgInfo(String appName, String pkgName) {
        this.appName = appName;
        this.pkgName = pkgName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(appName);
        parcel.writeString(pkgName);
    }

    private PcgInfo(Parcel parcel) {
        appName = parcel.readString();
        pkgName = parcel.readString();
    }

    /**
     * AppTraffic's readTypedList calls createFromParcel once for each stored entry.
     */
    public static final Parcelable.Creator<PcgInfo> CREATOR =
            new Parcelable.Creator<PcgInfo>() {

                @Override
                public PcgInfo createFromParcel(Parcel parcel) {
                    return new PcgInfo(parcel);
                }

                @Override
                public PcgInfo[] newArray(int size) {
                    return new PcgInfo[size];
                }
            };
}
