/*
 * Lets a signed-in, bound user mark favourite teams in the single category it builds, and uploads
 * the changed flags when the screen is destroyed. On each resume it checks the account type and
 * then refreshes the session. A successful refresh loads data on a worker thread: the full team
 * list once, and the enabled flags every time. The handler merges both into teamsList. The adapter
 * shows the same objects held in teamsList, so row taps change teamsList directly.
 * haveChangeTeamsList finds edits by comparing teamsList with teamsListCopy, a deep snapshot taken
 * after each load. Without a non-empty FSA other than "N/A", the screen shows an error and opens
 * LoginActivity.
 */
package com.obmemex.nowtvapp.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.cpms.cpmsmobiletag.CPMS;
import com.obmemex.gz.business.SportsTeamService;
import com.obmemex.gz.model.SportTeamComparator;
import com.obmemex.gz.model.SportTeamInfo;
import com.obmemex.gz.model.TeamCategory;
import com.obmemex.gz.utils.DialogUtils;
import com.obmemex.gz.utils.ThreadPoolUtils;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.api.ApiURL;
import com.obmemex.nowtvapp.apihelper.APIHelper_V2;
import com.obmemex.nowtvapp.apihelper.BooleanCallback;
import com.obmemex.nowtvapp.common.AppConstants;
import com.obmemex.nowtvapp.common.AppUtil;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;
import com.obmemex.nowtvapp.nowselect.TabActivityBannerController;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 
 * Fav team in team match (sports) category setting
 * 
 */

public class TeamMatchActivity extends BaseNormalActivity {
	/**
	 * Flags from the last enabled-teams request. When this is null, the handler shows teamsList
	 * with its current flags and merges nothing.
	 */
	private ArrayList<SportTeamInfo> enabledTeamsList;
	protected ArrayList<SportTeamInfo> setTeamsList;
	/**
	 * Live list backing the adapter, kept in the same sorted order, so an adapter position indexes
	 * it directly. It is fetched only while null, so later reloads keep the same objects and any
	 * unsaved toggles on them.
	 */
	protected ArrayList<SportTeamInfo> teamsList;
	/**
	 * Deep copies of teamsList taken right after each load. This is the baseline that
	 * haveChangeTeamsList compares against.
	 */
	protected ArrayList<SportTeamInfo> teamsListCopy;
	FavTeamListAdapter adapter;
	/**
	 * Category label with a leading space, appended to the title text.
	 */
	private String currentSelectCateName;
	/**
	 * Index into teamCategoryList. Only 0 is valid, because the list holds one entry.
	 */
	private int currentSelectIndex = 0;

	private TeamCategory teamCategory;
	private ArrayList<TeamCategory> teamCategoryList;
	private TextView titleTv;
	private Intent intent;
	ListView listView;

	private static final String TAG = "TeamMatchActivity";

	/**
	 * Captured when the activity object is constructed, before onCreate runs. Dialogs and strings
	 * use it.
	 */
	private Context context = UIFunc.getUIMainContext();
	/**
	 * FSA seen at construction, replaced after each successful session update. sessionStatusChange
	 * compares the current FSA against this value.
	 */
	private String sessionStatus = NowIDLoginStatus.getInstance().getFsa();

	protected static final int LOAD_DATA_COMPLETE = 0;
	protected static final int UPDATE_SESSION_COMPLETE = LOAD_DATA_COMPLETE + 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTeamCategoryList();
		getSelectedTeamCateName();
		setContentView(R.layout.sport_team);

		titleTv = (TextView) this.findViewById(R.id.favSportTeamTitle);
		titleTv.setText(getString(R.string.sport_team_title)
				+ currentSelectCateName);

		listView = (ListView) this.findViewById(R.id.sport_team_list);
		adapter = new FavTeamListAdapter(this);
		loginAndBind();
	}

	private void getTeamCategoryList() {
		teamCategoryList = new ArrayList<TeamCategory>();
		teamCategory = new TeamCategory();
		teamCategory.setTeamCategoryId(AppConstants.TEAM_BPL_ID);
		teamCategory.setTeamCateNameEn("PL");
		teamCategory.setTeamCateNameZh("英超");
		teamCategoryList.add(teamCategory);
	}

	private void getSelectedTeamCateName() {
		// For example, in English this yields " PL", and the title becomes the title string
		// followed by " PL".
		currentSelectCateName = UserSettings.isEng() ? " "
				+ teamCategoryList.get(currentSelectIndex).getTeamCateNameEn()
				: " "
						+ teamCategoryList.get(currentSelectIndex)
								.getTeamCateNameZh();
	}

	private void loginAndBind() {
		// Bound means the FSA is neither empty nor "N/A", compared case-insensitively. The same
		// three-way test appears in refreshUIData and onDestroy.
		boolean isLogined = !TextUtils.isEmpty(NowIDLoginStatus.getInstance()
				.getNowID()), bind = !(TextUtils.isEmpty(NowIDLoginStatus
				.getInstance().getFsa()) || "N/A"
				.equalsIgnoreCase(NowIDLoginStatus.getInstance().getFsa()));
		if (isLogined && bind) {
			((TextView) this.findViewById(R.id.Error))
					.setVisibility(View.GONE);
		} else if (isLogined) {
			intent = new Intent();
			intent.setClass(UIFunc.getUIMainContext(), LoginActivity.class);
			UIFunc.getUIMainContext().startActivity(intent);
			((TextView) this.findViewById(R.id.Error))
					.setVisibility(View.VISIBLE);
			((TextView) this.findViewById(R.id.Error))
					.setText(R.string.not_binding);
		} else {
			((TextView) this.findViewById(R.id.Error))
					.setVisibility(View.VISIBLE);
			((TextView) this.findViewById(R.id.Error))
					.setText(R.string.not_login);
			intent = new Intent();
			intent.setClass(UIFunc.getUIMainContext(), LoginActivity.class);
			UIFunc.getUIMainContext().startActivity(intent);
		}
	}

	private void loadData() {
		// Network calls run off the main thread. Results reach the handler as LOAD_DATA_COMPLETE,
		// and all view changes happen there.
		ThreadPoolUtils.execute(new Runnable() {
			public void run() {
				if (null == teamsList) {
					teamsList = SportsTeamService
							.getTeamList(ApiURL
									.getNowtvApiKeyUrlEncoded(UIFunc
											.getUIMainContext()),
									"32");
				}
				enabledTeamsList = SportsTeamService
						.getEnabledTeams(ApiURL.getNowtvApiKeyUrlEncoded(UIFunc
								.getUIMainContext()));
				handler.obtainMessage(LOAD_DATA_COMPLETE, enabledTeamsList)
						.sendToTarget();
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		// Error shows a general prompt. A U3 account gets a redirect dialog whose two buttons both
		// finish this activity. Only other accounts go on to load teams.
		APIHelper_V2.checkIsU3User(APIHelper_V2.CHECK_U3_MODE.NOW_ID,
				new BooleanCallback() {

					@Override
					public void run(boolean isError, boolean isU3Acc) {
						if (isError) {
							APIHelper_V2.showGeneralApiErrorPrompt(context);
						} else if (isU3Acc) {
							DialogUtils
									.createNPXRedirectDialog(
											context,
											"",
											context.getString(R.string.alert_u3check_message),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													AppUtil.installOrOpenNPX(context);
													TeamMatchActivity.this
															.finish();
												}
											},
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													TeamMatchActivity.this
															.finish();
												}
											}).show();
						} else {
							TabActivityBannerController
									.setTabActivityBannerVisibility(
											TeamMatchActivity.this,
											View.GONE);
							Log.d(TAG, "OldSessionFsa:" + sessionStatus);
							// Starts the chain updateSession, then refreshUIData, then possibly
							// loadData. Meanwhile notifyDataSetChanged redraws whatever rows are
							// present.
							updateSessionStatus();
							adapter.notifyDataSetChanged();
							// The page view is logged only when logged in with a non-empty FSA.
							if (NowIDLoginStatus.getInstance().isLoggedIn()
									&& !TextUtils
											.isEmpty(NowIDLoginStatus
													.getInstance().getFsa())) {
								Log.d("CPMS_" + TAG, "log CPMS to server");
								String pageName = "TeamMatchAlert?FSA="
										+ NowIDLoginStatus.getInstance()
												.getFsa();
								Log.d("CPMS_" + TAG, "pageName = " + pageName);
								new CPMS(TeamMatchActivity.this, pageName)
										.logPageView();
							}
						}
					}
				});
	}

	private void updateSessionStatus() {
		// The progress dialog is dismissed by the handler after a load, by refreshUIData on its
		// not-bound paths, or by onFailure.
		showProgressDialog(R.string.PROGRESS_BAR_FULL_GUIDE);
		updateSession(new WebTvApiRequest.Callback() {
			@Override
			public void onResponseReceived(
					WebTvApiRequest.WebTvApiRequestType webTvApiRequestType, String responseMsg) {
				// Detaching the adapter leaves the list blank until the handler attaches it again
				// after loading.
				listView.setAdapter(null);
				refreshUIData();
				// Recorded after refreshUIData, so sessionStatusChange inside that call still
				// compares against the previous FSA.
				sessionStatus = NowIDLoginStatus.getInstance().getFsa();
				Log.d(TAG, "newSessionFsa:" + sessionStatus);
			}

			@Override
			public void onFailure(WebTvApiRequest.WebTvApiRequestType webTvApiRequestType,
					String responseMsg) {
				dismissProgressDialog();
			}
		});
	}

	private boolean sessionStatusChange() {
		// A null stored value becomes "". Against an empty current FSA this reports no change.
		// Against a null current FSA it reports a change, because equalsIgnoreCase(null) is false.
		if (null == sessionStatus)
			sessionStatus = "";
		if (!sessionStatus.equalsIgnoreCase(NowIDLoginStatus.getInstance()
				.getFsa())) {
			return true;
		}
		return false;
	}

	protected SportTeamInfo copyTeamInfo(SportTeamInfo team) {
		// Copies the five fields into a separate object, so later toggles on team leave the copy
		// unchanged.
		SportTeamInfo copyTeam = new SportTeamInfo();
		copyTeam.setEnabled(team.getEnabled());
		copyTeam.setTeamId(team.getTeamId());
		copyTeam.setSportTeamNameEn(team.getSportTeamNameEn());
		copyTeam.setSportTeamNameZh(team.getSportTeamNameZh());
		copyTeam.setFavourite(team.isFavourite());
		return copyTeam;
	}

	private void refreshUIData() {
		boolean isLogined = !TextUtils.isEmpty(NowIDLoginStatus.getInstance()
				.getNowID()), bind = !(TextUtils.isEmpty(NowIDLoginStatus
				.getInstance().getFsa()) || "N/A"
				.equalsIgnoreCase(NowIDLoginStatus.getInstance().getFsa()));
		if (isLogined && bind) {
			((TextView) this.findViewById(R.id.Error))
					.setVisibility(View.GONE);
			loadData();
		} else if (isLogined) {
			dismissProgressDialog();
			((TextView) this.findViewById(R.id.Error))
					.setVisibility(View.VISIBLE);
			((TextView) this.findViewById(R.id.Error))
					.setText(R.string.not_binding);
			// Login is reopened only when the FSA differs from the last recorded one, not on every
			// resume.
			if (sessionStatusChange()) {
				loginAndBind();
			}
		} else {
			dismissProgressDialog();
			((TextView) this.findViewById(R.id.Error))
					.setVisibility(View.VISIBLE);
			((TextView) this.findViewById(R.id.Error))
					.setText(R.string.not_login);
			if (sessionStatusChange()) {
				loginAndBind();
			}
		}
	}

	/***
	 * On leaving, uploads the changed favourite teams if logged in and bound
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The upload happens only if the user is still bound at destroy time. It runs after
		// super.onDestroy, on a worker thread.
		boolean isLogined = !TextUtils.isEmpty(NowIDLoginStatus.getInstance()
				.getNowID()), bind = !(TextUtils.isEmpty(NowIDLoginStatus
				.getInstance().getFsa()) || "N/A"
				.equalsIgnoreCase(NowIDLoginStatus.getInstance().getFsa()));
		if (isLogined && bind) {
			updateTeamMatchAler();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		UIFunc.makeHeaderVisible(this, true);
	}

	@Override
	protected Handler getUIHandler() {
		return uiHandler;
	}

	@Override
	protected void changeUI(UIChangedSettings uiChangedSettings) {
		// On a language change the title is rebuilt and the adapter is detached. Rows reappear on
		// the next load.
		if (uiChangedSettings.isLangChanged()) {
			getSelectedTeamCateName();
			titleTv.setText(getString(R.string.sport_team_title)
					+ currentSelectCateName);
			listView.setAdapter(null);

		}
	}

	protected ArrayList<SportTeamInfo> setTeamInfoList(
			ArrayList<SportTeamInfo> enabledTeamsList,
			ArrayList<SportTeamInfo> newTeamsList) {
		// For each source entry, its enabled flag is copied to the first target team with the same
		// id. Unmatched targets keep their flag. For example, source {id 7, enabled 1} turns
		// target id 7 from 0 to 1. The method mutates newTeamsList and returns that same list.
		for (int i = 0; i < enabledTeamsList.size(); i++) {
			int id = enabledTeamsList.get(i).getTeamId();
			int enabled = enabledTeamsList.get(i).getEnabled();
			for (int j = 0; j < newTeamsList.size(); j++) {
				if (id == newTeamsList.get(j).getTeamId()) {
					newTeamsList.get(j).setEnabled(enabled);
					break;
				}
			}
		}
		return newTeamsList;
	}

	public class FavTeamListAdapter extends ArrayAdapter<SportTeamInfo> {

		private Context context = null;

		public FavTeamListAdapter(Context context) {
			super(context, R.layout.sport_team_list_item);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = getRowView(convertView);
			// Clears any listener a recycled row may carry, so only the image reacts to taps.
			convertView.setOnClickListener(null);

			SportTeamInfo model = getItem(position);
			if (UserSettings.isEng()) {
				((TextView) convertView.findViewById(R.id.sport_team_item_name))
						.setText(model.getSportTeamNameEn());
			} else {
				((TextView) convertView.findViewById(R.id.sport_team_item_name))
						.setText(model.getSportTeamNameZh());
			}

			// A value of 1 shows the favourite icon; any other value shows the off icon.
			if (model.getEnabled() == 1) {
				((ImageView) convertView
						.findViewById(R.id.favSportTeamImageButton))
						.setImageResource(R.drawable.favon);
			} else {
				((ImageView) convertView
						.findViewById(R.id.favSportTeamImageButton))
						.setImageResource(R.drawable.favoff);
			}
			((ImageView) convertView
					.findViewById(R.id.favSportTeamImageButton))
					.setOnClickListener(new MyFavButOnclickListener(position));
			return convertView;
		}

		private View getRowView(View convertView) {
			View rowView = convertView;
			// A recycled view that lacks the name view is replaced by a fresh inflate.
			if (null == convertView
					|| null == convertView
							.findViewById(R.id.sport_team_item_name)) {
				rowView = LayoutInflater.from(context).inflate(
						R.layout.sport_team_list_item, null, true);
			}
			return rowView;
		}

		private boolean isEnableTeam(int position) {
			SportTeamInfo teamInfo = getItem(position);
			return teamInfo.getEnabled() == 1 ? true : false;
		}

		public void setNoEnable(int position) {
			// Indexes teamsList by adapter position. This holds because the handler adds teamsList
			// to the adapter in the same order.
			teamsList.get(position).setEnabled(0);
		}

		public void setEnable(int position) {
			teamsList.get(position).setEnabled(1);
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		private class MyFavButOnclickListener implements View.OnClickListener {

			private int position;

			/**
			 * The position is captured when the row is bound; a rebound row gets a new listener.
			 */
			public MyFavButOnclickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// v is the image view itself, and findViewById on a view matches its own id. The
				// flag and the icon flip together.
				if (isEnableTeam(position)) {
					setNoEnable(position);
					((ImageView) v.findViewById(R.id.favSportTeamImageButton))
							.setImageResource(R.drawable.favoff);
				} else {
					((ImageView) v.findViewById(R.id.favSportTeamImageButton))
							.setImageResource(R.drawable.favon);
					setEnable(position);
				}
			}
		}
	}

	private void updateTeamMatchAler() {
		// A null result means nothing has loaded yet. Each call to haveChangeTeamsList builds a
		// fresh list.
		if (null != haveChangeTeamsList() && haveChangeTeamsList().size() > 0) {
			Log.d(TAG, "haveChangeTeams:" + haveChangeTeamsList().size());
			ThreadPoolUtils.execute(new Runnable() {
				public void run() {
					final boolean updateStatus = SportsTeamService.setEnableTeam(
							haveChangeTeamsList(), ApiURL
									.getNowtvApiKeyUrlEncoded(UIFunc
											.getUIMainContext()));
					// The result is shown on the UI thread, as a toast on success or an alert on
					// failure.
					runOnUiThread(new Runnable() {
						public void run() {
							if (updateStatus) {
								Toast.makeText(
										UIFunc.getUIMainContext(),
										R.string.update_team_match_ok,
										Toast.LENGTH_LONG).show();
							} else {
								alertMessageDialog(getString(R.string.update_team_match_fail));
							}
						}
					});
				}
			});
		}
	}

	private ArrayList<SportTeamInfo> haveChangeTeamsList() {
		// For each snapshot entry, the live team with the same id is added when their flags
		// differ. For example, snapshot id 5 enabled 0 against teamsList id 5 enabled 1 adds id 5.
		// It returns null if either list is null and an empty list when nothing changed. The
		// entries are live objects, not copies.
		ArrayList<SportTeamInfo> changeTeams = new ArrayList<SportTeamInfo>();
		if (null != teamsList && null != teamsListCopy) {
			for (int i = 0; i < teamsListCopy.size(); i++) {
				int enableFlag = teamsListCopy.get(i).getEnabled(), id = teamsListCopy
						.get(i).getTeamId();
				for (int j = 0; j < teamsList.size(); j++) {
					if (id == teamsList.get(j).getTeamId()) {
						if (enableFlag != teamsList.get(j).getEnabled()) {
							changeTeams.add(teamsList.get(j));
							Log.d(TAG, "haveChangeTeams:"
									+ teamsList.get(j).getSportTeamNameEn());
							break;
						}
					}
				}
			}
		} else {
			return null;
		}
		return changeTeams;
	}

	private void alertMessageDialog(String message) {
		AlertDialog dlg = new AlertDialog.Builder(UIFunc.getUIMainContext())
				.create();
		dlg.setTitle(UIFunc.getUIMainContext().getString(
				R.string.record_notice_title));
		dlg.setMessage(message);
		// The only button just dismisses the dialog.
		dlg.setButton(AlertDialog.BUTTON_POSITIVE, context
				.getString(R.string.record_notice_button), messageButtonOk);
		dlg.show();
	}

	private DialogInterface.OnClickListener messageButtonOk = new DialogInterface.OnClickListener() {
		public void onClick(final DialogInterface dialog, final int which) {
			dialog.dismiss();
		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOAD_DATA_COMPLETE) {
				dismissProgressDialog();
				adapter.clear();
				if (null != teamsList) {
					// Holds copies of unsaved toggles, because their flags in teamsList are about
					// to be overwritten.
					ArrayList<SportTeamInfo> pendingTeams = new ArrayList<SportTeamInfo>();
					ArrayList<SportTeamInfo> changedTeams = haveChangeTeamsList();
					if (null != changedTeams) {
						for (int i = 0; i < changedTeams.size(); i++) {
							pendingTeams.add(copyTeamInfo(changedTeams.get(i)));
						}
						// The toggles are undone until the reloaded flags are merged and the
						// snapshot is retaken, then applied again.
						teamsList = setTeamInfoList(teamsListCopy, teamsList);
					}
					if (null == enabledTeamsList) {
						Collections.sort(teamsList, new SportTeamComparator());
						for (int i = 0; i < teamsList.size(); i++) {
							adapter.add(teamsList.get(i));
						}
						listView.setAdapter(adapter);
					} else {
						teamsList = setTeamInfoList(enabledTeamsList, teamsList);
						Collections.sort(teamsList, new SportTeamComparator());
						for (int i = 0; i < teamsList.size(); i++) {
							adapter.add(teamsList.get(i));
						}
						listView.setAdapter(adapter);
					}
					// The snapshot is retaken after the merge, so it matches the flags just
					// loaded.
					teamsListCopy = new ArrayList<SportTeamInfo>();
					for (int i = 0; i < teamsList.size(); i++) {
						teamsListCopy.add(copyTeamInfo(teamsList.get(i)));
					}
					// Reapplies the toggles. If the user turned id 5 on and the reload still says
					// 0, the snapshot holds 0 and teamsList holds 1, so id 5 is still uploaded on
					// destroy.
					teamsList = setTeamInfoList(pendingTeams, teamsList);
				} else {
					// teamsList still null after fetching means loading failed.
					alertMessageDialog(context
							.getString(R.string.update_team_match_fail));
				}
			}
			super.handleMessage(msg);
		}
	};

	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			Response response = new Response(msg);
			JobType type = response.getJobType();
			// Responses the base class recognises are handled there; all others are ignored.
			if (handleCommonResponse(type, response)) {
				return;
			}
		}
	};

}
