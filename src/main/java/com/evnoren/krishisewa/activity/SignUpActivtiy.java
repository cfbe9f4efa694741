/*
 * Runs the sign-up screen: a GET request fills a searchable district spinner, and the user fills
 * in a form. On a tap of the sign-up button the form is validated and posted to the register
 * endpoint. A successful reply chains an SMS activation request, and that request's success opens
 * UserVerficationActivity. The form fields are shared state between these steps. validateInputs
 * copies each input's text into a String field, which submitSignUp and sendSmsVerification later
 * read, so validation must run before any request. The district field holds the id picked in the
 * spinner, found through the districts list with an offset of one for the placeholder row.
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
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.evnoren.krishisewa.model.Advice;
import com.evnoren.krishisewa.utils.AppUtils;
import com.evnoren.krishisewa.utils.MessageHelper;
import com.evnoren.krishisewa.utils.SessionPrefs;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivtiy extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Bound in onCreate; their text is read only when validateInputs runs, not as the user types.
     */
    EditText    fullNameInput,  phoneInput, emailInput,passwordInput,confirmPasswordInput;
    EditText    addressInput, municipalityInput,provinceInput, wardNoInput;
    SearchableSpinner districtSpinner;
    /**
     * Id of the chosen district, not its label. It is null until the spinner reports a selection
     * and "" while the placeholder row is selected; validateInputs treats both as missing.
     */
    String                  district;
    Button                  signUpButton;
    /**
     * Snapshot of the form taken by validateInputs on each tap, so the requests send what was
     * typed at that moment.
     */
    String                  fullName, mobile, email, password, confirmPassword;
    String                  address, municipality, province, wardNo;

    private String          logTag = SignUpActivtiy.class.getSimpleName();
    /**
     * Districts in the order the server returned them; entry i is shown at spinner position i + 1.
     */
    List<Advice> districts = new ArrayList<>();
    /**
     * Non-null only while a dialog is on screen, which is how showProgress avoids stacking a
     * second dialog.
     */
    ProgressDialog progressDialog;

    /**
     * Shows a short red snackbar anchored to the sign-up button. The snackbar is made with empty
     * text, and the custom layout is inserted at child index 0 so the given message is what the
     * user reads. validateInputs can call this several times in one pass, once for each failing
     * check.
     */
    private void showError(String message) {


        Snackbar snackbar = Snackbar.make(findViewById(R.id.buttonSignUp), "", Snackbar.LENGTH_SHORT);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarLayout.setBackgroundColor(Color.RED);
        View view = getLayoutInflater().inflate(R.layout.custom_snackbar_layout, null);
        TextView message_snackbar = (TextView) view.findViewById(R.id.txtSnackbar);
        message_snackbar.setText(message);
        snackbarLayout.addView(view, 0);
        snackbar.show();
    }

    /**
     * Builds the spinner labels with a placeholder at position 0, followed by one label per
     * district. onItemSelected relies on this: position p maps to districtList index p - 1. A new
     * adapter replaces the old one on every call.
     */
    private void populateDistrictSpinner(List<Advice> districtList) {
        List<String> districtNames = new ArrayList<>();
        districtNames.add(getResources().getString(R.string.choose_district));
        int size = districtList.size();
        for (int i=0; i<size; i++) {
            // Each entry is shown as titleEn + "( " + titleNp + " )". For example, titleEn "A" and
            // titleNp "B" give "A( B )".
            districtNames.add(districtList.get(i).getTitleEn()+"( "+districtList.get(i).getTitleNp()+" )");
        }

        ArrayAdapter<String> districtList_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, districtNames);
        // Specify layout to be used when the list of districts appears
        districtList_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        districtSpinner.setAdapter(districtList_adapter);
    }

    /**
     * true creates and shows a dialog only if none is showing; false dismisses it and clears the
     * field so the next true builds a fresh one. Extra calls in either direction do nothing.
     */
    private void showProgress(boolean show) {
        if(show) {
            if(progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getResources().getString(R.string.loading));
                progressDialog.show();
            }
        } else {
            if(progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Precondition: validateInputs returned true and the passwords matched, so the String fields
     * are filled. The full name is saved to SessionPrefs before the request is sent, so it stays
     * stored even if registration then fails. The reply's "status" decides the outcome: "true"
     * moves on to the SMS step, "false" shows the server's "message", and any other value or
     * unparsable JSON shows the generic error. Any exception while building the request hides the
     * dialog and nothing is sent.
     */
    private void submitSignUp() {
        MessageHelper.showMessage(logTag,"In SignUp Process::");
        showProgress(true);
        Map<String, String> params = new HashMap<>();
        try {
            params.put("u_pass", password);
            params.put("u_cname", fullName);
            SessionPrefs.saveUserName(this, fullName);
            params.put("u_mobile", mobile);
            params.put("u_mail", email);
            params.put("u_district", district);
            params.put("u_municipality", municipality);
            params.put("u_province", province);
            params.put("u_ward_no", wardNo);
            params.put("u_address", address);
            // Sends the language stored in SessionPrefs, the same one onCreate applied to the
            // screen.
            params.put("u_lang", SessionPrefs.getLanguage(this));
            ApiCall apiCall = ApiRequestFactory.create(this, ApiRequestFactory.ApiEndpoint.SIGNUP_RESPONSE);
            apiCall.setCallback(new ApiCallback() {
                @Override
                public void onResponse(int responseCode, String responseData) {
                    showProgress(false);
                    MessageHelper.showMessage(logTag,"response from server:::"+responseData);
                    try {
                        JSONObject jsonObj = new JSONObject(responseData);
                        String status = jsonObj.getString("status");
                        // The status is a string compared without case, so "true" and "TRUE" both
                        // count as success.
                        if(status.equalsIgnoreCase("true")) {
                            // The dialog was already hidden above, so the SMS request runs with no
                            // progress shown.
                            sendSmsVerification();
                        } else if (status.equalsIgnoreCase("false")) {
                            String message = jsonObj.getString("message");
                            showError(message);
                        } else {
                            showError(SignUpActivtiy.this.getResources().getString(R.string.cannot_login));
                        }
                    } catch (JSONException e) {
                        // The dialog was hidden at the top of onResponse, so this call finds it
                        // null and does nothing.
                        showProgress(false);
                        showError(SignUpActivtiy.this.getResources().getString(R.string.cannot_login));
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(int responseCode) {
                    showProgress(false);
                    showError(SignUpActivtiy.this.getResources().getString(R.string.cannot_login));
                }
            });
            RequestParams params1 = new RequestParams();
            params1.setUrl("https://www.agroportal.example/api/user/uregister");
            params1.setParams(params);
            // Keep the password out of the log.
            Map<String, String> loggedParams = new HashMap<>(params);
            loggedParams.remove("u_pass");
            MessageHelper.showMessage(logTag,"post for Sign Up:::"+loggedParams.toString());
            ApiExecutor apiExecutor = new ApiExecutor(apiCall, params1);
            apiExecutor.execute(ApiExecutor.HttpMethod.POST);
        } catch (Exception e) {
            showProgress(false);
            e.printStackTrace();
        }
    }

    /**
     * Sends only the mobile number, as reg_no. On a "true" status, the server's message is shown
     * as a toast and the verification screen is opened with the number as the "mobileNumber"
     * extra. This activity then finishes, so Back does not return to the filled form. On every
     * failure path the user stays on this screen and only an error snackbar is shown.
     */
    private void sendSmsVerification() {
        // send otp verification.
        Map<String, String> params = new HashMap<>();
        try {
            params.put("reg_no", mobile);
            ApiCall apiCall = ApiRequestFactory.create(this, ApiRequestFactory.ApiEndpoint.SMS);
            apiCall.setCallback(new ApiCallback() {
                @Override
                public void onResponse(int responseCode, String responseData) {
                    try {
                        JSONObject jsonObj = new JSONObject(responseData);
                        String status = jsonObj.getString("status");
                        if(status.equalsIgnoreCase("true")) {
                            String message = jsonObj.getString("message");
                            Toast.makeText(SignUpActivtiy.this, message, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(SignUpActivtiy.this, UserVerficationActivity.class);
                            intent.putExtra("mobileNumber", mobile);
                            startActivity(intent);
                            // Finishing after startActivity removes the sign-up screen from the
                            // back stack.
                            finish();
                        } else if (status.equalsIgnoreCase("false")) {
                            String message = jsonObj.getString("message");
                            showError(message);
                        } else {
                            showError(SignUpActivtiy.this.getResources().getString(R.string.cannot_login));
                        }
                    } catch (JSONException e) {
                        showError(SignUpActivtiy.this.getResources().getString(R.string.cannot_login));
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(int responseCode) {
                    showError(SignUpActivtiy.this.getResources().getString(R.string.cannot_login));
                }
            });
            RequestParams params1 = new RequestParams();
            params1.setUrl("https://www.agroportal.example/api/user/smsactivate");
            params1.setParams(params);
            MessageHelper.showMessage(logTag,"datapost:::"+params.toString());
            ApiExecutor apiExecutor = new ApiExecutor(apiCall, params1);
            apiExecutor.execute(ApiExecutor.HttpMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Expects a JSON array of objects, each with id, title_en, title_np and state. Every object
     * becomes an Advice appended to districts, and the spinner is rebuilt from the whole list. If
     * any object fails to parse, the loop stops there and the entries already added stay listed.
     * An empty array never calls populateDistrictSpinner, leaving the spinner without an adapter.
     */
    private void loadDistricts() {
        ApiCall apiCall = ApiRequestFactory.create(this, ApiRequestFactory.ApiEndpoint.DISTRICT_LIST);
        apiCall.setCallback(new ApiCallback() {
            @Override

            public void onResponse(int responseCode, String responseData) {
                try {
                    JSONArray jsonArray = new JSONArray(responseData);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Advice advice = new Advice();
                        advice.setId(jsonObject.getString("id"));
                        advice.setTitleEn(jsonObject.getString("title_en"));
                        advice.setTitleNp(jsonObject.getString("title_np"));
                        advice.setState(jsonObject.getString("state"));
                        // Appending to the field, not to a local list, keeps the indexes in step
                        // with the spinner positions that onItemSelected resolves.
                        districts.add(advice);
                        populateDistrictSpinner(districts);
                    }
                } catch (JSONException e) {
                    showError(getResources().getString(R.string.cannot_login));
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int responseCode) {
                showError(getResources().getString(R.string.cannot_login));
            }
        });
        RequestParams params = new RequestParams();
        params.setUrl("https://www.agroportal.example/api/user/district");
        ApiExecutor apiExecutor = new ApiExecutor(apiCall, params);
        apiExecutor.execute(ApiExecutor.HttpMethod.GET);
    }

    /**
     * Copies every input, then runs each check without stopping at the first failure. Every
     * failing check shows its own error, and the result is false if any one fails. Email is
     * checked only for being non-empty. Password equality is checked by the caller, not here.
     */
    private boolean validateInputs() {

        boolean valid = true;
        fullName = fullNameInput.getText().toString();
        mobile = phoneInput.getText().toString();
        email = emailInput.getText().toString();
        password = passwordInput.getText().toString();
        confirmPassword = confirmPasswordInput.getText().toString();
        address = addressInput.getText().toString();
        municipality = municipalityInput.getText().toString();
        province = provinceInput.getText().toString();
        wardNo = wardNoInput.getText().toString();
        if (fullName.isEmpty()){
            showError(getResources().getString(R.string.error_message_full_name));
            valid = false;
        }
        if(mobile.isEmpty()) {
            showError(getResources().getString(R.string.error_mobile_number));
            valid = false;
        } else {
            // matches needs the whole string to fit, so exactly ten ASCII digits pass. For
            // example, "9812345678" passes, while "981234567" (nine digits) and "+9779812345678"
            // fail with the second mobile message.
            if(!mobile.matches("[0-9]{10}")) {
                showError(getResources().getString(R.string.error_mobile_number1));
                valid = false;
            }
        }
        if (password.isEmpty()){
            showError(getResources().getString(R.string.error_password));
            valid = false;
        }
        if (confirmPassword.isEmpty()){
            showError(getResources().getString(R.string.error_confirm_password));
            valid = false;
        }
        if (address.isEmpty()){
            showError(getResources().getString(R.string.error_address));
            valid = false;
        }
        // TextUtils.isEmpty covers both the null left before any selection and the "" set for the
        // placeholder.
        if (TextUtils.isEmpty(district)){
            showError(getResources().getString(R.string.error_district));
            valid = false;
        }
        if (email.isEmpty()){
            showError(getResources().getString(R.string.error_email));
            valid = false;
        }
        if (municipality.isEmpty()){
            showError(getResources().getString(R.string.error_municipality));
            valid = false;
        }
        if (province.isEmpty()){
            showError(getResources().getString(R.string.error_province));
            valid = false;
        }
        if (wardNo.isEmpty()){
            showError(getResources().getString(R.string.error_ward_no));
            valid = false;
        }
        if (municipality.isEmpty()){
            showError(getResources().getString(R.string.error_municipality));
            valid = false;
        }
        if (province.isEmpty() ) {
            showError(getResources().getString(R.string.error_province));
            valid = false;
        }
        if (wardNo.isEmpty() ) {
            showError(getResources().getString(R.string.error_ward_no));
            valid = false;
        }
        return valid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or the framework throws, so
        // the window setup stays at the top.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The saved language is applied before setContentView so that the layout and every
        // getString call below resolve in that locale. For example, a stored "ne" makes a
        // Locale("ne") the default and updates the resources' configuration.
        if(SessionPrefs.isLanguageSet(this)) {
            String lang = SessionPrefs.getLanguage(this);
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Resources resources = getResources();
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.locale = locale;
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        setContentView(R.layout.activity_signup);
        districtSpinner = (SearchableSpinner) findViewById(R.id.spinnerDistrict);
        fullNameInput = (EditText) findViewById(R.id.editTextFullName);
        phoneInput = (EditText) findViewById(R.id.editTextPhone);
        emailInput = (EditText) findViewById(R.id.editTextEmail);
        passwordInput = (EditText) findViewById(R.id.editTextPassword);
        confirmPasswordInput = (EditText) findViewById(R.id.editTextConfirmPassword);
        addressInput = (EditText) findViewById(R.id.editTextAddress);
        municipalityInput = (EditText) findViewById(R.id.editTextMunicipality);
        provinceInput = (EditText) findViewById(R.id.editTextProvince);
        wardNoInput = (EditText) findViewById(R.id.editTextWardNo);
        signUpButton = (Button) findViewById(R.id.buttonSignUp);
        // The listener is set before loadDistricts so that selections made after the list arrives
        // update the district field.
        districtSpinner.setOnItemSelectedListener(this);
        loadDistricts();
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button runs three gates in order: validation, password match, and then
                // network availability. When offline, the tap does nothing and shows no message.
                if (validateInputs()) {
                    if(password.equals(confirmPassword)) {
                        if (AppUtils.isNetworkAvailable(SignUpActivtiy.this))
                            submitSignUp();
                    } else {
                        showError(getResources().getString(R.string.password_not_match));
                    }
                }
            }
        });
    }

    /**
     * Leaves district as it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    /**
     * Resolves the selected position to a district id. For example, position 3 gives
     * districts.get(2).getId(), and position 0 gives "".
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        MessageHelper.showMessage(logTag, "Item Selected::::");
        if (parent.getId() == R.id.spinnerDistrict) {
            // Position 0 is the "choose district" placeholder.
            district = (position>0) ? districts.get(position - 1).getId() : "";
        }
    }
}
