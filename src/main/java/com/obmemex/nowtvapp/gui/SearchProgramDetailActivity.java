/*
 * Shows a group of programs passed through the intent. The title and synopsis come from the first
 * program in the list, in the language that UserSettings selects, and the whole list is shown in a
 * list view through SearchProgramGroupAdapter. uiHandler only passes messages to the base class's
 * common handling.
 */
package com.obmemex.nowtvapp.gui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelix.accessories.notification.NotificationInfo;
import com.selnelix.db.ProgramNotificationManager;
import com.selnelix.util.Constants;
import com.obmemex.gz.model.ProgramInfo;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.adapters.SearchProgramGroupAdapter;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SearchProgramDetailActivity extends BaseNormalActivity {

    /**
     * Set back to null by getNotificationList before it reads notifications from the database.
     */
    protected LinkedHashMap<String, NotificationInfo> notificationList;
    protected NotificationInfo notiInfo;

    private ArrayList<ProgramInfo> programList;
    private ProgramInfo theFirstProgram;

    private String[] notificationAlertStrings;

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Response response = new Response(msg);
            JobType action = response.getJobType();

            if (handleCommonResponse(action, response)) {
                return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_program_detail);

        // The intent must carry a non-empty program list under this key. Its first entry supplies
        // the title and synopsis shown in initView, so it has to be read before initView runs.
        programList = getIntent().getExtras().getParcelableArrayList("program_group_intent_extra");
        theFirstProgram = programList.get(0);
        initNotificationAlertStrings();
        initView();
        initNoticeList(programList);

    }

    private void initNoticeList(final ArrayList<ProgramInfo> inList) {
        // Returns early on a null list, leaving the list view without an adapter.
        if (inList == null)
            return;
        ListView listView = (ListView) findViewById(R.id.program_detail_listview);
        // The adapter is built from the programList field, which onCreate also passes in as
        // inList.
        SearchProgramGroupAdapter adapter = new SearchProgramGroupAdapter(this, programList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // No item click listener is set, so taps on rows don't act through the list view.
        listView.setOnItemClickListener(null);

    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.program_detail_title);
        TextView tvSysnopsis = (TextView) findViewById(R.id.program_synopsis_detail);
        if (UserSettings.isEng()) {
            tvTitle.setText(theFirstProgram.getProductNameEn());
            tvSysnopsis.setText(theFirstProgram.getProductSynopsisEn());
        } else {
            tvTitle.setText(theFirstProgram.getProductNameZh());
            tvSysnopsis.setText(theFirstProgram.getProductSynopsisZh());
        }
    }

    /**
     * The array of four entries is allocated only on the first call. A later call refills it from
     * resources in the current language.
     */
    private void initNotificationAlertStrings() {
        if (notificationAlertStrings == null)
            notificationAlertStrings = new String[4];

        notificationAlertStrings[0] = getString(R.string.notification_spinner_content_0);
        notificationAlertStrings[1] = getString(R.string.notification_spinner_content_1);
        notificationAlertStrings[2] = getString(R.string.notification_spinner_content_2);
        notificationAlertStrings[3] = getString(R.string.notification_spinner_content_3);
    }

    /**
     * Shows a progress dialog and clears notificationList. It then opens the notification store in
     * "nowtvappCache.db" with the application context, calls getAllNotification and closes the
     * store.
     */
    private void getNotificationList() {
        showProgressDialog(R.string.PROGRESS_BAR_SYNOPSIS);
        notificationList = null;

        ProgramNotificationManager notificationManager = new ProgramNotificationManager(
                Constants.getApplication(), "nowtvappCache.db");
        notificationManager.getAllNotification();
        notificationManager.close();
    }

    @Override
    protected Handler getUIHandler() {
        return uiHandler;
    }
}
