package com.raizlabs.android.dbflow.d.a;

import java.util.List;

/**
 * Replacement for DBFlow's ConditionGroup, under its shrunk name: conditions on a model class that
 * all must hold.
 */
public class c<T> {

    private final b[] conditions;

    public c(Class<T> table, b... conditions) {
        this.conditions = conditions;
    }

    /**
     * The conditions joined by AND, or null when there are none; their values are added to args.
     */
    public String toSql(List<String> args) {
        StringBuilder sql = new StringBuilder();
        for (b condition : conditions) {
            sql.append(sql.length() == 0 ? "" : " AND ").append(condition.toSql(args));
        }
        return sql.length() == 0 ? null : sql.toString();
    }
}
