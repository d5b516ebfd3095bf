/*
 * Event types posted on the bus. Three of them carry no data and act only as signals, while
 * DateRangeChanged carries a period and both ends of the range.
 */
package net.obbedex.datausage.view;

import java.util.Calendar;

public class Events {

    public static class DataChanged {
    }

    public static class DataCleared {
    }

    public static class DataRefresh {
    }

    public static class DateRangeChanged {
        public final int period;
        /**
         * The Calendars are shared references, so a receiver that changes one changes it for every
         * other subscriber.
         */
        public final Calendar start, end;

        public DateRangeChanged(int period, Calendar start, Calendar end) {
            this.period = period;
            this.start = start;
            this.end = end;
        }
    }
}
