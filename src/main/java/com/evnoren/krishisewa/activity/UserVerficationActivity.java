/*
 * Confirms a user's phone number with the SMS code they type. The number arrives as the
 * "mobileNumber" intent extra. The Verify button posts the number and code to the activation URL.
 * A response whose "status" is "true" sets the logged-in and verified flags in SessionPrefs and
 * moves on to LoginActivity. The other text view asks the server to send the SMS again and, on
 * success, reopens this screen with the same number. Both requests go through ApiExecutor with an
 * ApiCall whose callback reads "status" and "message" from a JSON body.
 */
package com.evnoren.krishisewa.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVerficationActivity extends AppCompatActivity {
    EditText verificationCodeField;
    Button verifyButton;
    ProgressDialog progressDialog;
    /**
     * Read from the launching intent's extras in onCreate and sent as "reg_no" in both requests;
     * it stays null when the intent carries no extras.
     */
    String mobileNumber;
    TextView alreadyCodeText;
    private String tag = UserVerficationActivity.class.getSimpleName();

    /**
     * Makes a short red snackbar anchored to the Verify button with empty built-in text, then
     * inflates a custom layout holding the message and adds it as the first child of the
     * snackbar's own layout.
     */
    private void showSnackbar(String message) {
        Snackbar snack = Snackbar.make(findViewById(R.id.btnVerify), "", Snackbar.LENGTH_SHORT);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snack.getView();
        layout.setBackgroundColor(Color.RED);
        View snackView = getLayoutInflater().inflate(R.layout.custom_snackbar_layout, null);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.txtSnackbar);
        textViewTop.setText(message);
        layout.addView(snackView, 0);
        snack.show();
    }

    /**
     * Keeps at most one dialog: showing while one is already up does nothing, and hiding dismisses
     * it and clears the field so the next show builds a fresh one.
     */
    private void showProgress(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getResources().getString(R.string.loading));
                progressDialog.show();
            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Posts the number and typed code as "reg_no" and "sms_key". Each path through the callback
     * hides the progress dialog before it shows a result. The only caller is the Verify click
     * handler, which has already checked that the code is not empty and that a network is
     * available.
     */
    private void verifyCode() {
        Map<String, String> postdata = new HashMap<String, String>();
        try {
            showProgress(true);
            postdata.put("reg_no", mobileNumber);
            postdata.put("sms_key", verificationCodeField.getText().toString());
            ApiCall apiCall = ApiRequestFactory.create(this, ApiRequestFactory.ApiEndpoint.CHANGEPASSWOD);
            apiCall.setCallback(new ApiCallback() {
                @Override
                public void onError(int errorCode) {
                    showProgress(false);
                    showSnackbar(getResources().getString(R.string.cannot_login));
                }

                @Override
                public void onResponse(int httpStatusCode, String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equalsIgnoreCase("true")) {
                            showProgress(false);
                            String message = jsonObject.getString("message");
                            Toast.makeText(UserVerficationActivity.this, message, Toast.LENGTH_SHORT).show();
                            // Both flags are stored before LoginActivity starts, and finish()
                            // removes this screen so Back does not return to code entry.
                            SessionPrefs.setLoggedIn(UserVerficationActivity.this, true);
                            SessionPrefs.setVerified(UserVerficationActivity.this, true);

                            Intent in = new Intent(UserVerficationActivity.this, LoginActivity.class);
                            startActivity(in);
                            finish();

                        } else if (status.equalsIgnoreCase("false")) {
                            showProgress(false);
                            String message = jsonObject.getString("message");
                            showSnackbar(message);
                        } else {
                            showProgress(false);
                            showSnackbar(getResources().getString(R.string.cannot_login));
                        }
                    } catch (JSONException e) {
                        showProgress(false);
                        e.printStackTrace();
                        showSnackbar(getResources().getString(R.string.cannot_login));
                    }
                }
            });
            final RequestParams requestParams = new RequestParams();
            requestParams.setUrl("https://www.krishisewaapp.com/api/user/activation");
            requestParams.setParams(postdata);
            // Only the field names are logged, the verification code stays out of the log
            MessageHelper.showMessage(tag, "datapost:::" + postdata.keySet().toString());
            new ApiExecutor(apiCall, requestParams).execute(ApiExecutor.HttpMethod.POST);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts only "reg_no" to the SMS URL, with no progress dialog. On success it starts a new
     * instance of this activity and finishes the current one, so the code field comes back empty.
     */
    private void resendSms() {
        Map<String, String> postdata = new HashMap<String, String>();
        try {
            postdata.put("reg_no", mobileNumber);
            ApiCall apiCall = ApiRequestFactory.create(this, ApiRequestFactory.ApiEndpoint.SMS);
            apiCall.setCallback(new ApiCallback() {
                @Override
                public void onError(int errorCode) {

                }

                @Override
                public void onResponse(int httpStatusCode, String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equalsIgnoreCase("true")) {
                            String message = jsonObject.getString("message");
                            Toast.makeText(UserVerficationActivity.this, message, Toast.LENGTH_SHORT).show();
                            // The number has to be passed on because the new instance reads it
                            // only from its intent extras.
                            Intent in = new Intent(UserVerficationActivity.this, UserVerficationActivity.class);
                            in.putExtra("mobileNumber", mobileNumber);
                            startActivity(in);
                            finish();

                        } else if (status.equalsIgnoreCase("false")) {
                            String message = jsonObject.getString("message");
                            showSnackbar(message);
                        } else {
                            showSnackbar(getResources().getString(R.string.cannot_login));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showSnackbar(getResources().getString(R.string.cannot_login));
                    }
                }
            });
            final RequestParams requestParams = new RequestParams();
            requestParams.setUrl("https://www.krishisewaapp.com/api/user/smsactivate");
            requestParams.setParams(postdata);
            MessageHelper.showMessage(tag, "datapost:::" + postdata.toString());
            new ApiExecutor(apiCall, requestParams).execute(ApiExecutor.HttpMethod.POST);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_verfication);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        verificationCodeField = (EditText) findViewById(R.id.editTextVerificationCode);
        verifyButton = (Button) findViewById(R.id.btnVerify);
        alreadyCodeText = (TextView) findViewById(R.id.txtAlreadyCode);
        // getExtras returns null when the intent has no extras; the check keeps mobileNumber null
        // instead of throwing.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobileNumber = bundle.getString("mobileNumber");
        }

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code is flagged on the field itself and nothing is sent. A code made
                // only of spaces is not empty and is sent as it is.
                if (verificationCodeField.getText().toString().isEmpty()) {
                    verificationCodeField.setError("Required");
                } else {
                    if (AppUtils.isNetworkAvailable(UserVerficationActivity.this)) {
                        verifyCode();
                    } else {
                        showSnackbar(getResources().getString(R.string.no_internet));

                    }
                }
            }
        });

        // Tapping this text resends the SMS without the empty-field or network checks that Verify
        // uses.
        alreadyCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendSms();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the screen goes (for example on rotation) would leak its
        // window.
        showProgress(false);
        super.onDestroy();
    }
}
