/*
 * Shows the user's programme notifications as a list and lets them cancel one. onCreate hides both
 * the empty-state text and the list, attaches an adapter wired to the remove listener, and sends a
 * GET_NOTIFICATION_LIST job. The reply comes back to uiHandler, which stores the map and calls
 * setupListView to fill the adapter or show the empty text. Tapping a row's remove button sends a
 * PROCESS_NOTIFICATION job. Its reply carries a program key, and removeNotification then drops
 * that entry from both the map and the adapter.
 */
package com.obmemex.nowtvapp.gui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selnelix.accessories.notification.NotificationInfo;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.adapters.NotificationArrayAdapter;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;

import java.util.Collection;
import java.util.LinkedHashMap;

public class SettingNotificationList extends BaseNormalActivity {
    /**
     * Keyed by program key and shared by the handler and the remove listener. It stays null from
     * getNotificationList until the list reply arrives, so onRemove relies on the list having
     * loaded first.
     */
    private LinkedHashMap<String, NotificationInfo> notificationList;

    // ============================================================================================
    // UI Event Listener START
    // ============================================================================================

    /**
     * Click on the "X" button of one notification to remove it
     */
    private NotificationArrayAdapter.OnRemoveNotificationListener removeNotificationListener = new NotificationArrayAdapter.OnRemoveNotificationListener() {
        @Override
        public void onRemove(String programKey) {
            // The entry is looked up in the same map whose values were added to the adapter, so
            // the row's own info object is what gets changed and sent.
            NotificationInfo info = notificationList.get(programKey);
            // Setting the alert period to none is the change handed to PROCESS_NOTIFICATION; the
            // row stays visible until that job's reply reaches removeNotification.
            info.setAlert(NotificationInfo.AlertPeriod.none);

            Job job = new Job(JobType.PROCESS_NOTIFICATION, uiHandler);
            job.scheduleToQueueHead()
               .set(JRParam.NOTIFICATION_INFO, info);
            job.sendToTarget();
        }
    };

    // ============================================================================================
    // Override Functions START
    // ============================================================================================
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.notificationlist);
        
        // Both views start hidden; only setupListView decides which one becomes visible, once the
        // reply is in.
        View showsView = findViewById(R.id.noNotificationTextView);
        showsView.setVisibility(View.GONE);
        showsView = findViewById(R.id.notificationListView);
        showsView.setVisibility(View.GONE);
        
        NotificationArrayAdapter adapter = new NotificationArrayAdapter(this);
        ListView notificationListView = (ListView) findViewById(R.id.notificationListView);
        adapter.setRemoveNotificationListener(removeNotificationListener);
        // The adapter must be attached before the request goes out, because setupListView and
        // removeNotification fetch it back from the ListView rather than keeping a field.
        notificationListView.setAdapter(adapter);
        
        UIFunc.initFooterWebView(this);
        getNotificationList();
    }

    private void getNotificationList() {
        // Cleared so a stale map is never read while the request is pending; setupListView treats
        // null the same as empty.
        notificationList = null;
        
        Job job = new Job(JobType.GET_NOTIFICATION_LIST, uiHandler);
        job.scheduleToQueueHead();
        job.sendToTarget();
    }

    @SuppressWarnings("unchecked")
    private void setupListView() {
        // A null or empty map shows the "no notification" text and leaves the list hidden.
        if (notificationList != null && !notificationList.isEmpty()) {
            ListView showListView = (ListView) this.findViewById(R.id.notificationListView);
            showListView.setVisibility(View.VISIBLE);

            NotificationArrayAdapter adapter = (NotificationArrayAdapter) showListView
                    .getAdapter();
            Collection<NotificationInfo> c = notificationList.values();
            // Rows are added in the map's insertion order; the adapter is not cleared first, so
            // each list reply appends.
            for (NotificationInfo o : c) {
                adapter.add(o);
            }
        } else {
            View view = findViewById(R.id.noNotificationTextView);
            view.setVisibility(View.VISIBLE);
        }
        // Change size of child view (Font)
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.pageRootLayout);
        UIFunc.changeChildViewFontSize(viewGroup);
    }

    private void removeNotification(String programKey) {
        // The removed value is the same object setupListView added, which lets adapter.remove find
        // it.
        NotificationInfo notificationInfo = notificationList.remove(programKey);
        
        ListView showListView = (ListView) this.findViewById(R.id.notificationListView);
        NotificationArrayAdapter adapter = (NotificationArrayAdapter) showListView.getAdapter();
        adapter.remove(notificationInfo);
        // When the last row goes, the list is swapped for the empty-state text, matching what
        // setupListView shows for an empty map.
        if (adapter.isEmpty()) {
            showListView.setVisibility(View.GONE);
            View view = findViewById(R.id.noNotificationTextView);
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        UIFunc.stopFooterWebView(this);
        ListView notificationListView = (ListView) findViewById(R.id.notificationListView);
        NotificationArrayAdapter adapter = (NotificationArrayAdapter) notificationListView.getAdapter();
        // Drops the listener so the adapter no longer calls back into this activity once it is
        // destroyed.
        adapter.setRemoveNotificationListener(null);
        super.onDestroy();
    }

    // ============================================================================================
    // Handler START
    // ============================================================================================

    /**
     * Handles responses of the jobs sent from this page.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Response response = new Response(msg);
            JobType jobType = response.getJobType();
            
            // Response from common things
            if (handleCommonResponse(jobType, response)) {
                return;
            }
            
            if (jobType == JobType.GET_NOTIFICATION_LIST) {
                notificationList = (LinkedHashMap<String, NotificationInfo>) response.get(JRParam.NOTIFICATION_LIST);
                setupListView();
            } else if(jobType == JobType.PROCESS_NOTIFICATION) {
                // The key to remove comes from the reply, not from the tap, so the list changes
                // only after the job has answered.
                String programKey = (String) response.get(JRParam.PROGRAM_KEY);
                removeNotification(programKey);
            }
        }
    };

    @Override
    protected Handler getUIHandler() {
        return uiHandler;
    }
}
