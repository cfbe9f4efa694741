/*
 * Lists crop categories in a three-column grid. onViewCreated applies the saved language, binds
 * the views and sets the title font, then calls fetchCategories if the network is available, or
 * else shows a snackbar. fetchCategories shows a progress dialog and POSTs the session token. Its
 * callback either shows the message from an error object or turns a JSON array into Profile items
 * in categories and calls showCategories, which builds the adapter. Tapping a category asks
 * MainActivity for the next fragment. The lifecycle overrides only log and then call super.
 */
package com.evnoren.krishisewa.crop;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.activity.MainActivity;
import com.evnoren.krishisewa.adapter.CropCategoryAdapter;
import com.evnoren.krishisewa.network.api.ApiCall;
import com.evnoren.krishisewa.network.api.ApiCallback;
import com.evnoren.krishisewa.network.api.ApiExecutor;
import com.evnoren.krishisewa.network.api.ApiRequestFactory;
import com.evnoren.krishisewa.network.api.RequestParams;
import com.evnoren.krishisewa.callback.ResultCallback;
import com.evnoren.krishisewa.model.profile.Profile;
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

public class CropCategoryFragment extends Fragment {

    /**
     * Short class name, written into the lifecycle log text while logTag serves as the log tag.
     */
    private static final String simpleName = CropCategoryFragment.class.getSimpleName();
    static final String logTag = CropCategoryFragment.class.getName();

    RecyclerView recyclerView;
    CropCategoryAdapter adapter;
/**
 * Null means no dialog is up; setLoading keeps at most one instance in this field.
 */
ProgressDialog progressDialog;
    /**
     * Replaced by a new list on each array reply and handed to the adapter that showCategories
     * creates.
     */
    ArrayList<Profile> categories;
    /**
     * Also the anchor view for every snackbar, so showSnackbar needs it bound in onViewCreated
     * first.
     */
    TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cropcategory, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    /**
     * Repeat calls do nothing extra: true while a dialog is held shows no second one, and false
     * with none held is a no-op. If the user cancels the dialog, the field stays set until
     * setLoading(false) clears it.
     */
    private void setLoading(boolean loading) {

        if (loading) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                // getResources needs the fragment attached, which holds when this runs from
                // onViewCreated.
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

        titleView = view.findViewById(R.id.textView_CropTitle);
        recyclerView = view.findViewById(R.id.recyclerView_Crop);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
        titleView.setTypeface(tf);

        // Without a network, no request is sent and no progress dialog appears; only the snackbar
        // is shown.
        if (AppUtils.isNetworkAvailable(getContext())) {
         fetchCategories();

        } else {

            showSnackbar(getContext().getResources().getString(R.string.no_internet));
        }

    }

    private void showCategories() {

        // A new adapter is created on every call, replacing the previous one on the RecyclerView.
        adapter = new CropCategoryAdapter(getContext(), categories, new ResultCallback() {
            @Override
            public void onResponse(int position, String id) {

            }

            @Override
            public void onResponseWithTitle(int position, String title, String id) {

                // The cast needs the host activity to be MainActivity; the tapped title and id are
                // not passed on, only an empty string.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.showNextFragment("");
            }

            @Override
            public void onResponseWithDetails(int position, String title, String categoryId, String id) {

            }

            @Override
            public void onError(int position, String id) {

            }
        });

        // Three columns, so for example seven categories fill rows of 3, 3 and 1.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }
    private void fetchCategories() {

        // The post body holds only the session token.
        final Map<String, String> category_post = new HashMap<>();
        try {

            // The dialog is dismissed only in onResponse, on both the parsed and the JSONException
            // paths.
            setLoading(true);
            String token = SessionPrefs.getToken(getContext());
            category_post.put("token", token);
            ApiCall getCropCategory = ApiRequestFactory.create(this.getContext(), ApiRequestFactory.ApiEndpoint.CROP_CATEGORY);
            getCropCategory.setCallback(new ApiCallback() {

                @Override
                public void onError(int errorCode) {

                }

                @Override
                public void onResponse(int statusCode, String jsonString) {

                    // Dismissed before the isAdded check, so the dialog closes even when the user
                    // has already left the screen.
                    setLoading(false);
                    // The user may have left this screen before the reply came.
                    if (!isAdded()) {
                        return;
                    }
                    try {
                        // An object means an error reply, otherwise the reply is the category array
                        if (jsonString.startsWith("{")) {

                            JSONObject jsonObject = new JSONObject(jsonString);

                            // getString throws if "status" is absent. Only the value "false", in
                            // any letter case, shows the error message; any other status shows
                            // nothing.
                            String status = jsonObject.getString("status");
                            if (status.equalsIgnoreCase("false")) {
                                JSONObject errorObject = jsonObject.getJSONObject("error");
                                String errorMsg = errorObject.getString("message");
                                showSnackbar(errorMsg);
                            }

                        } else {

                            // Each element must have id, title, image and created, or getString
                            // throws and the whole list is dropped. For example
                            // [{"id":"1","title":"a","image":"b","created":"c"}] yields one
                            // Profile.
                            JSONArray jsonarray = new JSONArray(jsonString);
                            int length = jsonarray.length();
                            categories = new ArrayList<>();

                            for (int i = 0; i < length; i++) {

                                JSONObject jsonObject = jsonarray.getJSONObject(i);

                                Profile category = new Profile();

                                category.setId(jsonObject.getString("id"));
                                category.setTitle(jsonObject.getString("title"));
                                category.setImage(jsonObject.getString("image"));
                                category.setCreated(jsonObject.getString("created"));

                                categories.add(category);
                            }

                            // Called only after the full list is parsed, so the grid never shows a
                            // partial list.
                            showCategories();

                        }

                    } catch (JSONException e) {
                        // A no-op here, because setLoading(false) already ran at the start of
                        // onResponse and cleared the field.
                        setLoading(false);
                        e.printStackTrace();
                        showSnackbar(getResources().getString(R.string.cannot_login));

                    }
                }
            });

            RequestParams params = new RequestParams();
            params.setUrl("https://www.agriapp.example/api/crop/category");
            params.setParams(category_post);
            // Only the key names are logged, so the token value is never written to the log.
            MessageHelper.showMessage(logTag, "datapost:::" + category_post.keySet().toString());
            ApiExecutor apiTask = new ApiExecutor(getCropCategory, params);
            apiTask.execute(ApiExecutor.HttpMethod.POST);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }



    public void showSnackbar(String message) {

        // Snackbar.make searches upward from titleView for a suitable parent to attach the bar to.
        Snackbar.make(titleView, message , Snackbar.LENGTH_SHORT)
                .setActionTextColor(Color.WHITE)
                .show();
               

    }
    @Override
    public void onDetach() {
        // Each lifecycle override below logs its stage and then calls super.
        Log.i(logTag, simpleName + " onDetach");
        super.onDetach();
    }

    @Override
    public void onStart() {
        Log.i(logTag, simpleName + " onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.i(logTag, simpleName + " onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.i(logTag, simpleName + " onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        Log.i(logTag, simpleName + " onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(logTag, simpleName + " onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.i(logTag, simpleName + " onDestroy");
        super.onDestroy();
    }

}
