/*
 * Checks what a pushed Firebase message leads to. push() hands PushMessagingService a
 * RemoteMessage built from key/value pairs, takes the latest posted notification, checks its
 * channel, and returns the intent its tap would open, which must target DetailActivity. One test
 * follows that message through the notifications list into its detail screen. The other sends
 * solution "yes" and checks that the detail screen offers a row that opens MainActivity on the
 * solution list.
 */
package com.evnoren.krishisewa.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.TestSupport;
import com.evnoren.krishisewa.activity.DetailActivity;
import com.evnoren.krishisewa.activity.MainActivity;
import com.evnoren.krishisewa.crop.SolutionFragment;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {

    /** No backend: MainActivity's first screen gets no reply while the test moves on. */
    @Before
    public void noBackend() {
        TestSupport.stopBackend();
    }

    /** Pushes a message with these data pairs and returns the intent its notification opens. */
    private static Intent push(String... pairs) {
        Map<String, String> data = new HashMap<>();
        // Pairs are read two at a time; an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        Robolectric.setupService(PushMessagingService.class).onMessageReceived(new RemoteMessage(data));
        Context app = RuntimeEnvironment.getApplication();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // The last notification posted is taken as the one this push made.
        Notification notification = posted.get(posted.size() - 1);
        assertEquals(app.getString(R.string.default_notification_channel_id), notification.getChannelId());
        // getSavedIntent reads the intent held by the PendingIntent without sending it.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DetailActivity.class.getName(), opens.getComponent().getClassName());
        return opens;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pushedMessageIsListedAndItsTapOpensDetail() {
        Intent fromNotification = push("title", "Rust on wheat", "body", "Spray as advised");
        // The message had no solution key, yet the opening intent must carry solution "no".
        assertEquals("no", fromNotification.getStringExtra("solution"));
        assertEquals("Rust on wheat", fromNotification.getStringExtra("title"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_notification);
        // Idling runs the fragment change the menu queued, and any loading on the main looper,
        // before the list is sized and laid out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.notifictionList);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The last row is the notification just pushed. Its view holder exists only because the
        // list was measured and laid out above.
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, started).setup().get();
        // DetailActivity must show the pushed title and body, carried in the extras of the intent
        // the row started.
        assertEquals("Rust on wheat", text(detail, R.id.notification_title));
        assertEquals("Spray as advised", text(detail, R.id.notification_body));
    }

    @Test
    public void pushedSolutionMessageOpensSolutionList() {
        Intent fromNotification = push("title", "Blight", "body", "Answer ready", "solution", "yes");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, fromNotification).setup().get();
        View solutionRow = detail.findViewById(R.id.notification_solution_rl);
        // With solution "yes", the detail screen must show its solution row. Clicking it must
        // start MainActivity, whose container holds SolutionFragment once the looper idles.
        assertEquals(View.VISIBLE, solutionRow.getVisibility());
        solutionRow.performClick();

        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SolutionFragment);
    }
}
