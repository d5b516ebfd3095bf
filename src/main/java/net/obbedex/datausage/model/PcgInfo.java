package net.obbedex.datausage.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Package name and display label for one app; both fields are written and read in the same order.
 */
public class PcgInfo implements Parcelable {

    public final String pkgName;
    public final String appName;

    public PcgInfo(String pkgName, String appName) {
        this.pkgName = pkgName;
        this.appName = appName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(pkgName);
        parcel.writeString(appName);
    }

    private PcgInfo(Parcel parcel) {
        pkgName = parcel.readString();
        appName = parcel.readString();
    }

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
