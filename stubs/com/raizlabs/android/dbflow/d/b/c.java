package com.raizlabs.android.dbflow.d.b;

/**
 * Replacement for DBFlow's Delete, under its shrunk name.
 */
public class c {

    public <T extends com.raizlabs.android.dbflow.e.i> j<T> a(Class<T> table) {
        return new j<>(table, null);
    }
}
