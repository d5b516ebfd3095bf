package com.raizlabs.android.dbflow.config;

import net.obbedex.datausage.model.db.BootTrafficAdapter;
import net.obbedex.datausage.model.db.DayTrafficAdapter;
import net.obbedex.datausage.model.db.TrafficDatabase;

/**
 * Registers the app's tables with TrafficDatabase, as DBFlow's generated holder would; FlowManager
 * finds this class by name.
 */
public class GeneratedDatabaseHolder extends DatabaseHolder {

    /**
     * Name and version are read from TrafficDatabase, so they are kept in one place and not
     * repeated here.
     */
    public GeneratedDatabaseHolder() {
        super(TrafficDatabase.NAME, TrafficDatabase.VERSION, new BootTrafficAdapter(),
                new DayTrafficAdapter());
    }
}
