/*
 * Holds one uid's received and sent byte counts, the app labels gathered for that uid and an icon,
 * and can travel through a Parcel. withBytes makes copies that carry other counts but share the
 * labels and icon, and mergePcgInfo collapses several labels into one.
 */
package net.obbedex.datausage.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AppTraffic implements Parcelable {

    public final int uid;
    public long txBytes;
    public long rxBytes;

    /**
     * Null until the first addPcgInfo call; mergePcgInfo needs it non-null.
     */
    public List<PcgInfo> pcgInfos;
    public Drawable icon;

    /**
     * Argument order is rx then tx, unlike BootTraffic's constructor, which takes tx before rx.
     */
    public AppTraffic(int uid, long rxBytes, long txBytes) {
        this.uid = uid;
        this.pcgInfos = null;
        this.icon = null;
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
    }

    public void addPcgInfo(String appName, String pkgName) {
        if (pcgInfos == null) {
            pcgInfos = new ArrayList<>();
        }
        pcgInfos.add(new PcgInfo(appName, pkgName));
    }

    /**
     * A single entry is returned as is. Otherwise names and packages are each joined with ", " in
     * list order, so (A, a.x) and (B, b.y) give ("A, B", "a.x, b.y"), and an empty list gives two
     * empty strings.
     */
    public PcgInfo mergePcgInfo() {
        if (pcgInfos.size() == 1) {
            return pcgInfos.get(0);
        } else {
            StringBuilder nameBuilder = new StringBuilder();
            StringBuilder pkgBuilder = new StringBuilder();
            for (int i = 0; i < pcgInfos.size(); ++i) {
                nameBuilder.append(pcgInfos.get(i).appName);
                pkgBuilder.append(pcgInfos.get(i).pkgName);
                if (i != pcgInfos.size() - 1) {
                    nameBuilder.append(", ");
                    pkgBuilder.append(", ");
                }
            }
            return new PcgInfo(nameBuilder.toString(), pkgBuilder.toString());
        }
    }

    /**
     * The copy holds the same icon and pcgInfos list objects, so labels added through one instance
     * show up in the other.
     */
    public AppTraffic withBytes(long rxBytes, long txBytes) {
        AppTraffic traffic = new AppTraffic(uid, rxBytes, txBytes);
        traffic.icon = icon;
        traffic.pcgInfos = pcgInfos;
        return traffic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The icon is not written, so an unparceled instance has a null icon. The field order here
        // must match the private constructor below.
        parcel.writeInt(uid);
        parcel.writeLong(txBytes);
        parcel.writeLong(rxBytes);
        parcel.writeTypedList(pcgInfos);
    }

    private AppTraffic(Parcel parcel) {
        uid = parcel.readInt();
        txBytes = parcel.readLong();
        rxBytes = parcel.readLong();
        // A fresh list is needed because readTypedList fills the list it is given.
        pcgInfos = new ArrayList<>();
        parcel.readTypedList(pcgInfos, PcgInfo.CREATOR);
    }

    public static final Parcelable.Creator<AppTraffic> CREATOR =
            new Parcelable.Creator<AppTraffic>() {

                @Override
                public AppTraffic createFromParcel(Parcel parcel) {
                    return new AppTraffic(parcel);
                }

                @Override
                public AppTraffic[] newArray(int size) {
                    return new AppTraffic[size];
                }
            };
}
