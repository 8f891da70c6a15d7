package org.brisarex.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.brisarex.android.db.DBAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static access to DBAdapter's database (myqueue.db3, table tf_data_cache).
 */
public final class DBUtil {
    private DBUtil() {
    }

    private static DBAdapter open(Context context) {
        return new DBAdapter(context).open();
    }

    public static void execSQL(Context context, String sql) {
        open(context).execSQL(sql);
    }

    /**
     * Stores one queued request. createtime is local time with milliseconds, so rows pushed
     * within the same second still sort in push order.
     */
    public static void pushQueue(Context context, String uuid, String action, String requestType,
            String method, String wsid, String encryptMode, String mapOrList) {
        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        values.put("action", action);
        values.put("request_type", requestType);
        values.put("method", method);
        values.put("wsid", wsid);
        values.put("encrypt_mode", encryptMode);
        values.put("maporlist", mapOrList);
        values.put("createtime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
        open(context).insert(DBAdapter.TABLE_DATA_CACHE, values);
    }

    /** The rows (distinct) as column name -> text; limit may be null for all rows. */
    public static List<Map<String, String>> getForMapList(Context context, String table,
            String[] columns, String selection, String[] selectionArgs, String orderBy,
            String limit) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        Cursor cursor = open(context).list(table, columns, selection, selectionArgs, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** Number of rows matching selection (all rows when selection is null). */
    public static int getForCount(Context context, String table, String selection,
            String[] selectionArgs) {
        String sql = "select count(*) from " + table + (selection == null ? "" : " where " + selection);
        Cursor cursor = open(context).rawQuery(sql, selectionArgs);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
