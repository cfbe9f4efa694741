/*
 * Fetches the crop parts for the stage saved in the session and shows them as a three-column grid.
 * onViewCreated applies the saved language, binds the title and grid views and, when a network is
 * available, calls loadParts, which posts the token and stage id. The reply callback opens an
 * error dialog for an object reply, or fills parts with Customer items from an array reply and
 * calls setupGrid. progressDialog is shared by all showProgress calls, and titleView anchors every
 * snackbar.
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
import com.evnoren.krishisewa.adapter.CropPartAdapter;
import com.evnoren.krishisewa.network.api.ApiCall;
import com.evnoren.krishisewa.network.api.ApiCallback;
import com.evnoren.krishisewa.network.api.ApiExecutor;
import com.evnoren.krishisewa.network.api.ApiRequestFactory;
import com.evnoren.krishisewa.network.api.RequestParams;
import com.evnoren.krishisewa.callback.ResultCallback;
import com.evnoren.krishisewa.model.Customer;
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

public class CropPartFragment extends Fragment {
    TextView titleView;
    RecyclerView recyclerView;
    ProgressDialog progressDialog;
    CropPartAdapter adapter;
    /**
     * Starts empty and is replaced with a new list when an array reply begins parsing; setupGrid
     * uses whatever this holds at that point.
     */
    ArrayList<Customer> parts = new ArrayList();

    public CropPartFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_croppart, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The selected language is set before any resource string is read, so later text on this
        // screen uses it; setDefault affects the whole process.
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

        // Bound first, because the no-internet snackbar below is anchored on it.
        this.titleView = (TextView)view.findViewById(R.id.textView_croppartTitle);
        Typeface typeface = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
        this.titleView.setTypeface(typeface);
        this.recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView_croppart);
        if (AppUtils.isNetworkAvailable(this.getContext())) {
            this.loadParts();
        } else {
            this.showSnackbar(this.getContext().getResources().getString(R.string.no_internet));
        }

    }

    /**
     * A second show while a dialog is open is ignored, and a hide with none open does nothing;
     * hiding nulls the field so the next show creates a new dialog.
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

    private void loadParts() {
        Map formData = new HashMap();

        try {
            this.showProgress(true);
            formData.put("token", SessionPrefs.getToken(this.getContext()));
            // Only the token and stage id are sent; the stage must have been stored in
            // SessionPrefs by an earlier screen.
            formData.put("stageid", SessionPrefs.getStageId(getContext()));

            ApiCall apiCall = ApiRequestFactory.create(this.getContext(), ApiRequestFactory.ApiEndpoint.CROP_PART);
            ApiCallback callback = new ApiCallback() {
                public void onError(int errorCode) {
                }

                public void onResponse(int statusCode, String response) {
                    // Cleared before the isAdded check so a detached fragment never leaves the
                    // dialog up; the code after the check reads resources and must run attached.
                    CropPartFragment.this.showProgress(false);
                    // The user may have left this screen before the reply came.
                    if (!CropPartFragment.this.isAdded()) {
                        return;
                    }

                    try {
                        // An object response carries an error status, otherwise the body is the list of parts
                        JSONObject json;
                        // Example: {"status":"false","message":"No parts"} takes this branch and
                        // opens the dialog with "No parts"; {"status":"true","message":"ok"}
                        // returns silently and leaves the grid unchanged.
                        if (response.startsWith("{")) {
                            json = new JSONObject(response);
                            String jsonCode = json.getString("status");
                            String message = json.getString("message");
                            // The comparison ignores case, so "False" also opens the dialog; a
                            // reply missing status or message throws before this line.
                            if (jsonCode.equalsIgnoreCase("false")) {
                                CropPartFragment.this.showErrorDialog(message);
                            }

                            return;
                        }

                        JSONArray array = new JSONArray(response);
                        int len = array.length();
                        // Swapped in before the loop; if an element lacks id, title, image or
                        // created, getString throws, parts keeps only the earlier items and
                        // setupGrid is skipped.
                        CropPartFragment.this.parts = new ArrayList();

                        for (int i = 0; i < len; ++i) {
                            json = array.getJSONObject(i);
                            Customer c = new Customer();
                            c.setId(json.getString("id"));
                            c.setTitle(json.getString("title"));
                            c.setImage(json.getString("image"));
                            c.setCreated(json.getString("created"));
                            CropPartFragment.this.parts.add(c);
                        }

                        // Runs only after every element parsed; "[]" arrives here with an empty
                        // list and gives an empty grid.
                        CropPartFragment.this.setupGrid();
                    } catch (JSONException e) {
                        CropPartFragment.this.showProgress(false);
                        e.printStackTrace();
                        // Malformed text, a missing key or a non-object array element all end in
                        // this snackbar.
                        CropPartFragment.this.showSnackbar(CropPartFragment.this.getResources().getString(R.string.cannot_login));
                    }

                }
            };
            apiCall.setCallback(callback);
            RequestParams params = new RequestParams();
            String url = "https://www.agri-app.example/api/crop/parts";
            params.setUrl(url);
            params.setParams(formData);
            // The logged copy drops the token, so the message shows only the stage id.
            Map loggedData = new HashMap(formData);
            loggedData.remove("token");
            MessageHelper.showMessage("CropPartFragment", "datapost:::" + loggedData.toString());
            (new ApiExecutor(apiCall, params)).execute(ApiExecutor.HttpMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Puts the server message in an untitled dialog with a transparent window background; Yes
     * dismisses it and navigates back through MainActivity, No dismisses it and starts
     * SplashActivity without finishing this activity.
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
        bottomtitle.setText(R.string.select_next_part);
        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                CropPartFragment.this.goBack();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent splashIntent = new Intent(CropPartFragment.this.getActivity(), SplashActivity.class);
                CropPartFragment.this.startActivity(splashIntent);
            }
        });
    }

    private void goBack() {
        ((MainActivity)this.getActivity()).navigateBack();
    }

    /**
     * Makes a new adapter over parts on each call. Here the adapter's onError callback is the one
     * that asks MainActivity for the next fragment with an empty argument; the other three
     * callbacks do nothing.
     */
    private void setupGrid() {
        this.adapter = new CropPartAdapter(this.getContext(), this.parts, new ResultCallback() {
            public void onResponse(int requestCode, String response) {
            }

            public void onResponseWithTitle(int requestCode, String response, String title) {
            }

            public void onResponseWithDetails(int requestCode, String response, String title, String additionalInfo) {
            }

            public void onError(int requestCode, String message) {
                ((MainActivity)CropPartFragment.this.getActivity()).showNextFragment("");
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), 3);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * The snackbar needs titleView to find its parent, so this must wait until onViewCreated has
     * bound it.
     */
    public void showSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(this.titleView, msg, Snackbar.LENGTH_SHORT);
        snackbar.setActionTextColor(Color.WHITE).show();
    }
}
