/*
 * Base class for SQLite access in which every instance of every subclass shares one
 * SQLiteOpenHelper, created lazily while the DB_LOCK string is held. Subclasses supply the version
 * and the SQL to run on create or upgrade. open stores a writable database in the instance field,
 * and close closes the shared helper for everyone. The helper always opens sci99_mobile_news2.db;
 * getDatabaseName appears only in log messages.
 */
package com.meltalia.news.huagong.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelper {

    /**
     * lock held when using shared database helper.
     */
    public static final String DB_LOCK = "dblock";

    /**
     * This field is static, so all subclasses share it. It is built by the first instance that
     * calls open, and its onCreate and onUpgrade then use that instance's version and statements.
     */
    private static OpenHelper sharedHelper = null;

    protected SQLiteDatabase database = null;

    public void open(Context context) {
        Logger.info(getLogTag(), "Open database '" + getDatabaseName() + "'");
        synchronized (DB_LOCK) {
            if (sharedHelper == null) {
                sharedHelper = new OpenHelper(context);
            }
            try {
                // If this throws, the exception is logged and database keeps its earlier value,
                // which is null if it was never opened.
                database = sharedHelper.getWritableDatabase();
            } catch (Exception e) {
                Logger.logException(getLogTag(), e);
            }
        }
    }

    public void close() {
        try {
            if (sharedHelper != null) {
                Logger.info(getLogTag(), "Close database '" + getDatabaseName() + "'");
                // Closing the shared helper affects every instance that uses it, not only this
                // one.
                sharedHelper.close();
            }
        } catch (Exception e) {
        }
    }

    protected abstract String getLogTag();

    protected abstract String getDatabaseName();

    protected abstract int getVersion();

    protected abstract String[] getCreateStatements();

    protected abstract String[] getUpgradeStatements();

    private class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context) {
            super(context, "sci99_mobile_news2.db", null, getVersion());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.error(getLogTag(), "creating database sci99_mobile_news2.db");
            if (getCreateStatements().length > 0) {
                executeStatements(getCreateStatements(), db);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.error(getLogTag(), "sci99_mobile_news2.db"
                    + "Upgrading database '' from version " + oldVersion + " to "
                    + newVersion);
            if (getUpgradeStatements().length > 0) {
                executeStatements(getUpgradeStatements(), db);
            }
        }

        private void executeStatements(String[] statements, SQLiteDatabase db) {
            if (statements == null) {
                return;
            }
            // All statements run in one transaction. If any of them throws, the exception is
            // logged, setTransactionSuccessful is skipped and endTransaction rolls every statement
            // back.
            db.beginTransaction();
            try {
                for (String statement : statements) {
                    db.execSQL(statement);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.logException(getLogTag(), e);
            } finally {
                db.endTransaction();
            }
        }
    }
}
