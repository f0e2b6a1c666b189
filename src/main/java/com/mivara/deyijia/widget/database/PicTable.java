/*
 * Defines the pic table and the row access used for PhotoViewData. Static getters read fields from
 * a cursor by column name. insert, update and delete write through the DatabaseManager's writable
 * database, matching rows by URL. The single instance registers with DatabaseManager when the
 * class initialises. DatabaseManager.onCreate creates only the tables already registered, so this
 * class must load before the database is first created.
 */
package com.mivara.deyijia.widget.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.mivara.deyijia.data.PhotoViewData;

public class PicTable extends AbstractTable {
    private static final String TABLE_NAME = "pic";
    /**
     * Column order here only shapes queryAll's projection; the getters look columns up by name.
     */
    private static final String[] COLUMNS = { PicColumns._ID, PicColumns.URL, PicColumns.SELECTED, PicColumns.POSITION,
            PicColumns.OWNER_UID, PicColumns.OWNER_ROLEID };

    /**
     * Must stay above the static block: static initialisers run in text order, so moving it below
     * would register null.
     */
    private static final PicTable INSTANCE = new PicTable(DatabaseManager.getInstance());

    static {
        DatabaseManager.getInstance().registerTable(INSTANCE);
    }

    /**
     * BaseColumns supplies _ID, used as the integer primary key.
     */
    private static final class PicColumns implements BaseColumns {
        /** The URL. */
        public static final String URL = "pic_url";
        /** The Selected. */
        public static final String SELECTED = "pic_select";
        /** The Position. */
        public static final String POSITION = "pic_position";
        /** The Owner UID. */
        public static final String OWNER_UID = "pic_owner_uid";
        /** The Owner ROLEID. */
        public static final String OWNER_ROLEID = "pic_owner_roleid";
    }

    private final DatabaseManager database;

    private PicTable(final DatabaseManager database) {
        this.database = database;
    }

    public static PicTable getInstance() {
        return INSTANCE;
    }

    /**
     * getColumnIndex returns -1 if the column is absent, so each getter needs a cursor that
     * projects these columns, such as queryAll's.
     */
    public static String getOwnerRoleId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(PicColumns.OWNER_ROLEID));
    }

    public static String getOwnerUid(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(PicColumns.OWNER_UID));
    }

    public static int getPosition(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(PicColumns.POSITION));
    }

    public static String getSelected(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(PicColumns.SELECTED));
    }

    public static String getUrl(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(PicColumns.URL));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion) {
        super.onUpgrade(db, oldVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds CREATE TABLE pic (_id INTEGER PRIMARY KEY, pic_url TEXT,pic_select
        // TEXT,pic_owner_uid TEXT,pic_owner_roleid TEXT,pic_position INTEGER,UNIQUE (pic_url) ON
        // CONFLICT REPLACE). The unique clause deletes an older row with the same URL and inserts
        // the new one under a fresh _id.
        StringBuilder builder = new StringBuilder("CREATE TABLE ");
        builder.append(TABLE_NAME);
        builder.append(" (");
        builder.append(PicColumns._ID);
        builder.append(" INTEGER PRIMARY KEY");
        builder.append(", ");
        builder.append(PicColumns.URL);
        builder.append(" TEXT,");
        builder.append(PicColumns.SELECTED);
        builder.append(" TEXT,");
        builder.append(PicColumns.OWNER_UID);
        builder.append(" TEXT,");
        builder.append(PicColumns.OWNER_ROLEID);
        builder.append(" TEXT,");
        builder.append(PicColumns.POSITION);
        builder.append(" INTEGER,");
        builder.append("UNIQUE (");
        builder.append(PicColumns.URL);
        builder.append(") ON CONFLICT REPLACE)");
        DatabaseManager.executeSql(db, builder.toString());
    }

    @Override
    public void clear() {
        super.clear();
    }

    /**
     * 添加数据
     * 
     * @param pic
     */
    public void insert(PhotoViewData pic) {
        // Because of the URL replace rule, inserting an existing URL acts as an overwrite rather
        // than a failure.
        SQLiteDatabase db = database.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(PicColumns.URL, pic.url);
        values.put(PicColumns.SELECTED, pic.selected);
        values.put(PicColumns.POSITION, pic.position);
        values.put(PicColumns.OWNER_ROLEID, pic.owner_roleid);
        values.put(PicColumns.OWNER_UID, pic.owner_uid);
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * 删除数据
     * 
     * @param pic
     */
    public void delete(PhotoViewData pic) {
        if (pic == null) {
            return;
        }
        SQLiteDatabase db = database.getWritableDatabase();
        // String.valueOf turns a null URL into the text "null", which is then matched literally.
        db.delete(TABLE_NAME, PicColumns.URL + " = ?", new String[] { String.valueOf(pic.url) });
    }

    /**
     * 更新数据
     * 
     * @param pic
     */
    public void update(PhotoViewData pic) {
        if (pic == null) {
            return;
        }
        SQLiteDatabase db = database.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(PicColumns.URL, pic.url);
        values.put(PicColumns.SELECTED, pic.selected);
        values.put(PicColumns.POSITION, pic.position);
        values.put(PicColumns.OWNER_ROLEID, pic.owner_roleid);
        values.put(PicColumns.OWNER_UID, pic.owner_uid);
        // Matched and rewritten by URL; the URL value itself stays the same, while all the other
        // columns take the photo's current values.
        db.update(TABLE_NAME, values, PicColumns.URL + " = ?", new String[] { String.valueOf(pic.url) });
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
}
