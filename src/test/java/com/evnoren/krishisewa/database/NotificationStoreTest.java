/*
 * Checks NotificationStore on the Robolectric application's database. Notifications saved through
 * one store must come back, in the order they were saved, through a new store. A row in a
 * version-one database that holds only title and body columns must still be read once the store
 * opens that database.
 */
package com.evnoren.krishisewa.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;
import com.evnoren.krishisewa.model.NotificationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationStoreTest {

    private static NotificationItem item(String title, String body) {
        NotificationItem item = new NotificationItem();
        item.setTitle(title);
        item.setBody(body);
        return item;
    }

    @Test
    public void savedNotificationsComeBackInOrder() {
        NotificationStore store = new NotificationStore(RuntimeEnvironment.getApplication());
        store.saveNotification(item("Rust on wheat", "Spray as advised"));
        store.saveNotification(item("Market", "Rates updated"));

        // A second store instance shows the items were written to the database, not just kept in
        // the first object.
        List<NotificationItem> items = new NotificationStore(RuntimeEnvironment.getApplication()).getNotifications();
        assertEquals(2, items.size());
        assertEquals("Rust on wheat", items.get(0).getTitle());
        assertEquals("Rates updated", items.get(1).getBody());
    }

    @Test
    public void notificationsKeptInAVersionOneDatabaseSurviveTheUpgrade() {
        Context context = RuntimeEnvironment.getApplication();
        // The folder is made first so that openOrCreateDatabase can create the file. setVersion(1)
        // marks it as the old version, which the store must upgrade without dropping the row.
        context.getDatabasePath("KrishiSewa").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("KrishiSewa"), null);
        old.execSQL("CREATE TABLE Notification( notification_title text, notification_body text);");
        ContentValues values = new ContentValues();
        values.put("notification_title", "Rust on wheat");
        values.put("notification_body", "Spray as advised");
        old.insert("Notification", null, values);
        old.setVersion(1);
        old.close();

        List<NotificationItem> items = new NotificationStore(context).getNotifications();
        assertEquals(1, items.size());
        assertEquals("Rust on wheat", items.get(0).getTitle());
    }
}
