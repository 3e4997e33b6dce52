/*
 * Records push message key ids in a one-column SQLite table so the code can tell whether a message
 * id has already been seen. The constructor opens a writable database right away.
 * insertMessageKeyId stores an id, isExistKeyId looks one up, and clearAllData empties the table.
 * Because the id column is a unique primary key, inserting a duplicate id fails and returns false.
 * Raising DB_VERSION drops and recreates the table, which discards every stored id.
 */
package cc.quarovo.tdfutures.tdpush.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;

public class SqliteHelper {
    public static final String LOG_TAG = "SqliteHelper";
    public static final int DB_VERSION = 11;
    public static final String DB_NAME = "td_push_db";


    public static final String DB_TABLE_MESSAGE = "tdpush_message";


    private SQLiteDatabase sqltDb;
    private final DBOpenHelper dbOpenHelper;


    public SqliteHelper(Context c) {
        TDFutureLog.i("DevDebug", "TDPush SqliteHelper");

        // In the constructor sqltDb has not been assigned yet, so this call closes nothing.
        this.cleanup();

        dbOpenHelper = new DBOpenHelper(c);

        establishDb();

    }

    private void establishDb() {

        if (sqltDb == null) {

            // getWritableDatabase creates the file on first use and runs DBOpenHelper.onCreate or
            // onUpgrade as needed.
            sqltDb = dbOpenHelper.getWritableDatabase();

        }
    }

    public void cleanup() {

        // After this the handle is null, and only the constructor opens it again.
        if (sqltDb != null) {

            sqltDb.close();

            sqltDb = null;

        }
    }

    /**
     * Synchronized so concurrent inserts through one helper do not interleave their transactions.
     * SQLiteDatabase.insert returns -1 on failure, including a unique-key conflict: inserting "a1"
     * twice returns true, then false.
     */
    public synchronized boolean insertMessageKeyId(String keyId) {

        long insertResult = -1;

        try {

            // 1.start transaction
            sqltDb.beginTransaction();

            // 2.insert
            ContentValues newValues = new ContentValues();


            newValues.put("id", keyId);


            if (sqltDb != null) {
                if (dbOpenHelper != null && sqltDb.isOpen())
                    insertResult = sqltDb.insert(DB_TABLE_MESSAGE, null, newValues);
            }

            // 3.set transaction success
            sqltDb.setTransactionSuccessful();


        } catch (Exception e) {

            // Exceptions are logged and swallowed, so callers see only the false result.
            TDFutureLog.e(LOG_TAG, "insert exception: " + e.toString());
        } finally {
            // 4.end transaction
            if (sqltDb.inTransaction())
                sqltDb.endTransaction();
        }

        // A row id of 0 or more means the row was written.
        return insertResult != -1;
    }

    public void clearAllData() {

        if (sqltDb != null) {
            if (dbOpenHelper != null && sqltDb.isOpen())
                sqltDb.delete(DB_TABLE_MESSAGE, null, null);
        }
    }

    public boolean isExistKeyId (String keyId) {
        Cursor cursor = null;
        boolean isExist = false;
        try {

            // A closed database, or any exception during the query, leaves isExist false.
            if (sqltDb.isOpen ()) {
                // The id is passed as a bound argument to the "id=?" selection rather than
                // concatenated into the SQL.
                cursor = sqltDb.query(true,
                        DB_TABLE_MESSAGE,
                        new String[]{"id"},
                        "id=?",
                        new String[]{keyId},
                        null,
                        null,
                        null,
                        null);


                if (cursor != null && cursor.getCount() >= 1) {
                    cursor.moveToPosition(0);
                    TDFutureLog.i(LOG_TAG, "Search exists KeyID: " + cursor.getString(0));

                    isExist = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return isExist;
    }

    private static class DBOpenHelper extends SQLiteOpenHelper {
        /**
         * The id is declared both UNIQUE and PRIMARY KEY, which is what makes duplicate inserts
         * fail.
         */
        private static final String DB_TABLE_CUSTOMERINFO_SHELL = "CREATE TABLE " + DB_TABLE_MESSAGE + "(id TEXT UNIQUE PRIMARY KEY)";

        public DBOpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);

            TDFutureLog.i("DevDebug", "TDPush DBOpenHelper");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {

                // create database & table

                db.execSQL(DB_TABLE_CUSTOMERINFO_SHELL);

            } catch (SQLException e) {
                TDFutureLog.e(LOG_TAG, "SQLException: " + e.toString());
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {

            super.onOpen(db);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Every upgrade drops the table and rebuilds it through onCreate.
            if (oldVersion < newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_MESSAGE);
                onCreate(db);

            } else {
                onCreate(db);
            }

        }


    }
}
