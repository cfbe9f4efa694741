/*
 * Reads and writes rows of the Notification table through NotificationDbHelper. Each method
 * creates a new helper, opens the database, does its work and closes the database before
 * returning. The dbHelper and database fields are reassigned on every call, and no state is
 * carried from one call to the next.
 */
package com.evnoren.krishisewa.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.evnoren.krishisewa.model.NotificationItem;

import java.util.ArrayList;
import java.util.List;

public class NotificationStore {

    private Context context;
    private NotificationDbHelper dbHelper;
    private SQLiteDatabase database;

    public NotificationStore(Context context) {

        this.context = context;
    }

    /**
     * Returns every stored notification in the order SQLite yields the rows, with no ORDER BY
     * applied.
     */
    public   List<NotificationItem> getNotifications() {

        List<NotificationItem> list = new ArrayList<>();
        dbHelper = new NotificationDbHelper(context);
        database = dbHelper.getReadableDatabase();

        String selectQuery =  "SELECT * FROM Notification";

        Cursor cur = database.rawQuery(selectQuery, null);

        // On an empty table moveToFirst is false, so an empty list is returned and the cursor is
        // still closed.
        if (cur.moveToFirst()) {

            do {
                NotificationItem item = new NotificationItem();
                // Columns are looked up by name, so the code does not depend on column order in
                // the table.
                item.setTitle(cur.getString(cur.getColumnIndex("notification_title")));
                item.setBody(cur.getString(cur.getColumnIndex("notification_body")));
                list.add(item);

            }
            while (cur.moveToNext());

        }
        cur.close();
        database.close();

        return  list;
    }

    /**
     * Writes the item's title and body as one new row; a null value is stored as SQL NULL.
     */
    public boolean saveNotification(NotificationItem item) {


        dbHelper = new NotificationDbHelper(context);
        database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("notification_title", item.getTitle());
        values.put("notification_body", item.getBody());

        // A failed insert is caught and only logged, so the close below still runs; only a stored
        // row returns true.
        boolean saved = false;
        try {
            // insertOrThrow raises SQLiteException on failure instead of returning -1, which is
            // how the catch below detects a failed insert.
            database.insertOrThrow("Notification", null, values);
            saved = true;
        } catch (SQLiteException e) {
            e.printStackTrace();
        }


        database.close();
        return saved;
    }


}
