/*
 * Binds a list of Profile entries to reusable list_item rows, each showing the entry's title in
 * Open Sans and a round image loaded by Glide. RecyclerView calls onCreateViewHolder to inflate a
 * row, and CategoryViewHolder looks up the row's three views once. RecyclerView then calls
 * onBindViewHolder, which fills the row for a position through bindCategory. The adapter keeps the
 * caller's own ArrayList, so changes to it show only after the caller notifies the adapter.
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
import com.evnoren.krishisewa.model.profile.Profile;
import com.evnoren.krishisewa.utils.SessionPrefs;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Shows crop categories. Tapping a row saves the category id to SessionPrefs, then reports the
 * position, title and id through onResponseWithTitle.
 */
public class CropCategoryAdapter extends RecyclerView.Adapter {

    Context context;
    ResultCallback callback;

    /**
     * This is the same list object the caller passed in, and getItemCount and bindCategory read it
     * when they are called. A null list makes getItemCount throw.
     */
    private ArrayList<Profile> items;

    public CropCategoryAdapter(Context context, ArrayList<Profile> items, ResultCallback callback) {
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
        return createCategoryViewHolder(parent,viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CategoryViewHolder
        // instances.
        bindCategory((CategoryViewHolder)holder,position);
    }

    /**
     * Runs on every bind, including each time a recycled row is reused for another position, so it
     * sets the text, typeface, image and click listener afresh each time.
     */
    public void bindCategory(CategoryViewHolder holder, final int position) {

        final Profile item = items.get(position);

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

        // The listener captures this bind's item and position. Rebinding the row replaces the
        // listener, so a recycled row never reports an entry it no longer shows.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item == null) {
                    return;
                }
                SessionPrefs.saveCategory(context, item.getId());
                // Example: tapping the third row passes position 2 with that Profile's title and
                // id.
                callback.onResponseWithTitle(position, item.getTitle(),item.getId());
            }
        });
    }


    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {

        // Passing parent with attachToRoot false gives the row the parent's layout params, while
        // RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);

        return new CategoryViewHolder(v);
    }


    /**
     * This is an inner, non-static class, so each holder keeps a reference to its enclosing
     * adapter.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemLayout;
        CircleImageView imageView;
        TextView textView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout)itemView.findViewById(R.id.item);
            imageView = (CircleImageView) itemView.findViewById(R.id.imageView_crop);
            textView = (TextView) itemView.findViewById(R.id.textView_crop);

        }
    }
}
