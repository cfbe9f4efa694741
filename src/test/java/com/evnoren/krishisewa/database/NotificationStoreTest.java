package com.evnoren.krishisewa.database;

import static org.junit.Assert.assertEquals;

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

        List<NotificationItem> items = new NotificationStore(RuntimeEnvironment.getApplication()).getNotifications();
        assertEquals(2, items.size());
        assertEquals("Rust on wheat", items.get(0).getTitle());
        assertEquals("Rates updated", items.get(1).getBody());
    }
}
