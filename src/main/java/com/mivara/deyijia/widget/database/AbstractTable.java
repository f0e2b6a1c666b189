/*
 * Base class for tables that go through the DatabaseManager singleton. Subclasses supply the table
 * name and columns and may give a sort order. clear and queryAll build their statements from
 * these. onUpgrade does nothing by default, and tableExists looks a name up in sqlite_master.
 */
package com.mivara.deyijia.widget.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class AbstractTable implements Table {

    @Override
    public void clear() {
        // A null where clause deletes every row while keeping the table.
        DatabaseManager.getInstance().getWritableDatabase().delete(getTableName(), null, null);
    }

    /**
     * 数据表升级
     * 
     * @param db
     * @param oldVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion) {

    }

    public Cursor queryAll() {
        SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
        // The caller owns the returned cursor and must close it.
        Cursor cursor = db.query(getTableName(), getColumns(), null, null, null, null, getOrderBy());
        return cursor;
    }

    /**
     * Returns false for a null name, a zero count or any query exception; the name is trimmed
     * before matching.
     */
    public boolean tableExists(String table, SQLiteDatabase db) {
        if (table == null) {
            return false;
        }

        boolean isExist = false;
        try {
            Cursor cursor = db.rawQuery(
                    "select count(*) as c from sqlite_master where type ='table' and name =? ",
                    new String[] { table.trim() });
            if (cursor.moveToNext()) {
                if (cursor.getInt(0) > 0) {
                    isExist = true;
                }
            }
        } catch (Exception e) {
            isExist = false;
        }
        return isExist;
    }

    protected abstract String[] getColumns();

    /**
     * Null means no ORDER BY, so rows come back in SQLite's unspecified order.
     */
    protected String getOrderBy() {
        return null;
    }

    protected abstract String getTableName();
}
