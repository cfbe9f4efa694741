/*
 * Binds each ProblemReport in the supplied list to an inflated card. createCardViewHolder inflates
 * the layout and looks up its views once, and bindCard fills them from the report at that
 * position. The list is kept by reference, so the adapter shows whatever the caller's list holds
 * whenever RecyclerView asks for a count or a binding. A card tap stores the report's images and
 * details through SessionPrefs, and only after both saves does it call the listener.
 */
package com.evnoren.krishisewa.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.callback.ResultCallback;
import com.evnoren.krishisewa.model.ProblemReport;
import com.evnoren.krishisewa.utils.SessionPrefs;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Shows problem reports as cards. A title containing ">" is split into a title and a subtitle.
 */
public class CardAdapter extends RecyclerView.Adapter {

    private ArrayList<ProblemReport> items;
    Context context;
    /**
     * Receives the position and report id of a tapped card through onError.
     */
    ResultCallback listener;

    public CardAdapter(Context context, ArrayList<ProblemReport> items, ResultCallback callback) {
        this.context = context;
        this.items = items;
        listener = callback;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns CardViewHolder instances.
        bindCard((CardViewHolder) holder, position);
    }

    public void bindCard(CardViewHolder holder, final int position) {

        final ProblemReport option = items.get(position);
        if (option != null) {
            String title = option.getTitle();
            // Splits on the first ">". For example, "Rice>Leaf blight" gives the title "Rice" and
            // the subtitle "Leaf blight". Without ">", the whole text becomes the title, and the
            // subtitle and divider are hidden; with it they are shown again on a recycled card.
            if (title.contains(">")){
                holder.title.setText(title.substring(0, title.indexOf(">")));
                holder.subTitle.setText(title.substring(title.indexOf(">")+1, title.length()));
                holder.subTitle.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
            }else{
                holder.title.setText(title);
                holder.subTitle.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            }

            // getTitle() must not be null, since contains() is called on it above.
            holder.description.setText(option.getCreated());

            // The font is loaded from assets on every bind, and the one Typeface is applied to all
            // three text views.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
            holder.title.setTypeface(tf);
            holder.subTitle.setTypeface(tf);
            holder.description.setTypeface(tf);
            // Only the first entry of getItems() is passed on, with R.drawable.crop1 for both
            // calls. An empty list shows R.drawable.crop1 in place of a recycled card's picture.
            if (option.getItems().size() > 0){
                Glide.with(context)
                        .load(option.getItems().get(0).getThumb())
                        .apply(new RequestOptions().placeholder(R.drawable.crop1).error(R.drawable.crop1))
                        .into(holder.image);
            } else {
                Glide.with(context).clear(holder.image);
                holder.image.setImageResource(R.drawable.crop1);
            }
        }
        // The listener captures position as it was at bind time, so it reports that index until
        // the row is bound again.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = option.getTitle();
                // The click keeps only the part after the first ">" as the saved title. "Rice>Leaf
                // blight" is stored as "Leaf blight", while a plain "Rice" is stored unchanged.
                if (title.contains(">")){
                    title = title.substring(title.indexOf(">")+1, title.length());
                }
                // The images are saved under the key "sliderImage", and the details with an empty
                // last argument, both before listener.onError runs.
                SessionPrefs.saveImages(context, option.getItems(), "sliderImage");
                SessionPrefs.saveProblemDetails(context, option.getId(), title, option.getBrief(), "");
                listener.onError(position, option.getId());
            }
        });
    }

    public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        // Inflating with parent but attachToRoot false gives the view the parent's layout params
        // and leaves attaching it to RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.optionone_item_list, parent, false);

        return new CardViewHolder(v);
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        CircleImageView image;
        TextView title;
        TextView subTitle;
        TextView description;
        View divider;

        public CardViewHolder(View v) {
            super(v);
            card = (CardView) v.findViewById(R.id.optionone_cardView);
            image = (CircleImageView) v.findViewById(R.id.optionone_imageView);
            title = (TextView) v.findViewById(R.id.optionone_title);
            subTitle = (TextView) v.findViewById(R.id.optionone_subTitle);
            description = (TextView) v.findViewById(R.id.description);
            divider = v.findViewById(R.id.divider);

            // This empty listener is replaced by the one bindCard sets on the same card on every
            // bind.
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

}
