package com.raizlabs.android.dbflow.d.b;

import android.text.TextUtils;

/**
 * Replacement for DBFlow's Select, under its shrunk name: all columns, or the given ones.
 */
public class g {

    private final b[] columns;

    public g(b... columns) {
        this.columns = columns;
    }

    public <T extends com.raizlabs.android.dbflow.e.i> j<T> a(Class<T> table) {
        return new j<>(table, columns.length == 0 ? "*" : TextUtils.join(", ", columns));
    }
}
