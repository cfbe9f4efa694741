/*
 * Shows a market rate list in a WebView. onCreate first applies the saved language to the
 * resources. Then, when a network is available, loadMarketRates formats today's date, posts it as
 * "current_date" and loads the HTML from the response's "res" field into the page. For Nepali,
 * each formatted digit goes through convertNepaliDigit so the posted date uses ASCII digits.
 * Failures appear as a snackbar on the WebView, and the request callbacks and onDestroy share one
 * progress dialog field.
 */
package com.evnoren.krishisewa.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.network.api.ApiCall;
import com.evnoren.krishisewa.network.api.ApiCallback;
import com.evnoren.krishisewa.network.api.ApiExecutor;
import com.evnoren.krishisewa.network.api.ApiRequestFactory;
import com.evnoren.krishisewa.network.api.RequestParams;
import com.evnoren.krishisewa.utils.AppUtils;
import com.evnoren.krishisewa.utils.MessageHelper;
import com.evnoren.krishisewa.utils.SessionPrefs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VegetableRateActivity extends AppCompatActivity {

    WebView webView;
    ProgressDialog progressDialog;
    /**
     * Set by loadMarketRates only for the "en" and "ne" languages. For any other language it keeps
     * its previous value, null on the first call, and that value is what gets posted.
     */
    String currentDate;

    /**
     * Show creates a dialog only when none exists, and hide dismisses and clears it, so repeated
     * calls in either direction leave at most one dialog.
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

    private void loadMarketRates() {
        Map<String, String> postdata = new HashMap<String, String>();
        Date dt = Calendar.getInstance().getTime();
        // The "yyyy-MM-dd" pattern is built without a locale argument, so it formats with the
        // default locale. onCreate sets that locale from the saved language when one is set. The
        // result is ten characters with dashes at indexes 4 and 7.
        if (SessionPrefs.getLanguage(this).equalsIgnoreCase("en")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            currentDate = sdf.format(dt);
            Log.d("Today's", "=========" + currentDate);
        } else if (SessionPrefs.getLanguage(this).equalsIgnoreCase("ne")) {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate1 = sdf.format(dt);

            // Rebuild the date with ASCII digits, keeping the dashes at positions 4 and 7
            String str = "";
            for (int i = 0; i < currentDate1.length(); i++) {

                if (i == 4 || i == 7)
                    str += "-";
                else
                    str += convertNepaliDigit(String.valueOf(currentDate1.charAt(i)));
            }
            currentDate = str;
            Log.d("Today's English Date", "=========" + currentDate);

        }

        try {
            showProgress(true);
            postdata.put("current_date", currentDate);
            ApiCall apiCall = ApiRequestFactory.create(this, ApiRequestFactory.ApiEndpoint.CROP_CATEGORY);
            apiCall.setCallback(new ApiCallback() {
                @Override
                public void onError(int errorCode) {
                    showProgress(false);
                    showSnackbar(getResources().getString(R.string.cannot_login));
                }

                @Override
                public void onResponse(int httpStatusCode, String response) {
                    // Hiding the dialog before parsing means it is gone on both the success path
                    // and the JSON-error path.
                    showProgress(false);
                    try {

                        JSONObject jsonObject = new JSONObject(response);

                        // The "res" field is loaded into the WebView without change, as an HTML
                        // page in UTF-8; unlike loadData, nothing in it is read as URL escapes.
                        String ratesHtml = jsonObject.getString("res");

                        webView.loadDataWithBaseURL(null, ratesHtml, "text/html", "UTF-8", null);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showSnackbar(getResources().getString(R.string.cannot_login));
                    }
                }
            });
            final RequestParams requestParams = new RequestParams();
            requestParams.setUrl("https://www.krishisewaapp.com/api/crop/marketlist");
            requestParams.setParams(postdata);
            MessageHelper.showMessage("VegetableRateActivity", "datapost:::" + postdata.toString());
            new ApiExecutor(apiCall, requestParams).execute(ApiExecutor.HttpMethod.POST);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the one-character string against each of the ten Devanagari digits in turn and
     * returns the character at the same index of "0123456789"; for example "४" gives '4'. The
     * checks are separate ifs, but at most one can match. Anything else, including an ASCII digit
     * or a longer string, returns null.
     */
    public Character convertNepaliDigit(String digit) {
        String asciiDigits = "0123456789";
        Character asciiDigit = null;
        if (digit.equals("०")) {
            asciiDigit = asciiDigits.charAt(0);
        }
        if (digit.equals("१")) {
            asciiDigit = asciiDigits.charAt(1);
        }
        if (digit.equals("२")) {
            asciiDigit = asciiDigits.charAt(2);
        }
        if (digit.equals("३")) {
            asciiDigit = asciiDigits.charAt(3);
        }
        if (digit.equals("४")) {
            asciiDigit = asciiDigits.charAt(4);
        }
        if (digit.equals("५")) {
            asciiDigit = asciiDigits.charAt(5);
        }
        if (digit.equals("६")) {
            asciiDigit = asciiDigits.charAt(6);
        }
        if (digit.equals("७")) {
            asciiDigit = asciiDigits.charAt(7);
        }
        if (digit.equals("८")) {
            asciiDigit = asciiDigits.charAt(8);
        }
        if (digit.equals("९")) {
            asciiDigit = asciiDigits.charAt(9);
        }
        return asciiDigit;
    }

    /**
     * Anchors to the WebView, so it works only after onCreate has assigned webView; the
     * no-internet branch there runs after that assignment.
     */
    public void showSnackbar(String message) {
        Snackbar.make(webView, message, Snackbar.LENGTH_SHORT).setActionTextColor(Color.WHITE).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied before setContentView so the layout and the getString calls
        // below resolve in it. Locale.setDefault also changes the locale used by the date format
        // in loadMarketRates.
        if (SessionPrefs.isLanguageSet(this)) {
            String language = SessionPrefs.getLanguage(this);
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Resources resources = this.getResources();
            Configuration config = new Configuration(resources.getConfiguration());
            config.locale = locale;
            config.setLocale(locale);
            config.setLayoutDirection(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }

        setContentView(R.layout.activity_vegetable_rate);
        getActionBar();
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (WebView) findViewById(R.id.webView);
        // Without a network no request is sent, the progress dialog never appears, and the WebView
        // stays empty.
        if (AppUtils.isNetworkAvailable(this)) {
            loadMarketRates();
        } else {
            showSnackbar(getResources().getString(R.string.no_internet));
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the screen goes (for example on rotation) would leak its
        // window.
        showProgress(false);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Closes this screen and returns to the activity beneath it; control still falls
                // through to the superclass handler.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
