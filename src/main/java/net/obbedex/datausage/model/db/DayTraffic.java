/*
 * Adds a date in milliseconds to the inherited uid and tx/rx counters; the two-argument
 * constructor starts both counters at zero.
 */
package net.obbedex.datausage.model.db;

public class DayTraffic extends BootTraffic {

    long dateInMillis;

    public DayTraffic() {
        super();
    }

    public DayTraffic(int appUid, long dateInMillis) {
        this.appUid = appUid;
        this.dateInMillis = dateInMillis;
        this.tx = 0;
        this.rx = 0;
    }

    public long getDateInMillis(){
        return this.dateInMillis;
    }


    @Override
    public int getUid() {
        return this.appUid;
    }
}
