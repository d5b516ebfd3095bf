/*
 * Maps DayTraffic objects to and from their own DayTraffic table, which has the BootTraffic
 * columns plus DATE_IN_MILLIS. Each overridden one-letter method that takes a model casts it to
 * DayTraffic and forwards it to a named helper. Rows are keyed only by the autoincremented id, so
 * the schema does not keep two rows for the same uid and date apart.
 */
package net.obbedex.datausage.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.d.a.c;
import com.raizlabs.android.dbflow.e.i;
import com.raizlabs.android.dbflow.e.j;

public final class DayTrafficAdapter extends j {
  @Override
  public i a() {
    return createModel();
  }

  @Override
  public void a(ContentValues values, i model) {
    bindToContentValues(values, (DayTraffic) model);
  }

  @Override
  public void a(Cursor cursor, i model) {
    readCursor(cursor, (DayTraffic) model);
  }

  @Override
  public void a(SQLiteStatement statement, i model) {
    bindToStatement(statement, (DayTraffic) model);
  }

  @Override
  public void a(i model, long id) {
    setId((DayTraffic) model, id);
  }

  @Override
  public long f(i model) {
    return getId((DayTraffic) model);
  }

  @Override
  public boolean g(i model) {
    return exists((DayTraffic) model);
  }

  @Override
  public c h(i model) {
    return getPrimaryKeyCondition((DayTraffic) model);
  }

  @Override
  protected final String i() {
    // Four placeholders: uid, tx, rx, then the date; bindToStatement must bind them in this order.
    return "INSERT INTO `DayTraffic` (`APP_UID`, `TX`, `RX`, `DATE_IN_MILLIS`) VALUES (?, ?, ?, ?)";
  }

  @Override
  public Class<DayTraffic> b() {
    return DayTraffic.class;
  }

  @Override
  public String c() {
    return "DayTraffic";
  }

  public void bindToStatement(SQLiteStatement statement, DayTraffic traffic) {
    statement.bindLong(1, traffic.appUid);
    statement.bindLong(2, traffic.tx);
    statement.bindLong(3, traffic.rx);
    // The date goes to index 4, the last placeholder; moving it would swap it with a counter.
    statement.bindLong(4, traffic.dateInMillis);
  }

  public void bindToContentValues(ContentValues values, DayTraffic traffic) {
    // Content values carry id as well, unlike the insert statement.
    values.put("id", Long.valueOf(traffic.id));
    values.put("APP_UID", Integer.valueOf(traffic.appUid));
    values.put("tx", Long.valueOf(traffic.tx));
    values.put("rx", Long.valueOf(traffic.rx));
    values.put("DATE_IN_MILLIS", Long.valueOf(traffic.dateInMillis));
  }

  /**
   * Positive id means SQLite has assigned one; a freshly built DayTraffic has 0.
   */
  public boolean exists(DayTraffic traffic) {
    return traffic.id > 0L;
  }

  /**
   * Each column is read only if the cursor has it, so a projection without DATE_IN_MILLIS keeps
   * the model's current date; a new model keeps 0.
   */
  public void readCursor(Cursor cursor, DayTraffic traffic) {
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
    int dateIndex = cursor.getColumnIndex("DATE_IN_MILLIS");
    if (dateIndex != -1) {
      traffic.dateInMillis = cursor.getLong(dateIndex);
    }
  }

  public void setId(DayTraffic traffic, long id) {
    traffic.id = id;
  }

  public long getId(DayTraffic traffic) {
    return traffic.id;
  }

  @Override
  public String e() {
    return "id";
  }

  public c<DayTraffic> getPrimaryKeyCondition(DayTraffic traffic) {
    // Keyed on id alone; the date plays no part in locating the row.
    return new c<DayTraffic>(DayTraffic.class, com.raizlabs.android.dbflow.d.a.b.b("id").a(Long.valueOf(traffic.id)));
  }

  @Override
  public String h() {
    // The table declares no unique constraint on APP_UID plus DATE_IN_MILLIS, so inserting twice
    // for one day gives two rows.
    return "CREATE TABLE IF NOT EXISTS `DayTraffic`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `APP_UID` INTEGER, `tx` INTEGER, `rx` INTEGER, `DATE_IN_MILLIS` INTEGER);";
  }

  public final DayTraffic createModel() {
    // Empty model whose fields, date included, stay 0 until readCursor or the caller sets them.
    return new DayTraffic();
  }
}
