/*
 * Shows a text fetched from the server. onCreate sets up the toolbar, whose navigation icon acts
 * as the Back button, finds the text view, then calls loadAboutUs, which sends a GET request to
 * the about endpoint. The response callback reads the "brief" field of the JSON reply into the
 * text view and sets its font to OpenSans Regular from the app assets.
 */
package com.evnoren.krishisewa.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.network.api.ApiCall;
import com.evnoren.krishisewa.network.api.ApiCallback;
import com.evnoren.krishisewa.network.api.ApiExecutor;
import com.evnoren.krishisewa.network.api.ApiRequestFactory;
import com.evnoren.krishisewa.network.api.RequestParams;
import com.evnoren.krishisewa.utils.MessageHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends AppCompatActivity {

    private String tag = AboutActivity.class.getSimpleName();

    TextView aboutText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Must be found before loadAboutUs runs, because the response callback writes into this
        // view.
        aboutText = (TextView) findViewById(R.id.textViewAbout);

        Typeface face = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");

        loadAboutUs();
    }

    private void loadAboutUs() {
        ApiCall apiCall = ApiRequestFactory.create(this, ApiRequestFactory.ApiEndpoint.ABOUT);
        // The callback is attached before the executor runs the call, so the reply reaches it.
        apiCall.setCallback(new ApiCallback() {
            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onResponse(int responseCode, String responseData) {
                // The raw reply is logged under the class tag before it is parsed.
                MessageHelper.showMessage(tag, "AboutUs::" + responseData);

                // If the reply is not JSON or has no "brief" string, the exception is printed and
                // the view keeps its layout text.
                try {
                    JSONObject JSsectioData = new JSONObject(responseData);
                    String brief = JSsectioData.getString("brief");
                    aboutText.setText(brief);
                    Typeface face = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
                    aboutText.setTypeface(face);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        RequestParams params = new RequestParams();
        params.setUrl("user/aboutus");
        ApiExecutor executor = new ApiExecutor(apiCall, params);
        executor.execute(ApiExecutor.HttpMethod.GET);
    }

}
