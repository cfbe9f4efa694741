/*
 * Lets the user pick a crop problem from server-supplied options and send a written description of
 * it. Once the view exists, and only if the network is up, it posts the session's crop, stage and
 * part ids with option id "0" through ApiExecutor. A JSON array reply becomes questions with image
 * lists shown in a two-column grid by OptionAdapter, and an empty result moves on with "skip".
 * Submit reads the checked items from that adapter, then a background SubmitProblemTask posts a
 * multipart form with Apache HttpClient, and the JSON reply opens a success dialog or a snackbar.
 * Both requests share one progress dialog through setLoading, and navigation goes through
 * MainActivity.showNextFragment.
 */
package com.evnoren.krishisewa.crop;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.activity.MainActivity;
import com.evnoren.krishisewa.activity.SplashActivity;
import com.evnoren.krishisewa.adapter.OptionAdapter;
import com.evnoren.krishisewa.callback.ResultCallback;
import com.evnoren.krishisewa.model.Option;
import com.evnoren.krishisewa.model.Question;
import com.evnoren.krishisewa.network.api.ApiCall;
import com.evnoren.krishisewa.network.api.ApiCallback;
import com.evnoren.krishisewa.network.api.ApiExecutor;
import com.evnoren.krishisewa.network.api.ApiRequestFactory;
import com.evnoren.krishisewa.network.api.RequestParams;
import com.evnoren.krishisewa.utils.AppUtils;
import com.evnoren.krishisewa.utils.MessageHelper;
import com.evnoren.krishisewa.utils.SessionPrefs;
import com.evnoren.krishisewa.utils.upload.ProgressMultipartEntity;
import com.evnoren.krishisewa.utils.upload.ProgressMultipartEntity.ProgressListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionFragment extends Fragment {

    TextView skipButton, suggestionTitle, descriptionTitle;
    EditText problemInput;

    RecyclerView optionsList;

    ProgressDialog progressDialog;
    Context context;
    Button submitButton;
    /**
     * Replaced by a new list on every successful array reply, and read by showOptions to decide
     * between the grid and skipping.
     */
    ArrayList<Question> cropOptions = new ArrayList<>();
    String defaultValue = "null";
    OptionAdapter optionAdapter;
    /**
     * Written by the submit handler and written again inside postProblem on the background thread.
     */
    ArrayList<Question> selectedOptions = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_option, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        context = getActivity();
        skipButton = (TextView) view.findViewById(R.id.option_skip);
        suggestionTitle = (TextView) view.findViewById(R.id.txtSuggestionTittle);
        descriptionTitle = (TextView) view.findViewById(R.id.desTitle);
        Typeface openSansRegular = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
        suggestionTitle.setTypeface(openSansRegular);
        skipButton.setTypeface(openSansRegular);
        descriptionTitle.setTypeface(openSansRegular);
        optionsList = (RecyclerView) view.findViewById(R.id.option_recyclerView);
        problemInput = (EditText) view.findViewById(R.id.option_ProblemDesc);
        submitButton = (Button) view.findViewById(R.id.btn_optionSubmit);

        // Options are requested only when the network is up at view creation. Nothing here retries
        // later, so when offline optionAdapter stays null and submit reports that nothing is
        // selected.
        if (AppUtils.isNetworkAvailable(getContext())) {

            loadCropOptions();

        } else {
            showSnackbar(getContext().getResources().getString(R.string.no_internet));
        }

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MainActivity) getActivity()).showNextFragment("skip");
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: network, then at least one checked option, then a
                // non-empty description. Only the first failing check is reported. Options that
                // never loaded count as none checked.
                if (AppUtils.isNetworkAvailable(getContext())) {
                    selectedOptions = optionAdapter != null ? optionAdapter.getCheckedItems() : new ArrayList<Question>();
                    if (selectedOptions.size() == 0) {
                        showSnackbar("select the problem");
                    } else if (!problemInput.getText().toString().isEmpty()) {
                        // The empty String array travels as the task's whole varargs array, which
                        // is why the cast to String[] in doInBackground succeeds.
                        new SubmitProblemTask(getContext()).execute(new String[0]);
                    } else showSnackbar("write problem description");
                } else showSnackbar(getResources().getString(R.string.no_internet));
            }
        });
    }

    /**
     * Raw AsyncTask: the parameter and result types are Object, so postProblem's String is cast
     * back in onPostExecute. The constructor runs on the caller's thread, here the click handler's
     * UI thread, so the loading dialog appears before the background work starts.
     */
    public class SubmitProblemTask extends AsyncTask {
        Context context;
        /**
         * Holds the size of the multipart body, measured after all parts are added.
         */
        long contentLength = 0;

        public SubmitProblemTask(Context mainActivity) {
            this.context = mainActivity;
            setLoading(true);
        }

        @SuppressLint("WrongThread")
        protected String postProblem(String... params) {
            // Each path through the try block replaces this value, either with the response body,
            // a status message or an exception's text.
            String result = " ";
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(
                    ApiExecutor.resolveUrl(context, "https://www.krishisewaapp.com/api/crop/problem"));
            try {
                // The listener ignores the byte counts it receives, so no upload progress is
                // shown.
                ProgressMultipartEntity multipartEntity = new ProgressMultipartEntity(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                    }
                });
                // Only the first checked question's id is sent. For example, with questions "5"
                // and "9" checked, optionid is "5" and "9" is dropped.
                selectedOptions = optionAdapter.getCheckedItems();
                String optionID = selectedOptions.get(0).getId();

                // Session values are sent as plain text parts. Only the description below names
                // UTF-8 explicitly, so text typed in any script keeps its characters.
                multipartEntity.addPart("token", new StringBody(SessionPrefs.getToken(getContext())));
                multipartEntity.addPart("cropid", new StringBody(SessionPrefs.getCropId(getContext())));
                multipartEntity.addPart("stageid", new StringBody(SessionPrefs.getStageId(getContext())));
                multipartEntity.addPart("partid", new StringBody(SessionPrefs.getPartId(getContext())));
                multipartEntity.addPart("optionid", new StringBody(optionID));
                multipartEntity.addPart("brief", new StringBody(problemInput.getText().toString(), Charset.forName("UTF-8")));


                // The length is taken after every part has been added, so it covers the complete
                // body that setEntity sends.
                contentLength = multipartEntity.getContentLength();
                postRequest.setEntity(multipartEntity);

                HttpResponse response = null;
                HttpEntity entity = null;
                response = httpClient.execute(postRequest);
                entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();

                // Both 200 and 404 return the body, so a server JSON status and message reach
                // showResult either way. Any other code returns plain text. For example, a 500
                // gives "Error occurred! Http Status Code: 500", which then fails JSON parsing and
                // shows the try-again message.
                if (statusCode == 200) {
                    // success code
                    result = EntityUtils.toString(entity);
                    MessageHelper.showMessage("OptionFragment", "server response:: " + response.toString());
                    return result;
                } else if (statusCode == 404) {
                    result = EntityUtils.toString(entity);
                    MessageHelper.showMessage("OptionFragment", "server response:: " + response.toString());
                    return result;
                } else {
                    result = "Error occurred! Http Status Code: " + statusCode;
                    return result;
                }
            } catch (ClientProtocolException e) {
                result = e.toString();
                return result;

            } catch (FileNotFoundException e) {
                result = e.toString();
                return result;
            } catch (IOException e) {
                result = e.toString();
                return result;
            } finally {
                // Runs on every path, including the returns inside try and catch, so the client's
                // connections are always released.
                httpClient.getConnectionManager().shutdown();
            }
        }

        /**
         * A status of "false" shows the server message in a snackbar, and "true" opens the success
         * dialog. Any other status shows nothing. Text that is not JSON, such as the error strings
         * from postProblem, throws JSONException, which shows the try-again message.
         */
        protected void showResult(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the isAdded check, so it closes even when the screen
            // is gone.
            setLoading(false);
            // The user may have left this screen before the reply came.
            if (!isAdded()) {
                return;
            }
            super.onPostExecute(result);
            try {

                JSONObject jsonObj = new JSONObject(result);
                // A reply without a "status" or "message" key also throws JSONException and shows
                // the try-again message.
                String status = jsonObj.getString("status");
                String message = jsonObj.getString("message");

                if (status.equalsIgnoreCase("false")) {
                    showSnackbar(message);
                } else if (status.equalsIgnoreCase("true")) {
                    showSuccessDialog(message);
                }
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
                showSnackbar(getResources().getString(R.string.cannot_login));
            }

        }


        @Override
        @SuppressLint("WrongThread")
        protected Object doInBackground(Object[] param) {
            // doInBackground runs off the UI thread, and the network call must stay off it.
            return postProblem((String[]) param);
        }

        @Override
        protected void onPostExecute(Object result) {

            showResult((String) result);
        }
    }

    /**
     * Keeps at most one dialog: true while one is showing does nothing, and false with none
     * showing does nothing. Because the dialog is cancelable, the user can also close it with
     * back.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getResources().getString(R.string.loading));
                progressDialog.show();
            }
        } else if (progressDialog != null) {

            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    private void loadCropOptions() {
        Map<String, String> params = new HashMap<String, String>();
        try {
            setLoading(true);

            // The token is masked in the log, while the ids are written out in full.
            Log.d("Option Fragment", "token : [hidden]");
            Log.d("Option Fragment", "cropid : " + SessionPrefs.getCropId(getContext()));
            Log.d("Option Fragment", "stageid : " + SessionPrefs.getStageId(getContext()));
            Log.d("Option Fragment", "partid : " + SessionPrefs.getPartId(getContext()));
            Log.d("Option Fragment", "optionid : " + 0);


            params.put("token", SessionPrefs.getToken(getContext()));
            params.put("cropid", SessionPrefs.getCropId(getContext()));
            params.put("stageid", SessionPrefs.getStageId(getContext()));
            params.put("partid", SessionPrefs.getPartId(getContext()));
            // Option id "0" asks for the list of options instead of naming one.
            params.put("optionid", "0");


            // The callback is attached before the executor starts, so the reply always has a
            // handler to reach.
            ApiCall apiCall = ApiRequestFactory.create(getContext(), ApiRequestFactory.ApiEndpoint.CROP_OPTION);
            apiCall.setCallback(new ApiCallback() {
                @Override
                public void onError(int errorCode) {
                    // Loading is cleared first so the dialog closes even when the fragment is no
                    // longer attached.
                    setLoading(false);
                    // The user may have left this screen before the request failed.
                    if (!isAdded()) {
                        return;
                    }
                    showSnackbar(getResources().getString(R.string.cannot_login));
                }

                @Override
                public void onResponse(int statusCode, String response) {
                    setLoading(false);
                    // The user may have left this screen before the reply came.
                    if (!isAdded()) {
                        return;
                    }
                    try {
                        String status;
                        String message;
                        // An object instead of an array means no options were returned
                        if (response.startsWith("{")) {
                            JSONObject group = new JSONObject(response);
                            status = group.getString("status");
                            message = group.getString("message");
                            if (status.equalsIgnoreCase("false") && message.equalsIgnoreCase("Crop option could not be found")) {
                                showOptions();
                            } else {
                                showSnackbar(message);
                            }
                        } else {
                            // Each array entry must have id, title, brief, image and created. A
                            // missing key throws JSONException partway through, which leaves
                            // cropOptions partly filled and never shown.
                            JSONArray optionList = new JSONArray(response);
                            int length = optionList.length();
                            // A fresh list replaces any earlier load.
                            cropOptions = new ArrayList<Question>();
                            for (int i = 0; i < length; i++) {
                                JSONObject crop = optionList.getJSONObject(i);
                                Question question = new Question();
                                question.setId(crop.getString("id"));
                                question.setTitle(crop.getString("title"));
                                question.setBrief(crop.getString("brief"));
                                JSONArray imageList = crop.getJSONArray("image");
                                ArrayList<Option> options = new ArrayList<>();
                                // Each image entry becomes one Option holding its thumb and large
                                // addresses, kept in server order.
                                for (int j = 0; j < imageList.length(); j++) {
                                    JSONObject img = imageList.getJSONObject(j);
                                    Option option = new Option();
                                    Log.d("Option Fragment", "Thumb  : " + img.getString("thumb"));
                                    Log.d("Option Fragment", "Large : " + img.getString("large"));
                                    option.setThumb(img.getString("thumb"));
                                    option.setLarge(img.getString("large"));
                                    options.add(option);
                                }
                                question.setItems(options);
                                Log.d("Option Fragment", "imageList : " + options.size());
                                question.setCreated(crop.getString("created"));
                                cropOptions.add(question);
                            }
                            showOptions();
                        }
                    } catch (JSONException e) {
                        // Loading was already cleared on entry, so this second call finds no
                        // dialog and does nothing.
                        setLoading(false);
                        e.printStackTrace();
                        showSnackbar(getResources().getString(R.string.cannot_login));
                    }
                }
            });
            RequestParams requestParams = new RequestParams();
            requestParams.setUrl("https://www.krishisewaapp.com/api/crop/options");
            // The parameter map built above becomes the POST body.
            requestParams.setParams(params);

            MessageHelper.showMessage("OptionFragment", "datapost:::" + params.toString());

            ApiExecutor executor = new ApiExecutor(apiCall, requestParams);
            // This returns at once, and the callbacks above run when the reply or error arrives.
            executor.execute(ApiExecutor.HttpMethod.POST);

        } catch (Exception e) {
            // Any exception while building the request is only printed.
            e.printStackTrace();
        }
    }

    /**
     * OK returns through showNextFragment(""). The other button passes an intent for
     * SplashActivity to startActivity().
     */
    private void showSuccessDialog(String message) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.success_dialogbox);
        // The transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        TextView title = (TextView) dialog.findViewById(R.id.dialogList_title);
        Button ok = (Button) dialog.findViewById(R.id.btnYes);
        Button cancel = (Button) dialog.findViewById(R.id.btnNo);
        // The title shows the server's message text from the reply.
        title.setText(message);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                goToNextStep();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), SplashActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * An empty option list moves on with "skip" instead of showing an empty grid. The adapter is
     * created only here, so until options have loaded the submit handler finds none checked.
     */
    private void showOptions() {
        if (cropOptions.size() == 0) {
            ((MainActivity) getActivity()).showNextFragment("skip");
        } else {
            // Three of the callback's methods do nothing. The choice is read later through
            // getCheckedItems instead of being pushed here.
            optionAdapter = new OptionAdapter(getContext(), cropOptions,
                    new ResultCallback() {
                        @Override
                        public void onResponse(int position, String id) {
                        }

                        @Override
                        public void onResponseWithTitle(int position, String title, String id) {

                        }

                        @Override
                        public void onResponseWithDetails(int position, String title, String categoryId, String id) {

                        }

                        // An adapter error moves on with an empty key, the same as goToNextStep.
                        @Override
                        public void onError(int position, String id) {
                            ((MainActivity) getActivity()).showNextFragment("");
                        }
                    });

            // The grid has two columns, so questions fill the rows left to right.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            optionsList.setLayoutManager(gridLayoutManager);
            optionsList.setAdapter(optionAdapter);
        }
    }

    /**
     * Moves on with an empty key instead of "skip".
     */
    private void goToNextStep() {
        ((MainActivity) getActivity()).showNextFragment("");
    }

    public void showSnackbar(String message) {
        // Anchored to submitButton, so this only works after onViewCreated has set that field.
        Snackbar pSnackbar = Snackbar.make(submitButton, message, Snackbar.LENGTH_SHORT);
        pSnackbar.setActionTextColor(Color.WHITE).show();
    }
}
