package net.obbedex.datausage.model.db;

/**
 * Database to store daily and total traffic
 */
public class TrafficDatabase {

    /**
     * Changing the name or version affects which database file and schema are opened.
     */
    public static final String NAME = "Network_Usage_Traffic";

    public static final int VERSION = 1;

}
