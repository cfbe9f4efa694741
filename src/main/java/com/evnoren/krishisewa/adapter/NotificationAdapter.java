/*
 * Lists notifications as cards that show the title and body in Open Sans, and opens DetailActivity
 * when a card is tapped. RecyclerView inflates each card through createNotificationViewHolder, and
 * NotificationViewHolder looks up the card's views once. bindNotification then fills the card for
 * a position and sets its click listener.
 */
package com.evnoren.krishisewa.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.activity.DetailActivity;
import com.evnoren.krishisewa.model.NotificationItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter {

    /**
     * This is the caller's list, held by reference, so the adapter sees changes once the caller
     * notifies it.
     */
    List<NotificationItem> items;
    Context context;

    public NotificationAdapter(Context context, List<NotificationItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNotificationViewHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNotification((NotificationViewHolder) holder, position);
    }

    public void bindNotification(NotificationViewHolder holder, int position) {

        // The entry is used without a null check, so a null entry makes this bind throw.
        final NotificationItem item = items.get(position);

        holder.title.setText(item.getTitle());
        holder.body.setText(item.getBody());
        Typeface typograph = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
        holder.title.setTypeface(typograph);
        holder.body.setTypeface(typograph);

        // The listener captures this bind's item, and rebinding replaces it, so a reused card
        // opens the notification it currently shows.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("title", item.getTitle());
                intent.putExtra("body", item.getBody());
                // Under the key solution, the fixed value "notification" goes along with the title
                // and body.
                intent.putExtra("solution", "notification");
                // The activity is started from the context given to the constructor.
                context.startActivity(intent);
            }
        });
    }

    public NotificationViewHolder createNotificationViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself, and the parent
        // supplies only the layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_notificaation,
                        parent,
                        false);

        return new NotificationViewHolder(v);
    }

    /**
     * Caches the card, image, title and body views so that bindNotification skips findViewById.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        CardView card;
        CircleImageView image;
        TextView title, body;

        public NotificationViewHolder(View itemView) {
            super(itemView);

            card = (CardView) itemView.findViewById(R.id.notification_cardView);
            image = (CircleImageView) itemView.findViewById(R.id.notification_imageView);
            title = (TextView) itemView.findViewById(R.id.notification_title);
            body = (TextView) itemView.findViewById(R.id.notification_desc);
        }
    }
}
