/*
 * Shows the notifications kept in local storage as a vertical list, or a "no notification" text
 * when there are none. When the session holds a language, it first switches the app's default
 * locale and resource configuration to it, and only then reads the views and the stored list.
 */
package com.evnoren.krishisewa.crop;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.adapter.NotificationAdapter;
import com.evnoren.krishisewa.database.NotificationStore;
import com.evnoren.krishisewa.model.NotificationItem;
import com.evnoren.krishisewa.utils.SessionPrefs;

import java.util.List;
import java.util.Locale;

public class NotificationFragment extends Fragment{
    TextView emptyView;
    RecyclerView notificationList;
    NotificationAdapter adapter;

    public NotificationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Apply the language stored in the session, if any
        if (SessionPrefs.isLanguageSet(getContext())) {
            // The stored code becomes both the process-wide default locale and the locale of these
            // resources, so text read from resources after this point uses that language.
            String lang_Code = SessionPrefs.getLanguage(getContext());
            Locale myLocale = new Locale(lang_Code);
            Locale.setDefault(myLocale);
            Resources r = getResources();
            // Editing a copy of the current configuration keeps every other setting, such as
            // screen size and density, and changes only the locale and layout direction.
            Configuration config = new Configuration(r.getConfiguration());
            config.locale = myLocale;
            config.setLocale(myLocale);
            config.setLayoutDirection(myLocale);
            r.updateConfiguration(config, r.getDisplayMetrics());
        }

        emptyView = (TextView) view.findViewById(R.id.no_notification);
        notificationList = (RecyclerView) view.findViewById(R.id.notifictionList);
        // The list is read again each time the view is created. When it is empty, the RecyclerView
        // gets no layout manager or adapter and stays blank under the empty text.
        List<NotificationItem> notifications = new NotificationStore(getContext()).getNotifications();
        if(notifications.size() ==0){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
            showNotifications(notifications);
        }
    }
    private void showNotifications(List<NotificationItem> notificationItems) {
        // Fixed size tells the RecyclerView that changes to the items do not change its own size,
        // so it skips a full re-layout when they change.
        notificationList.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        notificationList.setLayoutManager(manager);
        // A new adapter and layout manager are made on each call, replacing any earlier ones.
        adapter = new NotificationAdapter(getContext(), notificationItems);
        notificationList.setAdapter(adapter);
    }
}
