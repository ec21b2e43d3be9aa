// Stand-in for the host map application (not part of the plug-in): opens databases as SQLite through android.database.sqlite.SQLiteDatabase.
package com.galdetix.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.Locale;
import java.util.regex.Pattern;

public final class c {

    /** The host's databases are spatial; the plug-in asks them to set up spatial metadata, which plain SQLite does not need. */
    private static final Pattern SPATIAL_INIT = Pattern
            .compile("\\s*SELECT\\s+InitSpatialMetadata\\s*\\(.*", Pattern.CASE_INSENSITIVE);

    private c() {
    }

    /** Opens (creating if needed) the database file; null if it cannot be opened. */
    public static DatabaseIface b(String path) {
        try {
            return new Db(SQLiteDatabase.openOrCreateDatabase(path, null));
        } catch (SQLiteException e) {
            return null;
        }
    }

    private static final class Db implements DatabaseIface {

        private final SQLiteDatabase db;

        Db(SQLiteDatabase db) {
            this.db = db;
        }

        @Override
        public void execute(String sql, String[] args) {
            if (SPATIAL_INIT.matcher(sql).matches())
                return;
            String verb = sql.trim().toUpperCase(Locale.US);
            if (verb.startsWith("SELECT") || verb.startsWith("PRAGMA")) {
                // statements that return rows run as queries
                query(sql, args).close();
            } else if (args == null) {
                db.execSQL(sql);
            } else {
                db.execSQL(sql, args);
            }
        }

        @Override
        public CursorIface query(String sql, String[] args) {
            Cursor cur = db.rawQuery(sql, args);
            cur.getCount(); // runs the query now, so errors show here
            return new Cur(cur);
        }

        @Override
        public StatementIface compileStatement(String sql) {
            return new Stmt(db.compileStatement(sql));
        }

        @Override
        public void beginTransaction() {
            db.beginTransaction();
        }

        @Override
        public void setTransactionSuccessful() {
            db.setTransactionSuccessful();
        }

        @Override
        public void endTransaction() {
            db.endTransaction();
        }

        @Override
        public int getVersion() {
            return db.getVersion();
        }

        @Override
        public void setVersion(int version) {
            db.setVersion(version);
        }

        @Override
        public void close() {
            db.close();
        }
    }

    private static final class Cur implements CursorIface {

        private final Cursor cur;

        Cur(Cursor cur) {
            this.cur = cur;
        }

        @Override
        public boolean moveToNext() {
            return cur.moveToNext();
        }

        @Override
        public int getColumnCount() {
            return cur.getColumnCount();
        }

        @Override
        public String getColumnName(int column) {
            return cur.getColumnName(column);
        }

        @Override
        public int getColumnIndex(String name) {
            return cur.getColumnIndex(name);
        }

        @Override
        public String getString(int column) {
            return cur.getString(column);
        }

        @Override
        public int getInt(int column) {
            return cur.getInt(column);
        }

        @Override
        public long getLong(int column) {
            return cur.getLong(column);
        }

        @Override
        public void close() {
            cur.close();
        }
    }

    private static final class Stmt implements StatementIface {

        private final SQLiteStatement st;

        Stmt(SQLiteStatement st) {
            this.st = st;
        }

        @Override
        public void bind(int index, String value) {
            if (value == null)
                st.bindNull(index);
            else
                st.bindString(index, value);
        }

        @Override
        public void bind(int index, int value) {
            st.bindLong(index, value);
        }

        @Override
        public void bind(int index, long value) {
            st.bindLong(index, value);
        }

        @Override
        public void bind(int index, double value) {
            st.bindDouble(index, value);
        }

        @Override
        public void bind(int index, byte[] value) {
            if (value == null)
                st.bindNull(index);
            else
                st.bindBlob(index, value);
        }

        @Override
        public void execute() {
            st.execute();
        }

        @Override
        public void close() {
            st.close();
        }
    }
}
