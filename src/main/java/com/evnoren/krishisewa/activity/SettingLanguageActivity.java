/*
 * Lets the user switch between English and Nepali. On open it applies the saved locale, ticks the
 * matching checkbox and saves the language again. Ticking a box saves the new language and its
 * lang type through SessionPrefs. If the device is online, it then calls postLogin, which logs in
 * again with the stored username, password and device id plus that lang_type. A successful login
 * stores the new token and restarts MainActivity in a cleared task; failures appear in a red
 * snackbar.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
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

public class SettingLanguageActivity extends AppCompatActivity{
    /**
     * Tag for MessageHelper logging from this screen.
     */
    public static String TAG = SettingLanguageActivity.class.getName();
    CheckBox englishCheckBox;
    CheckBox nepaliCheckBox;
    LinearLayout englishButton;
    LinearLayout nepaliButton;
    ProgressDialog progressDialog;
    /**
     * The current language code. It is set from SessionPrefs in onCreate and from the checked box
     * in postLogin, while the request itself sends lang_type read from SessionPrefs.
     */
    String selectedLanguage;

    /**
     * Builds a red snackbar with an empty default message and places the custom_snackbar_layout
     * view at index 0 of its layout, carrying the real text. It is anchored to the
     * english_language row, which must exist in the current layout.
     */
    private void showMessage(String message){
        Snackbar snackbar = Snackbar.make(findViewById(R.id.english_language), "", Snackbar.LENGTH_SHORT);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        layout.setBackgroundColor(Color.RED);
        View snackView = getLayoutInflater().inflate(R.layout.custom_snackbar_layout, null);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.txtSnackbar);
        textViewTop.setText(message);
        layout.addView(snackView, 0);
        snackbar.show();
    }
    /**
     * Same single-dialog rule as elsewhere: show creates a dialog only if none exists, and hide
     * dismisses it and clears the field.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            if (this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(this);
                this.progressDialog.setIndeterminate(true);
                this.progressDialog.setCancelable(true);
                this.progressDialog.setMessage(getResources().getString(R.string.loading));
                this.progressDialog.show();
            }
        } else if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }
    /**
     * Called only after a click handler has run saveLanguage, so getLangType already returns the
     * newly chosen type when the parameters are built.
     */
    private void postLogin() {
        Map params = new HashMap();
        // Nepali is tested first. If neither box is checked, selectedLanguage keeps its earlier
        // value.
        if(nepaliCheckBox.isChecked()){
            selectedLanguage="ne";
        }
        else if(englishCheckBox.isChecked()){
            selectedLanguage="en";
        }
        try {
            setLoading(true);
            params.put("username", SessionPrefs.getUsername(SettingLanguageActivity.this));
            params.put("password", SessionPrefs.getPassword(SettingLanguageActivity.this));
            params.put("deviceid", SessionPrefs.getDeviceId(SettingLanguageActivity.this));
            MessageHelper.showMessage(TAG,"Language Type::::" + SessionPrefs.getLangType(SettingLanguageActivity.this));
            params.put("lang_type",SessionPrefs.getLangType(SettingLanguageActivity.this));

            ApiCall call = ApiRequestFactory.create(SettingLanguageActivity.this, ApiRequestFactory.ApiEndpoint.LOGIN_RESPONSE);
            call.setCallback(new ApiCallback() {
                @Override
                public void onResponse(int statusCode, String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        // status is compared as text. org.json's getString also turns a JSON
                        // boolean into "true" or "false". "true" logs in, "false" shows the
                        // server's message, and any other value shows the generic failure string.
                        if (status.equalsIgnoreCase("true")) {
                            setLoading(false);
                            String token = object.getString("token");
                            // The new token replaces the stored one, and the logged-in flag is set
                            // before navigating away.
                            SessionPrefs.setToken(SettingLanguageActivity.this, token);
                            SessionPrefs.setLoggedIn(SettingLanguageActivity.this,true);
                            Intent intent = new Intent(SettingLanguageActivity.this, MainActivity.class);
                            intent.putExtra("solution", "home");
                            // NEW_TASK together with CLEAR_TASK removes every existing activity in
                            // the task. Screens built with the old locale therefore cannot be
                            // returned to, and MainActivity is rebuilt in the new language.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else if (status.equalsIgnoreCase("false")) {
                            setLoading(false);
                            String message = object.getString("message");
                            showMessage(message);
                        } else {
                            setLoading(false);
                            showMessage(getResources().getString(R.string.cannot_login));
                        }
                    } catch (JSONException e) {
                        setLoading(false);
                        showMessage(getResources().getString(R.string.cannot_login));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int statusCode) {
                    setLoading(false);
                    showMessage(getResources().getString(R.string.cannot_login));
                }
            });
            RequestParams requestParams = new RequestParams();
            requestParams.setUrl("https://backend.example/api/user/login");
            requestParams.setParams(params);
            MessageHelper.showMessage(TAG, "datapost:::" + params.keySet().toString());
            ApiExecutor apiExecutor = new ApiExecutor(call, requestParams);
            apiExecutor.execute(ApiExecutor.HttpMethod.POST);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This locale switch must come before setContentView so the layout and toolbar title load
        // in the saved language.
        if (SessionPrefs.isLanguageSet(SettingLanguageActivity.this)) {
            String languageToLoad = SessionPrefs.getLanguage(SettingLanguageActivity.this); // your language
            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            Resources resources = getResources();
            Configuration config = new Configuration(resources.getConfiguration());
            config.locale = locale;
            config.setLocale(locale);
            config.setLayoutDirection(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }

        setContentView(R.layout.activity_settinglanguage);
        Toolbar my_toolbar = (Toolbar) findViewById(R.id.toolbar);
        my_toolbar.setTitle(getString(R.string.language));
        setSupportActionBar(my_toolbar );
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        my_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        englishButton=(LinearLayout)findViewById(R.id.english_language);
        nepaliButton=(LinearLayout)findViewById(R.id.nepali_language);
        englishCheckBox=(CheckBox)findViewById(R.id.english_checkbox);
        nepaliCheckBox=(CheckBox)findViewById(R.id.nepali_checkbox);

        // Saves the stored language again with its paired lang type each time the screen opens:
        // "en" goes with "1" and "ne" with "2". Any other stored code leaves both boxes unchecked
        // and saves nothing.
        selectedLanguage= SessionPrefs.getLanguage(SettingLanguageActivity.this);
        if(selectedLanguage.equalsIgnoreCase("en")){
            englishCheckBox.setChecked(true);
            SessionPrefs.saveLanguage(SettingLanguageActivity.this, true,"en","1");
        }
        if(selectedLanguage.equalsIgnoreCase("ne")){
            nepaliCheckBox.setChecked(true);
            SessionPrefs.saveLanguage(SettingLanguageActivity.this, true,"ne","2");
        }
        // A CheckBox toggles itself before onClick runs, so tapping a box that is already checked
        // would uncheck it. setChecked(true) puts it back, and the other box is cleared, making
        // the pair behave like radio buttons. Tapping the current language still saves it and logs
        // in again.
        englishCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                englishCheckBox.setChecked(true);
                nepaliCheckBox.setChecked(false);
                SessionPrefs.saveLanguage(SettingLanguageActivity.this, true,"en","1");
                // Offline, the new language stays saved, but the login and the restart into
                // MainActivity are skipped.
                if(AppUtils.isNetworkAvailable(SettingLanguageActivity.this)){
                    postLogin();
                }else{
                    showMessage(getResources().getString(R.string.no_internet));
                }
            }
        });
        nepaliCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                englishCheckBox.setChecked(false);
                nepaliCheckBox.setChecked(true);
                SessionPrefs.saveLanguage(SettingLanguageActivity.this, true,"ne","2");
                if(AppUtils.isNetworkAvailable(SettingLanguageActivity.this)){
                    postLogin();
                }else{
                    showMessage(getResources().getString(R.string.no_internet));
                }
            }
        });

    }
}
