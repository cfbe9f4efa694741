/*
 * Shows a problem thread as a chat-style list and lets the user send a follow-up message to the
 * server. onCreate reads the problem, solution and measure strings from Intent extras, builds the
 * first messages with buildItems and draws them with showList. Tapping send puts the typed text in
 * pendingItems, then postFeedback posts it with the session token and problem_id. Only when the
 * server reports success are the pending messages appended to items and the list redrawn.
 * setLoading keeps a single progress dialog open across the request.
 */
package com.evnoren.krishisewa.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.adapter.QandAAdapter;
import com.evnoren.krishisewa.network.api.ApiCall;
import com.evnoren.krishisewa.network.api.ApiCallback;
import com.evnoren.krishisewa.network.api.ApiExecutor;
import com.evnoren.krishisewa.network.api.ApiRequestFactory;
import com.evnoren.krishisewa.network.api.RequestParams;
import com.evnoren.krishisewa.model.ChatMessage;
import com.evnoren.krishisewa.utils.AppUtils;
import com.evnoren.krishisewa.utils.MessageHelper;
import com.evnoren.krishisewa.utils.SessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QandAActivity extends AppCompatActivity {
    /**
     * Tag used for both Log and MessageHelper output from this screen.
     */
    public static String logTag = QandAActivity.class.getName();
    EditText questionInput;
    QandAAdapter adapter;
    RecyclerView questionList;
    ImageView sendButton;
    ProgressDialog progressDialog;
    LinearLayout sendLayout;
    String status;
    String problemId;
    String problem;
    String solution;
    String controlMeasureAndTreatment;
    String controlMeasure;
    String treatment;
    String cmPhysical;
    String cmBiological;
    String cmBotanical;
    String cmChemical;
    String tmOrganic;
    String tmChemical;
    String tmOthers;
    String userMessage;
    String solutionVerify;
    String adminMessage;
    /**
     * The messages currently shown; postFeedback's callback appends confirmed messages to it and
     * redraws.
     */
    List<ChatMessage> items;
    /**
     * Starts as an empty list so addAll in the callback never sees null. Each send replaces it
     * with a new list, so only the latest typed message is pending.
     */
    List<ChatMessage> pendingItems=new ArrayList<>();
    Intent intent;

    /**
     * Builds a new layout manager and adapter on every call rather than updating the existing
     * adapter, then scrolls to the last entry so the newest message is visible. buildItems always
     * adds the problem entry, so the list passed in here has at least one item.
     */
    private void showList(List<ChatMessage> messages) {
        questionList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(QandAActivity.this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        questionList.setLayoutManager(mLayoutManager);
        adapter = new QandAAdapter(QandAActivity.this, messages);
        questionList.setAdapter(adapter);
        questionList.scrollToPosition(messages.size() - 1);
    }
    /**
     * Keeps at most one dialog. Asking to show while one exists does nothing, and hiding clears
     * the field so the next show creates a fresh dialog. Because the dialog is cancelable, the
     * user can close it before the response arrives.
     */
    private void setLoading(boolean loading) {
        if(loading) {
            if(this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(this);
                this.progressDialog.setIndeterminate(true);
                this.progressDialog.setCancelable(true);
                this.progressDialog.setMessage(getResources().getString(R.string.loading));
                this.progressDialog.show();
            }
        } else if(this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }
    /**
     * Posts the current input text as problem_message, together with token and problem_id, through
     * ApiExecutor. The result is handled only in the callback, after this method has returned.
     */
    private void postFeedback() {
        Map params = new HashMap();
        try {
            setLoading(true);
            params.put("token", SessionPrefs.getToken(QandAActivity.this));
            params.put("problem_id",problemId);
            params.put("problem_message",questionInput.getText().toString());

            // The callback is attached before execute is called so that it receives the response.
            ApiCall call = ApiRequestFactory.create(QandAActivity.this, ApiRequestFactory.ApiEndpoint.FEEDBACK);
            call.setCallback(new ApiCallback() {
                @Override
                public void onResponse(int statusCode, String response) {
                    setLoading(false);
                    try {
                        JSONObject object = new JSONObject(response);
                        String message = object.getString("message");
                        showMessage(message);
                        // Success is recognised only by this exact message text, ignoring case.
                        // Any other message is shown, but the pending message is not added and the
                        // input text is kept.
                        if(message.equalsIgnoreCase("Data Successfully Added !")){
                            // Example: items holding [problem, answer] plus pending ["x"] gives
                            // three rows, and showList scrolls to "x".
                            items.addAll(pendingItems);
                            showList(items);
                            questionInput.setText("");
                        }
                    } catch (JSONException e) {
                        setLoading(false);
                        showMessage(getString(R.string.cannot_login));
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(int statusCode) {
                    setLoading(false);
                    showMessage(getString(R.string.cannot_login));
                }
            });
            RequestParams requestParams = new RequestParams();
            requestParams.setUrl("https://backend.example/api/crop/feedback");
            requestParams.setParams(params);
            // Logs only the parameter names, not their values.
            MessageHelper.showMessage(logTag, "datapost:::" + params.keySet().toString());
            ApiExecutor apiExecutor = new ApiExecutor(call, requestParams);
            apiExecutor.execute(ApiExecutor.HttpMethod.POST);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the first thread. The problem always comes first as a question. If status is "1", the
     * solution and the seven measure strings follow as one answer. If solutionVerify is "1", the
     * stored user and admin messages follow as a question and answer pair. Example: status "1"
     * with solutionVerify "0" yields two rows. Both extras must be present, since equalsIgnoreCase
     * is called on them.
     */
    private List<ChatMessage> buildItems() {
        List<ChatMessage> items = new ArrayList<>();
            items.add(new ChatMessage(problem,"question"));

            if(status.equalsIgnoreCase("1")) {
                items.add(new ChatMessage(solution,cmPhysical,cmBiological,cmBotanical,cmChemical,tmOrganic,tmChemical,tmOthers,"answer"));
            }
        if(solutionVerify.equalsIgnoreCase("1")){
            items.add(new ChatMessage(userMessage,"question"));
            items.add(new ChatMessage(adminMessage,"answer"));
        }


        return items;
    }
    /**
     * Short snackbar anchored to the message list.
     */
    public void showMessage(String message) {
        Snackbar snackbar;
        snackbar = Snackbar.make(questionList, message, Snackbar.LENGTH_SHORT).setActionTextColor(Color.WHITE);
        snackbar.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_que_and_ans);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Extras are read by these exact keys, spaces and casing included, so they must match what
        // the launching screen puts.
        intent = getIntent();
        problemId = intent.getStringExtra("problem_id");
        problem = intent.getStringExtra("problem");
        solution = intent.getStringExtra("solution");
        controlMeasureAndTreatment = intent.getStringExtra("Control Measure and Treatment");
        controlMeasure = intent.getStringExtra("Control Measure");
        treatment = intent.getStringExtra("Treatment");
        cmPhysical = intent.getStringExtra("Cm Physical");
        cmBiological = intent.getStringExtra("Cm Biological");
        cmBotanical = intent.getStringExtra("Cm Botanical");
        cmChemical = intent.getStringExtra("Cm Chemical");
        tmOrganic = intent.getStringExtra("Tm Organic");
        tmChemical = intent.getStringExtra("Tm Chemical");
        tmOthers = intent.getStringExtra("Tm Others");
        userMessage = intent.getStringExtra("user_message");
        adminMessage = intent.getStringExtra("admim_message");
        solutionVerify = intent.getStringExtra("solution_verify");
        status = intent.getStringExtra("status");
        Log.d(logTag, "\n Admin Message : " + adminMessage);


        questionList = (RecyclerView) findViewById(R.id.QandAList);
        questionInput = (EditText) findViewById(R.id.editText_question);
        sendButton = (ImageView) findViewById(R.id.imageView_send);
        sendLayout=(LinearLayout)findViewById(R.id.send_layout);

        // The input row is shown when solutionVerify is "0" and hidden when it is "1". Any other
        // value leaves the layout's default visibility.
        if(solutionVerify.equalsIgnoreCase("0")){
            sendLayout.setVisibility(View.VISIBLE);
        }
        else if(solutionVerify.equalsIgnoreCase("1")){
            sendLayout.setVisibility(View.GONE);
        }
        items = buildItems();
        showList(items);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is rejected before anything is staged, but text made only of spaces
                // passes this check.
                if(questionInput.getText().toString().isEmpty()){
                    showMessage("Enter the question ");
                }
                else{
                    // A fresh list on each tap, so text from an earlier failed attempt is not sent
                    // again with the new one.
                    pendingItems=new ArrayList<ChatMessage>();
                    pendingItems.add(new ChatMessage(questionInput.getText().toString(),"question"));
                    // The network check comes after staging. Offline, the staged message is simply
                    // replaced on the next tap.
                    if(AppUtils.isNetworkAvailable(QandAActivity.this)){
                        postFeedback();
                    }
                    else{
                        showMessage(getString(R.string.no_internet));
                    }
                }
            }
        });
    }
}
