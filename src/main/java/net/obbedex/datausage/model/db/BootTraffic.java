/*
 * Per-uid tx and rx counters with a row id; addBytes grows both counters and then calls the
 * inherited save().
 */
package net.obbedex.datausage.model.db;

import com.raizlabs.android.dbflow.e.c;

public class BootTraffic extends c {

    /**
     * Zero until set; the adapters count only ids above 0 as existing.
     */
    long id;
    int appUid;
    public long tx;
    public long rx;

    //Required no-arg constructor for DBFLow
    public BootTraffic() {
    }

    public BootTraffic(int appUid, long tx, long rx) {
        this.appUid = appUid;
        this.tx = tx;
        this.rx = rx;
    }

    public int getUid() {
        return appUid;
    }

    public void addBytes(long tx, long rx) {
        this.tx += tx;
        this.rx += rx;
        save();
    }

}
