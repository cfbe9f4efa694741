/*
 * Fetches the user's crop consultations, each with its solution, from a REST endpoint and lists
 * them in a RecyclerView. Once the view exists, onViewCreated binds the views and, if a network is
 * available, calls loadSolutions. That method shows a progress dialog, posts the session token and
 * registers a callback. The callback hides the dialog, then treats an object reply as a status
 * message, or parses an array reply into Consultation objects and passes them to showSolutions.
 * setLoading uses the progressDialog field alone to know whether a dialog is showing.
 */
package com.evnoren.krishisewa.crop;

import android.app.ProgressDialog;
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.adapter.ProblemAdapter;
import com.evnoren.krishisewa.network.api.ApiCall;
import com.evnoren.krishisewa.network.api.ApiCallback;
import com.evnoren.krishisewa.network.api.ApiExecutor;
import com.evnoren.krishisewa.network.api.ApiRequestFactory;
import com.evnoren.krishisewa.network.api.RequestParams;
import com.evnoren.krishisewa.model.farm.Address;
import com.evnoren.krishisewa.model.farm.Attachment;
import com.evnoren.krishisewa.model.farm.Consultation;
import com.evnoren.krishisewa.model.farm.Contact;
import com.evnoren.krishisewa.model.farm.Farm;
import com.evnoren.krishisewa.utils.MessageHelper;
import com.evnoren.krishisewa.utils.AppUtils;
import com.evnoren.krishisewa.utils.SessionPrefs;

public class SolutionFragment extends Fragment {

    TextView titleView;

    TextView noSolutionView;

    RecyclerView solutionList;

    /**
     * Null whenever no loading dialog exists; setLoading relies on this as its only flag, so the
     * field must be cleared whenever the dialog is dismissed through setLoading.
     */
    ProgressDialog progressDialog;

    ProblemAdapter solutionAdapter;

    /**
     * Starts empty and is replaced by a new list on each array reply, so the adapter built in
     * showSolutions always wraps the list from the latest parse.
     */
    ArrayList<Consultation> solutions = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_solution_list, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up here, where the inflated view is passed in, so they are bound before
        // loadSolutions or showSnackbar can touch them.
        solutionList = view.findViewById(R.id.problemList);
        titleView = view.findViewById(R.id.problemTittle);
        noSolutionView = view.findViewById(R.id.no_solution);
        // The bold font is loaded from the app's assets on every view creation and applied to both
        // the title and the empty-state text.
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Bold.ttf");
        titleView.setTypeface(type);
        noSolutionView.setTypeface(type);
        // The no-network branch sends no request and leaves the list empty; its snackbar anchors
        // on titleView, which is why the binding above must come first.
        if(AppUtils.isNetworkAvailable(getContext()))
            loadSolutions();
        else
            showSnackbar(getString(R.string.no_internet));
    }

    /**
     * Shows or hides loading screen
     */
    private void setLoading(boolean loading) {
        // A second call with true while a dialog exists does nothing, so overlapping loads share
        // one dialog.
        if (loading) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setIndeterminate(true);
                // Cancelable lets the user close it with back; the field then stays non-null until
                // setLoading(false) runs, so a later setLoading(true) shows nothing new until
                // then.
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getResources().getString(R.string.loading));
                progressDialog.show();
            }
        } else {
            // Clearing the field after dismiss lets the next setLoading(true) build a fresh
            // dialog.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Loads crop solutions from REST API
     */
    private void loadSolutions() {
        Map<String, String> params = new HashMap<>();
        try {
            // Loading starts before the request is built, so the dialog covers the whole round
            // trip until the callback hides it.
            setLoading(true);

            // The session token is the only parameter sent with the request.
            params.put("token", SessionPrefs.getToken(getContext()));
            // The factory builds the call object for the CROP_SOLUTION endpoint; the callback set
            // on it next receives the status code and raw body.
            ApiCall api = ApiRequestFactory.create(getContext(), ApiRequestFactory.ApiEndpoint.CROP_SOLUTION);
            api.setCallback(new ApiCallback() {
                @Override
                public void onResponse(int statusCode, String responseBody) {
                    // The dialog is hidden before the isAdded check, so it is dismissed even when
                    // the fragment has already left the screen.
                    setLoading(false);
                    // The user may have left this screen before the reply came.
                    if (!isAdded()) {
                        return;
                    }
                    MessageHelper.showMessage("SolutionFragment", "Response :::" + responseBody);

                    try {
                        JSONObject jsonObject = null;
                        JSONArray jsonArray = null;

                        // The first character decides the path. A body starting with { must carry
                        // status and message; status false shows the snackbar and the empty-state
                        // text, and any other status leaves the screen unchanged. Any other body
                        // is parsed as an array, so [] yields an empty list and showSolutions
                        // shows the empty state.
                        if (responseBody.startsWith("{")) {
                            jsonObject = new JSONObject(responseBody);
                            String success = jsonObject.getString("status");
                            String msg = jsonObject.getString("message");
                            if (success.equalsIgnoreCase("false")) {
                                showSnackbar("Solutions couldnot be found");
                                noSolutionView.setVisibility(View.VISIBLE);
                            }
                        }else {
                            jsonArray = new JSONArray(responseBody);
                            int length = jsonArray.length();
                            // A fresh list replaces the old one, so a repeated load does not
                            // append duplicates to earlier results.
                            solutions = new ArrayList<>();
                            for (int i = 0; i < length; i++) {
                                JSONObject c = jsonArray.getJSONObject(i);
                                Consultation consultation = new Consultation();
                                // getString throws JSONException when a key is missing, so every
                                // key read here is required in each element; one bad element
                                // aborts the whole parse before showSolutions runs.
                                consultation.setProblemId(c.getString("problem_id"));   //Problem id
                                consultation.setCropName(c.getString("title"));          //title
                                consultation.setCategory(c.getString("category"));        //category
                                consultation.setGroup(c.getString("cgroup"));        //cgroup
                                consultation.setStage(c.getString("stage"));          //stage
                                consultation.setPart(c.getString("part"));        //part
                                consultation.setOption(c.getString("moption"));      //moption
                                consultation.setNotes(c.getString("brief"));          //brief
                                consultation.setDate(c.getString("created_date"));  //created_date

                                //fetch Image and store in imageList
                                ArrayList<Attachment> imageList = new ArrayList<>();
                                // "image" must be an array, possibly empty.
                                JSONArray imageArray = c.getJSONArray("image");
                                for (int imgStep = 0; imgStep < imageArray.length(); imgStep++) {
                                    JSONObject image = imageArray.getJSONObject(imgStep);
                                    Attachment attachment = new Attachment();
                                    attachment.setThumb(image.getString("thumb"));  //thumb
                                    attachment.setLarge(image.getString("large"));  //large
                                    imageList.add(attachment);
                                    MessageHelper.showMessage("SolutionFragment", "fetch Image list  :::"+imageList.size());
                                }
                                //fetch conversation and store in contacts list
                                ArrayList<Contact> contacts = new ArrayList<>();
                                // Each conversation entry needs message, message_by and
                                // message_date; contacts keep the server's order.
                                JSONArray communicationArray = c.getJSONArray("conversation");
                                Log.d("SolutionFragment", "communicationArray Length:::"+communicationArray.length());
                                for(int arrStep = 0; arrStep<communicationArray.length(); arrStep++){
                                    JSONObject conversation = communicationArray.getJSONObject(arrStep);
                                    Contact contact = new Contact();
                                    contact.setMessage(conversation.getString("message"));  //message
                                    contact.setMessageBy(conversation.getString("message_by"));  //message_by
                                    contact.setMessageDate(conversation.getString("message_date"));  //message_date
                                    contacts.add(contact);
                                    MessageHelper.showMessage("SolutionFragment", "fetch Conversation list  :::"+contacts.size());
                                }
                                consultation.setContacts(contacts);
                                //fetch solution and store in farm
                                Farm farm = new Farm();
                                // The solution's status is always stored, but the ten detail
                                // fields are read only when it equals the string 1. Any other
                                // value, such as 0, may omit them without raising an error.
                                JSONObject solution = c.getJSONObject("solution");
                                farm.setStatus(solution.getString("status"));    //status
                                if(solution.getString("status").equals("1")){
                                    farm.setIntroduction(solution.getString("introduction"));    //introduction
                                    farm.setSymptom(solution.getString("symptom"));   //symptom
                                    farm.setPrecaution(solution.getString("precaution"));    //precaution
                                    farm.setCmPhysical(solution.getString("cm_physical"));   //pyhsical
                                    farm.setCmBiological(solution.getString("cm_biological"));        //biological
                                    farm.setCmBotanical(solution.getString("cm_botanical"));     //botanical
                                    farm.setCmChemical(solution.getString("cm_chemical"));   //chemical
                                    farm.setTmOrganic(solution.getString("tm_organic"));           //organic
                                    farm.setTmChemical(solution.getString("tm_chemical"));      //chemical
                                    farm.setTmOthers(solution.getString("tm_others"));         //others
                                }
                                consultation.setFarm(farm);

                                Address addr = new Address();
                                JSONObject address = c.getJSONObject("problem_verify");
                                // When "status" is present, it is kept as the status and solution
                                // verify is forced to "0". Otherwise all four verification keys are
                                // required, and solution verify comes from "solution_verify".
                                if (address.has("status")) {
                                    addr.setStatus(address.getString("status"));
                                    addr.setSolutionVerify("0");
                                } else {
                                    addr.setUserMessage(address.getString("user_message"));
                                    addr.setAdminMessage(address.getString("admin_message"));
                                    addr.setSolutionVerify(address.getString("solution_verify"));
                                    addr.setVerifyDate(address.getString("verify_date"));
                                }
                                consultation.setAddress(addr);

                                // A consultation is added only after all of its nested parts have
                                // parsed.
                                solutions.add(consultation);
                            }
                            // showSolutions runs only on the array path, after the loop, so the
                            // adapter is built once per reply.
                            showSolutions();
                        }

                    } catch (JSONException e) {
                        // Any JSON error drops the whole response; the user gets only a message.
                        setLoading(false);
                        e.printStackTrace();
                        showSnackbar(getString(R.string.cannot_login));
                    }
                }

                @Override
                public void onError(int errorCode) {

                }
            });

            // The address is set on the request parameters, not on the call; the executor takes
            // both and sends them as a POST.
            RequestParams requestParams = new RequestParams();
            requestParams.setUrl("https://www.agriapp.example/api/crop/solution");
            requestParams.setParams(params);
            // Only the parameter names are logged, not the token.
            MessageHelper.showMessage("SolutionFragment", "datapost:::"+params.keySet().toString());
            ApiExecutor executor = new ApiExecutor(api, requestParams);
            executor.execute(ApiExecutor.HttpMethod.POST);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows consultations in recycler view
     */
    private void showSolutions() {
        // An empty array reply shows the empty-state text and leaves any adapter set by an earlier
        // call in place.
        if (solutions.size() == 0) {
            noSolutionView.setVisibility(View.VISIBLE);
        } else {
            noSolutionView.setVisibility(View.GONE);
            // Fixed size tells RecyclerView that item changes do not resize the list itself, so it
            // can skip a relayout of the parent.
            solutionList.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            solutionList.setLayoutManager(layoutManager);
            // A new adapter is created over the current list on each call rather than updating the
            // old one.
            solutionAdapter = new ProblemAdapter(getActivity(), solutions);
            solutionList.setAdapter(solutionAdapter);
        }
    }

    public void showSnackbar(String message) {
        // Anchoring on titleView means this can only run after onViewCreated has bound it.
        Snackbar.make(titleView, message, Snackbar.LENGTH_SHORT).setActionTextColor(Color.WHITE).show();
    }


}
