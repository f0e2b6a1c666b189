package com.mivara.deyijia.widget.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mivara.deyijia.App;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Responsible for handling database initialization, opening and upgrade
 */
public class DatabaseManager extends SQLiteOpenHelper implements DatabaseOpener {
    public static final String DATABASE_NAME = "dyhome.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * One shared instance, so open() can recognise this exception by identity.
     */
    private static final SQLiteException FILE_DELETED_EXCEPTION = new SQLiteException("Database file was deleted");
    /**
     * Tables register into this instance later. Only tables registered before the database is
     * first opened take part in onCreate.
     */
    private static final DatabaseManager INSTANCE = new DatabaseManager();
    public static final String TAG = "DatabaseManager";

    static {
        App.getApp().addObject(INSTANCE);
    }

    /**
     * Backslashes are escaped before commas. For example, "a,b" and "c\" join to a\,b,c\\. An
     * empty collection gives "".
     */
    public static String joinEscaped(Collection<String> items) {
        final StringBuilder builder = new StringBuilder();

        for (final String item : items) {
            if (builder.length() > 0) {
                builder.append(",");
            }

            builder.append(item.replace("\\", "\\\\").replace(",", "\\,"));
        }

        return builder.toString();
    }

    public static void dropTable(final SQLiteDatabase db, final String table) {
        // The table name is put into the SQL text as given, not bound as a parameter.
        executeSql(db, "DROP TABLE IF EXISTS " + table + ";");
    }

    public static void executeSql(final SQLiteDatabase db, final String sql) {
        Log.i(DatabaseManager.class.getName(), sql);
        db.execSQL(sql);
    }

    public static DatabaseManager getInstance() {
        return INSTANCE;
    }

    public static void renameTable(final SQLiteDatabase db, final String fromTable, final String toTable) {
        executeSql(db, "ALTER TABLE " + fromTable + " RENAME TO " + toTable + ";");
    }

    private final ArrayList<Table> tables;

    private DatabaseManager() {
        super(App.getApp(), DATABASE_NAME, null, DATABASE_VERSION);
        tables = new ArrayList<Table>();
    }

    public void clearAllTables() {
        for (final Table table : tables) {
            table.clear();
        }
    }

    @Override
    public void open() {
        // Forces the database to be created or upgraded. A downgrade's deleted-file exception is
        // swallowed.
        try {
            getWritableDatabase();
        } catch (SQLiteException e) {
            // If this exception was just thrown, check to see if it was a
            // DatabaseManager thrown delete file exception, if it isn't, re-throw it
            if (e != FILE_DELETED_EXCEPTION) {
                throw e;
            }

        }

        return;
    }

    /**
     * Must be called before the database is first opened, or onCreate skips this table.
     */
    public void registerTable(final Table table) {
        tables.add(table);
    }

    /**
     * Called by the system when there is no database found When the database doesn't exist we want to initialize ALL of
     * the tables
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        for (final Table table : tables) {
            table.onCreate(db);
        }

    }

    /**
     * Called by the system when the database is outdated Migrates from oldVersion to newVersion
     * 
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // On a downgrade the file is deleted and the shared exception is thrown. A later
        // getWritableDatabase then starts from an empty file and runs onCreate.
        if (oldVersion > newVersion) {
            // The oldVersion variable is the value of the database on the device
            // The newVersion variable is the new version the user has been updated to.
            Log.i(TAG, "Downgrading database from version " + oldVersion + " to " + newVersion);
            File oldFile = new File(db.getPath());
            oldFile.delete();
            Log.i(TAG, "Database file was deleted");
            throw FILE_DELETED_EXCEPTION;
        }

        Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);

        // Steps one version at a time. For example, going from 1 to 3 runs onMigrate and every
        // table's onUpgrade for 2, then for 3.
        for (int i = oldVersion; i < newVersion; i++) {
            Log.i(TAG, "Migrate to version " + (i + 1));
            onMigrate(db, i + 1);

            for (final Table table : tables) {
                table.onUpgrade(db, i + 1);
            }
        }
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    private void onMigrate(SQLiteDatabase db, int i) {
    
    }
}
