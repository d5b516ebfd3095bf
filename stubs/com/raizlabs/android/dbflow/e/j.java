package com.raizlabs.android.dbflow.e;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;

/**
 * Replacement for DBFlow's ModelAdapter, with the shrunk member names that the project's adapters
 * override.
 */
public abstract class j {

    /** A new, empty model. */
    public abstract i a();

    public abstract void a(ContentValues values, i model);

    public abstract void a(Cursor cursor, i model);

    public abstract void a(SQLiteStatement statement, i model);

    /** Sets the id the database gave the model. */
    public abstract void a(i model, long id);

    public abstract long f(i model);

    public abstract boolean g(i model);

    /** The model's primary-key condition. */
    public abstract com.raizlabs.android.dbflow.d.a.c h(i model);

    /** The INSERT statement. */
    protected abstract String i();

    public abstract Class<? extends i> b();

    /** The table name. */
    public abstract String c();

    /** The id column. */
    public abstract String e();

    /** The CREATE statement. */
    public abstract String h();

    void insert(i model) {
        SQLiteStatement statement = FlowManager.getDatabase().compileStatement(i());
        try {
            a(statement, model);
            a(model, statement.executeInsert());
        } finally {
            statement.close();
        }
    }

    int update(i model) {
        ContentValues values = new ContentValues();
        a(values, model);
        ArrayList<String> args = new ArrayList<>();
        String where = h(model).toSql(args);
        return FlowManager.getDatabase().update(c(), values, where, args.toArray(new String[0]));
    }
}
