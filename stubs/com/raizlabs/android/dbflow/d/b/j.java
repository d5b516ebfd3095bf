package com.raizlabs.android.dbflow.d.b;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for DBFlow's Where, under its shrunk name: a select or delete on one table with
 * conditions joined by AND, a group and an order.
 */
public class j<T extends com.raizlabs.android.dbflow.e.i> {

    private final Class<T> table;
    private final String columns;
    private final List<com.raizlabs.android.dbflow.d.a.b> conditions = new ArrayList<>();
    private String groupBy;
    private String orderBy;

    /** columns is null for a delete. */
    j(Class<T> table, String columns) {
        this.table = table;
        this.columns = columns;
    }

    public j<T> a(com.raizlabs.android.dbflow.d.a.b condition) {
        conditions.add(condition);
        return this;
    }

    /** Groups by the column. */
    public j<T> a(String column) {
        groupBy = "`" + column + "`";
        return this;
    }

    /** Orders by the column. */
    public j<T> a(boolean ascending, String column) {
        orderBy = "`" + column + "`" + (ascending ? " ASC" : " DESC");
        return this;
    }

    /**
     * The rows as models, each read by the table's adapter.
     */
    @SuppressWarnings("unchecked")
    public List<T> b() {
        com.raizlabs.android.dbflow.e.j adapter = FlowManager.getModelAdapter(table);
        ArrayList<String> args = new ArrayList<>();
        String where = where(args);
        String sql = "SELECT " + columns + " FROM `" + adapter.c() + "`"
                + (where == null ? "" : " WHERE " + where)
                + (groupBy == null ? "" : " GROUP BY " + groupBy)
                + (orderBy == null ? "" : " ORDER BY " + orderBy);
        List<T> models = new ArrayList<>();
        Cursor cursor = FlowManager.getDatabase().rawQuery(sql, args.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) {
                T model = (T) adapter.a();
                adapter.a(cursor, model);
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /** The first row, or null. */
    public T c() {
        List<T> models = b();
        return models.isEmpty() ? null : models.get(0);
    }

    /** Deletes the matching rows. */
    public void e() {
        ArrayList<String> args = new ArrayList<>();
        FlowManager.getDatabase().delete(FlowManager.getModelAdapter(table).c(), where(args),
                args.toArray(new String[0]));
    }

    private String where(List<String> args) {
        return new com.raizlabs.android.dbflow.d.a.c<>(table,
                conditions.toArray(new com.raizlabs.android.dbflow.d.a.b[0])).toSql(args);
    }
}
