/*
 * Robolectric tests that open the about screen from the main screen's menu and check its folding
 * text, its call, email and feedback actions. They also check that a late reply does no harm after
 * the user has moved on. Screens are switched through the options menu, and transactions are
 * committed by idling or executePendingTransactions. Tests then wait for the stub backend's
 * replies before checking what the fragment container holds. The feedback dialog is found by its
 * fragment tag, and its send button builds a share chooser.
 */
package com.evnoren.krishisewa.crop;

import static com.evnoren.krishisewa.TestSupport.context;
import static com.evnoren.krishisewa.TestSupport.loggedIn;
import static com.evnoren.krishisewa.TestSupport.nextStarted;
import static com.evnoren.krishisewa.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.activity.MainActivity;
import com.evnoren.krishisewa.utils.SessionPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AboutUsFragmentTest {

    @Test
    public void aboutShowsTheTextContactsAndSendsFeedback() throws Exception {
        // loggedIn returns the user's mobile number, which the feedback text must contain together
        // with the saved user name.
        String mobile = loggedIn();
        SessionPrefs.saveUserName(context(), "Ram Thapa");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        // Idling lets the menu's fragment transaction commit, so the container holds the about
        // fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AboutUsFragment about = (AboutUsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        TextView text = about.getView().findViewById(R.id.textViewAbout);
        // The about text comes from the backend, so the test waits for it before checking how it
        // is folded.
        waitUntil("the about text", () -> text.getText().toString().startsWith("This app helps farmers"));
        // The text is folded to its first lines; a tap shows all of it, a second folds it again.
        assertEquals(3, text.getMaxLines());
        text.performClick();
        assertEquals(Integer.MAX_VALUE, text.getMaxLines());
        text.performClick();
        assertEquals(3, text.getMaxLines());

        // The call area must start a dial intent and the email area a mailto one, each read as the
        // next started activity.
        about.getView().findViewById(R.id.callLayout).performClick();
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
        about.getView().findViewById(R.id.emailLayout).performClick();
        assertEquals("mailto", nextStarted().getData().getScheme());

        about.getView().findViewById(R.id.floatingButton).performClick();
        // The floating button shows the feedback dialog through a transaction, which idling
        // commits so the fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment feedback = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("send FeedBack");
        EditText message = feedback.getDialog().findViewById(R.id.edMessage);
        // Sending an empty message must set the error_empty text on the field.
        feedback.getDialog().findViewById(R.id.button_ok).performClick();
        assertEquals(activity.getString(R.string.error_empty), message.getError().toString());
        message.setText("The rates page is useful");
        feedback.getDialog().findViewById(R.id.button_ok).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT. Its text must carry the user's
        // name, the mobile number and the message.
        String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Ram Thapa") && body.contains(mobile) && body.contains("The rates page is useful"));
    }

    @Test
    public void leavingBeforeTheReplyKeepsTheAppRunning() throws Exception {
        loggedIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taken right after setup, the latest dialog is the home screen's loading dialog, kept so
        // the test can see it close later.
        Dialog home = ShadowDialog.getLatestDialog();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        // executePendingTransactions commits each switch at once, so the about fragment is already
        // replaced while its request is still open.
        activity.getSupportFragmentManager().executePendingTransactions();
        // The user opens the notifications before the about text comes.
        shadowOf(activity).clickMenuItem(R.id.action_notification);
        activity.getSupportFragmentManager().executePendingTransactions();
        // A log line starting with "AboutUs::" under the fragment's tag marks that the about reply
        // was handled after the fragment had been replaced.
        waitUntil("the about reply", () -> ShadowLog.getLogsForTag("AboutUsFragment").stream()
                .anyMatch(log -> log.msg.startsWith("AboutUs::")));
        waitUntil("the home reply", () -> !home.isShowing());
        // The notifications fragment must still be in place, showing the late reply neither
        // crashed the app nor swapped the screen.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NotificationFragment);
    }
}
