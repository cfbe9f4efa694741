/*
 * Fragment that posts the session token and the crop, stage, part and option ids stored in session
 * preferences to the crop-option endpoint, then lists the returned entries as cards in a
 * RecyclerView. onViewCreated checks connectivity and starts fetchCropOptions, which shows a
 * progress dialog, builds the parameters and runs an ApiExecutor. Its callback parses an array
 * reply into ProblemReport objects with their image lists and passes them to showOptions. An
 * object reply carries a status and message instead, and one specific message opens a dialog that
 * offers to go back or to restart at the splash screen.
 */
package com.evnoren.krishisewa.crop;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.activity.MainActivity;
import com.evnoren.krishisewa.activity.SplashActivity;
import com.evnoren.krishisewa.adapter.CardAdapter;
import com.evnoren.krishisewa.callback.ResultCallback;
import com.evnoren.krishisewa.model.Option;
import com.evnoren.krishisewa.model.ProblemReport;
import com.evnoren.krishisewa.network.api.ApiCall;
import com.evnoren.krishisewa.network.api.ApiCallback;
import com.evnoren.krishisewa.network.api.ApiExecutor;
import com.evnoren.krishisewa.network.api.ApiRequestFactory;
import com.evnoren.krishisewa.network.api.RequestParams;
import com.evnoren.krishisewa.utils.AppUtils;
import com.evnoren.krishisewa.utils.MessageHelper;
import com.evnoren.krishisewa.utils.SessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CropOptionFragment extends Fragment {

    RecyclerView recyclerView;
    TextView skipButton;
    /**
     * Replaced by a fresh list on each successful array reply, and showOptions builds a new
     * adapter around it, so no older list is mutated.
     */
    ArrayList<ProblemReport> cropOptions = new ArrayList<>();
    Context context;
    /**
     * Non-null only while a dialog created by showProgress is open; showProgress checks it so that
     * a second dialog is never stacked and a repeated dismiss does nothing.
     */
    ProgressDialog progressDialog;
    CardAdapter adapter;

    public CropOptionFragment() {

    }

    /**
     * Inflates without attaching to the container; all view lookups happen in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_option_one, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host activity's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The host activity serves as the context for loading the font asset, while other calls in
        // this class use getContext().
        context = getActivity();
        skipButton =(TextView)view.findViewById(R.id.option_skip);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
        skipButton.setTypeface(typeface);

        recyclerView = (RecyclerView)view.findViewById(R.id.optionone_recyclerView);
        // Without a network the request is never sent and only a snackbar is shown; no adapter is
        // set, so the list stays empty.
        if (AppUtils.isNetworkAvailable(getContext()))
            fetchCropOptions();
        else
            showSnackbar(getContext().getResources().getString(R.string.no_internet));

        // Skipping passes "skip" to the host; the cast assumes the host is a MainActivity and
        // would throw a ClassCastException otherwise.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MainActivity activity = (MainActivity) getActivity();
                activity.showNextFragment("skip");

            }
        });
    }


    /**
     * Builds a new CardAdapter on each call, replacing any earlier one; of the four callbacks,
     * only onError does anything.
     */
    private void showOptions(final ArrayList<ProblemReport> problems) {

        //create an instance, set attributes and layout manager, set an adapter to it.
        adapter = new CardAdapter(getContext(), problems, new ResultCallback() {

            @Override
            public void onResponse(int responseCode, String response) {

            }

            @Override
            public void onResponseWithTitle(int responseCode, String title, String response) {

            }

            @Override
            public void onResponseWithDetails(int responseCode, String category, String title, String response) {

            }

            // An adapter error moves the flow to the next fragment with an empty string rather
            // than "skip".
            @Override
            public void onError(int responseCode, String errorMessage) {
                MainActivity activity = (MainActivity) getActivity();
                activity.showNextFragment("");
            }

        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * With show true, a dialog is created only when none exists. Because it is cancelable, the
     * user can close it with back while the field stays set, so a later showProgress(true) shows
     * nothing until showProgress(false) clears it.
     */
    private void showProgress(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getContext());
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

    private void fetchCropOptions() {

        Map<String, String> params = new HashMap<>();

        try {
            showProgress(true);

            // Every value is read from SessionPrefs at call time, so the request reflects whatever
            // earlier screens stored there.
            params.put("token", SessionPrefs.getToken(getContext()));
            params.put("cropid", SessionPrefs.getCropId(getContext()));
            params.put("stageid", SessionPrefs.getStageId(getContext()));
            params.put("partid", SessionPrefs.getPartId(getContext()));
            params.put("optionid", SessionPrefs.getOptionId(getContext()));

            Log.d("Option Fragment","cropid : "+SessionPrefs.getCropId(getContext()));
            Log.d("Option Fragment","stageid : "+SessionPrefs.getStageId(getContext()));
            Log.d("Option Fragment","partid : "+SessionPrefs.getPartId(getContext()));
            Log.d("Option Fragment","optionid : "+SessionPrefs.getOptionId(getContext()));


            ApiCall call = ApiRequestFactory.create(getContext(),
                    ApiRequestFactory.ApiEndpoint.CROP_OPTION);
            call.setCallback(new ApiCallback() {
                @Override
                public void onError(int responseCode) {

                }

                @Override
                public void onResponse(int responseCode, String response) {
                    // Dismissed before the isAdded check, so the dialog is closed even when the
                    // reply arrives after the user has left.
                    showProgress(false);
                    // The user may have left this screen before the reply came.
                    if (!isAdded()) {
                        return;
                    }
                    try {

                        // A JSON object means an error message, an array holds the options
                        if (response.startsWith("{")) {
                            // Only the raw first character picks the branch; a reply that begins
                            // with whitespace is parsed as an array and ends in the JSONException
                            // handler.
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");
                            // Any other status or message in an object reply is ignored: no
                            // dialog, no snackbar, and the list is left unchanged.
                            if (status.equalsIgnoreCase("false") && message.equalsIgnoreCase("Crop option could not be found")) {
                                showErrorDialog(message);
                            }

                        } else {

                            JSONArray jArray = new JSONArray(response);
                            int arraySize = jArray.length();
                            // For example, a two-entry array whose entries each hold three images
                            // yields two ProblemReports, each holding a list of three Options.
                            cropOptions = new ArrayList<>();
                            Log.d("Option Fragment","arraySize : "+arraySize);
                            for (int i = 0; i < arraySize; i++) {
                                JSONObject jsonObject = jArray.getJSONObject(i);

                                ProblemReport problemReport = new ProblemReport();
                                // getString and getJSONArray throw JSONException on a missing key,
                                // so one malformed entry aborts the whole parse and no card is
                                // shown.
                                problemReport.setId(jsonObject.getString("id"));
                                problemReport.setTitle(jsonObject.getString("title"));

                                // "image" must be an array; an empty array gives a report with an
                                // empty item list.
                                JSONArray jImageArray = jsonObject.getJSONArray("image");
                                ArrayList<Option> imageList = new ArrayList<>();
                                for (int j = 0; j < jImageArray.length(); j++) {
                                    JSONObject imageObject = jImageArray.getJSONObject(j);

                                    Option image = new Option();
                                    Log.d("Option Fragment","Thumb  : "+imageObject.getString("thumb"));
                                    Log.d("Option Fragment","Large : "+imageObject.getString("large"));
                                    image.setThumb(imageObject.getString("thumb"));
                                    image.setLarge(imageObject.getString("large"));
                                    imageList.add(image);

                                }
                                problemReport.setItems(imageList);

                                Log.d("Option Fragment","imageList : "+imageList.size());
                                problemReport.setBrief(jsonObject.getString("brief"));
                                problemReport.setCreated(jsonObject.getString("created"));

                                cropOptions.add(problemReport);

                            }

                            showOptions(cropOptions);
                        }
                    } catch (JSONException e) {
                        // The dialog was already cleared at the start of onResponse, so this call
                        // finds a null field and does nothing.
                        showProgress(false);
                        e.printStackTrace();
                        // Parse failures show the cannot_login string resource as a short
                        // snackbar.
                        showSnackbar(getResources().getString(R.string.cannot_login));
                    }

                }
            });

            // The URL is set explicitly on the request parameters, alongside the endpoint chosen
            // when the call was created.
            RequestParams requestParams = new RequestParams();
            requestParams.setUrl("https://www.app.example/api/crop/options");
            requestParams.setParams(params);
            // Only the parameter names are logged, not the token.
            MessageHelper.showMessage("OptionOneFragment", "datapost:::"+params.keySet().toString());
            // The reply arrives later in the callback registered above, not on return from
            // execute.
            new ApiExecutor(call, requestParams).execute(ApiExecutor.HttpMethod.POST);

        } catch (Exception e) {
            // Any exception while building or starting the request is only printed, and the
            // progress dialog shown at the start stays open.
            e.printStackTrace();

        }

    }


    // Define the actions when there are no crop options available
    private void showErrorDialog(String errorMessage) {
        // Reuses the success_dialogbox layout without a title bar and on a transparent window
        // background, putting the server's message in its title view.
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.success_dialogbox);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        TextView textView = (TextView) dialog.findViewById(R.id.dialogList_title);
        Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);

        textView.setText(errorMessage);
        // Yes closes the dialog and asks the host MainActivity to go back one step.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                dialog.dismiss();

                ((MainActivity)getActivity()).navigateBack();
            }
        });
        // No starts SplashActivity without finishing the current activity, so that activity stays
        // on the back stack.
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                dialog.dismiss();

                Intent i = new Intent(getActivity(), SplashActivity.class);
                startActivity(i);
            }
        });
    }


    /**
     * The snackbar is anchored on recyclerView, so it must not be called before onViewCreated has
     * looked the view up; the no-network path calls it only after that point.
     */
    public void showSnackbar(String message) {
        // Create snackbar
        Snackbar snack = Snackbar.make(recyclerView, message, Snackbar.LENGTH_SHORT)
                .setActionTextColor(Color.WHITE);
        snack.show();
    }

}
