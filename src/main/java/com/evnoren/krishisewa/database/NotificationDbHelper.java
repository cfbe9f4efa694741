/*
 * Opens the "KrishiSewa" SQLite database at version 2. onCreate creates the Notification table,
 * and onUpgrade drops any Conversation table and then calls onCreate.
 */
package com.evnoren.krishisewa.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NotificationDbHelper extends SQLiteOpenHelper {


    private final String notificationTableSql = "CREATE TABLE IF NOT EXISTS Notification( notification_title text, notification_body text);";
    private final String conversationTableSql = "CREATE TABLE Conversation( message text, message_by text, message_date text, );";

    public NotificationDbHelper(Context context){
        // Version 2 means a database stored at version 1 triggers onUpgrade once, on first open.
        super(context,"KrishiSewa",null,2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("database" ,"OnCreate database::: ");

        // Only the Notification table is created here. onUpgrade runs this too, and a table kept
        // from version 1 stays with its rows.
        db.execSQL(notificationTableSql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        Log.d("update database" ,"OnUpgrade DB:::oldVersion::"+oldVersion+": new Version:::"+newVersion);

        // IF EXISTS lets the drop succeed when no Conversation table exists.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Conversation");
        onCreate(sqLiteDatabase);
    }



}
