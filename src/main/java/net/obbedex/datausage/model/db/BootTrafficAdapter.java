/*
 * Maps BootTraffic objects to and from the BootTraffic table. Each overridden one-letter method
 * that takes a model casts it to BootTraffic and forwards it to a named helper. Inserts bind uid,
 * tx and rx by position and leave id to SQLite, while content values and cursor reads also carry
 * id.
 */
package net.obbedex.datausage.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.d.a.c;
import com.raizlabs.android.dbflow.e.i;
import com.raizlabs.android.dbflow.e.j;

public final class BootTrafficAdapter extends j {
  @Override
  public i a() {
    return createModel();
  }

  @Override
  public void a(ContentValues values, i model) {
    bindToContentValues(values, (BootTraffic) model);
  }

  @Override
  public void a(Cursor cursor, i model) {
    readCursor(cursor, (BootTraffic) model);
  }

  @Override
  public void a(SQLiteStatement statement, i model) {
    bindToStatement(statement, (BootTraffic) model);
  }

  @Override
  public void a(i model, long id) {
    setId((BootTraffic) model, id);
  }

  @Override
  public long f(i model) {
    return getId((BootTraffic) model);
  }

  @Override
  public boolean g(i model) {
    return exists((BootTraffic) model);
  }

  @Override
  public c h(i model) {
    return getPrimaryKeyCondition((BootTraffic) model);
  }

  @Override
  protected final String i() {
    // The placeholder order must match bind indexes 1 to 3 in bindToStatement; id is left out
    // because the column autoincrements.
    return "INSERT INTO `BootTraffic` (`APP_UID`, `TX`, `RX`) VALUES (?, ?, ?)";
  }

  @Override
  public Class<BootTraffic> b() {
    return BootTraffic.class;
  }

  @Override
  public String c() {
    return "BootTraffic";
  }

  public void bindToStatement(SQLiteStatement statement, BootTraffic traffic) {
    statement.bindLong(1, traffic.appUid);
    statement.bindLong(2, traffic.tx);
    statement.bindLong(3, traffic.rx);
  }

  public void bindToContentValues(ContentValues values, BootTraffic traffic) {
    // Unlike the insert statement, content values include id, so they also carry an id that has
    // already been assigned.
    values.put("id", Long.valueOf(traffic.id));
    values.put("APP_UID", Integer.valueOf(traffic.appUid));
    values.put("tx", Long.valueOf(traffic.tx));
    values.put("rx", Long.valueOf(traffic.rx));
  }

  /**
   * A new model has id 0 and AUTOINCREMENT ids start at 1, so any positive id means the row has
   * been given one.
   */
  public boolean exists(BootTraffic traffic) {
    return traffic.id > 0L;
  }

  /**
   * getColumnIndex returns -1 for a column the cursor lacks, so a field is overwritten only when
   * its column is present; a query returning just tx and rx leaves id and appUid as they were.
   */
  public void readCursor(Cursor cursor, BootTraffic traffic) {
    int idIndex = cursor.getColumnIndex("id");
    if (idIndex != -1) {
      traffic.id = cursor.getLong(idIndex);
    }
    int appUidIndex = cursor.getColumnIndex("APP_UID");
    if (appUidIndex != -1) {
      traffic.appUid = cursor.getInt(appUidIndex);
    }
    int txIndex = cursor.getColumnIndex("tx");
    if (txIndex != -1) {
      traffic.tx = cursor.getLong(txIndex);
    }
    int rxIndex = cursor.getColumnIndex("rx");
    if (rxIndex != -1) {
      traffic.rx = cursor.getLong(rxIndex);
    }
  }

  public void setId(BootTraffic traffic, long id) {
    traffic.id = id;
  }

  public long getId(BootTraffic traffic) {
    return traffic.id;
  }

  @Override
  public String e() {
    return "id";
  }

  public c<BootTraffic> getPrimaryKeyCondition(BootTraffic traffic) {
    // Matches the id column against this model's id, boxed as a Long.
    return new c<BootTraffic>(BootTraffic.class, com.raizlabs.android.dbflow.d.a.b.b("id").a(Long.valueOf(traffic.id)));
  }

  @Override
  public String h() {
    // SQLite matches column names case-insensitively, so the insert's TX and RX land in tx and rx.
    return "CREATE TABLE IF NOT EXISTS `BootTraffic`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `APP_UID` INTEGER, `tx` INTEGER, `rx` INTEGER);";
  }

  /**
   * Returns an empty model with id 0, ready for readCursor to fill.
   */
  public final BootTraffic createModel() {
    return new BootTraffic();
  }
}
