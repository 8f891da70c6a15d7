package org.brisarex.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    private static String columns(DBAdapter db, String table) {
        StringBuilder text = new StringBuilder();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (cursor.moveToNext()) {
            // In table_info, column 1 is the name and column 2 the declared type, so each column
            // becomes "name TYPE;".
            text.append(cursor.getString(1)).append(' ').append(cursor.getString(2)).append(';');
        }
        cursor.close();
        return text.toString();
    }

    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void createsTableFromMapAndKeepsItsRows() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        // Starts from a missing table so that create builds it fresh.
        db.drop("kids");
        // LinkedHashMap keeps insertion order, which the column-order assertion below depends on.
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        fields.put("name", "Ann");
        fields.put("age", 4);
        fields.put("height", 1.05d);
        fields.put("photo", new byte[0]);
        fields.put("girl", true);
        db.create("kids", fields);
        // Types follow the Java value: String is TEXT, Integer INTEGER, Double REAL, byte[] BLOB
        // and Boolean TEXT; an id column comes first and EXTRADATA last.
        assertEquals("id INTEGER;name TEXT;age INTEGER;height REAL;photo BLOB;girl TEXT;EXTRADATA TEXT;",
                columns(db, "kids"));

        ContentValues ann = new ContentValues();
        ann.put("name", "Ann");
        ann.put("age", 4);
        // A positive return is the new row id.
        assertTrue(db.insert("kids", ann) > 0);
        db.insert("kids", ann);
        ann.put("name", "Bo");
        db.insert("kids", ann);
        // list is distinct: the two identical Ann rows come back once
        assertEquals(2, count(db.list("kids", new String[]{"name", "age"}, null, null, "name")));
        assertEquals(1, count(db.list("kids", new String[]{"name"}, "name = ?", new String[]{"Bo"}, null, "1")));

        ContentValues older = new ContentValues();
        older.put("age", 5);
        // update reports whether any row matched: Bo does, Cy does not.
        assertTrue(db.update("kids", older, "name = ?", new String[]{"Bo"}));
        assertFalse(db.update("kids", older, "name = ?", new String[]{"Cy"}));
        Cursor bo = db.rawQuery("select age from kids where name = ?", new String[]{"Bo"});
        assertTrue(bo.moveToFirst());
        assertEquals(5, bo.getInt(0));
        bo.close();

        assertTrue(db.delete("kids", "name = ?", new String[]{"Ann"}));
        // The second delete finds no Ann rows left and returns false.
        assertFalse(db.delete("kids", "name = ?", new String[]{"Ann"}));
        assertEquals(1, count(db.rawQuery("select * from kids", null)));
        // Without a selection, delete empties the table.
        db.delete("kids");
        assertEquals(0, count(db.rawQuery("select * from kids", null)));

        db.drop("kids");
        // After drop the table no longer appears in sqlite_master.
        assertEquals(0, count(db.rawQuery("select name from sqlite_master where name = ?", new String[]{"kids"})));
    }
}
