/*
 * Drives the language setting and the market-rates screen against the test backend. Choosing
 * Nepali must store the language, log in again with a new token and restart MainActivity in
 * Nepali; offline and unreachable servers must show their messages with the dialog closed. The
 * rates page must reach the WebView unchanged and name today's date with ASCII digits in either
 * language.
 */
package com.evnoren.krishisewa.activity;

import static com.evnoren.krishisewa.TestSupport.context;
import static com.evnoren.krishisewa.TestSupport.loggedIn;
import static com.evnoren.krishisewa.TestSupport.nextStarted;
import static com.evnoren.krishisewa.TestSupport.open;
import static com.evnoren.krishisewa.TestSupport.post;
import static com.evnoren.krishisewa.TestSupport.stopBackend;
import static com.evnoren.krishisewa.TestSupport.texts;
import static com.evnoren.krishisewa.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.TestSupport;
import com.evnoren.krishisewa.utils.SessionPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Activity languageScreen() throws Exception {
        // Reached through the settings screen: the language row's click starts an intent, which
        // open turns into the screen under test.
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_select_language).performClick();
        return open(nextStarted());
    }

    @Test
    public void choosingNepaliSavesItAndLogsInAgainInNepali() throws Exception {
        loggedIn();
        // Kept so the test can prove that choosing a language logs in again and stores a new
        // token.
        String oldToken = SessionPrefs.getToken(context());
        Activity screen = languageScreen();
        screen.findViewById(R.id.nepali_checkbox).performClick();
        Intent[] next = new Intent[1];
        waitUntil("MainActivity", () -> (next[0] = nextStarted()) != null);

        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("ne", SessionPrefs.getLanguage(context()));
        // Nepali is stored as language "ne" with lang type "2".
        assertEquals("2", SessionPrefs.getLangType(context()));
        String token = SessionPrefs.getToken(context());
        assertNotEquals(oldToken, token);
        // The server answers the new session in Nepali.
        assertEquals("काठमाडौं", post("user/detail", "token", token).getString("district_name"));
        // The app's own labels come from values-ne.
        Activity main = open(next[0]);
        // A label from the app's resources passes only if they resolve in Nepali after the
        // restart.
        waitUntil("the Nepali heading", () -> texts(main.getWindow().getDecorView()).contains("बालीको वर्ग छान्नुहोस्"));
    }

    @Test
    public void offlineShowsNoInternet() throws Exception {
        loggedIn();
        Activity screen = languageScreen();
        // Taken offline after the screen opens, so only the click meets the missing network.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.nepali_checkbox).performClick();
        waitUntil("the message", () -> texts(screen.getWindow().getDecorView())
                .contains(screen.getString(R.string.no_internet)));
    }

    @Test
    public void marketRatesForTodayAreAskedWithAsciiDigitsInEitherLanguage() throws Exception {
        loggedIn();
        // Locale.US keeps the date in ASCII digits, the form the page is expected to name in both
        // languages.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        for (String[] language : new String[][]{{"en", "1"}, {"ne", "2"}}) {
            // Sets the language and lang type directly before each new screen, without going
            // through the login flow.
            SessionPrefs.saveLanguage(context(), true, language[0], language[1]);
            Activity screen = Robolectric.buildActivity(VegetableRateActivity.class).setup().get();
            WebView webView = screen.findViewById(R.id.webView);
            // The page arrives after a request, so this waits for loadDataWithBaseURL to have been
            // called.
            waitUntil("the rates page", () -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
            assertTrue(language[0], shadowOf(webView).getLastLoadDataWithBaseURL().data
                    .contains("No market rates are available for " + today + "."));
        }
    }

    @Test
    public void aLanguageLoginThatGetsNoReplySaysSo() throws Exception {
        loggedIn();
        // The backend is stopped before the language screen opens, so the login sent on the click
        // gets no reply.
        stopBackend();
        Activity screen = languageScreen();
        screen.findViewById(R.id.nepali_checkbox).performClick();
        waitUntil("the message", () -> texts(screen.getWindow().getDecorView())
                .contains(screen.getString(R.string.cannot_login)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void marketRatesWithNepaliTextAndPercentAndHashSignsReachThePageWhole() throws Exception {
        loggedIn();
        // Nepali letters, a percent sign and a hash mark must all survive the trip to the WebView
        // unchanged.
        String page = "<html><body><p>गोलभेडा (ठूलो): रु 60, 10% सस्तो #1</p></body></html>";
        byte[] reply = new JSONObject().put("res", page).toString().getBytes("UTF-8");
        // Every request is answered with this JSON, which holds the page under "res".
        TestSupport.serve(exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        Activity screen = Robolectric.buildActivity(VegetableRateActivity.class).setup().get();
        WebView webView = screen.findViewById(R.id.webView);
        waitUntil("the rates page", () -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        // The data must equal the page exactly, and UTF-8 must be the declared encoding.
        assertEquals(page, shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertEquals("UTF-8", shadowOf(webView).getLastLoadDataWithBaseURL().encoding);
    }

    @Test
    public void marketRatesSayWhenTheServerCannotBeReached() throws Exception {
        loggedIn();
        // Stopped before the screen is built, so its first request fails.
        TestSupport.stopBackend();
        try {
            Activity screen = Robolectric.buildActivity(VegetableRateActivity.class).setup().get();
            waitUntil("the message", () -> texts(screen.getWindow().getDecorView())
                    .contains(screen.getString(R.string.cannot_login)));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Runs whether or not the checks pass, undoing the stopBackend above for the code that
            // follows.
            TestSupport.backend();
        }
    }
}
