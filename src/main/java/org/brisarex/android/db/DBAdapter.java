/*
 * Wraps one SQLite database file that holds a cache table plus any tables built at runtime. A
 * static helper, made by the first adapter constructed, is shared by all adapters and creates the
 * cache table when the file is first made. open must be called before any other method, since each
 * one uses the handle it obtains; each adapter caches its own handle. Methods are synchronized on
 * the adapter instance, so calls through different adapters are not serialized against each other.
 */
package org.brisarex.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;
import java.util.Set;

public final class DBAdapter {
	private static class DatabaseHelper extends SQLiteOpenHelper {

		private DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_DATA_CACHE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

	private static final String DATABASE_NAME = "myqueue.db3";

	/**
	 * The helper's onCreate creates this table; createtime defaults to the local time of
	 * insertion.
	 */
	private static final String CREATE_DATA_CACHE = "create table if not exists "+DBAdapter.TABLE_DATA_CACHE+" (uuid varchar(32), action varchar(100),request_type varchar(10), method varchar(30), wsid varchar(30),encrypt_mode varchar(30), maporlist text, createtime TimeStamp NOT NULL DEFAULT (datetime('now','localtime')));";

	public static final String TABLE_DATA_CACHE = "tf_data_cache";
	private static DatabaseHelper dbHelper;
	private static int DATABASE_VERSION = 1;

	private SQLiteDatabase db;

	private Context context;

	public DBAdapter(Context context) {
		this.context = context;
		// The helper is static and keeps the Context of the first adapter; later contexts are
		// stored only in their own instance.
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(this.context);
		}

	}
	
	public synchronized void close() {
	}

	/**
	 * Column types follow each value's Java type, and table and key names go into the SQL text as
	 * given. Example: {name="a", age=3} yields CREATE TABLE IF NOT EXISTS t (id integer primary
	 * key, name TEXT,age INTEGER,EXTRADATA TEXT), with columns in the map's iteration order. An
	 * empty map gives only id and EXTRADATA. An existing table is left unchanged.
	 */
	public synchronized void create(String table, Map map) {
		Set<String> mapkeys = map.keySet();
		StringBuilder mapsql = new StringBuilder();
		mapsql.append("CREATE TABLE IF NOT EXISTS " + table
				+ " (id integer primary key, ");
		for (String key : mapkeys) {
			Object value = map.get(key);
			if (value instanceof Integer) {
				mapsql.append(key + " INTEGER,");
			} else if (value instanceof String) {
				mapsql.append(key + " TEXT,");
			} else if (value instanceof byte[]) {
				mapsql.append(key + " BLOB,");
			} else if (value instanceof Long) {
				mapsql.append(key + " INTEGER,");
			} else if (value instanceof Short) {
				mapsql.append(key + " INTEGER,");
			} else if (value instanceof Float) {
				mapsql.append(key + " REAL,");
			} else if (value instanceof Double) {
				mapsql.append(key + " REAL,");
			} else if (value instanceof Boolean) {
				// Booleans, and any other type including null values, get TEXT columns.
				mapsql.append(key + " TEXT,");
			} else {
				mapsql.append(key + " TEXT,");
			}
		}
		// Appended last, so it also follows the trailing comma left after the final key.
		mapsql.append("EXTRADATA TEXT");
		mapsql.append(")");
		db.execSQL(mapsql.toString());
	}

	public synchronized void delete(String table) {
		// A null where clause removes every row but keeps the table.
		db.delete(table, null, null);
	}

	public synchronized boolean delete(String table, String where_clause,
			String[] whereArgs) {
		// True only when at least one row was removed.
		return db.delete(table, where_clause, whereArgs) > 0;
	}

	public synchronized void drop(String table) {
		db.execSQL("DROP TABLE IF EXISTS " + table);
	}

	public synchronized void execSQL(String sql) {
		db.execSQL(sql);
	}

	public synchronized long insert(String table, ContentValues map) {
		// Returns the new row id, or -1 when SQLite reports an error.
		return db.insert(table, null, map);
	}

	public synchronized Cursor list(String table, String[] columns,
			String selection, String[] selectionArgs, String orderBy,
			String limit) {
		// distinct is true, so duplicate rows are collapsed; no grouping or having clause is used.
		return db.query(true, table, columns, selection, selectionArgs, null,
				null, orderBy, limit);
	}

	public synchronized Cursor list(String table, String[] columns,
			String selection, String[] selectionArgs, String orderBy) {
		// Same query with no limit.
		return db.query(true, table, columns, selection, selectionArgs, null,
				null, orderBy, null);
	}

	public synchronized DBAdapter open() throws SQLException {
		// The first call gets a writable handle, which creates the file and the cache table if
		// needed; later calls reuse the handle.
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		}
		return this;
	}

	public synchronized Cursor rawQuery(String sql, String[] args) {
		return db.rawQuery(sql, args);
	}

	public synchronized boolean update(String table, ContentValues map,
			String where_clause, String[] args) {
		// True only when at least one row changed.
		return db.update(table, map, where_clause, args) > 0;
	}

}
