/*
 * Binds a list of Solution entries to reusable list_item rows, each showing the entry's title in
 * Open Sans and a round image loaded by Glide. RecyclerView calls onCreateViewHolder to inflate a
 * row, and GroupViewHolder looks up the row's views once. RecyclerView then calls
 * onBindViewHolder, which fills the row through bindGroup and attaches a tap listener. The adapter
 * keeps the caller's own ArrayList, so changes to it show only after the caller notifies the
 * adapter.
 */
package com.evnoren.krishisewa.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.callback.ResultCallback;
import com.evnoren.krishisewa.model.solution.Solution;
import com.evnoren.krishisewa.utils.MessageHelper;
import com.evnoren.krishisewa.utils.SessionPrefs;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Shows crop groups. Tapping a row saves the group id to SessionPrefs, then passes the position,
 * title, category id and id to onResponseWithDetails.
 */
public class CropGroupAdapter extends RecyclerView.Adapter {

    Context context;
    ResultCallback callback;

    /**
     * This is the same list object the caller passed in and is read at each call. A null list
     * makes getItemCount throw.
     */
    private ArrayList<Solution> items;

    public CropGroupAdapter(Context context, ArrayList<Solution> items, ResultCallback callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent,viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createGroupViewHolder is the only source of holders for this
        // adapter.
        bindGroup((GroupViewHolder)holder,position);
    }

    /**
     * Runs for every bind, including when a recycled row takes a new position, so each visible
     * property and the listener are set again each time.
     */
    public void bindGroup(GroupViewHolder holder, final int position) {

        final Solution item = items.get(position);

        // For a null entry, text and image setup is skipped, and a tap on it does nothing.
        if (item != null) {

            // The title goes to MessageHelper on every bind, which includes each scroll back
            // into view.
            MessageHelper.showMessage("CropAdapter::::","crop Name ::::" + item.getTitle());

            holder.textView.setText( item.getTitle() );


            Typeface typograph = Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-Regular.ttf");
            holder.textView.setTypeface(typograph);

            // Glide shows crop1 while the image loads and also when loading fails.
            Glide
                    .with(context)
                    .load(item.getImage())
                    .apply(new RequestOptions().placeholder(R.drawable.crop1).error(R.drawable.crop1))
                    .into(holder.imageView);
        }

        // The listener captures this bind's item and position, and the next bind replaces it, so a
        // reused row reports only what it currently shows.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item == null) {
                    return;
                }
                SessionPrefs.saveGroup(context, item.getId());
                // Unlike the category list, this callback also passes the entry's category id.
                // Example: tapping row 0 passes 0, the title, getCategoryId() and getId() of
                // items.get(0).
                callback.onResponseWithDetails(position, item.getTitle(),item.getCategoryId(),item.getId());
            }
        });
    }


    public GroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to the parent itself, and the
        // parent is passed only for its layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);

        return new GroupViewHolder(v);
    }


    /**
     * Holds the row's container, image and title views, looked up once when the row is inflated.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemLayout;
        CircleImageView imageView;
        TextView textView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout)itemView.findViewById(R.id.item);
            imageView = (CircleImageView) itemView.findViewById(R.id.imageView_crop);
            textView = (TextView) itemView.findViewById(R.id.textView_crop);

        }
    }
}
