/*
 * Drives the account screens (sign-up, code verification, forgotten password and password change)
 * through Robolectric by typing into fields by id and clicking buttons. Each test then checks a
 * message on screen, the next activity started, or the server's own answer fetched with post.
 * Replies arrive asynchronously, so checks poll with waitUntil instead of asserting at once. The
 * failure tests stop the backend, or make it serve empty or hand-made replies, then check that the
 * shared cannot_login message shows and that the loading dialog is closed.
 */
package com.evnoren.krishisewa.activity;

import static com.evnoren.krishisewa.TestSupport.backend;
import static com.evnoren.krishisewa.TestSupport.newMobile;
import static com.evnoren.krishisewa.TestSupport.post;
import static com.evnoren.krishisewa.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sign up, SMS verification and a forgotten password, each driven through its screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Replaces the field's whole text, so typing twice into one field, as the tests do with the
     * phone, leaves only the second value.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        // performClick runs the view's click listener directly, as a tap would, without any touch
        // events.
        activity.findViewById(id).performClick();
    }

    /** Waits until the screen shows the text (its Snackbar). */
    private static void shows(Activity activity, String text) {
        // The condition gathers every text in the window's view tree, so a Snackbar or any other
        // view showing exactly this string satisfies it; if the text never appears the wait fails.
        waitUntil("\"" + text + "\" shown",
                () -> TestSupport.texts(activity.getWindow().getDecorView()).contains(text));
    }

    /** Waits for the next activity the app starts and checks its class. */
    private static Intent started(Class<?> type) {
        // A one-element array lets the lambda keep the intent it polled, since a lambda may
        // capture only effectively final locals.
        Intent[] next = new Intent[1];
        // Each poll takes the next started intent, and the assignment inside the condition keeps
        // the first one that is not null.
        waitUntil(type.getSimpleName() + " started", () -> (next[0] = TestSupport.nextStarted()) != null);
        // Compares full class names, so a different activity started first fails here instead of
        // being skipped over.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static boolean logsIn(String mobile, String password) throws Exception {
        // Calls the login endpoint directly with an empty device id and lang_type "1"; the result
        // is true only when the reply's status is exactly the string "true".
        return post("user/login", "username", mobile, "password", password, "deviceid", "",
                "lang_type", "1").getString("status").equals("true");
    }

    @Test
    public void signUpRegistersAndSendsTheCode() {
        backend();
        SignUpActivtiy activity = Robolectric.buildActivity(SignUpActivtiy.class).setup().get();
        Spinner districts = activity.findViewById(R.id.spinnerDistrict);
        // The district list loads after setup, so this waits until the adapter holds at least four
        // items before index 3 is read and selected.
        waitUntil("districts", () -> districts.getAdapter() != null && districts.getAdapter().getCount() > 3);
        assertEquals("Chitwan( चितवन )", districts.getAdapter().getItem(3));
        districts.setSelection(3);
        String mobile = newMobile();
        type(activity, R.id.editTextPhone, mobile);
        type(activity, R.id.editTextEmail, "sita@example.com");
        type(activity, R.id.editTextPassword, "pass1");
        type(activity, R.id.editTextConfirmPassword, "pass1");
        type(activity, R.id.editTextAddress, "Bharatpur-4");
        type(activity, R.id.editTextMunicipality, "Bharatpur");
        type(activity, R.id.editTextProvince, "3");
        type(activity, R.id.editTextWardNo, "4");
        click(activity, R.id.buttonSignUp);
        // The first submit leaves the full name empty, so the name check must fire before any
        // request is sent.
        shows(activity, activity.getString(R.string.error_message_full_name));
        type(activity, R.id.editTextFullName, "Sita Rai");
        // Dropping the first digit leaves the number one digit short, and the mobile number check
        // rejects it.
        type(activity, R.id.editTextPhone, mobile.substring(1));
        click(activity, R.id.buttonSignUp);
        shows(activity, activity.getString(R.string.error_mobile_number1));

        // With the full number back the form is valid, so this submit goes on to register and to
        // ask for the SMS code.
        type(activity, R.id.editTextPhone, mobile);
        click(activity, R.id.buttonSignUp);
        Intent verify = started(UserVerficationActivity.class);
        assertEquals(mobile, verify.getStringExtra("mobileNumber"));
        // The backend keeps the last code it would have texted to each number; null here would
        // mean no code was ever requested.
        assertNotNull("SMS code printed", backend().lastSms(mobile));
    }

    @Test
    public void verificationCodeActivatesTheAccount() throws Exception {
        String mobile = newMobile();
        // Registers and asks for a code straight through the server, so the screen starts from a
        // pending account without going through sign-up.
        post("user/uregister", "u_pass", "pass1", "u_cname", "Hari", "u_mobile", mobile, "u_district", "1");
        post("user/smsactivate", "reg_no", mobile);
        String first = backend().lastSms(mobile);
        Intent intent = new Intent(TestSupport.context(), UserVerficationActivity.class)
                .putExtra("mobileNumber", mobile);
        Activity activity = TestSupport.open(intent);
        // Picks a code that cannot match the one sent: "111111" if the real code happens to be
        // "000000", otherwise "000000".
        type(activity, R.id.editTextVerificationCode, "000000".equals(first) ? "111111" : "000000");
        click(activity, R.id.btnVerify);
        shows(activity, "The verification code is not correct");

        // This link starts a new verification screen that asks for a fresh code, and the test goes
        // on working on that new activity.
        click(activity, R.id.txtAlreadyCode);
        activity = TestSupport.open(started(UserVerficationActivity.class));
        String second = backend().lastSms(mobile);
        // The resend must produce a different code, otherwise typing the old one would prove
        // nothing.
        assertNotEquals(first, second);
        type(activity, R.id.editTextVerificationCode, second);
        click(activity, R.id.btnVerify);
        started(LoginActivity.class);
        // Only a successful verification lets the account log in with its password.
        assertTrue(logsIn(mobile, "pass1"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheCode() throws Exception {
        // activeUser gives back the mobile number of an account whose password is "old1".
        String mobile = TestSupport.activeUser("old1");
        Activity activity = Robolectric.buildActivity(ForgetPaaswordActivity.class).setup().get();
        type(activity, R.id.editTextPhoneNumberFp, mobile);
        click(activity, R.id.buttonSubmitFp);
        // Submitting the number opens the change screen, and the code is read from the backend's
        // record of what it texted.
        Activity change = TestSupport.open(started(ChangePasswordActivity.class));
        type(change, R.id.editTextVerification, backend().lastSms(mobile));
        type(change, R.id.editTextNewPassword, "new1");
        // The confirmation differs from the new password, so the mismatch message must show.
        type(change, R.id.editTextConfirmPasswordCp, "new2");
        click(change, R.id.buttonSubmitCp);
        shows(change, change.getString(R.string.password_not_match));

        type(change, R.id.editTextConfirmPasswordCp, "new1");
        click(change, R.id.buttonSubmitCp);
        started(LoginActivity.class);
        // Both logins together prove the reset took effect: the old password now fails and the new
        // one works.
        assertFalse(logsIn(mobile, "old1"));
        assertTrue(logsIn(mobile, "new1"));
    }

    /** A sign-up form with the districts loaded and every field filled in. */
    private static SignUpActivtiy filledSignUp() {
        backend();
        SignUpActivtiy activity = Robolectric.buildActivity(SignUpActivtiy.class).setup().get();
        Spinner districts = activity.findViewById(R.id.spinnerDistrict);
        waitUntil("districts", () -> districts.getAdapter() != null && districts.getAdapter().getCount() > 3);
        // Index 3 is a loaded district, so the filled form passes every check and its submit
        // reaches the server.
        districts.setSelection(3);
        type(activity, R.id.editTextFullName, "Sita Rai");
        type(activity, R.id.editTextPhone, newMobile());
        type(activity, R.id.editTextEmail, "sita@example.com");
        type(activity, R.id.editTextPassword, "pass1");
        type(activity, R.id.editTextConfirmPassword, "pass1");
        type(activity, R.id.editTextAddress, "Bharatpur-4");
        type(activity, R.id.editTextMunicipality, "Bharatpur");
        type(activity, R.id.editTextProvince, "3");
        type(activity, R.id.editTextWardNo, "4");
        return activity;
    }

    @Test
    public void signUpSaysWhenTheServerFails() throws Exception {
        // All three server failures below are expected to show this one message.
        String failed = TestSupport.context().getString(R.string.cannot_login);
        // The district list does not come.
        TestSupport.stopBackend();
        // The backend is stopped before the activity is built, so its district request fails
        // during setup.
        shows(Robolectric.buildActivity(SignUpActivtiy.class).setup().get(), failed);

        // The registration gets no reply, or an empty one.
        SignUpActivtiy activity = filledSignUp();
        // filledSignUp needs the backend to load the districts, so the stop comes only after the
        // form is filled.
        TestSupport.stopBackend();
        click(activity, R.id.buttonSignUp);
        shows(activity, failed);
        // The loading dialog must be dismissed on failure and not left over the form.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        activity = filledSignUp();
        // Now the server answers, but with empty replies.
        TestSupport.serveEmptyReplies(500);
        click(activity, R.id.buttonSignUp);
        shows(activity, failed);

        // The registration goes through, the SMS code request gets no reply.
        activity = filledSignUp();
        // Answers only the registration path with a success body; every other request, the SMS
        // code request included, is closed with no response at all.
        TestSupport.serve(exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("/user/uregister")) {
                byte[] body = "{\"status\":\"true\",\"message\":\"Registered\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        click(activity, R.id.buttonSignUp);
        // So a successful registration alone is not enough: the failed code request still shows
        // the failure message.
        shows(activity, failed);
    }

    @Test
    public void passwordChangeNeedsTheSameLetterCaseAndSaysWhenTheServerFails() throws Exception {
        String mobile = TestSupport.activeUser("old1");
        Intent intent = new Intent(TestSupport.context(), ChangePasswordActivity.class).putExtra("mobileNumber", mobile);
        Activity change = TestSupport.open(intent);
        type(change, R.id.editTextVerification, "123456");
        type(change, R.id.editTextNewPassword, "new1");
        // "NEW1" differs from "new1" only in letter case, so the passwords must be compared
        // case-sensitively for the mismatch message to show.
        type(change, R.id.editTextConfirmPasswordCp, "NEW1");
        click(change, R.id.buttonSubmitCp);
        shows(change, change.getString(R.string.password_not_match));

        // From here the entries are valid, so only the server's state decides what the screen
        // shows.
        TestSupport.stopBackend();
        // A fresh screen from the same intent each time, so no message or dialog from the earlier
        // round carries over.
        change = TestSupport.open(intent);
        type(change, R.id.editTextVerification, "123456");
        type(change, R.id.editTextNewPassword, "new1");
        type(change, R.id.editTextConfirmPasswordCp, "new1");
        click(change, R.id.buttonSubmitCp);
        shows(change, change.getString(R.string.cannot_login));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Empty replies must lead to the same message as no server at all.
        TestSupport.serveEmptyReplies(500);
        change = TestSupport.open(intent);
        type(change, R.id.editTextVerification, "123456");
        type(change, R.id.editTextNewPassword, "new1");
        type(change, R.id.editTextConfirmPasswordCp, "new1");
        click(change, R.id.buttonSubmitCp);
        shows(change, change.getString(R.string.cannot_login));
    }

    @Test
    public void verificationSaysWhenTheServerCannotBeReached() throws Exception {
        Intent intent = new Intent(TestSupport.context(), UserVerficationActivity.class)
                .putExtra("mobileNumber", newMobile());
        Activity activity = TestSupport.open(intent);
        // Stopped after the screen opens, so only the verify request meets the missing server.
        TestSupport.stopBackend();
        try {
            type(activity, R.id.editTextVerificationCode, "123456");
            click(activity, R.id.btnVerify);
            shows(activity, activity.getString(R.string.cannot_login));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Runs whether or not the checks pass, undoing the stopBackend above for the code that
            // follows.
            backend();
        }
    }
}
