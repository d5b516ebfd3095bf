package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.e.j;

import java.util.HashMap;

/**
 * Replacement for DBFlow's FlowManager (DBFlow is not served): opens the SQLite database that the
 * project's GeneratedDatabaseHolder names, creates each table with its adapter's CREATE statement
 * and hands each model class its adapter.
 */
public class FlowManager {

    private static SQLiteDatabase database;
    private static final HashMap<Class<?>, j> adapters = new HashMap<>();

    public static void init(Context context) {
        DatabaseHolder holder;
        try {
            holder = (DatabaseHolder) Class.forName(
                    "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder").newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No GeneratedDatabaseHolder in the project", e);
        }
        if (database != null) {
            database.close();
        }
        database = context.openOrCreateDatabase(holder.name + ".db", Context.MODE_PRIVATE, null);
        // The version is only stored, and no migration runs, unlike DBFlow on a version change.
        database.setVersion(holder.version);
        for (j adapter : holder.adapters) {
            database.execSQL(adapter.h());
            adapters.put(adapter.b(), adapter);
        }
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    public static j getModelAdapter(Class<?> table) {
        j adapter = adapters.get(table);
        if (adapter == null) {
            throw new IllegalArgumentException("No adapter registered for " + table.getName());
        }
        return adapter;
    }
}
