/*
 * Fetches the crop groups for the category saved in the session and shows them as a three-column
 * grid. onViewCreated applies the saved language, binds the title and grid views and, when a
 * network is available, calls loadGroups, which posts the token and category id. The reply
 * callback either opens an error dialog or turns an array reply into Solution items in groups and
 * calls setupGrid. progressDialog is shared by every showProgress call, and titleView is the
 * anchor for every snackbar.
 */
package com.evnoren.krishisewa.crop;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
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
import com.evnoren.krishisewa.adapter.CropGroupAdapter;
import com.evnoren.krishisewa.network.api.ApiCall;
import com.evnoren.krishisewa.network.api.ApiCallback;
import com.evnoren.krishisewa.network.api.ApiExecutor;
import com.evnoren.krishisewa.network.api.ApiRequestFactory;
import com.evnoren.krishisewa.network.api.RequestParams;
import com.evnoren.krishisewa.callback.ResultCallback;
import com.evnoren.krishisewa.model.solution.Solution;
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

public class CropGroupFragment extends Fragment {
    TextView titleView;
    RecyclerView recyclerView;
    ProgressDialog progressDialog;
    CropGroupAdapter adapter;
    /**
     * Replaced with a fresh list as soon as an array reply starts parsing; setupGrid reads
     * whatever list this field holds at that moment.
     */
    ArrayList<Solution> groups = new ArrayList();

    public CropGroupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cropgroup, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The saved language goes into the process default locale and this fragment's resources
        // before any string is read, so the loading message, snackbars and dialogs come out in it;
        // with no saved language the device configuration is left as it is.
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

        // Replaces the current thread's StrictMode policy with one that permits everything; the
        // check passes on every API level above 9.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = (new StrictMode.ThreadPolicy.Builder()).permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Bound before the network check because showSnackbar needs this view as its anchor.
        this.titleView = (TextView)view.findViewById(R.id.textView_cropgroupTitle);
        Typeface typeface = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
        this.titleView.setTypeface(typeface);
        this.recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView_fruit);
        if (AppUtils.isNetworkAvailable(this.getContext())) {
            this.loadGroups();
        } else {
            this.showSnackbar(this.getContext().getResources().getString(R.string.no_internet));
        }

    }

    /**
     * Keeps at most one loading dialog: showing while one exists does nothing, and hiding
     * dismisses it and clears the field so the next show builds a fresh one; hiding with none open
     * is a no-op.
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

    private void loadGroups() {
        Map formData = new HashMap();

        try {
            this.showProgress(true);
            formData.put("token", SessionPrefs.getToken(this.getContext()));
            // Both values are read from SessionPrefs, so an earlier screen must already have
            // stored the token and the chosen category.
            formData.put("categoryid", SessionPrefs.getCategoryId(getContext()));

            ApiCall apiCall = ApiRequestFactory.create(this.getContext(), ApiRequestFactory.ApiEndpoint.CROP_GROUP);
            ApiCallback callback = new ApiCallback() {
                public void onError(int errorCode) {
                }

                public void onResponse(int statusCode, String response) {
                    // Dismissed before the attachment check so the dialog cannot outlive a screen
                    // the user has left; the code below reads resources and the context, which
                    // need an attached fragment.
                    CropGroupFragment.this.showProgress(false);
                    // The user may have left this screen before the reply came.
                    if (!CropGroupFragment.this.isAdded()) {
                        return;
                    }

                    try {
                        // An object response carries an error status, otherwise the body is the list of groups
                        JSONObject json;
                        // Only a body whose first character is "{" takes this branch; a body like
                        // " {...}" with leading whitespace goes to the array parser instead, fails
                        // there and ends in the snackbar.
                        if (response.startsWith("{")) {
                            json = new JSONObject(response);
                            String jsonCode = json.getString("status");
                            String message = json.getString("message");
                            // For example {"status":"false","message":"No groups"} opens the
                            // dialog with "No groups", and "FALSE" matches too; any other status
                            // returns without touching the grid, and a missing status or message
                            // key has already thrown into the catch.
                            if (jsonCode.equalsIgnoreCase("false")) {
                                CropGroupFragment.this.showErrorDialog(message);
                            }

                            return;
                        }

                        JSONArray array = new JSONArray(response);
                        int len = array.length();
                        // Every key read below is required: if the second of three elements lacks
                        // "image", one Solution is kept in this list but getString throws and
                        // setupGrid is never reached.
                        CropGroupFragment.this.groups = new ArrayList();

                        for(int i = 0; i < len; ++i) {
                            json = array.getJSONObject(i);
                            Solution g = new Solution();
                            g.setId(json.getString("id"));
                            g.setCategoryId(json.getString("category_id"));
                            g.setTitle(json.getString("title"));
                            g.setImage(json.getString("image"));
                            g.setCreated(json.getString("created"));
                            CropGroupFragment.this.groups.add(g);
                        }

                        // Reached only when every element parsed; an empty array "[]" also arrives
                        // here and yields an empty grid.
                        CropGroupFragment.this.setupGrid();
                    } catch (JSONException e) {
                        CropGroupFragment.this.showProgress(false);
                        e.printStackTrace();
                        CropGroupFragment.this.showSnackbar(CropGroupFragment.this.getResources().getString(R.string.cannot_login));
                    }

                }
            };
            apiCall.setCallback(callback);
            RequestParams params = new RequestParams();
            String url = "https://www.agri-app.example/api/crop/group";
            params.setUrl(url);
            params.setParams(formData);
            // The log line is built from a copy with the token removed, while the request itself
            // still sends it.
            Map loggedData = new HashMap(formData);
            loggedData.remove("token");
            MessageHelper.showMessage("CropGroupFragment", "datapost:::" + loggedData.toString());
            (new ApiExecutor(apiCall, params)).execute(ApiExecutor.HttpMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the server message in an untitled dialog with a transparent window background. Yes
     * dismisses it and asks MainActivity to go back; No dismisses it and starts SplashActivity
     * without finishing the current activity.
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
        bottomtitle.setText(R.string.select_next_group);
        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                CropGroupFragment.this.goBack();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent splashIntent = new Intent(CropGroupFragment.this.getActivity(), SplashActivity.class);
                CropGroupFragment.this.startActivity(splashIntent);
            }
        });
    }

    private void goBack() {
        ((MainActivity)this.getActivity()).navigateBack();
    }

    /**
     * Builds a new adapter over the current groups on every call. Of its callbacks only
     * onResponseWithDetails acts, asking MainActivity for the next fragment with an empty
     * argument; the other three are ignored.
     */
    private void setupGrid() {
        this.adapter = new CropGroupAdapter(this.getContext(), this.groups, new ResultCallback() {
            public void onResponse(int requestCode, String response) {
            }

            public void onResponseWithTitle(int requestCode, String response, String title) {
            }

            public void onResponseWithDetails(int requestCode, String response, String title, String additionalInfo) {
                ((MainActivity)CropGroupFragment.this.getActivity()).showNextFragment("");
            }

            public void onError(int requestCode, String message) {
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), 3);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * The snackbar finds its parent from titleView, so this must not be called before
     * onViewCreated has bound that view.
     */
    public void showSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(this.titleView, msg, Snackbar.LENGTH_SHORT);
        snackbar.setActionTextColor(Color.WHITE).show();
    }
}
