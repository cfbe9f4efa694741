/*
 * Shows each Consultation as a card with a numbered title, its notes, crop name, formatted date
 * and a Pending or Solved badge taken from the farm status. A card tap branches on the
 * consultation's contacts list. A non-empty list opens a dialog with the first message, and its
 * Yes button asks the hosting MainActivity to show its home fragment. An empty list starts
 * QandAActivity, packing the consultation's farm advice into HTML strings and also passing each
 * field as a separate extra. The adapter only reads the list it was given and never changes it.
 */
package com.evnoren.krishisewa.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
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
import com.evnoren.krishisewa.activity.QandAActivity;
import com.evnoren.krishisewa.model.farm.Consultation;
import com.evnoren.krishisewa.utils.AppUtils;

import java.util.List;

/**
 * Lists consultations. Tapping one shows a dialog with the first message of its conversation if
 * there is one. Otherwise it opens QandAActivity with the consultation's text.
 */
public class ProblemAdapter extends RecyclerView.Adapter {

    /**
     * Only the reference is final; the caller owns the contents, which are reread on every count,
     * bind and tap.
     */
    private final List<Consultation> problems;
    Context context;

    /**
     * Tag for the log line written when a card is tapped.
     */
    private static String TAG = ProblemAdapter.class.getSimpleName();

    public ProblemAdapter(Context context, List<Consultation> problems) {
        this.problems = problems;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return problems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProblemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindProblem((ProblemViewHolder) holder, position);
    }

    public void bindProblem(ProblemViewHolder holder, final int position) {
        // Numbering comes from the position, not from any id. Position 0 shows "Problem Number :
        // 1", so the numbers shift if items move.
        holder.problemTitle.setText("Problem Number : " + (position + 1));
        holder.problemDescription.setText(problems.get(position).getNotes());
        holder.plantName.setText(problems.get(position).getCropName());
        holder.sentDate.setText(AppUtils. formatDate(problems.get(position).getDate()));

        // The font is loaded from assets on every bind and applied to all four text views.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
        holder.problemTitle.setTypeface(tf);
        holder.problemDescription.setTypeface(tf);
        holder.plantName.setTypeface(tf);
        holder.sentDate.setTypeface(tf);

        // Only the text "0", compared ignoring case, counts as pending. Any other status,
        // including an empty one, shows Solved on the green background. getFarm() and its status
        // must be non-null here.
        if (problems.get(position).getFarm().getStatus().equalsIgnoreCase("0")) {
            holder.problemStatus.setText("Pending");
            holder.problemStatus.setBackground(context.getResources().getDrawable(R.drawable.text_background_red));
        } else {
            holder.problemStatus.setText("Solved");
            holder.problemStatus.setBackground(context.getResources().getDrawable(R.drawable.text_background_green));
        }

        // The handler captures position at bind time and rereads the list on each tap, so it acts
        // on whatever item sits at that index then.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Size of List :::" + problems.get(position).getContacts().size());
                // With messages, only the dialog is shown and QandAActivity is not opened. With an
                // empty list, the activity is launched instead.
                if (problems.get(position).getContacts().size() != 0) {
                    // If get(0) throws IndexOutOfBoundsException, the stack trace is printed and
                    // no dialog appears.
                    try {
                        String message = problems.get(position).getContacts().get(0).getMessage();
                        showDecisionDialog(message);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent(context, QandAActivity.class);
                    intent.putExtra("problem_id", problems.get(position).getProblemId());
                    intent.putExtra("problem", problems.get(position).getNotes());
                    // Joins ten headed sections with <br></br> tags for HTML display, and a null
                    // field is concatenated as the text "null". For example, an Introduction of
                    // "Fungal" and a Symptom of "Spots" start the string with "<b>
                    // Introduction</b> <br></br>Fungal<br></br> <br></br><b> Symptom
                    // </b><br></br>Spots".
                    String solution = "<b> Introduction</b> <br></br>" + problems.get(position).getFarm().getIntroduction() +
                            "<br></br> <br></br><b> Symptom </b><br></br>" + problems.get(position).getFarm().getSymptom() +
                            "<br></br> <br></br><b> Precaution </b><br></br>" + problems.get(position).getFarm().getPrecaution() +
                            "<br></br> <br></br><b> Cm Physical </b><br></br>" + problems.get(position).getFarm().getCmPhysical() +
                            "<br></br> <br></br><b> Cm Biological </b><br></br>" + problems.get(position).getFarm().getCmBiological() +
                            "<br></br> <br></br><b> Cm Botanical </b><br></br>" + problems.get(position).getFarm().getCmBotanical() +
                            "<br></br> <br></br><b> Cm Chemical </b><br></br>" + problems.get(position).getFarm().getCmChemical() +
                            "<br></br> <br></br><b> Tm Organic </b><br></br>" + problems.get(position).getFarm().getTmOrganic() +
                            "<br></br> <br></br><b> Tm Chemical </b><br></br>" + problems.get(position).getFarm().getTmChemical() +
                            "<br></br> <br></br><b> Tm Others </b><br></br>" + problems.get(position).getFarm().getTmOthers();

                    intent.putExtra("solution", solution);
                    // Puts the four control measures first and then the three treatments. The
                    // Treatment heading is appended straight after the chemical method text, with
                    // no break tag before it.
                    String controlMeasure = "<b> Control Measure</b> <br></br><b> Physical Method </b><br></br>" + problems.get(position).getFarm().getCmPhysical()
                            + "<br></br> <br></br><b> Biological Method </b><br></br>" + problems.get(position).getFarm().getCmBiological()
                            + "<br></br> <br></br><b> Botanical Method </b><br></br>" + problems.get(position).getFarm().getCmBotanical()
                            + "<br></br> <br></br><b> Chemical Method </b><br></br>" + problems.get(position).getFarm().getCmChemical()
                            + "<b> Treatment</b> <br></br><br></br> <br></br><b> Organic Treatment </b><br></br>" + problems.get(position).getFarm().getTmOrganic()
                            + "<br></br> <br></br><b> Chemical Treatment </b><br></br>" + problems.get(position).getFarm().getTmChemical()
                            + "<br></br> <br></br><b> Others Treatment </b><br></br>" + problems.get(position).getFarm().getTmOthers();

                    intent.putExtra("Control Measure and Treatment", controlMeasure);

                    // Repeats the same four control measures without the overall heading, sent
                    // under "Control Measure".
                    String solutionSep = "<b> Physical Method </b><br></br>" + problems.get(position).getFarm().getCmPhysical()
                            + "<br></br> <br></br><b> Biological Method </b><br></br>" + problems.get(position).getFarm().getCmBiological()
                            + "<br></br> <br></br><b> Botanical Method </b><br></br>" + problems.get(position).getFarm().getCmBotanical()
                            + "<br></br> <br></br><b> Chemical Method </b><br></br>" + problems.get(position).getFarm().getCmChemical();

                    intent.putExtra("Control Measure", solutionSep);

                    // Sends the three treatments alone under "Treatment".
                    String solutionSepTwo = "<b> Organic Treatment </b><br></br>" + problems.get(position).getFarm().getTmOrganic()
                            + "<br></br> <br></br><b> Chemical Treatment </b><br></br>" + problems.get(position).getFarm().getTmChemical()
                            + "<br></br> <br></br><b> Others Treatment </b><br></br>" + problems.get(position).getFarm().getTmOthers();

                    intent.putExtra("Treatment", solutionSepTwo);

                    // Each raw field is also sent on its own, without markup, under the same
                    // labels that head the sections in the solution string.
                    intent.putExtra("Cm Physical", problems.get(position).getFarm().getCmPhysical());
                    intent.putExtra("Cm Biological", problems.get(position).getFarm().getCmBiological());
                    intent.putExtra("Cm Botanical", problems.get(position).getFarm().getCmBotanical());
                    intent.putExtra("Cm Chemical", problems.get(position).getFarm().getCmChemical());
                    intent.putExtra("Tm Organic", problems.get(position).getFarm().getTmOrganic());
                    intent.putExtra("Tm Chemical", problems.get(position).getFarm().getTmChemical());
                    intent.putExtra("Tm Others", problems.get(position).getFarm().getTmOthers());

                    // These three values come from getAddress(), which must be non-null. The keys,
                    // including "admim_message", are used exactly as written, so any reader of the
                    // intent must ask for the same strings.
                    intent.putExtra("user_message", problems.get(position).getAddress().getUserMessage());
                    intent.putExtra("admim_message", problems.get(position).getAddress().getAdminMessage());
                    intent.putExtra("solution_verify", problems.get(position).getAddress().getSolutionVerify());
                    // The status is sent raw, the same value that chose the badge above.
                    intent.putExtra("status", problems.get(position).getFarm().getStatus());
                    context.startActivity(intent);
                }
            }
        });
    }

    public ProblemViewHolder createProblemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with parent but attachToRoot false gives the view layout params and leaves
        // attaching it to RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_problem_list_item, parent, false);
        return new ProblemViewHolder(v);
    }

    public class ProblemViewHolder extends RecyclerView.ViewHolder {
        public TextView problemTitle;
        public TextView problemDescription;
        public TextView problemStatus;
        public TextView plantName;
        public TextView sentDate;
        public CardView card;

        public ProblemViewHolder(View v) {
            super(v);
            problemTitle = (TextView) v.findViewById(R.id.problemRowTittle);
            problemDescription = (TextView) v.findViewById(R.id.descProblem);
            problemStatus = (TextView) v.findViewById(R.id.problemStatus);
            plantName = (TextView) v.findViewById(R.id.plantName);
            sentDate = (TextView) v.findViewById(R.id.senDate);
            card = (CardView) v.findViewById(R.id.cardProblem);
        }
    }

    /**
     * Shows a title-less dialog with the message. The window background is made transparent
     * so only the layout's own drawing shows.
     */
    private void showDecisionDialog(String message) {

        // The Dialog is built on the adapter's context. Showing a dialog needs an Activity
        // context, and goHome below needs a MainActivity anyway.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.wrong_picture_dialogbox);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        TextView decisionSection = (TextView) dialog.findViewById(R.id.decisionSection);
        Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        final Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        // The message is set after show(); the views already exist once setContentView has run, so
        // the lookups above find them.
        decisionSection.setText(message);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed first, then the fragment is switched, so the dialog does
                // not stay over the home screen.
                dialog.dismiss();
                goHome();
            }
        });

        // No only closes the dialog.
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Casts the adapter's context to MainActivity, so any other context type throws
     * ClassCastException here. An empty string is passed to showHomeFragment.
     */
    private void goHome() {
        ((MainActivity)context).showHomeFragment("");
    }

}
