/*
 * Dialog that collects a feedback message and hands it, along with the user's name and mobile
 * number from SessionPrefs, to an email app. onViewCreated wires the OK button; a tap validates
 * the text, dismisses the dialog and then builds the email intent, which is offered through a
 * chooser.
 */
package com.evnoren.krishisewa.crop;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.utils.SessionPrefs;

public class SendFeedbackFragment extends DialogFragment {
    private final String TAG = SendFeedbackFragment.class.getSimpleName();
    private EditText messageInput;
    private Button submitButton;
    /**
     * Single shared instance, created on the first getInstance call and reused for every later
     * show.
     */
    private static SendFeedbackFragment instance = null;
    private String message;

    public static SendFeedbackFragment getInstance() {
        if (instance == null) {
            instance = new SendFeedbackFragment();
        }
        return instance;
    }

    /**
     * Stores the text in message for sendFeedbackEmail, so it must run before that call. Empty
     * text sets an inline error on the field and returns false, keeping the dialog open.
     */
    private boolean validateMessage() {
        message = messageInput.getText().toString();
        if (TextUtils.isEmpty(message)) {
            messageInput.setError(getString(R.string.error_empty));
            return false;
        }
        return true;
    }

    private void initViews(View view) {
        messageInput = (EditText) view.findViewById(R.id.edMessage);
        submitButton = (Button) view.findViewById(R.id.button_ok);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateMessage()) {
                    dismiss();
                    sendFeedbackEmail();
                }
            }
        });
        Log.d(TAG, "Initialize View");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A window feature must be requested before content is added to the dialog window, so this
        // call comes before inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_send_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    protected void sendFeedbackEmail(){
        String[] TO = {"feedback@mail.example"};
        String[] CC = {"support@partner.example"};
        Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:feedback@mail.example"));
        emailIntent.setType("message/rfc822");

        // Body lines are name, mobile number, then feedback, each followed by the system line
        // separator.
        String finalMessage = "Name:  "+ SessionPrefs.getUserName(getActivity())+ System.getProperty("line.separator")+"Mobile Number:  "+ SessionPrefs.getMobileNumber(getActivity())+System.getProperty("line.separator")+"Feedback:  "+message+System.getProperty("line.separator");

        // Recipients go into EXTRA_EMAIL and EXTRA_CC as arrays; the message/rfc822 type steers
        // the chooser toward email apps.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_CC, CC);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Krishi Sewa App Feedback");
        emailIntent.putExtra(Intent.EXTRA_TEXT, finalMessage);

        try {
            startActivity(Intent.createChooser(emailIntent, "Choose an userEmail client from..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(),
                    "No userEmail client installed.",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is embedded rather than shown as a dialog; otherwise
        // the window is stretched to full width.
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
