package com.raizlabs.android.dbflow.d.b;

/**
 * Replacement for DBFlow's selected column, under its shrunk name: a column, a function of one,
 * and an alias.
 */
public class b {

    private final String sql;

    private b(String sql) {
        this.sql = sql;
    }

    public static b a(String column) {
        return new b("`" + column + "`");
    }

    public static b a(String function, String column) {
        return new b(function + "(`" + column + "`)");
    }

    /** The same column under the alias. */
    public b c(String alias) {
        return new b(sql + " AS `" + alias + "`");
    }

    @Override
    public String toString() {
        return sql;
    }
}
