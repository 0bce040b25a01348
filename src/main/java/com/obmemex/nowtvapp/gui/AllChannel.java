package com.obmemex.nowtvapp.gui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelix.epg.ChannelInfo;
import com.selnelix.epg.GenreInfo;
import com.selnelix.util.Strings;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.adapters.AllChannelArrayAdapter;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;

import java.util.ArrayList;

/**
 * The "all channels" sub-tab of ChannelLanding: the channels of one genre (all genres at first),
 * a genre chooser, and a tap on a channel opens its program list.
 */
public class AllChannel extends BaseNormalActivity {
	/**
	 * Genre whose channels are shown; "ALL" for every genre.
	 */
	private String categoryKey;
	/**
	 * Null until the first GET_CHANNEL_LIST answer.
	 */
	private ArrayList<GenreInfo> genreInfoList = null;
	private boolean isChannelListLoaded = false;

	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			Response rsp = new Response(msg);
			JobType jobType = rsp.getJobType();

			if (handleCommonResponse(jobType, rsp)) {
				return;
			}

			if (jobType == JobType.RELOAD_UI) {
				boolean forceReload = (rsp.get(JRParam.FORCE_RELOAD) != null) ? true : false;
				getChannelList(forceReload);

			} else if (jobType == JobType.GET_CHANNEL_LIST) {
				if (rsp.get(JRParam.GENREINFO_LIST) != null) {
					genreInfoList = (ArrayList<GenreInfo>) rsp.get(JRParam.GENREINFO_LIST);
				}
				ArrayList<ChannelInfo> channelList = null;
				if (rsp.isOK()) {
					channelList = (ArrayList<ChannelInfo>) rsp.get(JRParam.CHANNELINFO_LIST);
				}
				setupListView(channelList);
				dismissProgressDialog();

			} else if (jobType == JobType.DOWNLOAD_CHANNELICON) {
				// a logo has been downloaded: redraw the rows
				ListView listView = (ListView) findViewById(R.id.AllChannelListView01);
				((AllChannelArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
		}
	};

	@Override
	protected Handler getUIHandler() {
		return uiHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allchannel);

		categoryKey = getIntent().getExtras().getString("categoryKey");

		Button categoryButton = (Button) findViewById(R.id.AllChannelButton01);
		categoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoryDialog();
			}
		});

		AllChannelArrayAdapter adapter = new AllChannelArrayAdapter(this, uiHandler);
		ListView listView = (ListView) findViewById(R.id.AllChannelListView01);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChannelInfo channelInfo = (ChannelInfo) parent.getItemAtPosition(position);

				Bundle extras = new Bundle();
				extras.putString("channelId", channelInfo.getId());
				extras.putString("channelText", channelInfo.getId() + " " + channelInfo.getName());
				extras.putString("launchFrom", Strings.getFullClassName(AllChannel.class));
				extras.putString("categoryKey", categoryKey);
				UIFunc.startActivityFromParent(AllChannel.this, ProgramListFlipper.class, extras);
			}
		});
	}

	/**
	 * Asks for the channels of the current genre, together with the genre list. A list already
	 * shown is kept unless the reload is forced.
	 */
	private void getChannelList(boolean forceReload) {
		if (!forceReload && isChannelListLoaded) {
			return;
		}

		showProgressDialogIfNotExists(R.string.PROGRESS_BAR_FULL_GUIDE);

		Job job = new Job(JobType.GET_CHANNEL_LIST, uiHandler);
		job.scheduleToQueueHead();
		job.set(JRParam.CATEGORY_KEY, categoryKey).set(JRParam.GENREINFO_LIST, true);
		job.sendToTarget();
	}

	/**
	 * A null list (the request failed) leaves the list empty; it is asked again on the next reload.
	 */
	private void setupListView(ArrayList<ChannelInfo> channelList) {
		ListView listView = (ListView) findViewById(R.id.AllChannelListView01);
		AllChannelArrayAdapter adapter = (AllChannelArrayAdapter) listView.getAdapter();
		adapter.clear();
		if (channelList != null) {
			for (ChannelInfo channelInfo : channelList) {
				adapter.add(channelInfo);
			}
		}
		listView.setSelection(0);
		isChannelListLoaded = (channelList != null);

		Button categoryButton = (Button) findViewById(R.id.AllChannelButton01);
		categoryButton.setText(R.string.button_name_category);
		showCategoryName();

		ViewGroup contentView = (ViewGroup) findViewById(R.id.pageRootLayout);
		UIFunc.changeChildViewFontSize(contentView);
	}

	/**
	 * The genre named "all", or a key that is no genre (such as "ALL"), shows the default banner.
	 */
	private void showCategoryName() {
		TextView categoryName = (TextView) findViewById(R.id.AllChannelTextView01);
		categoryName.setText(R.string.allchannel_default_banner);
		if (genreInfoList == null) {
			return;
		}
		for (GenreInfo genreInfo : genreInfoList) {
			if (genreInfo.getGenreKey().equals(categoryKey)) {
				if (!genreInfo.getName().equalsIgnoreCase("all")) {
					categoryName.setText(genreInfo.getName());
				}
				break;
			}
		}
	}

	private void showCategoryDialog() {
		if (genreInfoList == null) {
			return;
		}
		// The items keep genreInfoList order, so the clicked index selects the genre.
		String availableCategory[] = new String[genreInfoList.size()];
		for (int i = 0; i < genreInfoList.size(); i++) {
			availableCategory[i] = genreInfoList.get(i).getName();
		}

		getPopupDialog(availableCategory, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				categoryKey = genreInfoList.get(which).getGenreKey();
				getChannelList(true);
			}
		}).show();
	}

	@Override
	protected void changeUI(UIChangedSettings uiChangedSettings) {
		if (uiChangedSettings.isLangChanged()) {
			getChannelList(true);
		} else if (uiChangedSettings.isFontSizeChanged()) {
			ViewGroup contentView = (ViewGroup) findViewById(R.id.pageRootLayout);
			UIFunc.changeChildViewFontSize(contentView);
		}
	}
}
