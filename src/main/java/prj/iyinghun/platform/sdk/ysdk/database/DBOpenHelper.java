/*
 * Opens the channel's SQLite file at schema version 1 and creates order_info the first time the
 * database is opened.
 */
package prj.iyinghun.platform.sdk.ysdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The channel's local database: table order_info keeps the pay notifies still to be sent.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    public DBOpenHelper(Context context) {
        super(context, "yh_ysdk_order.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id increases with each insert, so ordering by id gives the order in which rows were
        // saved. The time column is an INTEGER and holds the long passed to PersonService.save.
        db.execSQL("CREATE TABLE IF NOT EXISTS order_info (id INTEGER PRIMARY KEY AUTOINCREMENT, status INTEGER,"
                + " user_id TEXT, order_id TEXT, notify_url TEXT, number INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
