/*
 * Checks that a network is available and that neither field is empty, then posts the number and
 * password to the login endpoint. The device id and language type go with them, through
 * ApiRequestFactory, ApiCall and ApiExecutor. The callback reads the JSON reply's "status". "true"
 * stores the session and opens MainActivity; "false" shows the server's own message; any other
 * value, or a failed request, shows a generic error. setLoading keeps at most one progress dialog
 * on screen while the request runs. onCreate applies the saved language before inflating the
 * layout, so every string loads in that language.
 */
package com.evnoren.krishisewa.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.network.api.ApiCall;
import com.evnoren.krishisewa.network.api.ApiCallback;
import com.evnoren.krishisewa.network.api.ApiExecutor;
import com.evnoren.krishisewa.network.api.ApiRequestFactory;
import com.evnoren.krishisewa.network.api.RequestParams;
import com.evnoren.krishisewa.utils.AppUtils;
import com.evnoren.krishisewa.utils.MessageHelper;
import com.evnoren.krishisewa.utils.SessionPrefs;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with the mobile number and password. On success the token, the logged-in flag and the
 * credentials are kept (SettingLanguageActivity logs in again with them) and MainActivity opens.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Tag passed to MessageHelper for log output.
     */
    public static String TAG = LoginActivity.class.getSimpleName();

    EditText mobileEditText;
    EditText passwordEditText;
    Button loginButton;
    TextView signUpLink;
    TextView forgotPasswordLink;
    ProgressDialog progressDialog;

    /**
     * Filled by validateFields from the text boxes and read later by postLogin and by the response
     * callback, so the stored credentials are the ones that were sent.
     */
    String mobile;
    String password;

    /**
     * Builds a red Snackbar anchored to the login button with an empty text of its own, and puts a
     * custom view holding the message in as the first child of its layout.
     */
    private void showMessage(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.login_button), "", Snackbar.LENGTH_SHORT);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        layout.setBackgroundColor(Color.RED);
        View snackView = getLayoutInflater().inflate(R.layout.custom_snackbar_layout, null);
        TextView textView = (TextView) snackView.findViewById(R.id.txtSnackbar);
        textView.setText(message);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    private void setLoading(boolean loading) {
        if (loading) {
            // The null check makes repeated true calls show only one dialog.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                // If the user cancels the dialog, the field stays set; setLoading(false) in the
                // callback still dismisses and clears it.
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getResources().getString(R.string.loading));
                progressDialog.show();
            }
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field lets the next setLoading(true) build a fresh dialog.
            progressDialog = null;
        }
    }

    /** Each empty field gets an error; both are checked. */
    private boolean validateFields() {
        // Only emptiness is checked, so input such as a single space passes for either field.
        boolean valid = true;
        // Side effect: the texts land in the mobile and password fields that postLogin and the
        // callback read.
        mobile = mobileEditText.getText().toString();
        password = passwordEditText.getText().toString();
        if (mobile.isEmpty()) {
            mobileEditText.setError(getResources().getString(R.string.error_mobile_number));
            valid = false;
        }
        if (password.isEmpty()) {
            passwordEditText.setError(getResources().getString(R.string.error_password));
            valid = false;
        }
        return valid;
    }

    /**
     * Must follow a validateFields call that returned true, since that call fills mobile and
     * password; the login button's listener keeps that order.
     */
    private void postLogin() {
        Map<String, String> params = new HashMap<>();
        try {
            // The dialog shows before the call is built; both callback branches hide it again.
            setLoading(true);
            params.put("username", mobile);
            params.put("password", password);
            params.put("deviceid", SessionPrefs.getDeviceId(LoginActivity.this));
            // Sends the language chosen on LanguageActivity along with the login.
            params.put("lang_type", SessionPrefs.getLangType(LoginActivity.this));

            ApiCall call = ApiRequestFactory.create(LoginActivity.this, ApiRequestFactory.ApiEndpoint.LOGIN_RESPONSE);
            call.setCallback(new ApiCallback() {
                @Override
                public void onResponse(int statusCode, String response) {
                    setLoading(false);
                    try {
                        JSONObject object = new JSONObject(response);
                        // A missing "status" key or a reply that is not JSON throws JSONException,
                        // which the catch below prints after the dialog is already hidden.
                        String status = object.getString("status");
                        // equalsIgnoreCase lets "True" or "TRUE" count as success as well.
                        if (status.equalsIgnoreCase("true")) {
                            SessionPrefs.setToken(LoginActivity.this, object.getString("token"));
                            SessionPrefs.setLoggedIn(LoginActivity.this, true);
                            // Token, flag and credentials are all stored before navigation, so
                            // MainActivity starts with the session already in place.
                            SessionPrefs.saveCredentials(LoginActivity.this, mobile, password);
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            intent.putExtra("solution", "home");
                            startActivity(intent);
                            // Finishing removes the login screen, so Back from MainActivity does
                            // not return to it.
                            finish();
                        } else if (status.equalsIgnoreCase("false")) {
                            showMessage(object.getString("message"));
                        } else {
                            // Any other status value, for example "error", falls back to the
                            // generic message.
                            showMessage(getResources().getString(R.string.cannot_login));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int statusCode) {
                    // The status code is received but not used; the dialog is hidden and the
                    // generic message shown.
                    setLoading(false);
                    showMessage(getResources().getString(R.string.cannot_login));
                }
            });
            RequestParams requestParams = new RequestParams();
            requestParams.setUrl("https://backend.example/api/user/login");
            requestParams.setParams(params);
            // Logs only the parameter names from the key set, not their values.
            MessageHelper.showMessage(TAG, "datapost:::" + params.keySet().toString());
            ApiExecutor apiExecutor = new ApiExecutor(call, requestParams);
            // execute starts the POST, and the reply arrives through the callback, which must
            // therefore be set before this point.
            apiExecutor.execute(ApiExecutor.HttpMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale must be applied before setContentView, so the layout and the strings fetched
        // afterwards come from the chosen language's resources; Locale.setDefault also changes the
        // process-wide default.
        if (SessionPrefs.isLanguageSet(LoginActivity.this)) {
            String languageToLoad = SessionPrefs.getLanguage(LoginActivity.this);
            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            Resources resources = getResources();
            // Copies the current configuration, so only the locale and the layout direction
            // change.
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(locale);
            config.setLayoutDirection(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }

        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);

        mobileEditText = (EditText) findViewById(R.id.login_mobile);
        passwordEditText = (EditText) findViewById(R.id.login_password);
        loginButton = (Button) findViewById(R.id.login_button);
        signUpLink = (TextView) findViewById(R.id.login_signup_link);
        forgotPasswordLink = (TextView) findViewById(R.id.login_forgot_password_link);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first, so with no connection the fields are not
                // validated and no errors are set on them.
                if (AppUtils.isNetworkAvailable(LoginActivity.this)) {
                    if (validateFields()) {
                        postLogin();
                    }
                } else {
                    showMessage(getResources().getString(R.string.no_internet));
                }
            }
        });
        signUpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without finishing, so Back returns to the login form; the same holds for
                // the forgot-password link.
                startActivity(new Intent(LoginActivity.this, SignUpActivtiy.class));
            }
        });
        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgetPaaswordActivity.class));
            }
        });
    }
}
