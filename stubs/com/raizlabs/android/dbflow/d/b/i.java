package com.raizlabs.android.dbflow.d.b;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;

/**
 * Replacement for DBFlow's Update of a whole table, under its shrunk name.
 */
public class i<T extends com.raizlabs.android.dbflow.e.i> {

    private final Class<T> table;
    private com.raizlabs.android.dbflow.d.a.b[] sets;

    public i(Class<T> table) {
        this.table = table;
    }

    /** The columns to set, each given as column equal to its new value. */
    public i<T> a(com.raizlabs.android.dbflow.d.a.b... sets) {
        this.sets = sets;
        return this;
    }

    /** Runs the update on every row. */
    public void b() {
        ArrayList<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("UPDATE `")
                .append(FlowManager.getModelAdapter(table).c()).append("` SET ");
        for (int k = 0; k < sets.length; k++) {
            sql.append(k == 0 ? "" : ", ").append(sets[k].toSql(args));
        }
        FlowManager.getDatabase().execSQL(sql.toString(), args.toArray());
    }
}
