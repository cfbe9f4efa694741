/*
 * Shows a text block fetched from the server, plus tap targets that open the dialer and an email
 * composer, and a floating button that opens a feedback dialog. onViewCreated applies the saved
 * language, binds aboutText, wires the listeners and then calls loadAboutUs. loadAboutUs sends a
 * GET through ApiExecutor, and its callback writes the reply's "brief" field into aboutText and
 * sets a font. aboutText is shared by onViewCreated and the callback, so it has to be bound before
 * loadAboutUs starts the request.
 */
package com.evnoren.krishisewa.crop;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.network.api.ApiCall;
import com.evnoren.krishisewa.network.api.ApiCallback;
import com.evnoren.krishisewa.network.api.ApiExecutor;
import com.evnoren.krishisewa.network.api.ApiRequestFactory;
import com.evnoren.krishisewa.network.api.RequestParams;
import com.evnoren.krishisewa.utils.ExpandableTextView;
import com.evnoren.krishisewa.utils.MessageHelper;
import com.evnoren.krishisewa.utils.SessionPrefs;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsFragment extends Fragment {


    /**
     * Bound in onViewCreated before loadAboutUs runs, so the response callback always finds it
     * set.
     */
    ExpandableTextView aboutText;

    /**
     * Log tag used only for the raw reply logged in the callback.
     */
    private String tag = AboutUsFragment.class.getSimpleName();

    private void loadAboutUs() {

        ApiExecutor.HttpMethod method = ApiExecutor.HttpMethod.GET;
        ApiCall aboutUs = ApiRequestFactory.create(this.getContext(), ApiRequestFactory.ApiEndpoint.ABOUT);
        aboutUs.setCallback(new ApiCallback() {

            // Errors are ignored, so aboutText is left unchanged and no message is shown.
            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onResponse(int statusCode, String jsonString) {

                // Logged before the isAdded check, so the reply is logged even when the screen is
                // gone.
                MessageHelper.showMessage(tag, "AboutUs::" + jsonString);
                // The user may have left this screen before the reply came.
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // getString throws JSONException if "brief" is missing, which the catch below
                    // prints, leaving the text unchanged; a reply of {"brief":"abc"} sets the text
                    // to abc.
                    String title = jsonObject.getString("brief");
                    aboutText.setText(title);
                    // getActivity is only reached after the isAdded check, and the font is loaded
                    // from assets again on every successful reply.
                    Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
                    aboutText.setTypeface(tf);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });

        RequestParams params = new RequestParams();
        params.setUrl("https://www.agriapp.example/api/user/aboutus");
        ApiExecutor apiExecutor = new ApiExecutor(aboutUs, params);
        apiExecutor.execute(method);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        return inflater.inflate(R.layout.content_about, container, false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        //-------------set locale language------------
        if (SessionPrefs.isLanguageSet(getContext())) {
            String lang = SessionPrefs.getLanguage(getContext());
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Resources resources = getResources();
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.locale = locale;
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        //----------------------------------------------------


        aboutText = view.findViewById(R.id.textViewAbout);


        LinearLayout callLayout = view.findViewById(R.id.callLayout);
        LinearLayout emailLayout = view.findViewById(R.id.emailLayout);
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only fills in the number in the dialer; the user still has to place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "5550100199", null));
                startActivity(intent);
            }
        });

        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI is answered only by apps that handle email
                // addresses.
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setData(Uri.parse("mailto:support@agriapp.example"));
                startActivity(i);
            }
        });

        // Runs after aboutText is bound above, since the reply writes into it.
        loadAboutUs();

        FloatingActionButton floatingButton = (FloatingActionButton) view.findViewById(R.id.floatingButton);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendFeedbackFragment sendFeedbackFragment = SendFeedbackFragment.getInstance();
                // Shown as a dialog through this fragment's fragment manager under the given tag.
                sendFeedbackFragment.show(AboutUsFragment.this.getFragmentManager(), "send FeedBack");
            }
        });

    }

}
