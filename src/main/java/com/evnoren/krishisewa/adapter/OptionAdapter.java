/*
 * Lists Question items as rows with a title, a thumbnail and a checkbox, and keeps which rows are
 * checked in a SparseBooleanArray keyed by adapter position rather than in the views. Row views
 * are reused, so bindOption restores each checkbox from that map, and one shared listener writes
 * changes back using the position stored in the checkbox tag. getCheckedItems turns the recorded
 * positions back into questions. A row tap saves the question id through SessionPrefs and forwards
 * the position and id to the listener.
 */
package com.evnoren.krishisewa.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.callback.ResultCallback;
import com.evnoren.krishisewa.model.Question;
import com.evnoren.krishisewa.utils.SessionPrefs;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class OptionAdapter extends RecyclerView.Adapter {

    private ArrayList<Question> items;
    Context context;
    ResultCallback listener;

    /**
     * Maps position to checked flag, and positions never touched read as false. States follow
     * indices, not questions, so reordering or removing items leaves the flags on the old indices.
     */
    private SparseBooleanArray checkedStates;

    public OptionAdapter(Context context, ArrayList<Question> items, ResultCallback callback) {
        this.context = context;
        checkedStates = new SparseBooleanArray();
        this.items = items;
        listener = callback;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOptionViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOption((OptionViewHolder) holder, position);
    }

    public void bindOption(OptionViewHolder holder, final int position) {

        final Question option = items.get(position);
        if (option != null) {
            holder.title.setText(option.getTitle());
            // The font is loaded from assets again on each bind.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
            holder.title.setTypeface(tf);
            // Only the first item's thumbnail is loaded, with crop1 as both placeholder and error
            // image. With no items, Glide is not called for this row.
            if (option.getItems().size() > 0){
                Glide.with(context)
                        .load(option.getItems().get(0).getThumb())
                        .apply(new RequestOptions().placeholder(R.drawable.crop1).error(R.drawable.crop1))
                        .into(holder.image);
            }
        }
        // A row click saves the option id with an empty second value, then passes the position
        // and id to listener.onError.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionPrefs.saveSelection(context, option.getId(), "");
                listener.onError(position, option.getId());
            }
        });
        // The tag is set before setChecked because a recycled checkbox may still carry
        // checkListener from an earlier bind. If setChecked changes the state, the callback then
        // records it under the new position, which writes back the value just read.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(checkedStates.get(position));
        holder.checkBox.setOnCheckedChangeListener(checkListener);
    }

    public OptionViewHolder createOptionViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.option_item_list, parent, false);
        return new OptionViewHolder(v);
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {
        CircleImageView image;
        TextView title;
        RelativeLayout itemLayout;
        CheckBox checkBox;

        public OptionViewHolder(View v) {
            super(v);
            checkBox = (CheckBox) v.findViewById(R.id.option_checkbox);
            itemLayout = (RelativeLayout) v.findViewById(R.id.option_item);
            image = (CircleImageView) v.findViewById(R.id.option_imageView);
            title = (TextView) v.findViewById(R.id.option_title);
            // This empty listener is replaced by the one bindOption sets on the same layout on
            // every bind.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * One instance is shared by every row. It casts the tag that bindOption sets to Integer, so a
     * checkbox without that tag cannot be recorded.
     */
    CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            checkedStates.put((Integer) compoundButton.getTag(), b);
        }
    };

    /**
     * Walks positions 0 to size-1 in order and keeps the checked ones. With positions 0 and 2
     * checked in a list of four, it returns items 0 and 2 in that order; an empty list or no
     * checks gives an empty list.
     */
    public ArrayList<Question> getCheckedItems() {
        ArrayList<Question> mTempArray = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            if (checkedStates.get(i)) {
                mTempArray.add(items.get(i));
            }
        }

        return mTempArray;
    }
}
