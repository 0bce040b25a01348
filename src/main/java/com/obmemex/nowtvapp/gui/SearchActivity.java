/*
 * Runs a search screen with two modes: auto-completion while the user types, and a normal search
 * split into a channel/program tab and a VOD tab. Any edit shows the auto-completion layout, and a
 * repeating timer polls the edit box every 500 ms, fetching suggestions on a LIFO executor when
 * the text has changed. Enter, the search button or the "more" footer start a normal search for
 * the selected tab; once that tab's result arrives, searchOtherTwoTab starts the other tab's
 * search once. Background runnables do the HTTP and JSON work and post messages to `handler`,
 * which updates the shared result lists, totals, paging offsets, searching flags and views on the
 * main thread. Picking a suggestion loads its detail and opens a detail activity.
 */
package com.obmemex.nowtvapp.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelix.util.Strings;
import com.obmemex.gz.androidos.ThreadManager;
import com.obmemex.gz.business.SearchProgramComparator;
import com.obmemex.gz.model.AutoChannel;
import com.obmemex.gz.model.AutoChannelProgram;
import com.obmemex.gz.model.AutoVOD;
import com.obmemex.gz.model.ProgramInfo;
import com.obmemex.gz.model.Series;
import com.obmemex.gz.model.VOD;
import com.obmemex.gz.utils.DeviceUtils;
import com.obmemex.gz.utils.HandlerTimer;
import com.obmemex.gz.utils.JsonUtils;
import com.obmemex.gz.utils.KeyboardUtils;
import com.obmemex.gz.utils.NetUtils;
import com.obmemex.gz.utils.ThreadPoolUtils;
import com.obmemex.gz.utils.URLUtils;
import com.obmemex.gzmobile.app.JSONItem;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.api.ApiURL;
import com.obmemex.nowtvapp.common.DisplayContent;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.adapters.AutoCompletionSearchAdapter;
import com.obmemex.nowtvapp.gui.adapters.SearchProgramGroupListAdapter;
import com.obmemex.nowtvapp.gui.adapters.SearchResultArrayAdapter;
import com.obmemex.nowtvapp.gui.adapters.SearchVodGroupListAdapter;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;
import com.obmemex.nowtvapp.gui.components.ChannelLogoListView;
import com.obmemex.nowtvapp.gui.components.ListViewLoadMoreHelper;
import com.obmemex.nowtvapp.nowselect.GridSeriesDetailActivity;
import com.obmemex.nowtvapp.nowselect.JSONParser;
import com.obmemex.nowtvapp.nowselect.TabActivityBannerController;
import com.obmemex.nowtvapp.utils.GAReporter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that onClick can serve the search button and both tab images;
 * onCreate registers the activity as the listener for all three.
 */
public class SearchActivity extends BaseNormalActivity implements OnClickListener {

	protected static final String TAG = SearchActivity.class.getSimpleName();

	/**
	 * Channel hits from the latest channel search, or from a SEARCH_CHANNEL_PROGRAM job response;
	 * null means not searched yet or cleared by resetNormalSearchData, and setTabIndicator reads
	 * that null.
	 */
	private ArrayList<DisplayContent> searchChannelList = null;
	/**
	 * Program rows from a job response; setSearchResults sorts them and inserts date-banner rows
	 * before they are shown.
	 */
	private ArrayList<DisplayContent> progSrchList = null;
	/**
	 * Total number of VOD groups (ngroups) reported by the server; the worker thread writes it,
	 * and loadMoreHelper reads it to decide whether a load-more footer is still needed.
	 */
	private int totalCount = 0;
	/**
	 * Rows requested per page; both paging offsets move in steps of this value.
	 */
	private int PAGE_SIZE = 10;
	/**
	 * Start offset of the VOD page to request. onLoadMore adds PAGE_SIZE before the request is
	 * made, a failed load-more subtracts it again, and tab switches or the search button reset it
	 * to 0.
	 */
	private int starSize = 0;
	/**
	 * Same as totalCount, for program groups; getProgramGroupsList writes it from ngroups.
	 */
	private int totalCountP = 0;
	/**
	 * Start offset for program-group paging, handled the same way as starSize, for the channel
	 * tab.
	 */
	private int starSizeP = 0;
	/**
	 * Pages the VOD list (listViewVod); loadMoreHelper2 pages the program-group list
	 * (listViewChannel).
	 */
	private ListViewLoadMoreHelper loadMoreHelper;
	private ListViewLoadMoreHelper loadMoreHelper2;

	private TextView searchErrorTextView;
	private View searchChannelLinearLayout;
	private View searchProgramLinearLayout;
	private ChannelLogoListView logoList;
	private ListView lv_program;

	private EditText edt_search;
	private ChannelLogoListView channelLogoListView;
	private List<AutoChannel> autoChannelList;
	private ListView listViewChannel;
	private ListView listViewVod;
	private SearchVodGroupListAdapter searchVodGroupListAdapter;
	private ListView autoSearchListView;
	private View footerLayout;
	private TextView footerTextView; //AutoSearchListView's more_button
	public ArrayList<Object> dataListEn;
	public ArrayList<Object> dataListZh;
	public String catTitleEn;
	public String catTitleZh;

	/**
	 * Period of the keyword-polling timer, in milliseconds; onResume schedules the first run 200
	 * ms after resume.
	 */
	private static final long AUTO_SEARCH_INTERNAL = 500;
	/**
	 * Fifteen minutes (15 * 60 * 1000 = 900000 ms). When a tab switch happens after this much time
	 * since the last normal search, the search is run again instead of showing the stored lists.
	 */
	protected static final long UPDATE_EXPIRED_SEARCH_RESULT_TIME = 15 * 60 * 1000;

	private View search_3_tab_lo;
	private ImageView searchChannel;
	private ImageView searchVod;
	/**
	 * VOD results grouped by product or series; each inner list is one group from the server, with
	 * duplicates removed.
	 */
	private List<List<JSONItem>> searchVODList;
	/**
	 * Program groups for the channel tab; each inner list contains only programs that have not
	 * ended, sorted by SearchProgramComparator.
	 */
	private List<List<JSONItem>> searchProgramList;//Group
	/**
	 * True while a channel/program request for the current search is in flight; onClick uses it to
	 * reopen the progress dialog when the user switches to this tab before the result arrives.
	 */
	private boolean isSearchingChannel;
	private boolean isSearchingVOD;
	private long lastNormalSearchTime;
	private SearchProgramGroupListAdapter searchProgramGroupListAdapter;
	private AutoCompletionSearchAdapter autoCompletionSearchAdapter;
	/**
	 * Mixed suggestion rows: the String marker "channel" followed by AutoChannelProgram items,
	 * then the marker "ondemand" followed by AutoVOD items. Each marker appears only when its
	 * section has entries.
	 */
	private List<Object> autoSearchList = null;
	/**
	 * With LIFO order, the newest submitted suggestion task runs first; getAutoSearchList also
	 * tries to cancel the previous future before it submits a new one.
	 */
	private final ThreadPoolExecutor autoCompletionExecutor = ThreadManager.newLIFOExecutor("SearchActivity-AutoCompletionSearch");
	private Future<?> autoCompletionFuture;
	protected String toJumpProgramKey;
	/**
	 * Text seen by the last polling run. The task skips unchanged text, and startSearchVOD posts
	 * results only when its keyword still equals this value.
	 */
	private String lastAutoSearchKeyword = "";
	private HandlerTimer checkAutoSearchKeywordTimer;
	/**
	 * Makes sure each startNormalSearch triggers the other tab's search only once, even though
	 * several handler cases call searchOtherTwoTab.
	 */
	private boolean haveSearchOtherTwoTab = false;

	/**
	 * Message codes for `handler`. MSG_UPDATE_NORMAL_PROGRAM_GROUP and
	 * MSG_SEARCH_MORE_RESULT_PROGRAM are also sent as arg1 of the channel messages to say which
	 * program-group search should follow.
	 */
	protected static final int MSG_UPDATE_VOD = 1;
	protected static final int MSG_UPDATE_NORMAL_PROGRAM_GROUP = 3;
	protected static final int MSG_NO_CHANNEL = 4;
	protected static final int MSG_SEARCH_CHANNEL_OK = 5;
	protected static final int SEARCH_AUTO_PROGRAM_DETAIL = 6;
	protected static final int MSG_NO_PROGRAM_GROUP = 10;
	protected static final int MSG_NO_VOD = 12;
	protected static final int MSG_SEARCH_MORE_RESULT_PROGRAM = 9;
	protected static final int UPDATE_EXPIRED_SEARCH_RESULT = 13;
	protected static final int MSG_NO_ATUO_PROGRAM_DETAIL = 7;
	protected static final int MSG_UPDATE_VOD_LOADMORE = 14;
	protected static final int MSG_UPDATE_LOADMORE_PROGRAM_GROUP = 15;
	protected static final int MSG_LOAD_COMPLETE = 16;
	protected static final int MSG_NO_AUTO_RESULT = 0;
	protected static final int MSG_SHOW_NO_RESULT = 17;
	protected static final int JUMP_TO_ONCLICK_PROGRAM = 8;

	/**
	 * Codes for auto-completion results and for opening a suggestion's detail.
	 */
	protected static final int HANDLER_MSG_AUTO_SEARCH_COMPLETED = 100;
	protected static final int HANDLER_MSG_AUTO_SEARCH_MOVIE_DETAIL = 101;
	protected static final int HANDLER_MSG_AUTO_SEARCH_ONDEMAND_DETAIL = 102;

	/**
	 * When true, the VOD and program-group request URLs get "&more=true". The footer click sets
	 * it; Enter and the search button clear it.
	 */
	protected boolean isMoreResult = false;

	/**
	 * Records which layout is shown (auto-completion or normal results);
	 * UPDATE_EXPIRED_SEARCH_RESULT reruns the search only when it is false.
	 */
	private boolean isInAutoSearchMode = false;
	/**
	 * 关键字变化时刷新自动搜索结果
	 */
	private Runnable checkAutoSearchKeywordTask = new Runnable() {

		@Override
		public void run() {
			// Runs on the polling timer. Comparing with the last keyword means an unchanged box
			// causes no request on each 500 ms tick.
			String searchKeyword = edt_search.getText().toString();
			if (searchKeyword.equals(lastAutoSearchKeyword)) {
				return;
			}
			// The keyword is recorded even while the suggestion layout is hidden, so showing that
			// layout again with the same text does not refetch until the text changes.
			lastAutoSearchKeyword = searchKeyword;
			if (findViewById(R.id.auto_search_result_layout).getVisibility() == View.VISIBLE) {
				getAutoSearchList(edt_search.getText().toString());
			}
		}
	};

	/**
	 * Receives job responses wrapped in Response; handleCommonResponse handles shared job types
	 * first, and a true return stops any further handling here.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Response response = new Response(msg);
			JobType jobType = response.getJobType();

			if (handleCommonResponse(jobType, response)) {
				return;
			}

			// Result of the SEARCH_CHANNEL_PROGRAM job queued by cacheChannelAndProData. Both
			// views are filled, and the no-result text appears only when both the channel list and
			// the program list are empty.
			if (jobType == JobType.SEARCH_CHANNEL_PROGRAM) {

				resetNormalSearchView();

				String userInput = (String) response.get(JRParam.SRCH_USERINPUT);

				setSearchResults(response);
				// Both setters run on separate lines with no short-circuit, so the program list is
				// filled even when there are no channels.
				boolean hasChannel = setNormalChannelListView();
				boolean hasProgram = setSearchProgramListView();
				if (!hasChannel && !hasProgram) {
					showSearchError(userInput);
				}
				dismissProgressDialog();

			} else if (jobType == JobType.DOWNLOAD_CHANNELICON) {
				// A channel logo finished downloading; the logo is looked up again by channel id
				// and replaces the placeholder in the normal-search logo row.
				String channelIdDownloaded = (String) response.get(JRParam.CHANNELID);
				ChannelLogoListView logoList = (ChannelLogoListView) findViewById(R.id.SearchChannelList);
				logoList.setLogoByChannelId(UIFunc.getChannelLogoOnDemand(channelIdDownloaded, uiHandler), channelIdDownloaded);
			}
		}
	};

	/**
	 * Every background search result arrives here on the main thread. The result is always stored
	 * and its searching flag cleared, but views change only when the tab it belongs to is the
	 * selected one.
	 */
	final Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Full VOD result: replaces the adapter data, sets the adapter on the list again, then
			// starts the channel-tab search once through searchOtherTwoTab.
			case MSG_UPDATE_VOD:
				searchVODList = (List<List<JSONItem>>) msg.obj;
				Log.d(TAG, "MSG_UPDATE_VOD size = " + searchVODList.size());
				isSearchingVOD = false;

				setTabIndicator();
				if (searchVod.isSelected()) {
					dismissProgressDialog();
				}
				if (searchVod.isSelected()) {
					resetNormalSearchView();
					setNormalVODListView(searchVODList, false);
					listViewVod.setAdapter(searchVodGroupListAdapter);
					searchOtherTwoTab(isMoreResult);
				}
				break;
			// Load-more page of VOD groups: appended to the adapter, not replacing it. On a failed
			// load-more the worker posts an empty list here so the flag and the dialog still get
			// cleared.
			case MSG_UPDATE_VOD_LOADMORE:

				List<List<JSONItem>> productGroupList = (List<List<JSONItem>>) msg.obj;
				Log.d(TAG, "MSG_UPDATE_VOD_LOADMORE size = " + productGroupList.size());
				isSearchingVOD = false;

				setTabIndicator();
				if (searchVod.isSelected()) {
					dismissProgressDialog();
				}
				if (searchVod.isSelected()) {
					resetNormalSearchView();
					setNormalVODListView(productGroupList, true);
					searchOtherTwoTab(isMoreResult);
				}
				break;
			// Program groups for the channel tab. This search is started only after the channel
			// search reports, so searchChannelList already tells whether the logo row should be
			// visible.
			case MSG_UPDATE_NORMAL_PROGRAM_GROUP:
				searchProgramList = (List<List<JSONItem>>) msg.obj;
				isSearchingChannel = false;
				setTabIndicator();
				if (searchChannel.isSelected()) {
					if (searchChannelList != null) {
						setNormalChannelListView();
						findViewById(R.id.SearchChannelLinearLayout).setVisibility(View.VISIBLE);
					} else {
						resetNormalSearchView();
						findViewById(R.id.SearchChannelLinearLayout).setVisibility(View.GONE);
					}
					Log.d(TAG, "MSG_UPDATE_PROGRAM_GROUP size:" + searchProgramList.size());
					
					setNormalProgramGroupList(searchProgramList, false);
					
					if (searchChannel.isSelected()) {
						dismissProgressDialog();
					}
					searchOtherTwoTab(isMoreResult);
				}
				break;
			// Load-more page of program groups, appended to the adapter in the same way as the VOD
			// load-more.
			case MSG_UPDATE_LOADMORE_PROGRAM_GROUP:
				List<List<JSONItem>> programGroupList = (List<List<JSONItem>>) msg.obj;
				isSearchingChannel = false;
				setTabIndicator();
				if (searchChannel.isSelected()) {
					if (programGroupList != null) {
						setNormalChannelListView();
						findViewById(R.id.SearchChannelLinearLayout).setVisibility(View.VISIBLE);
					} else {
						resetNormalSearchView();
						findViewById(R.id.SearchChannelLinearLayout).setVisibility(View.GONE);
					}
					Log.d(TAG, "MSG_UPDATE_LOADMORE_PROGRAM_GROUP size:" + programGroupList.size());
					setNormalProgramGroupList(programGroupList, true);
					if (searchChannel.isSelected()) {
						dismissProgressDialog();
					}
					searchOtherTwoTab(isMoreResult);
				}
				break;
			// Shared failure path for suggestion fetches and suggestion-detail fetches: closes the
			// dialog and shows a no-result toast.
			case MSG_NO_AUTO_RESULT:
				dismissProgressDialog();
				Toast.makeText(SearchActivity.this, getString(R.string.search_no_result), Toast.LENGTH_LONG).show();
				break;
			// The channel search found nothing or failed. arg1 still decides the follow-up: a
			// program-group search with or without "more", or just closing the dialog. This means
			// programs are searched even when no channel matched.
			case MSG_NO_CHANNEL:
				Log.d(TAG, "MSG_NO_CHANNEL ");
				if (searchChannel.isSelected()) {
					resetNormalSearchView();
					findViewById(R.id.SearchChannelLinearLayout).setVisibility(View.GONE);
				}
				if (MSG_UPDATE_NORMAL_PROGRAM_GROUP == msg.arg1) {
					Log.d(TAG, "MSG_NO_CHANNEL then search program group");
					startSearchProgramGroup(edt_search.getText().toString(), false, false);
				} else if (MSG_SEARCH_MORE_RESULT_PROGRAM == msg.arg1) {
					Log.d(TAG, "MSG_NO_CHANNEL then search program group");
					startSearchProgramGroup(edt_search.getText().toString(), true, false);
				} else {
					dismissProgressDialog();
				}
				setTabIndicator();
				break;
			// Channel hits stored and shown when the channel tab is selected; the program-group
			// search then follows as chosen by arg1, the same way as MSG_NO_CHANNEL.
			case MSG_SEARCH_CHANNEL_OK:
				searchChannelList = (ArrayList<DisplayContent>) msg.obj;
				Log.d(TAG, "MSG_SEARCH_CHANNEL_OK size:" + searchChannelList.size());
				if (searchChannel.isSelected()) {
					resetNormalSearchView();
					setNormalChannelListView();
				}
				if (MSG_UPDATE_NORMAL_PROGRAM_GROUP == msg.arg1) {
					Log.d(TAG, "MSG_SEARCH_CHANNEL_OK then search program group");
					startSearchProgramGroup(edt_search.getText().toString(), false, false);
				} else if (MSG_SEARCH_MORE_RESULT_PROGRAM == msg.arg1) {
					Log.d(TAG, "MSG_SEARCH_CHANNEL_OK then search program group");
					startSearchProgramGroup(edt_search.getText().toString(), true, false);
				} else {
					dismissProgressDialog();
				}
				setTabIndicator();
				break;
			// No program groups. The no-result text is shown only if no channels were found
			// either, and the other tab's search is still triggered.
			case MSG_NO_PROGRAM_GROUP:
				Log.d(TAG, "MSG_NO_PROGRAM_GROUP ");
				isSearchingChannel = false;
				if (searchChannel.isSelected()) {
					dismissProgressDialog();
					resetNormalSearchView();
					if (searchChannelList != null) {
						setNormalChannelListView();
						findViewById(R.id.SearchChannelLinearLayout).setVisibility(View.VISIBLE);
					} else {
						showSearchError(null);
					}
				}
				searchOtherTwoTab(isMoreResult);
				setTabIndicator();
				break;
			// No VOD result, or the VOD request failed; the error text appears only on the VOD
			// tab.
			case MSG_NO_VOD:
				Log.d(TAG, "MSG_NO_VOD ");
				isSearchingVOD = false;
				if (searchVod.isSelected()) {
					dismissProgressDialog();
					resetNormalSearchView();
					showSearchError(null);
				}
				searchOtherTwoTab(isMoreResult);
				setTabIndicator();
				break;
			// Reruns the normal search with the current "more" setting, unless the suggestion
			// layout is showing.
			case UPDATE_EXPIRED_SEARCH_RESULT:
				if (!isInAutoSearchMode) {
					startNormalSearch(isMoreResult);
				}
				break;
			// Program detail for a picked suggestion: clears the normal-search lists, forces the
			// channel tab, hides the channel row and the suggestion layout, and shows the groups
			// in a separate list.
			case SEARCH_AUTO_PROGRAM_DETAIL:
				dismissProgressDialog();
				resetNormalSearchData();
				List<List<JSONItem>> list = (List<List<JSONItem>>) msg.obj;
				Log.d(TAG, "SEARCH_AUTO_PROGRAM_DETAIL size:" + list.size());
				setSelectTab(0);
				resetNormalSearchView();
				setTabIndicator();
				findViewById(R.id.SearchChannelLinearLayout).setVisibility(View.GONE);
				setAutoSearchLayoutVisibility(false);
				setAutoProgramGroupLV(list);
				break;
			case MSG_NO_ATUO_PROGRAM_DETAIL:
				dismissProgressDialog();
				Toast.makeText(SearchActivity.this, getString(R.string.search_no_result), Toast.LENGTH_LONG).show();
				break;

			// getGridWithDetailTemplate filled dataListEn, dataListZh and both titles before
			// posting this, and it posts only when both lists are non-empty, so get(0) has an
			// element; only the first matching Series per language is passed on.
			case MSG_LOAD_COMPLETE:
				dismissProgressDialog();
				Bundle bundle = new Bundle();
				bundle.putString("series_title_en", catTitleEn);
				bundle.putString("series_title_zh", catTitleZh);
				bundle.putParcelable("series_en", (Series) dataListEn.get(0));
				bundle.putParcelable("series_zh", (Series) dataListZh.get(0));
				UIFunc.startActivityFromParent(SearchActivity.this, GridSeriesDetailActivity.class, bundle);
				break;
			case MSG_SHOW_NO_RESULT:
				dismissProgressDialog();
				break;
			// The worker set autoSearchList and autoChannelList just before sending this. The
			// "more" footer is visible whenever channels or suggestion rows exist, and the channel
			// logo header shows only when channels exist.
			case HANDLER_MSG_AUTO_SEARCH_COMPLETED:
				dismissProgressDialog();
				autoCompletionSearchAdapter.setData(autoSearchList);
				if (setAutoSearchChannelListView()) {
					channelLogoListView.setVisibility(View.VISIBLE);
					footerTextView.setVisibility(View.VISIBLE);
				} else {
					channelLogoListView.setVisibility(View.GONE);
					Log.d(TAG, "@" + "autoSearchList.size():" + autoSearchList.size());
					if (autoSearchList != null && autoSearchList.size() > 0) {
						footerTextView.setVisibility(View.VISIBLE);
					} else {
						footerTextView.setVisibility(View.GONE);
					}
				}
				break;

			// Opens the movie detail screen with the VOD built by getAutoSearchMovieDetail.
			case HANDLER_MSG_AUTO_SEARCH_MOVIE_DETAIL:
				dismissProgressDialog();
				VOD vod = (VOD) msg.obj;
				bundle = new Bundle();
				bundle.putParcelable("vod_intent_extra", vod);
				UIFunc.startActivityFromParent(SearchActivity.this, SearchMovieDetailActivity.class, bundle);
				break;

			// Opens the on-demand detail screen with the VOD built by getAutoSearchOdemandDetail.
			case HANDLER_MSG_AUTO_SEARCH_ONDEMAND_DETAIL:
				dismissProgressDialog();
				VOD vod1 = (VOD) msg.obj;
				bundle = new Bundle();
				bundle.putParcelable("vod_intent_extra", vod1);
				UIFunc.startActivityFromParent(SearchActivity.this, SearchVODDetailActivity.class, bundle);
				break;

			default:
				setTabIndicator();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		listViewVod = (ListView) SearchActivity.this.findViewById(R.id.SearchProgramListView);
		searchVodGroupListAdapter = new SearchVodGroupListAdapter(SearchActivity.this);
		// The VOD list pages through its helper. onLoadMore bumps starSize before calling
		// startSearchVOD, whose worker reads the field when it builds the URL: for example, first
		// page start=0, first load-more start=10.
		loadMoreHelper = new ListViewLoadMoreHelper(listViewVod, false);
		loadMoreHelper.setOnLoadMoreListener(new ListViewLoadMoreHelper.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				starSize += PAGE_SIZE;
				Log.d(TAG, "starSize:" + starSize);
				startSearchVOD(edt_search.getText().toString(), isMoreResult, true);
			}
		});
		// This list (SearchProgramListView2) holds program groups on the channel tab; listViewVod
		// uses SearchProgramListView, the same id that findSearchView stores as lv_program.
		listViewChannel = (ListView) SearchActivity.this.findViewById(R.id.SearchProgramListView2);
		searchProgramGroupListAdapter = new SearchProgramGroupListAdapter(SearchActivity.this);
		loadMoreHelper2 = new ListViewLoadMoreHelper(listViewChannel, false);
		loadMoreHelper2.setOnLoadMoreListener(new ListViewLoadMoreHelper.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				starSizeP += PAGE_SIZE;
				Log.d(TAG, "starSize:" + starSizeP);
				startSearchProgramGroup(edt_search.getText().toString(), isMoreResult, true);
			}
		});
		findSearchView();
		resetNormalSearchView();
		setAutoSearchLayoutVisibility(true);

		LayoutInflater lif = getLayoutInflater();
		// Inflated without a parent and added as a header of the suggestion list, so the channel
		// logos scroll together with the suggestions.
		View channelLogoListLayoutXml = lif.inflate(R.layout.search_auto_completion_header, null, false);
		channelLogoListView = (ChannelLogoListView) channelLogoListLayoutXml.findViewById(R.id.AutoSearchChannelList);
		channelLogoListView.setOnItemClickListener(new ChannelLogoListView.OnItemClickListener() {
			@Override
			public void onItemClick(String channelId) {
				// Looks up the long channel name in the current UI language; with no matching id,
				// channelText stays null and the extra becomes the id followed by "null".
				String channelText = null;
				Log.d(TAG, "autoChannelList size:" + autoChannelList.size());
				for (AutoChannel autoChannel : autoChannelList) {
					if (autoChannel.getChannelId().equals(channelId)) {
						if (UserSettings.isEng()) {
							channelText = autoChannel.getChannelNameLongEN();
						} else {
							channelText = autoChannel.getChannelNameLongZH();
						}
						break;
					}
				}
				Log.d(TAG, "autoChannel channelId and channelName:" + channelId + " and " + channelText);

				Bundle intentExtras = new Bundle();
				intentExtras.putString("channelText", channelId + " " + channelText);
				intentExtras.putString("channelId", channelId);
				intentExtras.putString("launchFrom", Strings.getFullClassName(SearchActivity.class));
				UIFunc.startActivityFromParent(SearchActivity.this, ProgramListFlipper.class, intentExtras);
			}
		});
		autoSearchListView = (ListView) findViewById(R.id.auto_search_list_view);
		autoSearchListView.addHeaderView(channelLogoListLayoutXml);
		autoCompletionSearchAdapter = new AutoCompletionSearchAdapter(this, autoSearchListView,
					!UserSettings.isEng());
		autoSearchListView.setAdapter(autoCompletionSearchAdapter);
		autoSearchListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// getItemAtPosition counts the header and footer, so those positions and the
				// String section markers match neither branch and do nothing.
				Object item = autoSearchListView.getItemAtPosition(index);
				if (item instanceof AutoVOD) {
					AutoVOD item1 = (AutoVOD) item;
					String categoryIdPath = item1.getCategoryIdPath();
					Log.d(TAG, "categoryIdPath:" + categoryIdPath);
					Log.d(TAG, "productId:" + item1.getProductId());
					item1.getDataTypeVE();
					String seriesId = item1.getSeriesId();
					// A series id leads to the series grid screen. Without one, a category path
					// containing either of the two listed category ids opens the movie detail; any
					// other path opens the on-demand detail.
					if (seriesId != null) {
						//Series
						getGridWithDetailTemplate(item1.getCategoryId(), item1.getSeriesId());
					} else {
						//product
						if (categoryIdPath.contains("C201002050000131") || categoryIdPath.contains("C201009020000149")) {
							//Movie
							getAutoSearchMovieDetail(item1.getProductId());
						} else {
							//On demand
							getAutoSearchOdemandDetail(item1.getProductId());
						}
					}
				} else if (item instanceof AutoChannelProgram) {
					AutoChannelProgram item2 = (AutoChannelProgram) item;
					String programKey = item2.getProgramKey();
					Log.d(TAG, "AUTO_SEARCH_PROGRAM_DETAIL toJumpProgramKey:" + programKey);
					// The key is kept in toJumpProgramKey and the tab bar is hidden before the
					// detail request starts.
					toJumpProgramKey = programKey;
					findViewById(R.id.search_3_tab_lo).setVisibility(View.GONE);
					StartSearchAutoProgramDetail(programKey);
				}
			}
		});

		// The footer's visibility is driven by HANDLER_MSG_AUTO_SEARCH_COMPLETED; clicking it runs
		// a normal search with "more" turned on.
		footerLayout = getLayoutInflater().inflate(R.layout.search_auto_completion_buttom, null, false);
		autoSearchListView.addFooterView(footerLayout);
		footerTextView = (TextView) footerLayout.findViewById(R.id.auto_more_button);
		footerTextView.setVisibility(View.GONE);
		footerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isMoreResult = true;
				startNormalSearch(true);
			}
		});

		edt_search = (EditText) this.findViewById(R.id.SearchEditBox);
		edt_search.setFocusable(true);
		edt_search.setFocusableInTouchMode(true);
		edt_search.requestFocus();
		// Asks the input method to show the keyboard at once, so the user can type straight away.
		InputMethodManager inputManager = (InputMethodManager) edt_search.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(edt_search, InputMethodManager.SHOW_FORCED);
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		edt_search.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {

				// Only the ACTION_UP half of an Enter press starts a search, so one press gives
				// exactly one search; returning true consumes the event.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						setAutoSearchLayoutVisibility(false);
						isMoreResult = false;
						startNormalSearch(isMoreResult);
						return true;
					}
				}
				return false;
			}
		});

		// Created here so that onPause and onDestroy can always cancel it; onResume schedules the
		// polling task on it.
		checkAutoSearchKeywordTimer = new HandlerTimer(true);
		edt_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				Log.d(TAG, TAG + "edt_search.addTextChangedListener");
				setAutoSearchLayoutVisibility(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		Button searchButton = (Button) this.findViewById(R.id.SearchButton);
		searchButton.setOnClickListener(this);

		ChannelLogoListView logoList = (ChannelLogoListView) this.findViewById(R.id.SearchChannelList);
		logoList.setOnItemClickListener(new ChannelLogoListView.OnItemClickListener() {

			@Override
			public void onItemClick(String selectedItem) {
				String channelId = selectedItem;
				String channelText = null;
				// Finds the display name of the tapped channel in the latest channel results
				// before opening its program list.
				for (DisplayContent channelItem : searchChannelList) {
					String cId = channelItem.get(DisplayContent.Field.SRCH_CHANNEL_ID);
					if (cId.equals(channelId)) {
						channelText = channelItem.get(DisplayContent.Field.SRCH_CHANNEL_NAME);
						break;
					}
				}

				Bundle intentExtras = new Bundle();
				intentExtras.putString("channelText", channelId + " " + channelText);
				intentExtras.putString("channelId", channelId);
				intentExtras.putString("launchFrom", Strings.getFullClassName(SearchActivity.class));
				UIFunc.startActivityFromParent(SearchActivity.this, ProgramListFlipper.class, intentExtras);
			}
		});
		UIFunc.makeHeaderVisible(this, false);
		Intent intent = getIntent();
		// The starting keyword comes from the "srchUserInput" extra; setText fires the
		// TextWatcher, so the screen opens in suggestion mode.
		String str = intent.getExtras().getString("srchUserInput");
		edt_search.setText(str);
		searchChannel = (ImageView) findViewById(R.id.search_btn_channel);
		searchVod = (ImageView) findViewById(R.id.search_btn_vod);
		// initBtnGroupBg uses searchChannel and searchVod, so it must run after both are looked
		// up; the channel tab starts selected.
		initBtnGroupBg();
		searchChannel.setSelected(true);

		searchChannel.setOnClickListener(this);
		searchVod.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UIFunc.makeHeaderVisible(this, false);
		loadMoreHelper.setHint(UserSettings.getLocalizedString("progress.dialog.searching", this),
					getString(R.string.prog_search_program_more));
		loadMoreHelper2.setHint(UserSettings.getLocalizedString("progress.dialog.searching", this),
					getString(R.string.prog_search_program_more));
		listViewChannel.setAdapter(searchProgramGroupListAdapter);
		TabActivityBannerController.setTabActivityBannerVisibility(this, View.GONE);
		footerTextView.setText(R.string.auto_search_more_result);

		// Scheduled only when not already running, so repeated resumes do not stack timers;
		// onPause cancels it.
		if (!checkAutoSearchKeywordTimer.isRepeatExecutionRunning()) {
			checkAutoSearchKeywordTimer.scheduleRepeatExecution(checkAutoSearchKeywordTask, 200, AUTO_SEARCH_INTERNAL);
		}

		// If the UI language changed while away, suggestions are fetched again in the new
		// language. Setting lastAutoSearchKeyword first stops the next timer tick from fetching
		// the same text again.
		if (autoSearchList != null) {
			// refresh language
			boolean isIsChinese = !UserSettings.isEng();
			if (autoCompletionSearchAdapter.getIsChinese() != isIsChinese) {
				lastAutoSearchKeyword = edt_search.getText().toString();
				if (findViewById(R.id.auto_search_result_layout).getVisibility() == View.VISIBLE) {
					getAutoSearchList(edt_search.getText().toString());
				}
			}
		}
		autoCompletionSearchAdapter.refreshUI(!UserSettings.isEng());
		if (searchVod.isSelected()) {
			Log.d(TAG, "searchVods:" + searchVod.isSelected());
			listViewChannel.setVisibility(View.GONE);
		} else if (searchChannel.isSelected()) {
			Log.d(TAG, "searchVod2:" + searchVod.isSelected());
			listViewVod.setVisibility(View.GONE);
		}
		// Re-applies totals and footers from the stored counts. The program list passes count - 1
		// here, the same way setNormalProgramGroupList does.
		searchVodGroupListAdapter.notifyDataSetChanged();
		loadMoreHelper.setTotalCount(totalCount);
		loadMoreHelper.addFooterViewIfNeed(searchVodGroupListAdapter.getCount());
		searchProgramGroupListAdapter.notifyDataSetChanged();
		loadMoreHelper2.setTotalCount(totalCountP);
		loadMoreHelper2.addFooterViewIfNeed(searchProgramGroupListAdapter.getCount() - 1);
	}

	/**
	 * Stops keyword polling and hides the keyboard while the screen is not in front.
	 */
	protected void onPause() {
		super.onPause();
		UIFunc.makeHeaderVisible(this, true);
		checkAutoSearchKeywordTimer.cancelRepeatExecution();
		KeyboardUtils.hideKeyboard(edt_search);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		checkAutoSearchKeywordTimer.cancelAll();
		checkAutoSearchKeywordTimer.quit();
		autoCompletionExecutor.shutdownNow();
	}

	/**
	 * Caches the views that resetNormalSearchView hides; it has to run before the first reset.
	 */
	void findSearchView() {
		searchErrorTextView = (TextView) this.findViewById(R.id.SearchErrorTextView);
		searchChannelLinearLayout = this.findViewById(R.id.SearchChannelLinearLayout);
		searchProgramLinearLayout = this.findViewById(R.id.SearchProgramLinearLayout);
		logoList = (ChannelLogoListView) this.findViewById(R.id.SearchChannelList);
		lv_program = (ListView) this.findViewById(R.id.SearchProgramListView);
		search_3_tab_lo = this.findViewById(R.id.search_3_tab_lo);
	}

	/**
	 * Hides every result section and the error text, empties the logo row and shows the tab bar.
	 * After setAutoProgramGroupLV, lv_program points at the third list, so that list is the one
	 * hidden here.
	 */
	private void resetNormalSearchView() {
		Log.d(TAG, "resetNormalSearchView()");
		searchErrorTextView.setVisibility(View.GONE);
		searchChannelLinearLayout.setVisibility(View.GONE);
		searchProgramLinearLayout.setVisibility(View.GONE);
		logoList.setVisibility(View.GONE);
		logoList.clear();
		lv_program.setVisibility(View.GONE);
		search_3_tab_lo.setVisibility(View.VISIBLE);
	}

	/**
	 * The two layouts are mutually exclusive; the field records which one is showing.
	 */
	private void setAutoSearchLayoutVisibility(boolean isInAutoSearchMode) {
		Log.d(TAG, "setAutoSearchLayoutVisibility " + isInAutoSearchMode);
		this.isInAutoSearchMode = isInAutoSearchMode;
		if (isInAutoSearchMode) {
			findViewById(R.id.auto_search_result_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.search_result_layout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.auto_search_result_layout).setVisibility(View.GONE);
			findViewById(R.id.search_result_layout).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the fixed no-result string; the text does not depend on the argument.
	 */
	private void showSearchError(String userInput) {
		searchErrorTextView.setText(R.string.search_no_result);
		searchErrorTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置频道列表
	 */
	private boolean setNormalChannelListView() {
		if (searchChannelList == null || searchChannelList.size() <= 0) {
			findViewById(R.id.SearchChannelLinearLayout).setVisibility(View.GONE);
			return false;
		}

		ChannelLogoListView logoList = (ChannelLogoListView) this.findViewById(R.id.SearchChannelList);
		logoList.clear();

		String channelId;
		for (DisplayContent channelItem : searchChannelList) {
			channelId = channelItem.get(DisplayContent.Field.SRCH_CHANNEL_ID);
			logoList.addLogo(UIFunc.getChannelLogoOnDemand(channelId, uiHandler), channelId);
		}
		logoList.setVisibility(View.VISIBLE);
		findViewById(R.id.SearchChannelLinearLayout).setVisibility(View.VISIBLE);
		return true;
	}

	/**
	 * Fills the suggestion header's logo row from autoChannelList and returns false when there are
	 * no channels, so the caller hides the header.
	 */
	private boolean setAutoSearchChannelListView() {
		if (autoChannelList == null || autoChannelList.size() <= 0) {
			return false;
		}

		ChannelLogoListView logoList = channelLogoListView;
		logoList.clear();

		String channelId;
		for (AutoChannel channelItem : autoChannelList) {
			channelId = channelItem.getChannelId();
			logoList.addLogo(UIFunc.getChannelLogoOnDemand(channelId, uiHandler), channelId);
		}
		logoList.setVisibility(View.VISIBLE);
		findViewById(R.id.SearchChannelLinearLayout).setVisibility(View.VISIBLE);
		return true;
	}

	/**	节目列表
	 */
	private boolean setSearchProgramListView() {
		if (progSrchList == null || progSrchList.size() <= 0) {
			return false;
		}

		ListView lv_program = (ListView) this.findViewById(R.id.SearchProgramListView);

		if (!(lv_program.getAdapter() instanceof SearchResultArrayAdapter)) {
			return false;
		}
		SearchResultArrayAdapter adapter = (SearchResultArrayAdapter) lv_program.getAdapter();
		adapter.setData(progSrchList);

		lv_program.setVisibility(View.VISIBLE);
		lv_program.setSelection(0);
		findViewById(R.id.SearchProgramLinearLayout).setVisibility(View.VISIBLE);
		return true;
	}

	/**
	 * 按节目时间排序
	 */
	private void sortProgramListByStartTime(ArrayList<DisplayContent> programList) {
		Comparator<DisplayContent> comparator = new Comparator<DisplayContent>() {

			@Override
			public int compare(DisplayContent program1, DisplayContent program2) {
				long diff = Strings.toLong(program1.get(DisplayContent.Field.SRCH_PROG_STARTTIMESTAMP), 0)
						- Strings.toLong(program2.get(DisplayContent.Field.SRCH_PROG_STARTTIMESTAMP), 0);
				if (diff < 0) {
					return -1;
				} else if (diff > 0) {
					return 1;
				} else {
					return 0;
				}
			}
		};
		Collections.sort(programList, comparator);
	}

	/**
	 * 将节目日期显示到节目列表中
	 */
	private void insertDateBannerToProgramList(ArrayList<DisplayContent> programList) {
		int startDay = 0;
		int endDay = startDay + 1;
		int i = 0;
		while (i < programList.size()) {
			// Window for day startDay: from the start of that day to one millisecond before the
			// next day starts.
			long dayStart = Strings.getDayStartInMillis(startDay);
			long dayEnd = Strings.getDayStartInMillis(endDay) - 1;
			long startTime = Strings.toLong(programList.get(i).get(DisplayContent.Field.SRCH_PROG_STARTTIMESTAMP), 0);
			if (startTime >= dayStart && startTime <= dayEnd) {
				// A banner row holds only the day-start timestamp and no program name;
				// sortProgramListByChannelId uses that missing name to find where a run ends.
				DisplayContent dateBanner = new DisplayContent(DisplayContent.Type.SrchProgramResult);
				dateBanner.set(DisplayContent.Field.SRCH_PROG_STARTTIMESTAMP, Long.toString(dayStart));
				programList.add(i, dateBanner);
				// Skips both the new banner and the program it now precedes, then moves to the
				// next day.
				i += 2;
				startDay++;
				endDay = startDay + 1;
			} else if (startTime < dayStart) {
				i++;
			} else if (startTime > dayEnd) {
				// Starts after this window: advance the day without moving i, until the window
				// contains the row.
				startDay++;
				endDay = startDay + 1;
			}
		}
	}

	/**
	 * 按频道Id排序
	 */
	private void sortProgramListByChannelId(ArrayList<DisplayContent> programList) {
		Comparator<DisplayContent> comparator = new Comparator<DisplayContent>() {
			@Override
			public int compare(DisplayContent program1, DisplayContent program2) {
				// Ids parse to 0 when missing, and int subtraction is only reduced to its sign.
				int diff = Strings.toInt(program1.get(DisplayContent.Field.SRCH_PROG_CHANNEL_ID), 0)
						- Strings.toInt(program2.get(DisplayContent.Field.SRCH_PROG_CHANNEL_ID), 0);
				if (diff < 0) {
					return -1;
				} else if (diff > 0) {
					return 1;
				} else {
					return 0;
				}
			}
		};
		List<DisplayContent> sameProgramList = new ArrayList<DisplayContent>();

		int i = 1;
		while (i < programList.size()) {
			sameProgramList.clear();
			DisplayContent program;
			int sameProgramItemBeginIndex = i;
			for (int j = i; j < programList.size(); j++) {
				// i follows the last row examined, so after the loop it points at the ending
				// banner, or at the last row when the list ends first.
				i = j;
				program = programList.get(j);
				if (program.get(DisplayContent.Field.SRCH_PROG_NAME) == null) {
					break;
				} else {
					sameProgramList.add(program);
				}
			}
			// continue after the date banner that ended this run
			i++;
			// Runs of one row need no sorting.
			if (sameProgramList.size() > 1) {
				Collections.sort(sameProgramList, comparator);
				int sameProgramItemIndex = sameProgramItemBeginIndex;
				for (DisplayContent samePrgram : sameProgramList) {
					programList.set(sameProgramItemIndex, samePrgram);
					sameProgramItemIndex++;
				}
			}
		}
	}

	/**
	 * The order matters: banners need time order, and the channel sort needs the banners in place
	 * to find each day's run.
	 */
	private void setSearchResults(Response response) {
		// Get list
		searchChannelList = (ArrayList<DisplayContent>) response.get(JRParam.SRCH_RESULTCHANNELLIST);
		progSrchList = (ArrayList<DisplayContent>) response.get(JRParam.SRCH_RESULTPROGLIST);

		// Sort/Group/Modify
		if (progSrchList != null && progSrchList.size() > 0) {
			sortProgramListByStartTime(progSrchList);
			insertDateBannerToProgramList(progSrchList);
			sortProgramListByChannelId(progSrchList);
		}
		UIFunc.changeChildViewFontSize((ViewGroup) this.findViewById(R.id.pageRootLayout));
	}

	@Override
	protected void changeUI(UIChangedSettings uics) {

		if (uics.isLangChanged()) {
			Log.d(TAG, "uiChanged. LangChanged()");
			initBtnGroupBg();
			((TextView) this.findViewById(R.id.SearchErrorTextView)).setText(R.string.search_no_result);
		}
		if (uics.isFontSizeChanged()) {
			UIFunc.changeChildViewFontSize((ViewGroup) this.findViewById(R.id.pageRootLayout));
		}
	}

	@Override
	public Handler getUIHandler() {
		return uiHandler;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_btn_channel:
			// Does nothing when the tab is already selected, so tapping it again neither resets
			// nor refetches.
			if (!searchChannel.isSelected()) {
				starSize = 0;
				starSizeP = 0;
				listViewVod.setVisibility(View.GONE);
				listViewChannel.setVisibility(View.VISIBLE);
				resetNormalSearchView();
				setTabIndicator();
				searchChannel.setSelected(true);
				searchVod.setSelected(false);
				// Reopens the progress dialog if this tab's request is still running; the handler
				// closes it when that result arrives for the selected tab.
				if (isSearchingChannel) {
					showProgressDialog(R.string.PROGRESS_BAR_SEARCHING);
				}
				DeviceUtils.hideKeyboard(edt_search);
				if (System.currentTimeMillis() - lastNormalSearchTime > UPDATE_EXPIRED_SEARCH_RESULT_TIME) {
					startNormalSearch(isMoreResult);
				} else {
					// Redraws channels and program groups stored from the last search; the error
					// text appears only when neither exists.
					if (searchChannelList != null || searchProgramList != null) {
						setNormalChannelListView();
						setNormalProgramGroupList(searchProgramList, false);
					} else {
						showSearchError(null);
					}
				}
			}
			break;
		case R.id.search_btn_vod:
			if (!searchVod.isSelected()) {
				resetNormalSearchView();
				starSize = 0;
				starSizeP = 0;
				listViewVod.setVisibility(View.VISIBLE);
				listViewChannel.setVisibility(View.GONE);
				setTabIndicator();
				searchChannel.setSelected(false);
				searchVod.setSelected(true);
				if (isSearchingVOD) {
					showProgressDialog(R.string.PROGRESS_BAR_SEARCHING);
				}
				DeviceUtils.hideKeyboard(edt_search);
				if (System.currentTimeMillis() - lastNormalSearchTime > UPDATE_EXPIRED_SEARCH_RESULT_TIME) {
					startNormalSearch(isMoreResult);
				} else {
					if (searchVODList != null) {
						setNormalVODListView(searchVODList, false);
						listViewVod.setAdapter(searchVodGroupListAdapter);
					} else {
						showSearchError(null);
					}
				}
			}
			break;
		// A fresh search: clears "more", resets both offsets, and shows the list that belongs to
		// the selected tab before searching.
		case R.id.SearchButton:
			//Search button
			isMoreResult = false;
			starSize = 0;
			starSizeP = 0;
			Log.d(TAG, "channel selected:" + searchChannel.isSelected());
			if (searchVod.isSelected()) {
				listViewVod.setVisibility(View.VISIBLE);
				listViewChannel.setVisibility(View.GONE);
			} else {
				listViewVod.setVisibility(View.GONE);
				listViewChannel.setVisibility(View.VISIBLE);
			}
			startNormalSearch(isMoreResult);
			setTabIndicator();
			break;
		default:
			setTabIndicator();
			break;
		}
	}

	/**
	 * An empty keyword shows a toast on the calling thread and sends nothing, so no handler
	 * message follows. The worker reads starSize when it runs, builds the paged VOD query in the
	 * current language, and groups the documents under product_series_group_t.
	 */
	private void startSearchVOD(final String userInputs, final boolean isMoreResult, final boolean isLoadMore) {
		if (Strings.isNullOrEmpty(userInputs)) {
			Toast.makeText(SearchActivity.this, getString(R.string.search_input_empty_warning), Toast.LENGTH_LONG).show();
			return;
		}

		ThreadPoolUtils.execute(new Runnable() {
			public void run() {
				String ismore = isMoreResult ? "&more=true" : "";
				final String SEARCH_VOD_URL = "http://api.media-service.example/nowtv-api/search-engine/vod" + "?nowtvapi_v=2.00&nowtvapi_key=%s&wt=json&start=%s&rows=%s&q=%s&type=all&group.limit=100&group.ngroups=true&lang=%s" + ismore;
				String langSett = UserSettings.isEng() ? "en" : "zh";
				String url = String.format(SEARCH_VOD_URL, ApiURL.getNowtvApiKeyUrlEncoded(SearchActivity.this), starSize, PAGE_SIZE, URLUtils.encodeURL(userInputs), langSett);
				Log.d(TAG, " startSearchVOD  URL:" + url);
				try {
					InputStream in = NetUtils.getInputStream(url);
					String s = NetUtils.readInputStream(in, "utf-8");
					JSONObject jsonObject = new JSONObject(s);
					// A non-zero api_status.status_code, or a missing status, is treated as no VOD
					// results.
					if (!checkJsonResult(jsonObject, "api_status", "status_code", "message")) {
						handler.sendEmptyMessage(MSG_NO_VOD);
						return;
					}
					JSONObject data = jsonObject.getJSONObject("data");
					JSONObject grouped = data.getJSONObject("grouped");
					JSONObject productSeriesGroup = grouped.getJSONObject("product_series_group_t");
					// The total number of groups drives the load-more footer through totalCount.
					totalCount = productSeriesGroup.getInt("ngroups");
					JSONArray docGroup = productSeriesGroup.getJSONArray("groups");
					int groups = docGroup.length();
					if (groups > 0) {
						List<List<JSONItem>> searchVODList = new ArrayList<List<JSONItem>>();
						List<JSONItem> productList = null;

						for (int i = 0; i < groups; i++) {
							JSONObject jsonGroup = (JSONObject) docGroup.get(i);
							productList = JSONItem.parseJSONArray(jsonGroup.getJSONObject("doclist").getJSONArray("docs"), VOD.class);
							// One group can list a product several times; only the first record
							// per product id is kept.
							productList = removeDuplicateProduct(productList);
							searchVODList.add(productList);
						}
						// Results are posted only if this keyword still equals the one last seen
						// by the polling task; otherwise nothing is posted.
						if (lastAutoSearchKeyword.equals(userInputs)) {
							if (isLoadMore) {
								handler.obtainMessage(MSG_UPDATE_VOD_LOADMORE, searchVODList).sendToTarget();
							} else {
								handler.obtainMessage(MSG_UPDATE_VOD, searchVODList).sendToTarget();
							}
						}
					} else {
						handler.sendEmptyMessage(MSG_NO_VOD);
					}
				} catch (Exception e) {
					Log.e(TAG, "getVOD() failed : " + e);
					// A failed load-more takes the offset back (for example from 20 to 10), so the
					// next attempt asks for the same page again, and posts an empty page so the
					// handler still clears the flag and the dialog.
					if (isLoadMore) {
						starSize -= PAGE_SIZE;
						handler.obtainMessage(MSG_UPDATE_VOD_LOADMORE, new ArrayList<List<JSONItem>>()).sendToTarget();
					} else {
						handler.sendEmptyMessage(MSG_NO_VOD);
					}
				}
			}
		});
	}

	/**
	 * 自动搜索
	 * 可点击跳转
	 */
	private void getAutoSearchList(final String userInputs) {
		if (autoCompletionFuture != null) {
			ThreadManager.tryToCancelTask(autoCompletionExecutor, null, autoCompletionFuture);
		}
		Log.d(TAG, "getAutoSearchList userInputs:" + userInputs);

		autoCompletionFuture = autoCompletionExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					final String SEARCH_AUTO_CHANNEL_URL = "http://api.media-service.example/nowtv-api/search-engine/epgAutoComplete" + "?wt=json&nowtvapi_v=2.01&nowtvapi_key=%s&q=%s&lang=%s";
					String langSett = UserSettings.isEng() ? "en" : "zh";
					String url = String.format(SEARCH_AUTO_CHANNEL_URL, ApiURL.getNowtvApiKeyUrlEncoded(SearchActivity.this), URLUtils.encodeURL(userInputs), langSett);
					Log.d(TAG, "getAutoSearchList URL:" + url);
					InputStream in = NetUtils.getInputStream(url);
					String s = NetUtils.readInputStream(in, "utf-8");
					JSONObject jsonObject = new JSONObject(s);
					JSONObject data = jsonObject.getJSONObject("data");
					List<Object> autoSearchList = new ArrayList<Object>();
					JSONArray autoProgram = data.getJSONArray("program");
					AutoChannelProgram autoProgramItem = null;
					int autoProgramCount = autoProgram.length();
					if (autoProgramCount > 0) {
						autoSearchList.add("channel");
						for (int i = 0; i < autoProgramCount; i++) {
							autoProgramItem = new AutoChannelProgram();
							JSONObject autoData = autoProgram.getJSONObject(i);
							autoProgramItem.setProgramChannelId(JsonUtils.getString(autoData, "p_channelId"));
							autoProgramItem.setProgramNameEN(JsonUtils.getString(autoData, "p_name_en_us"));
							autoProgramItem.setProgramNameZH(JsonUtils.getString(autoData, "p_name_zh_tw"));
							autoProgramItem.setProgramKey(JsonUtils.getString(autoData, "p_key"));
							autoProgramItem.setProgramSeriesNameEN(JsonUtils.getString(autoData, "p_series_name_en_us"));
							autoProgramItem.setProgramSeriesNameZH(JsonUtils.getString(autoData, "p_series_name_zh_tw"));
							autoSearchList.add(autoProgramItem);
						}
					}
					JSONArray vodProgram = data.getJSONArray("vod");
					int vodProgramCount = vodProgram.length();
					if (vodProgramCount > 0) {
						autoSearchList.add("ondemand");
						for (int i = 0; i < vodProgramCount; i++) {
							AutoVOD vodItem = new AutoVOD();
							JSONObject autoData = vodProgram.getJSONObject(i);
							JSONArray dataType = autoData.getJSONArray("extra_platform");
							vodItem.setProductId(JsonUtils.getString(autoData, "product_id_t"));
							vodItem.setProductENName(JsonUtils.getString(autoData, "product_en_us_name_t"));
							vodItem.setProductZHName(JsonUtils.getString(autoData, "product_zh_tw_name_t"));
							vodItem.setCategoryENHDImage(JsonUtils.getString(autoData, "category_en_us_hd_image_1_t"));
							vodItem.setCategoryZHHDImage(JsonUtils.getString(autoData, "category_zh_tw_hd_image_1_t"));
							vodItem.setSeriesENName(JsonUtils.getString(autoData, "series_en_us_name_t"));
							vodItem.setSeriesZHName(JsonUtils.getString(autoData, "series_zh_tw_name_t"));
							vodItem.setSeriesId(JsonUtils.getString(autoData, "series_series_id_t"));
							vodItem.setProductType(JsonUtils.getString(autoData, "product_cp_type_t"));
							vodItem.setCategoryId(JsonUtils.getString(autoData, "category_id_t"));
							vodItem.setCategoryIdPath(JsonUtils.getString(autoData, "category_id_path_t"));
							Log.d("", "testing JsonUtils.getString(autoData, AutoVOD.SERIES_EN_US_NAME) = " + JsonUtils.getString(autoData, "series_en_us_name_t"));
							Log.d("", "testing JsonUtils.getString(autoData, AutoVOD.SERIES_SERIES_ID) = " + JsonUtils.getString(autoData, "series_series_id_t"));
							// Scans the extra_platform array and records the data type only when
							// an entry equals "VE_WEB".
							for (int j = 0; j < dataType.length(); j++) {
								if (dataType.get(j).toString() != null && dataType.get(j).toString().equals("VE_WEB")) {
									Log.d("", "testing dataType.get(j).toString = " + dataType.get(j).toString());
									vodItem.setDataTypeVE(dataType.get(j).toString());
								}
							}
							autoSearchList.add(vodItem);
						}
					}
					JSONArray channelProgram = data.getJSONArray("channel");

					List<AutoChannel> autoChannelList = null;
					// Stays null when there are no channels, which makes
					// setAutoSearchChannelListView return false and hides the logo header.
					if (channelProgram.length() > 0) {
						autoChannelList = new ArrayList<AutoChannel>();
						autoChannelList.clear();
					} else {
						autoChannelList = null;
					}
					for (int i = 0; i < channelProgram.length(); i++) {
						AutoChannel autoChannelItem = new AutoChannel();
						JSONObject autoChannel = channelProgram.getJSONObject(i);
						autoChannelItem.setChannelId(JsonUtils.getString(autoChannel, "ch_id"));
						autoChannelItem.setChannelNameLongEN(JsonUtils.getString(autoChannel, "ch_name_long_en_us"));
						autoChannelItem.setChannelNameLongZH(JsonUtils.getString(autoChannel, "ch_name_long_zh_tw"));
						autoChannelItem.setChannelNameShortEN(JsonUtils.getString(autoChannel, "ch_name_short_en_us"));
						autoChannelItem.setChannelNameShortZH(JsonUtils.getString(autoChannel, "ch_name_short_zh_tw"));
						autoChannelList.add(autoChannelItem);
					}
					// A newer keyword makes this response stale, and it is dropped so that older
					// suggestions never overwrite newer ones.
					if (userInputs.equals(edt_search.getText().toString())) {
						SearchActivity.this.autoSearchList = autoSearchList;
						SearchActivity.this.autoChannelList = autoChannelList;
						handler.sendEmptyMessage(HANDLER_MSG_AUTO_SEARCH_COMPLETED);
					}
				} catch (Exception e) {
					Log.e(TAG, "getAutoSearchList() failed : " + e, e);
					handler.sendEmptyMessage(MSG_NO_AUTO_RESULT);
				}

				if (!"".equals(userInputs.trim())) {
					String screenName = "epgApp/search?q=(" + userInputs + ")";
					Log.d("Google analyst", "screen name:" + screenName);
					GAReporter.getIntance().sendGAScreenReport(screenName);
				}

			}
		});
	}

	/**
	 * Queries one product by id (rows=1) and maps the first document to a VOD. The image fields
	 * follow the current locale ("en" gives English fields, anything else gives Chinese), and the
	 * image names go through ApiURL.getVodImage. An empty result or an error ends in the no-result
	 * toast.
	 */
	private void getAutoSearchMovieDetail(final String productId) {
		showProgressDialog(R.string.PROGRESS_BAR_SEARCHING);
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String SEARCH_AUTO_CHANNEL_URL = "http://api.media-service.example/nowtv-api/vodapi/queryProduct?wt=json&nowtvapi_v=2.00&nowtvapi_key=%s&q=product_id_t:%s&start=0&rows=1&group.main=true";
					String url = String.format(SEARCH_AUTO_CHANNEL_URL, ApiURL.getNowtvApiKeyUrlEncoded(SearchActivity.this), productId);
					Log.d(TAG, "getAutoSearchMovieDetail URL:" + url);
					InputStream in = NetUtils.getInputStream(url);
					String s = NetUtils.readInputStream(in, "utf-8");
					JSONObject jsonObject = new JSONObject(s);
					JSONObject data = jsonObject.getJSONObject("data");
					JSONObject response = data.getJSONObject("response");
					JSONArray docs = response.getJSONArray("docs");
					Log.d(TAG, "docs.length:" + docs.length());
					VOD vod = null;
					if (docs.length() > 0) {
						vod = new VOD();
						JSONObject VODItem = docs.getJSONObject(0);
						vod.setProductId(JsonUtils.getString(VODItem, "product_id_t"));
						String productImage = JsonUtils.getString(VODItem, "en".equals(UserSettings.getCurLanguageLocale()) ? "product_en_us_image_file1_t" : "product_zh_tw_image_file1_t");
						vod.setProductImage(ApiURL.getVodImage(productImage));
						String categoryImage = JsonUtils.getString(VODItem, "en".equals(UserSettings.getCurLanguageLocale()) ? "category_en_us_hd_image_1_t" : "category_zh_tw_hd_image_1_t");
						vod.setCategoryImage(ApiURL.getVodImage(categoryImage));
						vod.setProductNameEn(JsonUtils.getString(VODItem, "product_en_us_name_t"));
						vod.setProductNameZh(JsonUtils.getString(VODItem, "product_zh_tw_name_t"));
						vod.setProductDuration(JsonUtils.getString(VODItem, "product_duration_td"));
						vod.setProductLanguageEn(JsonUtils.getString(VODItem, "product_en_us_language_t"));
						vod.setProductLanguageZh(JsonUtils.getString(VODItem, "product_zh_tw_language_t"));
						vod.setProductActorEn(JsonUtils.getString(VODItem, "product_en_us_actor_t"));
						vod.setProductActorZh(JsonUtils.getString(VODItem, "product_zh_tw_actor_t"));
						vod.setClassType(JsonUtils.getString(VODItem, "meta_CLASS_type_id_t"));
						vod.setProductSynopsisEn(JsonUtils.getString(VODItem, "product_en_us_synopsis_t"));
						vod.setProductSynopsisZh(JsonUtils.getString(VODItem, "product_zh_tw_synopsis_t"));
						vod.setDisplayNameEn(JsonUtils.getString(VODItem, "library_en_us_library_display_name_t"));
						vod.setDisplayNameZh(JsonUtils.getString(VODItem, "library_zh_tw_library_display_name_t"));
						handler.obtainMessage(HANDLER_MSG_AUTO_SEARCH_MOVIE_DETAIL, vod).sendToTarget();
					} else {
						handler.sendEmptyMessage(MSG_NO_AUTO_RESULT);
					}

				} catch (Exception e) {
					Log.e(TAG, "getAutoSearchChannel() failed : " + e, e);
					handler.sendEmptyMessage(MSG_NO_AUTO_RESULT);
				}
			}
		});
	}

	/**
	 * Same product query and mapping as the movie detail, except that no class type is set, and
	 * the result opens the on-demand detail screen.
	 */
	private void getAutoSearchOdemandDetail(final String productId) {
		showProgressDialog(R.string.PROGRESS_BAR_SEARCHING);
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String SEARCH_AUTO_CHANNEL_URL = "http://api.media-service.example/nowtv-api/vodapi/queryProduct?wt=json&nowtvapi_v=2.00&nowtvapi_key=%s&q=product_id_t:%s&start=0&rows=1&group.main=true";
					String url = String.format(SEARCH_AUTO_CHANNEL_URL, ApiURL.getNowtvApiKeyUrlEncoded(SearchActivity.this), productId);
					Log.d(TAG, "getAutoSearchOdemandDetail URL:" + url);
					InputStream in = NetUtils.getInputStream(url);
					String s = NetUtils.readInputStream(in, "utf-8");
					JSONObject jsonObject = new JSONObject(s);
					JSONObject data = jsonObject.getJSONObject("data");
					JSONObject response = data.getJSONObject("response");
					JSONArray docs = response.getJSONArray("docs");
					Log.d(TAG, "docs.length:" + docs.length());
					VOD vod = null;
					if (docs.length() > 0) {
						vod = new VOD();
						JSONObject VODItem = docs.getJSONObject(0);
						vod.setProductId(JsonUtils.getString(VODItem, "product_id_t"));
						String productImage = JsonUtils.getString(VODItem, "en".equals(UserSettings.getCurLanguageLocale()) ? "product_en_us_image_file1_t" : "product_zh_tw_image_file1_t");
						vod.setProductImage(ApiURL.getVodImage(productImage));
						String categoryImage = JsonUtils.getString(VODItem, "en".equals(UserSettings.getCurLanguageLocale()) ? "category_en_us_hd_image_1_t" : "category_zh_tw_hd_image_1_t");
						vod.setCategoryImage(ApiURL.getVodImage(categoryImage));
						vod.setProductNameEn(JsonUtils.getString(VODItem, "product_en_us_name_t"));
						vod.setProductNameZh(JsonUtils.getString(VODItem, "product_zh_tw_name_t"));
						vod.setProductDuration(JsonUtils.getString(VODItem, "product_duration_td"));
						vod.setProductLanguageEn(JsonUtils.getString(VODItem, "product_en_us_language_t"));
						vod.setProductLanguageZh(JsonUtils.getString(VODItem, "product_zh_tw_language_t"));
						vod.setProductActorEn(JsonUtils.getString(VODItem, "product_en_us_actor_t"));
						vod.setProductActorZh(JsonUtils.getString(VODItem, "product_zh_tw_actor_t"));
						vod.setProductSynopsisEn(JsonUtils.getString(VODItem, "product_en_us_synopsis_t"));
						vod.setProductSynopsisZh(JsonUtils.getString(VODItem, "product_zh_tw_synopsis_t"));
						vod.setDisplayNameEn(JsonUtils.getString(VODItem, "library_en_us_library_display_name_t"));
						vod.setDisplayNameZh(JsonUtils.getString(VODItem, "library_zh_tw_library_display_name_t"));
						handler.obtainMessage(HANDLER_MSG_AUTO_SEARCH_ONDEMAND_DETAIL, vod).sendToTarget();
					} else {
						handler.sendEmptyMessage(MSG_NO_AUTO_RESULT);
					}

				} catch (Exception e) {
					Log.e(TAG, "getAutoSearchChannel() failed : " + e, e);
					handler.sendEmptyMessage(MSG_NO_AUTO_RESULT);
				}
			}
		});
	}

	/**
	 * Expects exactly three keys: the status object, the code field and the message field. It
	 * returns false for a non-zero code or for any missing field; a shorter key array would fail
	 * outside the JSONException catch.
	 */
	private boolean checkJsonResult(JSONObject jsonObj, String... key) {
		try {
			JSONObject result = jsonObj.getJSONObject(key[0]);
			if (result.getInt(key[1]) != 0) {
				String msg = result.getString(key[2]);
				Log.e(TAG, "API error : " + msg);
				return false;
			}
		} catch (JSONException e) {
			Log.e(TAG, "checkJsonResult() failed : " + e);
			return false;
		}
		return true;
	}

	/**
	 * Appends a page when loading more and replaces the data otherwise. When the list ends up with
	 * one row or fewer, it is treated as empty: hidden, its stored data dropped so the tab
	 * indicator goes out, and the error shown if no channels exist either.
	 */
	private void setNormalProgramGroupList(List<List<JSONItem>> searchProgramList, boolean isloaingMore) {
		
		if (isloaingMore) {
			searchProgramGroupListAdapter.addItems(searchProgramList);
		} else {
			searchProgramGroupListAdapter.setData(searchProgramList);
		}
		loadMoreHelper2.setTotalCount(totalCountP);
		loadMoreHelper2.addFooterViewIfNeed(searchProgramGroupListAdapter.getCount() - 1);

		listViewVod.setOnItemClickListener(null);

		searchProgramGroupListAdapter.notifyDataSetChanged();

		View view = findViewById(R.id.SearchProgramLinearLayout);
		view.setVisibility(View.VISIBLE);
		listViewChannel.setVisibility(View.VISIBLE);
		if (listViewChannel.getCount() <= 1) {
			view.setVisibility(View.GONE);
			listViewChannel.setVisibility(View.GONE);
			this.searchProgramList = null;
			setTabIndicator();
			if (searchChannelList == null) {
				resetNormalSearchView();
				showSearchError(null);
			}
		}
	}

	/**
	 * Fetches up to 1000 matching channels with their id and long names. whatId is passed back
	 * unchanged in arg1 so the handler knows which program-group search to chain after it; every
	 * outcome, including failure, posts a message for that reason.
	 */
	private void startSearchNormalChannels(final String userInputs, final int whatId, final boolean isMoreResult) {
		if (Strings.isNullOrEmpty(userInputs)) {
			Toast.makeText(SearchActivity.this, getString(R.string.search_input_empty_warning), Toast.LENGTH_LONG).show();
			return;
		}

		ThreadPoolUtils.execute(new Runnable() {
			public void run() {
				final String SEARCH_CHANNEL_URL = "http://api.media-service.example/nowtv-api/" +
						  "search-engine/channel?" +
						  "q=%s" +
						  "&start=0" +
						  "&rows=1000" +
						  "&fl=ch_id,ch_name_long_en_us,ch_name_long_zh_tw" +
						  "&wt=json" +
						  "&nowtvapi_v=2.00" +
						  "&nowtvapi_key=%s";
				String url = String.format(SEARCH_CHANNEL_URL, URLUtils.encodeURL(userInputs), ApiURL.getNowtvApiKeyUrlEncoded(SearchActivity.this));

				Log.d(TAG, " SEARCH_CHANNEL  URL:" + url);
				try {
					InputStream in = NetUtils.getInputStream(url);
					String s = NetUtils.readInputStream(in, "utf-8");
					JSONObject jsonObject = new JSONObject(s);
					if (!checkJsonResult(jsonObject, "api_status", "status_code", "message")) {
						handler.obtainMessage(MSG_NO_CHANNEL, whatId, 0).sendToTarget();
						return;
					}
					JSONObject data = jsonObject.getJSONObject("data");
					JSONObject response = data.getJSONObject("response");
					JSONArray docs = response.getJSONArray("docs");

					ArrayList<DisplayContent> searchResultChannelList = new ArrayList<DisplayContent>();

					if (docs.length() > 0) {
						for (int i = 0; i < docs.length(); i++) {
							DisplayContent channel = new DisplayContent(DisplayContent.Type.SrchChannelResult);

							JSONObject jsonChannel = docs.getJSONObject(i);
							channel.set(DisplayContent.Field.SRCH_CHANNEL_ID, JsonUtils.getString(jsonChannel, "ch_id"));
							channel.set(DisplayContent.Field.SRCH_CHANNEL_NAME_ZH, JsonUtils.getString(jsonChannel, "ch_name_long_zh_tw"));
							channel.set(DisplayContent.Field.SRCH_CHANNEL_NAME_EN, JsonUtils.getString(jsonChannel, "ch_name_long_en_us"));

							searchResultChannelList.add(channel);
						}
						handler.obtainMessage(MSG_SEARCH_CHANNEL_OK, whatId, 0, searchResultChannelList).sendToTarget();
					} else {
						handler.obtainMessage(MSG_NO_CHANNEL, whatId, 0).sendToTarget();
					}

				} catch (Exception e) {
					handler.obtainMessage(MSG_NO_CHANNEL, whatId, 0).sendToTarget();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Queues a SEARCH_CHANNEL_PROGRAM job at the head of the job queue with the keyword and two
	 * limit strings; its response arrives at uiHandler.
	 */
	private void cacheChannelAndProData() {

		Job job = new Job(JobType.SEARCH_CHANNEL_PROGRAM, uiHandler);
		job.scheduleToQueueHead().set(JRParam.SRCH_USERINPUT, edt_search.getText().toString()).set(JRParam.SRCH_LIMIT_STRING_1,
					getString(R.string.search_excess_search_limit_1)).set(JRParam.SRCH_LIMIT_STRING_2,
					getString(R.string.search_excess_search_limit_2));
		job.sendToTarget();
	}

	/**
	 * 搜索节目组，如Series
	 */
	private void startSearchProgramGroup(final String userInputs, final boolean isMoreResult, final boolean isLoadMore) {
		if (Strings.isNullOrEmpty(userInputs)) {
			Toast.makeText(SearchActivity.this, getString(R.string.search_input_empty_warning), Toast.LENGTH_LONG).show();
			dismissProgressDialog();
			return;
		}

		ThreadPoolUtils.execute(new Runnable() {
			public void run() {
				String sortKey = UserSettings.isEng() ? "p_name_en_us_s" : "p_name_zh_tw_s";
				String ismore = isMoreResult ? "&more=true" : "";
				final String SEARCH_PROGRAM_GROUP_URL = "http://api.media-service.example/nowtv-api/search-engine/program" + "?q=%s&start=%s&rows=%s&lang=%s&wt=json&nowtvapi_v=2.00&group.limit=100&nowtvapi_key=%s" + ismore + "&fl=p_key,p_date,p_channelId,p_end,p_npvrProg,p_name_en_us,p_name_zh_tw,p_synopsis_en_us,p_synopsis_zh_tw,p_start,p_startTime,p_vimProgId";
				String langSett = UserSettings.isEng() ? "en" : "zh";
				String url = String.format(SEARCH_PROGRAM_GROUP_URL, URLUtils.encodeURL(userInputs), starSizeP, PAGE_SIZE, langSett, ApiURL.getNowtvApiKeyUrlEncoded(SearchActivity.this));
				Log.d(TAG, "search program group URL:" + url);
				try {
					InputStream in = NetUtils.getInputStream(url);
					String s = NetUtils.readInputStream(in, "utf-8");
					List<List<JSONItem>> list = getProgramGroupsList(s, sortKey);
					if (list != null) {
						if (isLoadMore) {
							handler.obtainMessage(MSG_UPDATE_LOADMORE_PROGRAM_GROUP, list).sendToTarget();
						} else {
							handler.obtainMessage(MSG_UPDATE_NORMAL_PROGRAM_GROUP, list).sendToTarget();
						}
					} else if (isLoadMore) {
						handler.obtainMessage(MSG_UPDATE_LOADMORE_PROGRAM_GROUP, new ArrayList<List<JSONItem>>()).sendToTarget();
					} else {
						handler.sendEmptyMessage(MSG_NO_PROGRAM_GROUP);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_NO_PROGRAM_GROUP);
				}
			}
		});
	}

	/**
	 * Picks the English or Chinese tab images; each image is a selector, so the selected state
	 * shows through it.
	 */
	private void initBtnGroupBg() {
		if (UserSettings.isEng()) {
			searchChannel.setImageResource(R.drawable.selector_select_channel_e);
			searchVod.setImageResource(R.drawable.selector_select_vod_e);
		} else {
			searchChannel.setImageResource(R.drawable.selector_select_channel_c);
			searchVod.setImageResource(R.drawable.selector_select_vod_c);
		}
		searchChannel.setAdjustViewBounds(true);
		searchVod.setAdjustViewBounds(true);
	}

	/**
	 * Uses a separate list (SearchProgramListView3) and a fresh adapter for suggestion program
	 * details, hiding both normal lists. lv_program is reassigned here, so later resets hide this
	 * list.
	 */
	private void setAutoProgramGroupLV(List<List<JSONItem>> autoProgramGroups) {
		this.lv_program = (ListView) this.findViewById(R.id.SearchProgramListView3);
		SearchProgramGroupListAdapter searchProgramGroupListAdapter = new SearchProgramGroupListAdapter(SearchActivity.this);
		searchProgramGroupListAdapter.setData(autoProgramGroups);
		lv_program.setAdapter(searchProgramGroupListAdapter);
		lv_program.setOnItemClickListener(null);
		searchProgramGroupListAdapter.notifyDataSetChanged();
		
		View programListLinearLayout = findViewById(R.id.SearchProgramLinearLayout);
		programListLinearLayout.setVisibility(View.VISIBLE);
		listViewVod.setVisibility(View.GONE);
		listViewChannel.setVisibility(View.GONE);
		lv_program.setVisibility(View.VISIBLE);

		if (lv_program.getCount() <= 1) {
			resetNormalSearchView();
			showSearchError(null);
		}
		findViewById(R.id.search_3_tab_lo).setVisibility(View.GONE);
	}

	/**自动搜索自动搜索结果,并打开 AutoChannelProgram
	 * @param p_key
	 */
	private void StartSearchAutoProgramDetail(final String p_key) {
		showProgressDialog(R.string.PROGRESS_BAR_SEARCHING);
		ThreadPoolUtils.execute(new Runnable() {
			public void run() {
				String sortKey = UserSettings.isEng() ? "p_name_en_us_s" : "p_name_zh_tw_s";

				String AUTO_PROGRAM_DETAIL_GROUP_URL = "http://api.media-service.example/nowtv-api/search-engine/program_autocomplete" +
						  "?p_key=%s" +
						  "&group.limit=100" +
						  "&more=false" +
						  "&start=0" +
						  "&rows=1000" +
						  "&lang=%s" +
						  "&wt=json" +
						  "&nowtvapi_v=2.00" +
						  "&nowtvapi_key=%s" +
						  "&group.ngroups=true" +
						  "&fl=p_key,p_date,p_channelId,p_end,p_npvrProg,p_name_en_us,p_name_zh_tw,p_synopsis_en_us,p_synopsis_zh_tw,p_start,p_startTime,p_vimProgId";
				String url = String.format(AUTO_PROGRAM_DETAIL_GROUP_URL, p_key, UserSettings.isEng() ? "en" : "zh",
							ApiURL.getNowtvApiKeyUrlEncoded(SearchActivity.this));
				Log.d(TAG, "search auto program detail group URL:" + url);
				try {
					InputStream in = NetUtils.getInputStream(url);
					String s = NetUtils.readInputStream(in, "utf-8");
					JSONObject data = new JSONObject(s);
					if (!checkJsonResult(data, "api_status", "status_code", "message")) {
						handler.sendEmptyMessage(MSG_NO_ATUO_PROGRAM_DETAIL);
						return;
					}
					List<List<JSONItem>> list = getProgramGroupsList(s, sortKey);
					if (list != null) {
						handler.obtainMessage(SEARCH_AUTO_PROGRAM_DETAIL, list).sendToTarget();
					} else {
						handler.sendEmptyMessage(MSG_NO_ATUO_PROGRAM_DETAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_NO_ATUO_PROGRAM_DETAIL);
				}

			}
		});
	}

	/**
	 * 返回节目分组，只保留未结束的节目
	 */
	private List<List<JSONItem>> getProgramGroupsList(String s, String sordKey) {
		try {
			JSONObject jsonObject = new JSONObject(s);
			JSONObject data = jsonObject.getJSONObject("data");
			JSONObject grouped = data.getJSONObject("grouped");
			JSONObject scoreGroup = grouped.getJSONObject(sordKey);
			JSONArray docGroup = scoreGroup.getJSONArray("groups");
			totalCountP = scoreGroup.getInt("ngroups");
			int groups = docGroup.length();
			if (groups > 0) {
				List<List<JSONItem>> searchProgramList = new ArrayList<List<JSONItem>>();
				List<JSONItem> prgList = null;

				for (int i = 0; i < groups; i++) {
					// The current time is sampled again for each group, so long parses compare
					// against an up-to-date time.
					long currentTimeMillis = System.currentTimeMillis();
					JSONObject jsonGroup = (JSONObject) docGroup.get(i);
					prgList = JSONItem.parseJSONArray(jsonGroup.getJSONObject("doclist").getJSONArray("docs"), ProgramInfo.class);
					List<JSONItem> filteredPrgList = new ArrayList<JSONItem>();
					for (JSONItem item : prgList) {
						if (item.getLong("p_end") >= currentTimeMillis) {
							filteredPrgList.add(item);
						}
					}
					if (filteredPrgList.size() > 0) {
						Collections.sort(filteredPrgList, new SearchProgramComparator());
						searchProgramList.add(filteredPrgList);
					}

				}
				if (searchProgramList.size() < 1) {
					Log.w(TAG, "=== channel search group(filtered) size is 0");
					return null;
				}
				Log.d(TAG, "=== channel search group(filtered) size is " + searchProgramList.size());
				return searchProgramList;
			} else {
				Log.w(TAG, "=== channel search group size is 0");
				return null;
			}
		} catch (Exception e) {
			Log.e(TAG, "=== channel search exception : " + e, e);
			return null;
		}

	}

	/**
	 * 开始普通搜索
	 * channels/programs/vod
	 */
	private void startNormalSearch(boolean isMoreResult) {
		if (Strings.isNullOrEmpty(edt_search.getText().toString().trim())) {
			Toast.makeText(SearchActivity.this, getString(R.string.search_input_empty_warning), Toast.LENGTH_LONG).show();
			dismissProgressDialog();
			return;
		}

		lastNormalSearchTime = System.currentTimeMillis();
		showProgressDialog(R.string.PROGRESS_BAR_SEARCHING);
		setAutoSearchLayoutVisibility(false);
		haveSearchOtherTwoTab = false;
		resetNormalSearchData();
		resetNormalSearchView();
		setTabIndicator();
		if (searchVod.isSelected()) {
			isSearchingVOD = true;
			startSearchVOD(edt_search.getText().toString(), isMoreResult, false);
		} else if (searchChannel.isSelected()) {
			isSearchingChannel = true;
			// The channel search carries which program-group search to chain afterwards, with or
			// without "more".
			if (isMoreResult) {
				startSearchNormalChannels(edt_search.getText().toString(), MSG_SEARCH_MORE_RESULT_PROGRAM, isMoreResult);
			} else {
				startSearchNormalChannels(edt_search.getText().toString(), MSG_UPDATE_NORMAL_PROGRAM_GROUP, isMoreResult);
			}
		}
		DeviceUtils.hideKeyboard(edt_search);
		String screenName = "epgApp/search?q=(" + edt_search.getText().toString() + ")";
		Log.d("Google analyst", "screen name:" + screenName);
		GAReporter.getIntance().sendGAScreenReport(screenName);
	}

	/**
	 * 清空以前的数据
	 */
	private void resetNormalSearchData() {

		searchVODList = null;
		searchChannelList = null;
		searchProgramList = null;
	}

	/**
	 * A tab's indicator is visible when it has stored results; the channel tab counts either
	 * channels or program groups.
	 */
	private void setTabIndicator() {
		Log.d(TAG, "setTabIndicator");
		View indicatorVod = findViewById(R.id.search_btn_vod_indicator);
		View indicatorChannel = findViewById(R.id.search_btn_channel_indicator);
		if (searchVODList == null) {
			indicatorVod.setVisibility(View.INVISIBLE);
		} else {
			indicatorVod.setVisibility(View.VISIBLE);
		}

		if (searchChannelList == null && searchProgramList == null) {
			indicatorChannel.setVisibility(View.INVISIBLE);
		} else {
			indicatorChannel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Appends a page or replaces the data, updates the load-more footer from totalCount and the
	 * adapter count, and hides the channel logo row, which the VOD tab does not use.
	 */
	protected void setNormalVODListView(List<List<JSONItem>> searchVODList, boolean isLoaingMore) {
		if (isLoaingMore) {
			searchVodGroupListAdapter.addItems(searchVODList);
		} else {
			searchVodGroupListAdapter.setData(searchVODList);
		}
		Log.d(TAG, "vodCount:" + searchVodGroupListAdapter.getCount());
		loadMoreHelper.setTotalCount(totalCount);
		loadMoreHelper.addFooterViewIfNeed(searchVodGroupListAdapter.getCount());
		searchVodGroupListAdapter.notifyDataSetChanged();
		listViewVod.setVisibility(View.VISIBLE);
		findViewById(R.id.SearchProgramLinearLayout).setVisibility(View.VISIBLE);
		((ChannelLogoListView) this.findViewById(R.id.SearchChannelList)).setVisibility(View.GONE);
	}

	/**搜索另外的标签
	 * 根据当前选中的标签决定搜索哪个
	 */
	protected void searchOtherTwoTab(boolean isMoreResult) {
		if (haveSearchOtherTwoTab) { 
			return;
		}
		haveSearchOtherTwoTab = true;

		if (searchVod.isSelected()) {
			isSearchingChannel = true;
			if (isMoreResult) {
				startSearchNormalChannels(edt_search.getText().toString(), MSG_SEARCH_MORE_RESULT_PROGRAM, isMoreResult);
			} else {
				startSearchNormalChannels(edt_search.getText().toString(), MSG_UPDATE_NORMAL_PROGRAM_GROUP, isMoreResult);
			}

		} else if (searchChannel.isSelected()) {
			isSearchingVOD = true;
			startSearchVOD(edt_search.getText().toString(), isMoreResult, false);
		}
	}

	/**
	 * Index 0 selects the channel tab and 1 the VOD tab; any other value leaves the selection
	 * unchanged but still re-applies the images.
	 */
	void setSelectTab(int index) {
		//index base 0
		if (index == 0) {
			searchChannel.setSelected(true);
			searchVod.setSelected(false);
		} else if (index == 1) {
			searchChannel.setSelected(false);
			searchVod.setSelected(true);
		}
		initBtnGroupBg();
	}

	/**
	 * Downloads the category detail JSON in English and in Chinese, takes each catTitle from
	 * data.parentCategory, and keeps only the Series with this id. The handler gets
	 * MSG_LOAD_COMPLETE only when both languages match; no match gives the no-result toast, and a
	 * failure only closes the dialog.
	 */
	public void getGridWithDetailTemplate(final String catId, final String seriesID) {
		showProgressDialog(R.string.PROGRESS_BAR_SEARCHING);
		ThreadPoolUtils.execute(new Runnable() {
			public void run() {
				try {
					Log.d("", "testing getGridWithDetailTemplate");
					InputStream istEN = NetUtils.getInputStream(String.format("http://api.media-service.example/vod_json/detail/RES/en_us/%s.json", catId));
					String jsonEN = NetUtils.readInputStream(istEN, "UTF-8");
					JSONObject jsonObjEN = new JSONObject(jsonEN);
					catTitleEn = jsonObjEN.getJSONObject("data").getJSONObject("parentCategory").getString("catTitle");
					ArrayList<Object> dataListEN = JSONParser.parseJSON(jsonObjEN);

					InputStream istZH = NetUtils.getInputStream(String.format("http://api.media-service.example/vod_json/detail/RES/zh_tw/%s.json", catId));
					String jsonZH = NetUtils.readInputStream(istZH, "UTF-8");
					JSONObject jsonObjZH = new JSONObject(jsonZH);
					catTitleZh = jsonObjZH.getJSONObject("data").getJSONObject("parentCategory").getString("catTitle");
					ArrayList<Object> dataListZH = JSONParser.parseJSON(jsonObjZH);

					dataListEn = getSeriesList(seriesID, dataListEN);
					dataListZh = getSeriesList(seriesID, dataListZH);
					if (dataListEn.isEmpty() || dataListZh.isEmpty()) {
						handler.sendEmptyMessage(MSG_NO_AUTO_RESULT);
						return;
					}

					handler.obtainMessage(MSG_LOAD_COMPLETE).sendToTarget();

				} catch (Exception e) {
					Log.e(TAG, "get grid template data failed " + e);
					handler.sendEmptyMessage(MSG_SHOW_NO_RESULT);
				}
			}
		});
	}

	/**
	 * Keeps, in order, the Series entries whose id equals seriesID and skips every other object
	 * type; seriesID must not be null, because equals is called on it.
	 */
	private ArrayList<Object> getSeriesList(String seriesID, List<Object> seriesList) {
		ArrayList<Object> filteredGroup = new ArrayList<Object>();
		for (int i = 0; i < seriesList.size(); i++) {
			Object AllObjects = seriesList.get(i);
			if (AllObjects instanceof Series) {
				Series series = (Series) AllObjects;
				if (seriesID.equals(series.getSeriesId())) {
					filteredGroup.add(series);
				}
			}
		}
		Log.d(TAG, "filteredGroup.size():" + filteredGroup.size());
		return filteredGroup;
	}

	/**
	 * Keeps the first record for each product_id_t and preserves the order: for example, ids [A,
	 * B, A] give [A, B]. Records without an id share a null key, so only the first of them is
	 * kept.
	 */
	private List<JSONItem> removeDuplicateProduct(List<JSONItem> productList) {
		List<JSONItem> productListCache = new ArrayList<JSONItem>();
		Set<String> cache = new HashSet<String>();
		for (JSONItem record : productList) {
			if (!cache.contains(record.getString("product_id_t"))) {
				cache.add(record.getString("product_id_t"));
				productListCache.add(record);
			}
		}
		return productListCache;
	}
}
