/*
 * Thin access layer over DBOpenHelper for order_info: it saves a pending notify, updates one
 * column, reads rows as maps, and deletes by order id. Each method gets the database from the
 * helper when it runs.
 */
package prj.iyinghun.platform.sdk.ysdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the rows of order_info.
 */
public class PersonService {
    private final DBOpenHelper helper;

    public PersonService(Context context) {
        this.helper = new DBOpenHelper(context);
    }

    /**
     * Sets one column; without a where clause, in every row.
     */
    public void update(String column, String value, String whereClause, String[] whereArgs) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // The value is stored as text, even for the INTEGER columns status and number.
        helper.getWritableDatabase().update("order_info", values, whereClause, whereArgs);
    }

    /**
     * The rows of the table in the order they were saved, each a map of column to value.
     */
    public List<Map<String, Object>> checkInfo(String table, String selection, String[] selectionArgs) {
        List<Map<String, Object>> rows = new ArrayList<>();
        // The table is the caller's to name. A null selection returns every row, sorted by id
        // ascending.
        Cursor cursor = helper.getReadableDatabase().query(table, null, selection, selectionArgs, null, null, "id");
        while (cursor.moveToNext()) {
            Map<String, Object> row = new HashMap<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // Every column is read as a string, so numbers such as status and time come back
                // as text and need parsing.
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    public void save(int status, String userId, String orderId, String notifyUrl, int number, long time) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("user_id", userId);
        values.put("order_id", orderId);
        values.put("notify_url", notifyUrl);
        values.put("number", number);
        values.put("time", time);
        helper.getWritableDatabase().insert("order_info", null, values);
    }

    public void delete(String orderId) {
        // This removes every row with that order id, so duplicates saved for the same order all go
        // together.
        helper.getWritableDatabase().delete("order_info", "order_id = ?", new String[]{orderId});
    }
}
