/*
 * Runs MainActivity, which swaps fragments in fragment_container, through the crop-problem flow by
 * finding rows by their text and clicking them as a user would, checking which fragment class
 * shows after each step. Other tests put each list step in the container directly, take its
 * loading dialog, and check that late replies, empty replies and menu changes leave the expected
 * screen standing, and that the session token never reaches the log. Helpers idle the main looper
 * or poll, because fragment transactions and server replies finish asynchronously.
 */
package com.evnoren.krishisewa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.TestSupport;
import com.evnoren.krishisewa.crop.AboutUsFragment;
import com.evnoren.krishisewa.crop.CropCategoryFragment;
import com.evnoren.krishisewa.crop.CropGroupFragment;
import com.evnoren.krishisewa.crop.CropListFragment;
import com.evnoren.krishisewa.crop.CropOptionFragment;
import com.evnoren.krishisewa.crop.CropPartFragment;
import com.evnoren.krishisewa.crop.DevelopmentStageFragment;
import com.evnoren.krishisewa.crop.FinalFragment;
import com.evnoren.krishisewa.crop.NotificationFragment;
import com.evnoren.krishisewa.crop.OptionFragment;
import com.evnoren.krishisewa.crop.SolutionFragment;
import com.evnoren.krishisewa.utils.SessionPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity home() throws Exception {
        TestSupport.loggedIn();
        // Logs in first so the activity has a session; with the "solution" extra set to "home" the
        // tests expect the category step to be showing.
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("solution", "home")).setup().get();
    }

    private static Class<?> showing(MainActivity main) {
        // Idling the main looper runs pending fragment transactions, so the lookup sees the latest
        // replace.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass();
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given text,
     * or null if none does.
     */
    private static View row(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test sits in the loop condition, so a view that is not a group ends the
        // loop before any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the row that shows this text on the current step and taps it as the user does. */
    private static void tap(MainActivity main, String text) {
        View[] found = new View[1];
        TestSupport.waitUntil("a row \"" + text + "\"", () -> (found[0] = row(main.findViewById(R.id.fragment_container), text)) != null);
        View view = found[0];
        // The matching text is often a child inside a clickable row, so this walks up the parents
        // to the view that holds the click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Each step of the flow that asks the server for its list, as a new screen. */
    private static Fragment[] steps() {
        // New instances on every call, so each test gets fragments that have never been attached.
        return new Fragment[]{new CropCategoryFragment(), new CropGroupFragment(), new CropListFragment(),
                new DevelopmentStageFragment(), new CropPartFragment(), new CropOptionFragment(), new OptionFragment()};
    }

    /** Shows the screen in place of the current one and returns its loading dialog. */
    private static Dialog show(MainActivity main, Fragment screen) {
        // commitNow runs the replace synchronously, so the fragment has started its request and
        // shown its dialog before the latest dialog is read.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, screen).commitNow();
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the reply has come, which closes the loading dialog. */
    private static void replied(Dialog loading) {
        // Waits on the dialog closing rather than on any data, so it serves for full, empty and
        // dropped replies alike.
        TestSupport.waitUntil("the reply", () -> !loading.isShowing());
    }

    @Test
    public void tapsWalkTheFlowWithTheChosenIds() throws Exception {
        MainActivity main = home();
        assertEquals(CropCategoryFragment.class, showing(main));
        // Each step lists only what lies under the id the step before saved, as the server got it.
        tap(main, "Vegetables");
        assertEquals(CropGroupFragment.class, showing(main));
        tap(main, "Fruit vegetables");
        assertEquals(CropListFragment.class, showing(main));
        tap(main, "Tomato");
        assertEquals(DevelopmentStageFragment.class, showing(main));
        tap(main, "Vegetative");
        assertEquals(CropPartFragment.class, showing(main));
        tap(main, "Leaf");
        // After the part step the option list shows, and choosing an option leads to
        // CropOptionFragment, which lists what lies under it.
        assertEquals(OptionFragment.class, showing(main));
        tap(main, "Spots on leaves");
        assertEquals(CropOptionFragment.class, showing(main));
        TestSupport.waitUntil("the children of the option", () -> row(main.findViewById(R.id.fragment_container),
                "Brown spots with rings") != null);

        // Back to the option list, where "Skip" leads straight to the final step.
        main.navigateBack();
        assertEquals(OptionFragment.class, showing(main));
        tap(main, "Skip");
        assertEquals(FinalFragment.class, showing(main));
    }

    @Test
    public void aSelectionWithNothingUnderItOffersToGoBack() throws Exception {
        MainActivity main = home();
        // Nothing is listed under "Millets", so the crop list step shows an error dialog instead
        // of rows.
        tap(main, "Cereals");
        tap(main, "Millets");
        assertEquals(CropListFragment.class, showing(main));
        // Waits for a dialog that has the list dialog's title view, because the loading dialog may
        // be the latest one at first.
        TestSupport.waitUntil("the error dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogList_title) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Crop could not be found", ((TextView) dialog.findViewById(R.id.dialogList_title)).getText().toString());
        // Yes takes the user back to the group step.
        dialog.findViewById(R.id.btnYes).performClick();
        assertEquals(CropGroupFragment.class, showing(main));
    }

    @Test
    public void menuOpensTheOtherScreens() throws Exception {
        // Offline, so that no reply lands on a screen the menu has already replaced.
        TestSupport.loggedIn();
        // With no active network the app is offline before the activity is even built.
        shadowOf((ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("solution", "home")).setup().get();
        // Each of these menu items replaces the container's fragment, and showing idles the looper
        // so the new one is found.
        shadowOf(main).clickMenuItem(R.id.action_solution);
        assertEquals(SolutionFragment.class, showing(main));
        shadowOf(main).clickMenuItem(R.id.action_notification);
        assertEquals(NotificationFragment.class, showing(main));
        shadowOf(main).clickMenuItem(R.id.action_about);
        assertEquals(AboutUsFragment.class, showing(main));
        shadowOf(main).clickMenuItem(R.id.action_home);
        assertEquals(CropCategoryFragment.class, showing(main));
        shadowOf(main).clickMenuItem(R.id.action_profile);
        // Profile, settings and market rates start their own activities, so they are checked by
        // the next started intent instead of by the container.
        assertEquals(ProfileActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_market_rates);
        assertEquals(VegetableRateActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aReplyAfterTheUserLeftAStepIsDropped() throws Exception {
        MainActivity main = home();
        // The home step's own reply is awaited first so it cannot land in the middle of the loop.
        replied(ShadowDialog.getLatestDialog());
        for (Fragment step : steps()) {
            Dialog loading = show(main, step);
            // The user leaves by the menu before the reply comes.
            shadowOf(main).clickMenuItem(R.id.action_notification);
            // Runs the menu's replace at once, so the step is gone before its reply arrives.
            main.getSupportFragmentManager().executePendingTransactions();
            // The step's dialog closing shows its reply was handled after the user had left.
            replied(loading);
        }
        // None of the late replies may have replaced the notification screen.
        assertEquals(NotificationFragment.class, showing(main));
    }

    @Test
    public void anEmptyReplyLeavesEachStepStanding() throws Exception {
        MainActivity main = home();
        replied(ShadowDialog.getLatestDialog());
        // From here every request gets an empty reply.
        TestSupport.serveEmptyReplies(500);
        for (Fragment step : steps()) {
            replied(show(main, step));
            // The step must still be the one in the container after its empty reply, not replaced
            // or removed.
            assertEquals(step.getClass(), showing(main));
        }
    }

    @Test
    public void theTokenStaysOutOfTheLog() throws Exception {
        MainActivity main = home();
        replied(ShadowDialog.getLatestDialog());
        // Two more screens send requests with the session, giving their logging a chance to
        // include the token.
        replied(show(main, new CropOptionFragment()));
        replied(show(main, new SolutionFragment()));
        String token = SessionPrefs.getToken(main);
        // String.valueOf keeps a null message from throwing; any entry containing the token fails
        // the test.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> String.valueOf(log.msg).contains(token)));
    }
}
