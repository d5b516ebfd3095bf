package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.e.j;

/**
 * Replacement for DBFlow's DatabaseHolder: the database's name and version and its tables'
 * adapters, which FlowManager.init reads from the project's GeneratedDatabaseHolder.
 */
public abstract class DatabaseHolder {

    final String name;
    final int version;
    final j[] adapters;

    protected DatabaseHolder(String name, int version, j... adapters) {
        this.name = name;
        this.version = version;
        this.adapters = adapters;
    }
}
