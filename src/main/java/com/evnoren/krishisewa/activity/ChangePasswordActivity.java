/*
 * Lets a user set a new password with an SMS verification code, for the mobile number passed in
 * the "mobileNumber" intent extra. The submit button runs validateInputs, checks that both
 * password fields match and that a network is available, and only then calls submitPasswordChange.
 * That method posts the number, the code and the new password, and shows a progress dialog through
 * setLoading while the request runs. On a "true" status the server message is toasted and the user
 * is sent to LoginActivity. Any other outcome hides the dialog and shows a red snackbar.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

    private String tag = ChangePasswordActivity.class.getSimpleName();

    EditText verificationField;
    EditText newPasswordField;
    EditText confirmPasswordField;
    Button submitButton;

    /**
     * Filled from the input fields by validateInputs on each submit.
     */
    String verificationCode;
    String newPassword;
    String confirmPassword;
    /**
     * Stays null when the activity is started without extras.
     */
    String mobileNumber;

    /**
     * Non-null only while a request is pending; setLoading creates it and clears it.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        verificationField = (EditText)findViewById(R.id.editTextVerification);
        newPasswordField = (EditText)findViewById(R.id.editTextNewPassword);
        confirmPasswordField = (EditText)findViewById(R.id.editTextConfirmPasswordCp);

        submitButton = (Button)findViewById(R.id.buttonSubmitCp);

        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            mobileNumber = extras.getString("mobileNumber");
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInputs must run first because it copies the field texts into newPassword
                // and confirmPassword, which are compared next. The comparison is exact, so "abc"
                // and "abc " do not match.
                if (validateInputs()) {
                    if (newPassword.equals(confirmPassword)) {
                       if (AppUtils.isNetworkAvailable(ChangePasswordActivity.this)){
                           submitPasswordChange();
                       } else {
                           showSnackbar(getResources().getString(R.string.no_internet));
                       }
                    } else {
                        showSnackbar(getResources().getString(R.string.password_not_match));
                    }
                }
            }
        });
    }

    private void submitPasswordChange() {
        // Keys are the form field names sent with the POST: reg_no carries the mobile number and
        // sms_key the verification code.
        Map<String,String> data = new HashMap<String,String>();
        try {
            setLoading(true);

            data.put("reg_no",mobileNumber);
            data.put("sms_key",verificationCode);
            data.put("new_password",newPassword);

            // The factory binds the call to this activity and to the change-password endpoint; the
            // full address is set on the params below.
            ApiCall apiCall = ApiRequestFactory.create(this, ApiRequestFactory.ApiEndpoint.CHANGEPASSWOD);
            apiCall.setCallback(new ApiCallback() {
                @Override
                public void onError(int errorCode) {
                    setLoading(false);
                    showSnackbar(getResources().getString(R.string.cannot_login));
                }

                @Override
                public void onResponse(int responseCode, String responseData) {

                    try {
                        JSONObject jobj = new JSONObject(responseData);
                        String status = jobj.getString("status");

                        // Compared without case, so "True" also counts as success. The activity
                        // finishes right after starting LoginActivity, so Back from the login
                        // screen does not return here.
                        if (status.equalsIgnoreCase("true")) {
                            String message = jobj.getString("message");
                            Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(ChangePasswordActivity.this, LoginActivity.class);
                            startActivity(i);
                            finish();
                        } else if (status.equalsIgnoreCase("false")) {
                            setLoading(false);
                            String message = jobj.getString("message");
                            showSnackbar(message);
                            return;
                        } else {
                            setLoading(false);
                            showSnackbar(getResources().getString(R.string.cannot_login));
                            return;
                        }

                    } catch (JSONException e) {
                        // A malformed response hides the dialog and shows the generic cannot_login message.
                        setLoading(false);
                        showSnackbar(getResources().getString(R.string.cannot_login));
                        e.printStackTrace();
                    }
                }
            });

            RequestParams params = new RequestParams();

            params.setUrl("https://www.agroapp.example/api/user/preset");
            params.setParams(data);

            // only the field names are logged, the values hold the new password and sms key
            MessageHelper.showMessage(tag,"datapost:::"+data.keySet().toString());
            ApiExecutor executor = new ApiExecutor(apiCall, params);
            executor.execute(ApiExecutor.HttpMethod.POST);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private boolean validateInputs() {
        // Every check runs even after one fails, so all empty fields show their errors together;
        // for example, an empty code field and an empty confirm field are both marked. Only
        // emptiness is checked, so a single space passes.
        boolean valid = true;

        verificationCode = verificationField.getText().toString();
        newPassword = newPasswordField.getText().toString();
        confirmPassword = confirmPasswordField.getText().toString();

        if (verificationCode.length() == 0) {
            verificationField.setError(getResources().getString(R.string.error_verification_text));
            valid = false;
        }

        if (newPassword.length() == 0) {
            newPasswordField.setError(getResources().getString(R.string.error_password));
            valid = false;
        }

        if (confirmPassword.length() == 0) {
            confirmPasswordField.setError(getResources().getString(R.string.error_password));
            valid = false;
        }

        return valid;
    }

    /**
     * The null check makes repeated calls with true reuse one dialog instead of stacking several.
     * Dismissing also nulls the field, so the next true builds a fresh dialog.
     */
    private void setLoading(boolean loading){
        if (loading) {
            if(progressDialog==null){
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getResources().getString(R.string.loading));
                progressDialog.show();
            }
        } else {
            if (progressDialog!=null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * The snackbar is created with empty text over a red background, and the message is shown in a
     * custom view added at index 0 of its layout. The submit button only serves as the anchor from
     * which Snackbar finds a parent view.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.buttonSubmitCp), "", Snackbar.LENGTH_SHORT);

        Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarView.setBackgroundColor(Color.RED);

        View customView = getLayoutInflater().inflate(R.layout.custom_snackbar_layout,null);

        TextView mTextView = (TextView) customView.findViewById(R.id.txtSnackbar);
        mTextView.setText(message);
        snackbarView.addView(customView,0);

        snackbar.show();
    }
}
