/*
 * Binds a list of Forecast entries to list_item rows, each showing the entry's title in Open Sans
 * and a round image loaded by Glide. RecyclerView creates rows through onCreateViewHolder, and
 * ListViewHolder caches each row's views. RecyclerView then calls onBindViewHolder, which fills
 * the row and sets its tap listener through bindList. The adapter holds the caller's ArrayList by
 * reference, so changes to it appear after the caller notifies the adapter.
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
import com.evnoren.krishisewa.model.forecast.Forecast;
import com.evnoren.krishisewa.utils.SessionPrefs;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Shows crops with their titles. Tapping a row saves the crop id to SessionPrefs, then passes
 * the position, title and id to onResponseWithTitle.
 */
public class CropListAdapter extends RecyclerView.Adapter {

    Context context;
    ResultCallback callback;

    /**
     * This is the list the caller passed in, not a copy. getItemCount throws if it is null.
     */
    private ArrayList<Forecast> items;

    public CropListAdapter(Context context, ArrayList<Forecast> items, ResultCallback callback) {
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
        return createListViewHolder(parent,viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createListViewHolder only ever returns ListViewHolder instances.
        bindList((ListViewHolder)holder,position);
    }

    /**
     * Runs on each bind and on each reuse of a recycled row, so text, typeface, image and listener
     * are all set again for the new position.
     */
    public void bindList(ListViewHolder holder, final int position) {

        final Forecast item = items.get(position);

        // For a null entry, text and image setup is skipped, and a tap on it does nothing.
        if (item != null) {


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

        // The listener captures this bind's item and position, and a later bind replaces it, so a
        // reused row reports only the entry it now shows.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item == null) {
                    return;
                }
                // The crop is saved before the callback runs, so the callback can already read it.
                SessionPrefs.saveList(context, item.getId());
                // Example: tapping position 4 passes 4, then that Forecast's title and id.
                callback.onResponseWithTitle(position, item.getTitle(),item.getId());
            }
        });
    }


    public ListViewHolder createListViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false, so the parent supplies only the layout params and RecyclerView
        // attaches the row.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);

        return new ListViewHolder(v);
    }


    /**
     * Caches the row's container, image and title views so that each bind skips findViewById.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemLayout;
        CircleImageView imageView;
        TextView textView;

        public ListViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout)itemView.findViewById(R.id.item);
            imageView = (CircleImageView) itemView.findViewById(R.id.imageView_crop);
            textView = (TextView) itemView.findViewById(R.id.textView_crop);

        }
    }
}
