package com.mivara.deyijia.widget.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Represents an individual table in the database
 */
public interface Table {

    /**
     * 创建数据表
     *
     * @param db
     */
    public void onCreate(SQLiteDatabase db);

    /**
     * 清空数据表
     */
    public void clear();

    /**
     * 数据表升级
     *
     * @param db
     * @param oldVersion
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion);
}
