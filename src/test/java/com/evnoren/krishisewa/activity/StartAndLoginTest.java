/*
 * Robolectric tests that take the app's start through the splash screen, the language choice,
 * login and logout against a stub backend. Each test builds or opens an activity, moves the main
 * looper past the splash screen's delays and reads the next started intent to see where the app
 * went. afterSplash bundles these steps so that every test which leaves the splash screen can
 * reuse them. TestSupport prepares the backend or session and hands back started intents, and
 * SessionPrefs is read to check what a screen stored.
 */
package com.evnoren.krishisewa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.TestSupport;
import com.evnoren.krishisewa.crop.CropCategoryFragment;
import com.evnoren.krishisewa.utils.SessionPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Activities, dialogs and the main looper run on the JVM here, so delayed work runs only when a
 * test advances the main looper with idle or idleFor.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    /** Lets the splash screen's two delays pass and returns the screen it then starts. */
    private static Intent afterSplash() {
        // Each call moves the main looper's clock on by two seconds and runs what falls due. There
        // is one call per splash delay, so both delays have passed before the wait below starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A one-element array lets the lambda below keep the intent it found, because a lambda
        // cannot assign a local variable.
        Intent[] next = new Intent[1];
        // The phone-state permission request is started too; it names no component of the app.
        TestSupport.waitUntil("the splash screen to move on", () -> (next[0] = TestSupport.nextStarted()) != null
                && next[0].getComponent() != null);
        return next[0];
    }

    @Test
    public void firstStartRegistersTheDeviceAndAsksTheLanguageThenLogin() throws Exception {
        // The stub backend is started before the splash screen is built, so the device
        // registration it sends has a server to answer it.
        TestSupport.backend();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash screen moves on only once the stub has kept the device's token.
        Intent language = afterSplash();
        assertEquals(LanguageActivity.class.getName(), language.getComponent().getClassName());
        // The language screen must receive its index as the string extra "1", not as a number.
        assertEquals("1", language.getStringExtra("index"));

        // open launches the intent as an activity. The English button must then start login and
        // also store the language type checked two lines down.
        TestSupport.open(language).findViewById(R.id.english_button).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertEquals("1", SessionPrefs.getLangType(TestSupport.context()));
    }

    @Test
    public void withoutNetworkTheSheetOffersToConnect() {
        TestSupport.backend();
        ConnectivityManager cm = (ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back later, and setting none makes the
        // splash screen see no connection.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A single two-second delay is enough for the splash screen to find no network and expand
        // its bottom sheet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        BottomSheetBehavior<?> sheet = BottomSheetBehavior.from(splash.findViewById(R.id.bottom_sheet));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());

        // The connect text starts the Wi-Fi settings for a result. That is why the next
        // started-for-result intent is read here and a result can be handed back below.
        splash.findViewById(R.id.connect_tv).performClick();
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());

        // Back from the settings with a network: the start goes on.
        shadowOf(cm).setActiveNetworkInfo(network);
        // receiveResult delivers the settings result to the splash screen, which checks the
        // network again. The network was restored just before, so the start runs on through both
        // delays to the language screen.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(LanguageActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void loginChecksItsFieldsShowsTheServersRefusalAndOpensHome() throws Exception {
        // activeUser returns the mobile number of a user whose password is "secret1". Later, only
        // that password lets login through.
        String mobile = TestSupport.activeUser("secret1");
        // The language choice is saved in advance, the same way the language screen stores it in
        // the first test.
        SessionPrefs.saveLanguage(TestSupport.context(), true, "en", "1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText mobileField = login.findViewById(R.id.login_mobile);
        EditText passwordField = login.findViewById(R.id.login_password);
        // With both fields empty, a single tap must set an error on each field, not stop at the
        // first one.
        login.findViewById(R.id.login_button).performClick();
        assertNotNull(mobileField.getError());
        assertNotNull(passwordField.getError());

        mobileField.setText(mobile);
        passwordField.setText("wrong1");
        // The wrong password reaches the server. Its refusal can appear anywhere in the window, so
        // every text under the decor view is searched.
        login.findViewById(R.id.login_button).performClick();
        TestSupport.waitUntil("the server's message", () -> TestSupport.texts(login.getWindow().getDecorView())
                .contains("The mobile number or password is not correct"));

        passwordField.setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        // The same one-element array trick as in afterSplash.
        Intent[] next = new Intent[1];
        TestSupport.waitUntil("the home screen", () -> (next[0] = TestSupport.nextStarted()) != null);
        // A successful login hands the home screen "home" as its solution extra.
        assertEquals("home", next[0].getStringExtra("solution"));
        // The category fragment loads from the backend, so the test waits for the "Vegetables" row
        // before checking the fragment's type.
        MainActivity main = (MainActivity) TestSupport.open(next[0]);
        TestSupport.waitUntil("the categories", () -> TestSupport.texts(main.findViewById(R.id.fragment_container))
                .contains("Vegetables"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CropCategoryFragment);
    }

    @Test
    public void afterLogoutTheStartGoesToLogin() throws Exception {
        // loggedIn prepares a session, so the profile screen has a user to log out.
        TestSupport.loggedIn();
        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // Logout first asks for confirmation, and the positive button of the latest dialog
        // confirms it.
        profile.findViewById(R.id.btn_logout_profile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirmation posted, after which the splash screen is the next
        // started activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent splash = TestSupport.nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        // After logout, the same splash screen now leads to login instead of the language choice.
        TestSupport.open(splash);
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void aFailedRegistrationOffersToConnectOrSaysSo() throws Exception {
        // With the backend stopped, registration fails and the sheet offering to connect expands.
        // The failure arrives asynchronously, so the sheet's state is polled rather than asserted
        // once.
        TestSupport.stopBackend();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        BottomSheetBehavior<?> sheet = BottomSheetBehavior.from(splash.findViewById(R.id.bottom_sheet));
        TestSupport.waitUntil("the sheet", () -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED);

        // Here the server answers every request with status 500 and an empty body, and a fresh
        // splash screen must then show the cannot_login text.
        TestSupport.serveEmptyReplies(500);
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.waitUntil("the message", () -> TestSupport.texts(again.getWindow().getDecorView())
                .contains(again.getString(R.string.cannot_login)));
    }
}
