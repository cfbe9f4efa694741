/*
 * Fetches the crops for the category and group saved in the session and lays them out as a
 * three-column grid. onViewCreated applies the saved language, binds the title and grid views and,
 * when a network is available, calls loadCrops, which posts the token, category id and group id.
 * Its callback shows an error dialog for an object reply, or fills crops with Forecast items from
 * an array reply and then calls setupGrid. progressDialog is shared by the showProgress calls, and
 * titleView anchors every snackbar.
 */
package com.evnoren.krishisewa.crop;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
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
import com.evnoren.krishisewa.activity.SplashActivity;
import com.evnoren.krishisewa.adapter.CropListAdapter;
import com.evnoren.krishisewa.network.api.ApiCall;
import com.evnoren.krishisewa.network.api.ApiCallback;
import com.evnoren.krishisewa.network.api.ApiExecutor;
import com.evnoren.krishisewa.network.api.ApiRequestFactory;
import com.evnoren.krishisewa.network.api.RequestParams;
import com.evnoren.krishisewa.callback.ResultCallback;
import com.evnoren.krishisewa.model.forecast.Forecast;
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

public class CropListFragment extends Fragment {
    TextView titleView;
    RecyclerView recyclerView;
    ProgressDialog progressDialog;
    /**
     * Null until the first array reply; setupGrid is called only after this has been assigned, so
     * it never sees null.
     */
    ArrayList<Forecast> crops;
    CropListAdapter adapter;

    public CropListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_croplist, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Applying the saved language before any string lookup makes the loading text, snackbars
        // and dialog use it; Locale.setDefault changes the default for the whole process, not just
        // this screen.
        if (SessionPrefs.isLanguageSet(this.getContext())) {
            String selectedItemLang = SessionPrefs.getLanguage(this.getContext());
            Locale myLocale = new Locale(selectedItemLang);
            Locale.setDefault(myLocale);
            Resources res = this.getResources();
            Configuration conf = new Configuration(res.getConfiguration());
            conf.locale = myLocale;
            conf.setLocale(myLocale);
            conf.setLayoutDirection(myLocale);
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }

        // Must be bound before the network check, since the no-internet snackbar anchors on it.
        this.titleView = (TextView)view.findViewById(R.id.textView_croplistTitle);
        Typeface typeface = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
        this.titleView.setTypeface(typeface);
        this.recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView_croplist);
        // Without a network no request is made and the grid is left with no adapter.
        if (AppUtils.isNetworkAvailable(this.getContext())) {
            this.loadCrops();
        } else {
            this.showSnackbar(this.getContext().getResources().getString(R.string.no_internet));
        }

    }

    /**
     * Shows at most one loading dialog; a show while one is open is ignored, and a hide dismisses
     * it and nulls the field so a later show builds a new one.
     */
    private void showProgress(boolean isVisible) {
        if (isVisible) {
            if (this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(this.getContext());
                this.progressDialog.setIndeterminate(true);
                this.progressDialog.setCancelable(true);
                this.progressDialog.setMessage(this.getResources().getString(R.string.loading));
                this.progressDialog.show();
            }
        } else if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

    }

    private void loadCrops() {
        Map formData = new HashMap();

        try {
            this.showProgress(true);
            formData.put("token", SessionPrefs.getToken(this.getContext()));
            formData.put("categoryid", SessionPrefs.getCategoryId(getContext()));
            // All three values come from SessionPrefs, so the category and group chosen on earlier
            // screens must already be stored there.
            formData.put("groupid", SessionPrefs.getGroupId(getContext()));

            ApiCall apiCall = ApiRequestFactory.create(this.getContext(), ApiRequestFactory.ApiEndpoint.CROP_LIST);
            ApiCallback callback = new ApiCallback() {
                public void onError(int errorCode) {
                }

                public void onResponse(int statusCode, String response) {
                    // Hidden before the attachment check so the dialog goes away even when the
                    // user has left; everything after the check uses resources, which need an
                    // attached fragment.
                    CropListFragment.this.showProgress(false);
                    // The user may have left this screen before the reply came.
                    if (!CropListFragment.this.isAdded()) {
                        return;
                    }

                    try {
                        // An object response carries an error status, otherwise the body is the list of crops
                        JSONObject json;
                        // Dispatch rests on the first character alone: "[...]" is parsed as the
                        // list and "{...}" as a status object, while a body such as " {...}" with
                        // leading whitespace goes to JSONArray and fails into the catch.
                        if (response.startsWith("{")) {
                            json = new JSONObject(response);
                            String jsonCode = json.getString("status");
                            String message = json.getString("message");
                            // Only a status of "false" in any letter case opens the dialog; a
                            // status of "true" returns with the grid left as it was, and a missing
                            // status or message key has already thrown JSONException.
                            if (jsonCode.equalsIgnoreCase("false")) {
                                CropListFragment.this.showErrorDialog(message);
                            }

                            return;
                        }

                        JSONArray array = new JSONArray(response);
                        int len = array.length();
                        // Replaced before the loop, so a bad element leaves a partial list in
                        // crops while setupGrid is skipped.
                        CropListFragment.this.crops = new ArrayList();

                        for(int i = 0; i < len; ++i) {
                            json = array.getJSONObject(i);
                            Forecast f = new Forecast();
                            f.setId(json.getString("id"));
                            // The server keys "category" and "group" feed the category and group
                            // ids; every getString here throws if its key is absent, which
                            // abandons the rest of the list.
                            f.setCategoryId(json.getString("category"));
                            f.setGroupId(json.getString("group"));
                            f.setTitle(json.getString("title"));
                            f.setImage(json.getString("image"));
                            f.setCreated(json.getString("created"));
                            CropListFragment.this.crops.add(f);
                        }

                        CropListFragment.this.setupGrid();
                    } catch (JSONException e) {
                        CropListFragment.this.showProgress(false);
                        e.printStackTrace();
                        // Any parse failure, from malformed text to one missing key, ends in this
                        // short snackbar.
                        CropListFragment.this.showSnackbar(CropListFragment.this.getResources().getString(R.string.cannot_login));
                    }

                }
            };
            apiCall.setCallback(callback);
            RequestParams params = new RequestParams();
            String url = "https://www.agri-app.example/api/crop/lists";
            params.setUrl(url);
            params.setParams(formData);
            // Logs a copy of the form without the token; the POST itself still sends it.
            Map loggedData = new HashMap(formData);
            loggedData.remove("token");
            MessageHelper.showMessage("CropCategoryFragment", "datapost:::" + loggedData.toString());
            (new ApiExecutor(apiCall, params)).execute(ApiExecutor.HttpMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Puts the server message in an untitled dialog on a transparent window; Yes dismisses it and
     * asks MainActivity to navigate back, No dismisses it and starts SplashActivity while this
     * activity stays.
     */
    private void showErrorDialog(String message) {
        final Dialog dialog = new Dialog(this.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.error_dialogbox);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        TextView title = (TextView)dialog.findViewById(R.id.dialogList_title);
        TextView bottomtitle = (TextView)dialog.findViewById(R.id.decisionSection);
        Button btnYes = (Button)dialog.findViewById(R.id.btnYes);
        Button btnNo = (Button)dialog.findViewById(R.id.btnNo);
        title.setText(message);
        bottomtitle.setText(R.string.select_next_list);
        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                CropListFragment.this.goBack();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent splashIntent = new Intent(CropListFragment.this.getActivity(), SplashActivity.class);
                CropListFragment.this.startActivity(splashIntent);
            }
        });
    }

    private void goBack() {
        ((MainActivity)this.getActivity()).navigateBack();
    }

    /**
     * Every call makes a new adapter over crops. Only onResponseWithTitle acts, asking
     * MainActivity for the next fragment with an empty argument; the adapter's other three
     * callbacks are ignored.
     */
    private void setupGrid() {
        this.adapter = new CropListAdapter(this.getContext(), this.crops, new ResultCallback() {
            public void onResponse(int requestCode, String response) {
            }

            public void onResponseWithTitle(int requestCode, String response, String title) {
                ((MainActivity)CropListFragment.this.getActivity()).showNextFragment("");
            }

            public void onResponseWithDetails(int requestCode, String response, String title, String additionalInfo) {
            }

            public void onError(int requestCode, String message) {
            }
        });
        // Three columns, so for example eight crops give two full rows and a third holding two.
        GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), 3);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Snackbar.make needs titleView to find a parent, so this must not run before onViewCreated
     * binds it.
     */
    public void showSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(this.titleView, msg, Snackbar.LENGTH_SHORT);
        snackbar.setActionTextColor(Color.WHITE).show();
    }
}
