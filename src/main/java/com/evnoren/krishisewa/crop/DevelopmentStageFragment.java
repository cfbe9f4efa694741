/*
 * Fetches the development stages for the crop held in the session, shows them in a three-column
 * grid and moves on to the next screen when one is picked. onViewCreated applies any saved
 * language and binds the views, then calls loadStages if the network is up. loadStages posts the
 * token and crop id, and its callback receives the reply. A JSON array reply is turned into stages
 * and passed to setupRecycler, while an object reply with status false opens showErrorDialog
 * instead. The progress dialog is shown before the request and hidden first thing in the reply
 * callback.
 */
package com.evnoren.krishisewa.crop;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.activity.MainActivity;
import com.evnoren.krishisewa.adapter.CropStageAdapter;
import com.evnoren.krishisewa.network.api.ApiCall;
import com.evnoren.krishisewa.network.api.ApiCallback;
import com.evnoren.krishisewa.network.api.ApiExecutor;
import com.evnoren.krishisewa.network.api.ApiRequestFactory;
import com.evnoren.krishisewa.network.api.RequestParams;
import com.evnoren.krishisewa.callback.ResultCallback;
import com.evnoren.krishisewa.model.Location;
import com.evnoren.krishisewa.utils.AppUtils;
import com.evnoren.krishisewa.utils.MessageHelper;
import com.evnoren.krishisewa.utils.SessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevelopmentStageFragment extends Fragment {

    /**
     * Replaced by setupRecycler after each successful load, wrapping whatever list stages holds at
     * that moment.
     */
    CropStageAdapter adapter;

    TextView titleView;
    RecyclerView recyclerView;

    /**
     * Filled only by the reply handler, which first assigns a fresh list rather than clearing this
     * one.
     */
    ArrayList<Location> stages = new ArrayList<>();
    /**
     * Non-null exactly while showProgress treats a loading dialog as open; showProgress(false)
     * sets it back to null.
     */
    ProgressDialog progressDialog;

    /**
     * Idempotent toggle: true creates and shows a dialog only when none is held, false dismisses
     * it and forgets it, so repeated calls either way do nothing extra. The dialog is cancelable,
     * so a user cancel closes it without clearing the field, and a later showProgress(true) shows
     * nothing until showProgress(false) has run.
     */
    private void showProgress(boolean show) {
        if (show) {
            if(progressDialog == null) {
                progressDialog = new ProgressDialog(getContext());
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
     * Sends the request asynchronously, and the stages arrive only through the callback set below,
     * so nothing after execute may assume they are loaded. Any exception while building or
     * starting the request is printed and swallowed.
     */
    private void loadStages() {
        final Map<String, String> params = new HashMap<>();

        try {

            showProgress(true);

            params.put("token", SessionPrefs.getToken(getContext()));
            params.put("cropid", SessionPrefs.getCropId(getContext()));

            ApiCall apiCall = ApiRequestFactory.create(getContext(), ApiRequestFactory.ApiEndpoint.CROP_STAGE);
            apiCall.setCallback(new ApiCallback() {
                @Override
                public void onError(int errorCode) {

                }

                @Override
                public void onResponse(int responseCode, String responseData) {
                    // Called before the isAdded check so the dialog is dismissed even when the
                    // fragment is gone.
                    showProgress(false);
                    // The user may have left this screen before the reply came.
                    if (!isAdded()) {
                        return;
                    }

                    try {
                        // The shape of the body picks the branch. A body starting with "{" is a
                        // status object, and anything else is read as an array of stages. For
                        // example, {"status":"false","message":"..."} opens the error dialog and
                        // [{"id":...}] fills the grid. An object whose status is anything other
                        // than false changes nothing.
                        if(responseData.startsWith("{")) {
                            JSONObject obj = new JSONObject(responseData);
                            String status = obj.getString("status");
                            String message = obj.getString("message");

                            if(status.equalsIgnoreCase("false")) {


                                showErrorDialog(message);

                            }
                        } else {

                            JSONArray array = new JSONArray(responseData);
                            int len = array.length();
                            // A new list rather than a cleared one, so the adapter built on an
                            // earlier load keeps its own data until setupRecycler replaces it.
                            stages = new ArrayList<>();

                            for (int i = 0; i < len; i++) {

                                JSONObject stageJson = array.getJSONObject(i);

                                Location stage = new Location();

                                // Each stage must carry id, title, image and created. getString
                                // throws JSONException when any is missing, which abandons the
                                // whole list and shows the snackbar below.
                                stage.setId(stageJson.getString("id"));
                                stage.setTitle(stageJson.getString("title"));
                                stage.setImage(stageJson.getString("image"));
                                stage.setCreated(stageJson.getString("created"));

                                stages.add(stage);

                            }

                            setupRecycler();

                        }
                    } catch (JSONException e) {

                        // showProgress(false) already ran at the top of the callback, so this call
                        // finds no dialog and does nothing.
                        showProgress(false);

                        e.printStackTrace();
                        showSnackbar(getResources().getString(R.string.cannot_login));
                    }
                }
            });
            RequestParams requestParams = new RequestParams();
            requestParams.setUrl("https://www.farmhelp.example/api/crop/stage");
            requestParams.setParams(params);
            // Only the parameter names are logged, for example [token, cropid] in HashMap order,
            // never their values.
            MessageHelper.showMessage("DevelopmentStageFragment","datapost:::"+ params.keySet().toString());
            ApiExecutor task = new ApiExecutor(apiCall, requestParams);
            task.execute(ApiExecutor.HttpMethod.POST);


        }catch(Exception e){
            e.printStackTrace();
        }



    }


    /**
     * Uses the server message as the dialog title. Yes goes back one screen through the host, and
     * no starts MainActivity again.
     */
    private void showErrorDialog(String title) {

        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.error_dialogbox);
        // A transparent window background leaves only the layout's own shape visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.show();
        // Looked up after setContentView has inflated error_dialogbox. Each id must exist in that
        // layout, or the setText and listener calls below throw.
        final TextView txtTitle = (TextView) dialog.findViewById(R.id.dialogList_title);
        final TextView txtLineDecision = (TextView) dialog.findViewById(R.id.decisionSection);
        final Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        final Button btnNo = (Button) dialog.findViewById(R.id.btnNo);


        txtTitle.setText(title);
        txtLineDecision.setText(R.string.select_next_stage);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                goBack();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent i =new Intent(getActivity(),MainActivity.class);

                startActivity(i);

            }
        });




    }


    /**
     * Requires the host activity to be MainActivity, because the cast throws otherwise.
     */
    private void goBack() {
        ((MainActivity) getActivity()).navigateBack();
    }

    /**
     * Builds a new adapter over the current stages on each call instead of notifying an old one.
     * Every selection asks MainActivity for the next fragment with an empty argument, whatever
     * response code or text the adapter passes, and the other callback methods ignore their input.
     */
    private void setupRecycler() {
        adapter = new CropStageAdapter(getContext(), stages, new ResultCallback() {
            @Override
            public void onResponse(int responseCode, String response) {

                MainActivity parent = (MainActivity) getActivity();
                parent.showNextFragment("");

            }

            @Override
            public void onResponseWithTitle(int responseCode, String response, String extra) {

            }

            @Override
            public void onResponseWithDetails(int responseCode, String response, String details, String operation) {

            }

            @Override
            public void onError(int responseCode, String errorMessage) {

            }
        });
        // Three columns, so seven stages, for example, fill rows of three, three and one.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_developmentstage, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Locale locale;
        // When a language has been saved, both the JVM default locale and the activity's resource
        // configuration switch to it. Strings looked up after this point, such as the loading and
        // snackbar texts, then come from that language.
        if(SessionPrefs.isLanguageSet(getContext())) {

            String languageCode = SessionPrefs.getLanguage(getContext());
            locale = new Locale(languageCode);

            Locale.setDefault(locale);

            Resources resources = getResources();


            // Copies the current configuration so that only the locale and the layout direction
            // change. The direction follows the language, for example right-to-left for Arabic.
            android.content.res.Configuration config = new android.content.res.Configuration(resources.getConfiguration());
            config.locale = locale;
            config.setLocale(locale);
            config.setLayoutDirection(locale);

            resources.updateConfiguration(config, resources.getDisplayMetrics());

        }
        /* Text title */

        titleView = (TextView) view.findViewById(R.id.textView_developmentstageTitle);
        Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
        titleView.setTypeface(customFont);

        /* recycler view for list of stages */

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_developmentstage);

        // Without a connection no request is made and the grid stays empty. The snackbar can
        // anchor to titleView because it is bound above.
        if(AppUtils.isNetworkAvailable(getContext())){

            /* load all stages here */

            loadStages();

        }else {

            showSnackbar(getContext().getResources().getString(R.string.no_internet));

        }
    }
    /**
     * Anchored to titleView, so it can only be called once onViewCreated has bound that view.
     */
    public void showSnackbar(String message) {
        Snackbar.make(titleView, message, Snackbar.LENGTH_SHORT).setActionTextColor(Color.WHITE).show();
    }

}
