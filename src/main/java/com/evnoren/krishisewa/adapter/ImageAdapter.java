/*
 * Shows picked images as thumbnails, each with a close button that removes that image from the
 * list. RecyclerView inflates rows through createImageViewHolder, and ImageViewHolder caches each
 * row's image and close views. bindImage loads the path through Glide and sets the close listener.
 * When a removal empties the list, the adapter hides the recycler view of the fragment that
 * screenType names.
 */
package com.evnoren.krishisewa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.crop.FinalFragment;
import com.evnoren.krishisewa.crop.OptionTwoFragment;
import com.evnoren.krishisewa.model.ImageItem;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter {

    /**
     * Compared case-insensitively with "option" and "final" to choose which fragment's static
     * recycler view to hide. Any other value hides nothing.
     */
    String screenType;

    int position = -1;

    String label = "";
    private ArrayList<ImageItem> items;

    private Context context;


    public ImageAdapter(Context c, String screenType, ArrayList<ImageItem> items) {
        context = c;
        this.items = new ArrayList<ImageItem>();
        // The adapter keeps the caller's own list, so removals made by the close button also
        // change it for the caller.
        this.items = items;
        this.screenType = screenType;
    }


    @Override
    public int getItemCount() {
        // When items is null, the NullPointerException is caught and the count is 0, so an adapter
        // built with a null list shows no rows.
        try {
            return items.size();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((ImageViewHolder) holder, position);
    }

    public void bindImage(ImageViewHolder holder, final int position) {
        String fileName = items.get(position).getPath();
        String imageFrom = items.get(position).getSource();
        // Matching ignores case, so "Camera" also loads. For any other source, no load starts for
        // this bind.
        if (imageFrom.equalsIgnoreCase("camera") || imageFrom.equalsIgnoreCase("gallery")) {
            Glide.with(context).load(fileName).into(holder.image);
        }


        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index at bind time. notifyDataSetChanged rebinds the rows, so
                // each close listener gets its new index. Example: with three images, closing the
                // first removes index 0, and the former second row is rebound with position 0.
                items.remove(position);
                notifyDataSetChanged();
                // When the last image is gone, the whole recycler view is hidden through the
                // chosen fragment's static field.
                if (items.size() == 0) {
                    if (screenType.equalsIgnoreCase("option"))
                        OptionTwoFragment.imageRecyclerView.setVisibility(View.GONE);
                    else if (screenType.equalsIgnoreCase("final"))
                        FinalFragment.imageRecycler.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so each image after a removed one gets an id one lower.
        return position;
    }

    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_image, parent, false);
        return new ImageViewHolder(v);

    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        /**
         * These fields are public, and the listener in bindImage reads closeButton directly.
         */
        public ImageView image, closeButton;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.UploadedImage_iv);
            closeButton = (ImageView) itemView.findViewById(R.id.close);
        }
    }

}
