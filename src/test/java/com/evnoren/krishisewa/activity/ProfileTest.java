/*
 * Checks the profile and edit-profile screens against the test backend: the problem counts and
 * user details after problems are reported, changing the picture through a gallery pick and
 * upload, the messages shown when replies are empty or the server is gone, and closing a screen
 * before its replies come. A screen counts as ready only once the logged-in user's mobile number
 * shows, because its details load after setup.
 */
package com.evnoren.krishisewa.activity;

import static com.evnoren.krishisewa.TestSupport.texts;
import static com.evnoren.krishisewa.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.TestSupport;
import com.evnoren.krishisewa.utils.SessionPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the screen and waits until the user's details (shown by the mobile number) are in. */
    private static <T extends Activity> T opened(Class<T> screen, String mobile) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // The mobile number showing anywhere in the window marks that the details reply has filled
        // the views.
        waitUntil("the user's details", () -> texts(activity.getWindow().getDecorView()).contains(mobile));
        return activity;
    }

    private static void report(File picture, String optParent, String optionId) throws Exception {
        // Reports a problem with fixed crop, stage and part ids; only optparent, optionid and the
        // picture, which may be null, change between calls.
        TestSupport.postProblem(picture, "cropid", "1", "stageid", "2", "partid", "2", "optparent", optParent,
                "optionid", optionId, "brief", "Spots on the leaves");
    }

    @Test
    public void profileShowsTheCountsAndTheUsersDetails() throws Exception {
        String mobile = TestSupport.loggedIn();
        ProfileActivity none = opened(ProfileActivity.class, mobile);
        // Before any report the sent count is "0".
        assertEquals("0", text(none, R.id.tot_ProblemSent));

        File leaf = TestSupport.picture();
        report(leaf, "2", "3");
        // Three reports follow: one with option ids and a picture, one with zero ids and a
        // picture, one with zero ids and no picture; the profile then expects 3 sent, split as 1
        // solved and 2 pending.
        report(leaf, "0", "0");
        report(null, "0", "0");
        // Opened again so the counts are fetched after the reports.
        ProfileActivity profile = opened(ProfileActivity.class, mobile);
        assertEquals("3", text(profile, R.id.tot_ProblemSent));
        assertEquals("1", text(profile, R.id.tot_ProblemSolved));
        assertEquals("2", text(profile, R.id.tot_ProblemPending));
        List<String> shown = texts(profile.getWindow().getDecorView());
        // The shown list is the assertion message, so a failure prints every text on the screen.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Ram Thapa", "ram@example.com", "Kathmandu", "Bharatpur", "Chitwan")));

        profile.findViewById(R.id.btn_edit_profile).performClick();
        // The edit button only starts the activity, so the check is on the started intent.
        assertEquals(EditProfileActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void editProfileUploadsAPickedPictureAndOpensTheLanguageSetting() throws Exception {
        String mobile = TestSupport.loggedIn();
        EditProfileActivity edit = opened(EditProfileActivity.class, mobile);
        assertTrue(texts(edit.getWindow().getDecorView()).containsAll(Arrays.asList("Ram Thapa", "Kathmandu", "English")));
        edit.findViewById(R.id.setting_select_language).performClick();
        assertEquals(SettingLanguageActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());

        // The positive button of the picture choice dialog starts the gallery intent, and idling
        // the looper lets that start be recorded.
        edit.findViewById(R.id.edit_profile_ChangeImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent gallery = shadowOf(edit).getNextStartedActivity();
        // Answers the gallery request with RESULT_OK and a file Uri; the screen then writes the
        // compressed picture to uploadImageFile.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(TestSupport.picture())));
        waitUntil("the compressed picture", () -> edit.uploadImageFile.exists());

        // This button sends the upload, and the screen finishing marks that it is done.
        edit.findViewById(R.id.change_profileImage).performClick();
        String token = SessionPrefs.getToken(edit);
        waitUntil("the upload", () -> {
            // Each poll moves the looper's clock on one second and runs whatever falls due, so
            // delayed main-thread work can finish the screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return edit.isFinishing();
        });
        // The server's details must now give an image path under /files/.
        String image = TestSupport.post("user/detail", "token", token).getString("image");
        assertTrue(image, image.contains("/files/"));
    }

    @Test
    public void profileShowsAMessageWhenTheServerAnswersEmptyOrCannotBeReached() throws Exception {
        TestSupport.loggedIn();
        try {
            TestSupport.serveEmptyReplies(500);
            ProfileActivity failing = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            // The profile screen reports this failure as a toast, so the count must reach exactly
            // one.
            waitUntil("the message", () -> ShadowToast.shownToastCount() == 1);
            assertEquals(failing.getString(R.string.cannot_login), ShadowToast.getTextOfLatestToast());

            // The normal backend is started again and then stopped, so the next screens meet a
            // missing server rather than empty replies.
            TestSupport.backend();
            TestSupport.stopBackend();
            Robolectric.buildActivity(ProfileActivity.class).setup();
            waitUntil("the message", () -> ShadowToast.shownToastCount() == 2);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
            // The edit screen shows the message in its own view tree rather than as a toast.
            waitUntil("the message", () -> texts(edit.getWindow().getDecorView()).contains(edit.getString(R.string.cannot_login)));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            TestSupport.backend();
        }
    }

    @Test
    public void aProfileScreenClosedWhileItLoadsLetsGoOfItsDialogAndItsLateReplies() throws Exception {
        TestSupport.loggedIn();
        for (Class<? extends Activity> screen : Arrays.asList(ProfileActivity.class, EditProfileActivity.class)) {
            // Closed (as on rotation) before its replies are handled.
            Robolectric.buildActivity(screen).create().start().resume().pause().stop().destroy();
            // The loading dialog must be dismissed when the screen goes away.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // Three seconds of wall time let the late replies arrive against the destroyed screen
            // while the test is still running.
            long end = System.currentTimeMillis() + 3000;
            waitUntil("the late replies", () -> System.currentTimeMillis() > end);
        }
    }
}
