package com.raizlabs.android.dbflow.d.a;

import java.util.List;

/**
 * Replacement for DBFlow's Condition, under its shrunk name: a column compared with values that go
 * into the SQL as bound parameters.
 */
public class b {

    private final String column;
    private String operation;
    private Object[] values;

    private b(String column) {
        this.column = column;
    }

    public static b b(String column) {
        return new b(column);
    }

    /** Equal to the value. */
    public b b(Object value) {
        return is("=", value);
    }

    /** One of the values; with a single value, equal to it. */
    public b a(Object value, Object... more) {
        if (more.length == 0) {
            return is("=", value);
        }
        Object[] all = new Object[more.length + 1];
        all[0] = value;
        System.arraycopy(more, 0, all, 1, more.length);
        return is("IN", all);
    }

    /** Not equal to the value. */
    public b c(Object value) {
        return is("!=", value);
    }

    /** At least the value. */
    public b e(Object value) {
        return is(">=", value);
    }

    /** At most the value. */
    public b f(Object value) {
        return is("<=", value);
    }

    private b is(String operation, Object... values) {
        this.operation = operation;
        this.values = values;
        return this;
    }

    /**
     * The condition's SQL, with a placeholder for each value; the values are added to args.
     */
    public String toSql(List<String> args) {
        StringBuilder sql = new StringBuilder("`").append(column).append("` ").append(operation);
        sql.append(values.length > 1 ? " (" : " ");
        for (int k = 0; k < values.length; k++) {
            sql.append(k == 0 ? "?" : ", ?");
            args.add(String.valueOf(values[k]));
        }
        return sql.append(values.length > 1 ? ")" : "").toString();
    }
}
