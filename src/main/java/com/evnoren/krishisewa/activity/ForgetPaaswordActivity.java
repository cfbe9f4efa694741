/*
 * Asks for a phone number and requests an SMS token for a password reset. The submit button checks
 * the network first, then validatePhone copies the typed text into phoneNumber, and
 * requestSmsToken posts it and acts on the status in the reply. On success the number is passed to
 * ChangePasswordActivity in the "mobileNumber" extra.
 */
package com.evnoren.krishisewa.activity;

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

public class ForgetPaaswordActivity extends AppCompatActivity {

    private String logTag = ForgetPaaswordActivity.class.getSimpleName();

    Button submitButton;
    EditText phoneEditText;

    /**
     * Filled by validatePhone and read both by requestSmsToken and by its callback when building
     * the next screen's intent.
     */
    String phoneNumber;


    /**
     * Builds a snackbar with empty text, turns its layout red, and inserts a view inflated from
     * custom_snackbar_layout at index 0, so the message shows in that view's txtSnackbar rather
     * than in the snackbar's own text. It is anchored on the submit button, so it needs the layout
     * already set.
     */
    private void showMessage(String message) {
        Snackbar snackbar = Snackbar.make(this.findViewById(R.id.buttonSubmitFp), "", Snackbar.LENGTH_SHORT);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarLayout.setBackgroundColor(Color.RED);
        // Inflating with a null parent means the root's layout attributes from the XML are not
        // applied when it is added to the snackbar.
        View snackbarView = getLayoutInflater().inflate(R.layout.custom_snackbar_layout, null);
        TextView textView = (TextView) snackbarView.findViewById(R.id.txtSnackbar);
        textView.setText(message);

        snackbarLayout.addView(snackbarView, 0);
        snackbar.show();
    }

    /**
     * Posts the number as "reg_no". A "true" status shows the message as a toast and forwards the
     * number. It also finishes this screen, so Back skips it. A "false" status shows the server
     * message, and any other status, or a reply that is not JSON or lacks a field, shows
     * cannot_login.
     */
    private void requestSmsToken() {
        Map<String, String> dataMap = new HashMap<>();
        try {

            // The number is sent exactly as typed, with no trimming or format check beyond
            // validatePhone's empty test.
            dataMap.put("reg_no", phoneNumber);

            ApiCall apiCall = ApiRequestFactory.create(
                    ForgetPaaswordActivity.this,
                    ApiRequestFactory.ApiEndpoint.SMS
            );

            apiCall.setCallback(new ApiCallback() {

                @Override
                public void onError(int code) {
                }

                @Override
                public void onResponse(int responseCode, String responseText) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseText);
                        String status = jsonObject.getString("status");
                        if (status.equalsIgnoreCase("true")) {
                            String message = jsonObject.getString("message");

                            Toast toast = Toast.makeText(ForgetPaaswordActivity.this, message, Toast.LENGTH_SHORT);
                            toast.show();

                            Intent intent = new Intent(ForgetPaaswordActivity.this, ChangePasswordActivity.class);
                            intent.putExtra("mobileNumber",phoneNumber);
                            startActivity(intent);
                            finish();
                        } else if (status.equalsIgnoreCase("false")) {
                            String message = jsonObject.getString("message");
                            showMessage(message);

                        } else {
                            showMessage(getResources().getString(R.string.cannot_login));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showMessage(getResources().getString(R.string.cannot_login));
                    }

                }
            });

            RequestParams requestParams = new RequestParams();
            requestParams.setUrl("https://www.agriportal.example/api/user/smstoken");
            requestParams.setParams(dataMap);

            MessageHelper.showMessage(logTag, "datapost:::" + dataMap.toString());

            ApiExecutor apiExecutor = new ApiExecutor(apiCall, requestParams);
            apiExecutor.execute(ApiExecutor.HttpMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getSupportActionBar is non-null once setSupportActionBar has run, and the navigation arrow
     * does the same as the Back key.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
       getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
    /**
     * Copies the field text into phoneNumber as a side effect, so it must run before
     * requestSmsToken; only empty input fails, marked on the field with a "Required" error.
     */
    private boolean validatePhone() {
        boolean valid = true;

        phoneNumber = phoneEditText.getText().toString();
        if (phoneNumber.length() == 0) {
            phoneEditText.setError("Required");
            valid = false;
        }
        return valid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_paasword);
        setupToolbar();
        submitButton=(Button)findViewById(R.id.buttonSubmitFp);
        phoneEditText=(EditText)findViewById(R.id.editTextPhoneNumberFp);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked before validation, so offline the no_internet message
                // shows and the field is not marked even when empty.
                boolean isNetworkAvailable = AppUtils.isNetworkAvailable(ForgetPaaswordActivity.this);
                if (isNetworkAvailable) {
                    boolean validPhone= validatePhone();
                    if (validPhone) {
                        requestSmsToken();
                    }
                } else {
                    showMessage(getResources().getString(R.string.no_internet));
                }
            }
        });

    }
}
