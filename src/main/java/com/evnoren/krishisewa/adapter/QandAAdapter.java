/*
 * Renders a chat-style list of ChatMessage items in which each row layout holds both an answer
 * panel and a question panel. bindMessage shows one panel or the other, chosen by the message's
 * type. Message text is rendered as HTML with the app font. An answer at position 1 gets a "view
 * more" link that opens ChatDetailActivity with the answer's raw text and its control-measure and
 * treatment fields.
 */
package com.evnoren.krishisewa.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.activity.ChatDetailActivity;
import com.evnoren.krishisewa.model.ChatMessage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class QandAAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference, so the caller's list is read on every count and bind.
     */
    private final List<ChatMessage> messages;
    Context context;

    public QandAAdapter(Context context, List<ChatMessage> messages) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createQandAViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMessage((QandAViewHolder) holder, position);
    }

    public void bindMessage(QandAViewHolder holder, final int position) {
        final ChatMessage message = messages.get(position);
        // Type matching ignores case, so "Answer" and "ANSWER" both match, and getType() must not
        // be null. A type that is neither answer nor question leaves the recycled row as it was
        // last bound.
        if (message.getType().equalsIgnoreCase("answer")){
            // Only an answer at position 1 shows the "view more" link; other answer rows hide it.
            if (position == 1){
                holder.viewMore.setVisibility(View.VISIBLE);
            } else {
                holder.viewMore.setVisibility(View.GONE);
            }
            holder.questionLayout.setVisibility(View.GONE);
            holder.answerLayout.setVisibility(View.VISIBLE);
            // Html.fromHtml turns tags such as <b> and <br> into styled text before display.
            holder.answerText.setText(Html.fromHtml(message.getText()));
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
            holder.answerText.setTypeface(tf);
            // The listener is set on every answer row even when the link is hidden. It captures
            // this message, so the extras always come from the message bound last.
            holder.viewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChatDetailActivity.class);
                    // The unrendered text is sent, so the receiving screen gets the HTML tags as
                    // well.
                    intent.putExtra("solution", message.getText());
                    intent.putExtra("Cm Physical", message.getCmPhysical());
                    intent.putExtra("Cm Biological", message.getCmBiological());
                    intent.putExtra("Cm Botanical", message.getCmBotanical());
                    intent.putExtra("Cm Chemical", message.getCmChemical());
                    intent.putExtra("Tm Organic", message.getTmOrganic());
                    intent.putExtra("Tm Chemical", message.getTmChemical());
                    intent.putExtra("Tm Others", message.getTmOthers());
                    context.startActivity(intent);
                }
            });
        }else if (message.getType().equalsIgnoreCase("question")){
            // Both visibilities are set in each branch because the holder may have shown the other
            // panel for an earlier message.
            holder.questionLayout.setVisibility(View.VISIBLE);
            holder.answerLayout.setVisibility(View.GONE);
            holder.questionText.setText(Html.fromHtml(message.getText()));
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
            holder.questionText.setTypeface(tf);
        }
    }

    public QandAViewHolder createQandAViewHolder(ViewGroup parent, int viewType) {
        // A fresh fragment_qand_a layout is inflated per row holder, with attachToRoot false so
        // that RecyclerView attaches it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_qand_a, parent, false);
        return new QandAViewHolder(v);
    }

    public class QandAViewHolder extends RecyclerView.ViewHolder {
        public TextView answerText;
        public TextView questionText;
        public TextView viewMore;
        public CircleImageView userImage1;
        public CircleImageView userImage2;
        public LinearLayout answerLayout;
        public LinearLayout questionLayout;

        public QandAViewHolder(View v) {
            super(v);
            answerText = (TextView) v.findViewById(R.id.textView1);
            questionText = (TextView) v.findViewById(R.id.textView2);
            viewMore = (TextView) v.findViewById(R.id.view_more_tv);
            // Hidden when the holder is created. bindMessage shows it only on the answer at position 1.
            viewMore.setVisibility(View.GONE);
            // Both avatar views are looked up here, but bindMessage sets neither of them.
            userImage1 = (CircleImageView) v.findViewById(R.id.user_imageView1);
            userImage2 = (CircleImageView) v.findViewById(R.id.user_imageView2);
            answerLayout = (LinearLayout) v.findViewById(R.id.layout1);
            questionLayout = (LinearLayout) v.findViewById(R.id.layout2);
        }
    }
}
