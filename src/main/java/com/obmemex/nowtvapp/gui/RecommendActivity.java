/*
 * Shows a browsable list of upcoming TV programs or on-demand titles for one root genre, sports or
 * movie, with a rotating banner gallery above the list and a sliding top panel for choosing the
 * root genre, its subgenres, the content type and the days. onCreate builds the views and starts
 * getAllGenreCategory on a pool thread. The parsed genres fill rootCategoriesMap and
 * rootStringKeyCategoriesMap, and MSG_CATEGORY_LOADED on handler then restores saved choices from
 * SharedPreferences, builds the menu and subgenre tags, and calls getContent. getContent turns the
 * committed subgenres and days into a search URL for getVOD or getChannel, whose worker threads
 * fill vods or channels and send a message that binds the matching adapter to listview on the main
 * thread. Panel edits change the "Temp" fields and selectedSubcatSetMap; the Finish button commits
 * them into selectedSubcatSetCopyMap, while closing the panel without Finish restores from that
 * copy.
 */
package com.obmemex.nowtvapp.gui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelix.util.AppLog;
import com.selnelix.util.Strings;
import com.obmemex.cpms.cpmsmobiletag.CPMS;
import com.obmemex.gz.model.Banner;
import com.obmemex.gz.model.Category;
import com.obmemex.gz.model.MenuTemplate;
import com.obmemex.gz.model.ProgramInfo;
import com.obmemex.gz.model.VOD;
import com.obmemex.gz.utils.AspectRatioHelper;
import com.obmemex.gz.utils.DatetimeUtils;
import com.obmemex.gz.utils.ImageCacheParams;
import com.obmemex.gz.utils.JsonUtils;
import com.obmemex.gz.utils.NetUtils;
import com.obmemex.gz.utils.RemoteGroupImageLoader;
import com.obmemex.gz.utils.TagText;
import com.obmemex.gz.utils.TextUtils;
import com.obmemex.gz.utils.ThreadPoolUtils;
import com.obmemex.gz.utils.TradImageCacheHelper;
import com.obmemex.gz.utils.URLUtils;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.api.ApiURL;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.StbcConstants;
import com.obmemex.nowtvapp.common.StbcResponse;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.adapters.BannerGalleryAdapter;
import com.obmemex.nowtvapp.gui.adapters.ProgramAdapter;
import com.obmemex.nowtvapp.gui.adapters.SportsProgramAdapter;
import com.obmemex.nowtvapp.gui.adapters.VODAdapter;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;
import com.obmemex.nowtvapp.utils.GAReporter;

import custom.widget.CustomGallery;
import custom.widget.ObservableHorizontalScrollView;
import custom.widget.PageIndexer;
import custom.widget.ScrollTextBuilder;
import custom.widget.SlidingPanel;
import custom.widget.TouchSupportListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the sliding panel's open and close events and for clicks on
 * the type toggles, the seven date buttons and the Finish button; all of that is routed through
 * onPanelOpened, onPanelClosed and the single onClick switch.
 */
public class RecommendActivity extends BaseNormalActivity implements SlidingPanel.SlidingPanelListener,
        View.OnClickListener {
    private static final String TAG = RecommendActivity.class.getCanonicalName();
    /**
     * Static, so it is shared by every instance of this screen: it is set true in onCreate and
     * onResume and false in onPause and onDestroy, each time followed by
     * UIFunc.updateSearchButtonVisibily.
     */
    public static boolean isRecommendActivityShowing = false;

    private SlidingPanel topPanel;
    private CustomGallery gallery;
    private PageIndexer pageIndexer;
    private TouchSupportListView listview;
    private TextView noResult;
    private BannerGalleryAdapter galleryAdapter;
    private VODAdapter vodAdatper;
    private SportsVODAdapter sportVodAdapter;
    private ProgramAdapter channelAdapter;
    private SportsProgramAdapter sportChannelAdapter;
    private TextView vodType;
    private TextView channelType;
    private CPMS cpms;

    private List<Banner> banners;
    private List<ProgramInfo> channels;
    private List<VOD> vods;
    /**
     * Set at the end of onCreate from the display metrics and read by the VOD grid click handler
     * to split a touched row into three equal columns.
     */
    private int screenWidth;
    private String stbId;

    /**
     * totalSize is the number of banners last loaded and currentIndex the gallery position;
     * MSG_UPDATE_BANNER advances currentIndex and wraps it to 0 after the last banner.
     */
    private int totalSize;
    private int currentIndex;

    private boolean isEng;
    /**
     * isVOD chooses between on-demand titles (true) and channel programs (false); isVODCopy
     * snapshots isVOD when the panel opens so onPanelClosed can restore it when the user leaves
     * without pressing Finish.
     */
    private boolean isVOD;
    private boolean isVODCopy;

    // date picker
    private static final int DEFAULT_SELECT_DATES = 7;
    /**
     * Day offsets from today (0 is today) sent in the channel search; initSelectedDates fills it
     * with 0 to 6, and setDateSelected appends or removes offsets in click order.
     */
    private ArrayList<Integer> currentSelectedDate;
    private static final int FIRST_SELECTED_DATE = 0;
    private LinearLayout[] datePickerItem;
    private Button btnFinish;
    private LinearLayout datePicker;

    // category
    private LinearLayout tagTextLayout;
    private String currentSelectCatName; // selected category name for handler
    private String currentSelectedRootCatID; // selected category key for channel
    private List<String> searchIdList = new ArrayList<String>();
    /**
     * Working selection: root genre ID to the set of chosen subgenre IDs, edited live by the tag
     * clicks while the panel is open; the ID "*" stands for all subgenres.
     */
    private Map<String, HashSet<String>> selectedSubcatSetMap = new LinkedHashMap<String, HashSet<String>>();
    /**
     * Committed selection: rebuilt from fresh copies of selectedSubcatSetMap when Finish is
     * pressed, read by getContent for the search, and copied back into selectedSubcatSetMap when
     * the panel is closed without Finish.
     */
    private Map<String, HashSet<String>> selectedSubcatSetCopyMap = new LinkedHashMap<String, HashSet<String>>();
    /**
     * Seed sets: the tag listener adds "*" to both of these and copies them into the two maps the
     * first time a root genre has no selection, so a new root starts with "All" chosen.
     */
    private HashSet<String> subcatSet = new HashSet<String>();
    private HashSet<String> subcatSetCopy = new HashSet<String>();
    /**
     * True from onPanelOpened until Finish; while it is true, MSG_CATEGORY_LOADED skips the fetch
     * and title update, and onPanelClosed rolls the panel edits back.
     */
    private boolean needRollback = false;
    /**
     * Set to true by getBanners once one banner image has been downloaded and decoded; the gallery
     * and page indexer are only made visible while it is true.
     */
    private boolean showHighlightBanner = false;

    /**
     * Root genre ID string to its subgenre map (key to Category), rebuilt from rootCategoriesMap
     * after each successful genre fetch; it stays null until the first fetch succeeds.
     */
    protected Map<String, LinkedHashMap<String, Category>> rootStringKeyCategoriesMap;
    private ArrayList<MenuTemplate> rootMenuList = new ArrayList<MenuTemplate>();
    private ArrayList<MenuTemplate> menuListEn = new ArrayList<MenuTemplate>();
    private ArrayList<MenuTemplate> menuListZh = new ArrayList<MenuTemplate>();
    private TextView panelHandleTitle;

    /**
     * Display names used when comparing with menu titles; the sports root arrives in the genre
     * list under SPORT_ROOT_CAT_ENG_JSON_NAME and is renamed to SPORT_ROOT_CAT_ENG_NAME, so every
     * later sports check compares against "Sports".
     */
    private static final String SPORT_ROOT_CAT_ENG_NAME = "Sports";
    private static final String SPORT_ROOT_CAT_CHI_NAME = "體育";
    private static final String MOVIE_ROOT_CAT_ENG_NAME = "Movie";
    private static final String SPORT_ROOT_CAT_ENG_JSON_NAME = "Sports event";
    /**
     * Subgenre ID meaning "all subgenres"; in sports channel mode it instead makes getContent
     * search for recommended live programs.
     */
    private static final String SUB_GENRE_ALL_ID = "*";
    /**
     * Map keys for the synthetic first subgenre added to the sports root ("Live/Recommended") and
     * to the movie root ("All"), both with genre ID "*".
     */
    protected static final String SPORT_RECOMMEND_SUB_GENRE_KEY = "SPORT_Live/Recommended";
    protected static final String MOVIE_ALL_SUB_GENRE_KEY = "MOVIE_ALL";

    /**
     * Root Category to its subgenre map, filled in the genre list's order with sports roots first
     * and movie roots second; this insertion order sets the menu order and the default root (the
     * first entry).
     */
    protected Map<Category, LinkedHashMap<String, Category>> rootCategoriesMap = new LinkedHashMap<Category, LinkedHashMap<String, Category>>();
    private ScrollTextBuilder builder;

    /**
     * Upper-cased league or search subgenre code to display subgenre, cleared and refilled by
     * getLeagueCodeMapping on the channel worker thread before each channel search is parsed.
     */
    HashMap<String, String> leagueCodeMapping = new HashMap<String, String>();

    /**
     * Message codes handled by handler below; the worker threads send them after replacing vods or
     * channels, so the adapter binding always happens on the main thread.
     */
    private static final int MSG_UPDATE_BANNER = 1;
    private static final int MSG_UPDATE_MOVIE_VOD = 2;
    private static final int MSG_UPDATE_MOVIE_CHANNEL = 3;
    private static final int MSG_CATEGORY_LOADED = 4;
    private static final int MSG_NO_RESULT = 5;
     protected static final int GET_ROOT_CATEGORY_OK = 7;
     protected static final int MSG_UPDATE_SPORT_CHANNEL = 8;
     protected static final int MSG_UPDATE_SPORT_VOD = 9;
     protected static final int CLICK_SELECTED_CATEGORY = 10;

    /**
     * Root genre ID to the ordered list of its subgenre IDs, built by generateTagTextLayout in the
     * same order as the tag views, so the tag at index i carries the ID at index i.
     */
    private LinkedHashMap<String, List<String>> catSearchIdMap = new LinkedHashMap<String, List<String>>();

    /**
     * Created during construction on the main thread, so it runs on the main looper; the worker
     * threads send results here, and it also drives the banner rotation by rescheduling
     * MSG_UPDATE_BANNER.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE_BANNER:
                // Wraps around: with totalSize 3, currentIndex 2 becomes 0, while 0 becomes 1.
                if (currentIndex < totalSize - 1)
                    currentIndex++;
                else
                    currentIndex = 0;

                // The gallery only moves while the window has focus, but the next message is still
                // scheduled, so rotation continues after focus returns.
                if (hasWindowFocus())
                    gallery.setSelection(currentIndex);

                // Each banner's own interval (3 when the JSON lacks one) is passed as the delay in
                // milliseconds before the next advance.
                handler.sendEmptyMessageDelayed(MSG_UPDATE_BANNER, banners.get(currentIndex)
                        .getInterval());
                break;

            case MSG_UPDATE_MOVIE_VOD:
                Log.e(TAG, "MSG_UPDATE_VOD");
                // The header text is built from the selected subgenre tags, so it matches the
                // subgenre choice that produced this list.
                String headerTitle = getVODSectionHeader();
                // After done, redraw
                vodAdatper.setData(vods, headerTitle);

                // The adapter always receives the new data, but it is bound only while VOD mode is
                // still active; a result that arrives after the user switched to channels is not
                // shown.
                if (isVOD) {
                    listview.setSelector(R.color.transparent);
                    listview.setAdapter(vodAdatper);
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

                            // rows 0 and 1 are headers; each further row holds three items
                            if (position != 0 && position != 1) {

                            // Worked example: screenWidth 1080 gives columnWidth 360; a tap at x
                            // 500 on position 4 starts at (4 - 2) * 3 = 6 and moves to the second
                            // column, so selected is 7 and vods.get(7) opens; an x at or beyond
                            // screenWidth keeps the first column.
                            int x = (int) listview.getTouchUpX();
                            int columnWidth = screenWidth / 3;
                            int selected = (position - 2) * 3;
                            if (x >= columnWidth && x < columnWidth * 2) {
                                selected++;
                            } else if (x >= columnWidth * 2 && x < screenWidth) {
                                selected += 2;
                            }
                            // Guards the last, partly filled row: with 8 titles, the third column
                            // of the row holding 6 and 7 gives 8, which is out of range and
                            // ignored.
                            if (selected < vods.size()) {
                                VOD vod = vods.get(selected);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("vod_intent_extra", vod);
                                UIFunc.startActivityFromParent(RecommendActivity.this,
                                        VODDetailActivity.class, bundle);
                            }
                        }
                        }
                    });
                }
                break;

            case MSG_UPDATE_MOVIE_CHANNEL:

                Log.e(TAG, "MSG_UPDATE_CHANNEL");
                // The program adapter receives the category map along with the programs, and is
                // bound only while channel mode is still selected.
                channelAdapter.setData(channels, rootStringKeyCategoriesMap);

                if (!isVOD) {
                    listview.setSelector(android.R.drawable.list_selector_background);
                    listview.setAdapter(channelAdapter);
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            // getItemAtPosition takes the list's header view into account; header
                            // rows return an object that is not a ProgramInfo, so the instanceof
                            // check lets only program rows open the detail screen.
                            Object o = listview.getItemAtPosition(position);
                            if (o instanceof ProgramInfo) {
                                ProgramInfo program = (ProgramInfo) o;
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("channel_intent_extra", program);
                                UIFunc.startActivityFromParent(RecommendActivity.this,
                                        ProgramDetailActivity.class, bundle);
                            }
                        }
                    });
                }
                break;

            // First genre load or a reload: restores saved choices and builds the menu, refreshes
            // the type toggles, builds the subgenre tags and starts the content fetch when the
            // chosen root has subgenres.
            case MSG_CATEGORY_LOADED:
                Log.e(TAG, "MSG_CATEGORY_LOADED");
                selectedUserCategory();
                updateSelectedTypeView();
                
                if (rootStringKeyCategoriesMap != null && rootStringKeyCategoriesMap.size() != 0) {
                    // With no chosen root, the first key of rootStringKeyCategoriesMap (insertion
                    // order) is taken and copied into the Temp field that generateTagTextLayout
                    // reads.
                    if (currentSelectedRootCatID == null) {

                        for (Map.Entry<String, LinkedHashMap<String, Category>> e : rootStringKeyCategoriesMap
                                .entrySet()) {
                            String key = e.getKey();
                            currentSelectedRootCatID = key;
                            break;
                        }
                        currentSelectedRootCatIDTemp = currentSelectedRootCatID;
                        generateTagTextLayout();
                        Log.d(TAG, "category load selectCatTemp:" + currentSelectedRootCatIDTemp);

                        // A root without subgenres leaves the list empty and fetches nothing.
                        if (rootStringKeyCategoriesMap.get(currentSelectedRootCatIDTemp) == null
                                || rootStringKeyCategoriesMap.get(currentSelectedRootCatIDTemp)
                                        .size() == 0) {
                            return;
                        }
                        getContent(currentSelectedRootCatID, currentSelectedDate);
                    } else {
                        Log.d(TAG, "category load selectCatTemp:" + currentSelectedRootCatIDTemp);

                        generateTagTextLayout();

                        // While the panel is open only the tags are rebuilt; the handle text and
                        // the list stay as they are until Finish commits the choice.
                        if (!needRollback) {
                            TextView tx = (TextView) topPanel.getHandle();
                            tx.setText(getHandlerText());

                            if (rootStringKeyCategoriesMap.get(currentSelectedRootCatIDTemp) == null
                                    || rootStringKeyCategoriesMap.get(currentSelectedRootCatIDTemp)
                                            .size() == 0) {
                                return;
                            }
                            getContent(currentSelectedRootCatID, currentSelectedDate);
                        }
                    }
                } else {
                    return;
                }
                break;

            case MSG_NO_RESULT:
                noResult.setText(R.string.feather_zone_no_result);
                noResult.setVisibility(View.VISIBLE);
                break;

                // Unlike the movie cases, the sports channel adapter is bound without checking
                // isVOD; rows open the Detail screen with the program's fields passed as string
                // extras.
                case MSG_UPDATE_SPORT_CHANNEL:
                    Log.e(TAG, "MSG_UPDATE_SPORT_CHANNEL");
                    sportChannelAdapter.setData(channels, rootStringKeyCategoriesMap);
                    listview.setSelector(android.R.drawable.list_selector_background);
                    listview.setAdapter(sportChannelAdapter);
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            Object o = listview.getItemAtPosition(position);
                            if (o instanceof ProgramInfo) {
                                ProgramInfo program = (ProgramInfo) o;

                                Bundle bundle = new Bundle();
                                bundle.putString("channelId", program.getChannelId());
                                bundle.putString("channelName", program.getChannelName(UIFunc
                                        .getUIMainContext()));
                                // The program name in the extras follows the language chosen at
                                // click time.
                                if (UserSettings.isEng()) {
                                    bundle.putString("programDetail", program.getProductNameEn());
                                } else {
                                    bundle.putString("programDetail", program.getProductNameZh());
                                }

                                bundle.putString("key", program.getProductKey());
                                // The start time is sent as its decimal string, made by string
                                // concatenation.
                                bundle.putString("start", program.getStart() + "");

                                bundle.putString("vimProgramId", program.getVimProgramId());
                                bundle.putString("recordable", program.getRecordable());
                                bundle.putString("npvrProg", program.getNpvrProg());
                                bundle.putString("isRecommend", "true");

                                bundle.putParcelable("channel_intent_extra", program);

                                UIFunc.startActivityFromParent(RecommendActivity.this,
                                        Detail.class, bundle);
                            }
                        }
                    });
                    break;

                // Sports VOD rows only send an analytics screen report on click; no detail screen
                // is opened here.
                case MSG_UPDATE_SPORT_VOD:
                    Log.e(TAG, "MSG_UPDATE_SPORT_VOD size");
                    sportVodAdapter.setData(vods, getVODSectionHeader());
                    listview.setSelector(R.color.transparent);
                    listview.setAdapter(sportVodAdapter);

                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
                            // The list's adapter wraps the header view added in onCreate, so the
                            // header position and the sports adapter's own banner row both yield
                            // null and return early; position 2 gives vods.get(0).
                            VOD vod = (VOD) (parent.getAdapter().getItem(position));
                            if (vod == null) return;
                            String screenName = "epgApp/vod/(" + vod.getProductId() + ")";
                            Log.d("Google analyst", "screen name:" + screenName);
                            GAReporter.getIntance().sendGAScreenReport(screenName);
                        }
                    });
                    break;
                    
                // Finds the committed root in rootMenuList, updates the title and clicks that menu
                // item through the builder, which runs the menu click listener and resets the Temp
                // fields to the committed root; if no ID matches, item 0 is clicked while
                // currentSelectRootCatIndex keeps its old value.
                case CLICK_SELECTED_CATEGORY:
                    if (rootMenuList != null && rootMenuList.size() > 0) {
                        int autoSelectClickIndex = 0;
                        for (int i = 0; i < rootMenuList.size(); i++) {
                            if (rootMenuList.get(i).getCatId()
                                            .equalsIgnoreCase(currentSelectedRootCatID)) {
                                currentSelectRootCatIndex = i;
                                autoSelectClickIndex = i;
                                break;
                            }
                        }
                        Log.d(TAG, "autoSelectCatKey:" + currentSelectedRootCatID);
                        Log.d(TAG, "autoSelectClickIndex:" + autoSelectClickIndex);

                        if(UserSettings.isEng()){
                            currentSelectCatName = rootMenuList.get(currentSelectRootCatIndex).getCatTitleEn();
                        }else{
                            currentSelectCatName = rootMenuList.get(currentSelectRootCatIndex).getCatTitleZh();
                        }
                        // The title is cleared and only filled again when the panel is not open,
                        // so an open panel shows an empty handle.
                        panelHandleTitle.setText("");
                        if(!needRollback)
                            panelHandleTitle.setText(currentSelectCatName);
                        builder.scrollAndClick(autoSelectClickIndex, true);
                    }
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below; initSelectedDates runs first so
        // currentSelectedDate exists before any date click or fetch.
        setContentView(R.layout.recommend);

        initSelectedDates();

        topPanel = (SlidingPanel) findViewById(R.id.topPanel);
        panelHandleTitle = (TextView) topPanel.getHandle();

        listview = (TouchSupportListView) findViewById(R.id.listview);
        noResult = (TextView) findViewById(R.id.feather_zone_no_result_text);
        noResult.setVisibility(View.GONE);

        // The header view is added before any setAdapter call on the list, and it occupies
        // position 0, which the click handlers count as a header row.
        View headerView = LayoutInflater.from(this).inflate(R.layout.vod_channel_header, null);
        listview.addHeaderView(headerView);
        gallery = (CustomGallery) findViewById(R.id.gallery);
        pageIndexer = (PageIndexer) findViewById(R.id.page_indexer);

        // This local shadows the field of the same name; the field is only assigned near the end
        // of onCreate.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The gallery height is derived by AspectRatioHelper from a 600 by 260 reference and the
        // screen width, and the same size is given to the gallery and its adapter.
        int galleryHeight = AspectRatioHelper.getAspectRatioHeight(600, 260, screenWidth);
        gallery.setDimension(screenWidth, galleryHeight);

        galleryAdapter = new BannerGalleryAdapter(RecommendActivity.this, gallery);
        galleryAdapter.setGalleryDimension(screenWidth, galleryHeight);
        gallery.setAdapter(galleryAdapter);
        // A manual swipe or a programmatic selection updates the page indexer and restarts the
        // countdown with the new banner's interval; with one banner or none, no rotation is
        // scheduled.
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentIndex = position;
                pageIndexer.updateSelected(currentIndex);
                if (banners != null && totalSize > 1) {
                    handler.removeMessages(MSG_UPDATE_BANNER);
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_BANNER, banners.get(currentIndex)
                            .getInterval());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Every adapter takes the inverse of the English setting as its Chinese flag, and
        // languageChanged later pushes the new flag through updateLanguage.
        vodAdatper = new VODAdapter(this, listview, !UserSettings.isEng());
        channelAdapter = new ProgramAdapter(this, listview, !UserSettings.isEng());
        sportChannelAdapter = new SportsProgramAdapter(this, listview, !UserSettings.isEng());
        sportVodAdapter = new SportsVODAdapter(this, listview, !UserSettings.isEng());

        topPanel.setOnPanelListener(this);
        tagTextLayout = (LinearLayout) topPanel.findViewById(R.id.tag_text_layout);
        vodType = (TextView) topPanel.findViewById(R.id.vod_type);
        vodType.setOnClickListener(this);
        channelType = (TextView) topPanel.findViewById(R.id.channel_type);
        channelType.setOnClickListener(this);
        btnFinish = (Button) findViewById(R.id.btn_panel_finish);
        btnFinish.setOnClickListener(this);
        datePicker = (LinearLayout) findViewById(R.id.date_picker);
        initDatePicker();

        // Snapshot of the language setting; onResume compares against it to detect a change made
        // on another screen.
        isEng = UserSettings.isEng();

        // isVOD is still false here, so the channel toggle is selected and the date picker shown
        // until saved settings are restored.
        updateSelectedTypeView();

        // fetch category
        getAllGenreCategory();

        screenWidth = getResources().getDisplayMetrics().widthPixels;

        isRecommendActivityShowing = true;
        UIFunc.updateSearchButtonVisibily(this);
    }
    
    /**
     * Fills the offsets 0 to 6, matching the seven date buttons, which all start selected.
     */
    private void initSelectedDates() {
        currentSelectedDate = new ArrayList<Integer>();
        for (int i = 0; i < DEFAULT_SELECT_DATES; i++) {
            currentSelectedDate.add(i);
        }
    }

    /**
     * Binds the seven date buttons, marks each selected (DEFAULT_SELECT_DATES is 7, so every index
     * qualifies), writes the weekday in the upper text and the day of month of today plus i in the
     * lower text, then hides the picker until channel mode shows it.
     */
    private void initDatePicker() {
        datePickerItem = new LinearLayout[7];

        datePickerItem[0] = (LinearLayout) findViewById(R.id.channel_date1);
        datePickerItem[1] = (LinearLayout) findViewById(R.id.channel_date2);
        datePickerItem[2] = (LinearLayout) findViewById(R.id.channel_date3);
        datePickerItem[3] = (LinearLayout) findViewById(R.id.channel_date4);
        datePickerItem[4] = (LinearLayout) findViewById(R.id.channel_date5);
        datePickerItem[5] = (LinearLayout) findViewById(R.id.channel_date6);
        datePickerItem[6] = (LinearLayout) findViewById(R.id.channel_date7);

        for (int i = 0; i < datePickerItem.length; i++) {
            datePickerItem[i].setOnClickListener(this);
            if (i < DEFAULT_SELECT_DATES) {
                datePickerItem[i].setSelected(true);
            } else {
                datePickerItem[i].setSelected(false);
            }
            // Button i shows today moved forward by i days, the same offset that getContent adds
            // when it builds the date query.
            Date date = DatetimeUtils.moveToDate(Calendar.DATE, i);
            setDatePickerUpText();
            TextView downText = (TextView) datePickerItem[i].findViewById(R.id.date_down);
            downText.setText(DatetimeUtils.getCalendarField(date, Calendar.DATE) + "");
        }
        datePicker.setVisibility(View.GONE);
    }

    /**
     * Rewrites the weekday names of all seven buttons in the current language; languageChanged
     * calls it again after a switch.
     */
    private void setDatePickerUpText() {
        if (UserSettings.isEng()) {
            for (int i = 0; i < datePickerItem.length; i++) {
                Date date = DatetimeUtils.moveToDate(Calendar.DATE, i);
                TextView downText = (TextView) datePickerItem[i].findViewById(R.id.date_up);
                downText.setText(DatetimeUtils.getEnglishDayInWeek(date) + "");
            }
        } else {
            for (int i = 0; i < datePickerItem.length; i++) {
                Date date = DatetimeUtils.moveToDate(Calendar.DATE, i);
                TextView upText = (TextView) datePickerItem[i].findViewById(R.id.date_up);
                upText.setText(DatetimeUtils.getChineseDayInWeek(date) + "");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the language was changed while this screen was away, banners, menu, tags and adapters
        // are rebuilt in the new language.
        boolean isEng = UserSettings.isEng();
        if (this.isEng != isEng) {
            this.isEng = isEng;
            languageChanged(isEng);
        }

        // A page view is logged on every resume, not only on first display.
        logCPMS();
        isRecommendActivityShowing = true;
        UIFunc.updateSearchButtonVisibily(this);
    }

    /**
     * Reloads language-dependent content: banners in the new language, menu and tag labels, handle
     * title, fixed button texts and weekday names, and saves the current choice again.
     */
    private void languageChanged(boolean isEng) {
        Log.e(TAG, "languageChanged!!");
        getBanners();
        generateMenuView(rootMenuList);
        generateTagTextLayout();
        Log.d(TAG, "langange change currentSelectCatNameTemp:" + currentSelectRootCatNameTemp);

        TextView tx = (TextView) topPanel.getHandle();
        tx.setText(getHandlerText());
        saveCatToSP(currentSelectedRootCatID);
        vodType.setText(R.string.vod_text);
        channelType.setText(R.string.channel_text);
        btnFinish.setText(R.string.panel_btn_finish);
        setDatePickerUpText();

        // The adapters are only refreshed once a committed root with a subgenre selection exists,
        // because getVODSectionHeader reads that selection.
        if(currentSelectedRootCatID == null)
            return;
        if(selectedSubcatSetMap.size() == 0)
            return;
        if(selectedSubcatSetMap.get(currentSelectedRootCatID) == null)
            return;
        
        sportVodAdapter.updateLanguage(!isEng, getVODSectionHeader());
        sportChannelAdapter.updateLanguage(!isEng);
        vodAdatper.updateLanguage(!isEng, getVODSectionHeader());
        channelAdapter.updateLanguage(!isEng);
}

    /**
     * The date picker only applies to channel searches, so it is hidden in VOD mode and shown in
     * channel mode.
     */
    private void updateSelectedTypeView() {
        if (isVOD) {
            vodType.setSelected(true);
            channelType.setSelected(false);
            datePicker.setVisibility(View.GONE);
        } else {
            vodType.setSelected(false);
            channelType.setSelected(true);
            datePicker.setVisibility(View.VISIBLE);
        }
    }

    private String getLanguageCode() {
        boolean isEng = UserSettings.isEng();
        return isEng ? "en" : "zh";
    }

    /**
     * Returns true only when root.objName.codeName equals 0; for example
     * {"api_status":{"status_code":0}} passes, a non-zero code logs the msgName text and fails,
     * and a missing object or field throws JSONException and also fails.
     */
    private boolean checkJsonResult(JSONObject root, String objName, String codeName,
            String msgName) {
        try {
            JSONObject object = root.getJSONObject(objName);
            if (object.getInt(codeName) != 0) {
                Log.e(TAG, "API error : " + object.getString(msgName));
                return false;
            }
            return true;
        } catch (JSONException e) {
            Log.e(TAG, "checkJsonResult() failed : " + e);
            return false;
        }
    }

    /**
     * Runs on a pool thread: fetches the genre list, keeps only the sports and movie roots,
     * rebuilds rootStringKeyCategoriesMap from rootCategoriesMap and notifies the handler; any
     * failure is only logged, so no MSG_CATEGORY_LOADED is sent.
     */
    private void getAllGenreCategory() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // String.format has no arguments here, so the URL is used as written.
                    String categoryURL = String.format("http://api.now-tv.com/nowtv-api/search-engine/getGenreList?wt=json&nowtvapi_v=1.00&nowtvapi_key=AndroidEPG1.15");
                    String categoryString = NetUtils.readInputStream(NetUtils.getInputStream(categoryURL), "utf-8");
                    Log.d(TAG,"=======getAllGenreCategory URL:"+categoryURL);
                    JSONObject root = new JSONObject(categoryString);
                    if (!checkJsonResult(root, "api_status", "status_code", "message")) {
                        return;
                    }

                    JSONArray categoryArray = root.getJSONObject("data").getJSONArray("genre");
                    // Sports roots are added before movie roots, which fixes their order in
                    // rootCategoriesMap and therefore in the menu.
                    addGenreToRootCategoryMap(
                            SPORT_ROOT_CAT_ENG_JSON_NAME,
                            categoryArray);
                    addGenreToRootCategoryMap(MOVIE_ROOT_CAT_ENG_NAME,
                            categoryArray);
                    
                    // A new map keyed by genre ID string is built and assigned, so other code can
                    // look roots up by the ID stored in the menu and preferences.
                    rootStringKeyCategoriesMap = new LinkedHashMap<String, LinkedHashMap<String,Category>>();
                    for (Map.Entry<Category, LinkedHashMap<String, Category>> e : rootCategoriesMap.entrySet()) {
                        LinkedHashMap<String, Category> subGenreCategories = e.getValue();
                        Category category = e.getKey();
                        System.out.println("Lv1--id:" + category.getGenreID() + "--, "+category.getDisplayGenreEn() + ", "+category.getDisplayGenreZh()+"--");
                        LinkedHashMap<String, Category> subGenreCategories2 = new LinkedHashMap<String, Category>();
                                for (Map.Entry<String, Category> subE : subGenreCategories.entrySet()) {
                                    Category subCategory = subE.getValue();
                                    System.out.println("Lv2--" + subE.getKey() + ", "+subCategory.getDisplayGenreEn() + ", "+subCategory.getDisplayGenreZh()+"--");
                                    subGenreCategories2.put(subE.getKey(), subCategory);
                                }
                        rootStringKeyCategoriesMap.put(category.getGenreID(), subGenreCategories2);
                    }
                    
                    // Sent only after both maps are filled; the handler then runs the category
                    // setup on the main thread.
                    handler.sendEmptyMessage(MSG_CATEGORY_LOADED);
                } catch (Exception e) {
                    Log.e(TAG, "getCategory() failed : " + e);
                }

            }

        });
    }

    /**
     * Scans every top-level genre and keeps those whose en_name matches genreNameKey ignoring
     * case; a kept root gets a synthetic "*" subgenre first (sports also gets renamed display
     * names), then each entry of subGenreGroup keyed by its trimmed id.
     */
    private void addGenreToRootCategoryMap(String genreNameKey, JSONArray jsonArray)
            throws JSONException {

        int lenth = jsonArray.length();
        if (lenth > 0) {
            for (int i = 0; i < lenth; i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String id = JsonUtils.getString(object, "id").trim();
                Category lv1Genre = new Category();
                lv1Genre.setGenreID(id);

                String displayNameKey = JsonUtils.getString(object, "zh_name");
                lv1Genre.setDisplayGenreZh(displayNameKey);

                String curGenreNameKey = JsonUtils.getString(object, "en_name");

                // Non-matching genres are skipped; a matching genre without a subGenreGroup array
                // throws JSONException, which ends the whole load in the caller.
                if (genreNameKey.equalsIgnoreCase(curGenreNameKey)) {
                    lv1Genre.setDisplayGenreEn(curGenreNameKey);

                    // LinkedHashMap keeps the synthetic entry first and the server order after it,
                    // and the tag views follow this order; a repeated subgenre id replaces the
                    // earlier Category but keeps its first position.
                    LinkedHashMap<String, Category> t = new LinkedHashMap<String, Category>();

                    JSONArray subGenreArray = object.getJSONArray("subGenreGroup");
                    if (SPORT_ROOT_CAT_ENG_JSON_NAME.equalsIgnoreCase(curGenreNameKey)) {
                        lv1Genre.setDisplayGenreEn(SPORT_ROOT_CAT_ENG_NAME);
                        lv1Genre.setDisplayGenreZh(SPORT_ROOT_CAT_CHI_NAME);
                        Category lv2 = new Category();
                        lv2.setGenreID(SUB_GENRE_ALL_ID);
                        lv2.setParentGenreID(id);
                        lv2.setDisplayGenreEn("Live/Recommended");
                        lv2.setDisplayGenreZh("直播/推介");
                        t.put(SPORT_RECOMMEND_SUB_GENRE_KEY, lv2);
                    } else if (MOVIE_ROOT_CAT_ENG_NAME.equalsIgnoreCase(curGenreNameKey)) {
                        Category lv2 = new Category();
                        lv2.setGenreID(SUB_GENRE_ALL_ID);
                        lv2.setParentGenreID(id);
                        lv2.setDisplayGenreZh("全部");
                        lv2.setDisplayGenreEn("All");
                        t.put(MOVIE_ALL_SUB_GENRE_KEY, lv2);
                    }

                    int tt = subGenreArray.length();
                    if (tt > 0) {
                        for (int j = 0; j < tt; j++) {
                            JSONObject subObject = subGenreArray.getJSONObject(j);
                            String subId = JsonUtils.getString(subObject, "id").trim();
                            Category lv2 = new Category();
                            lv2.setGenreID(subId);
                            lv2.setParentGenreID(id);
                            String subDisplayNameKey = JsonUtils.getString(subObject, "zh_name");
                            lv2.setDisplayGenreZh(subDisplayNameKey);
                            String subGenreNameKey = JsonUtils.getString(subObject, "en_name");
                            lv2.setDisplayGenreEn(subGenreNameKey);
                            // Subgenres are keyed by their own ID, while the synthetic entries use
                            // the constant keys, so their genre ID "*" never collides with a real
                            // subgenre key.
                            t.put(subId, lv2);
                        }
                    }
                    rootCategoriesMap.put(lv1Genre, t);
                }
            }
        }
    }

    /**
     * Chooses one of four highlight endpoints by content type and by whether the current menu root
     * is sports, then downloads the banners on a pool thread; this reads rootMenuList at
     * currentSelectRootCatIndex on the calling thread, so the menu must already be built.
     */
    private void getBanners() {
        Log.e(TAG, "getBanners()");

        String bannerURL ;
        if (isVOD){
            if(SPORT_ROOT_CAT_ENG_NAME.equalsIgnoreCase(rootMenuList.get(currentSelectRootCatIndex).getCatTitleEn())){
                bannerURL = String.format("http://api.now-tv.com/nowtv-api/api/epg-app/getSportsVODHighlight?languageCode=%s&platform=android&output=json&nowtvapi_v=1.00",
                        getLanguageCode());
            }else{
                bannerURL = String
                        .format("http://api.now-tv.com/nowtv-api/api/epg-app/getVODHighlight?languageCode=%s&platform=android&output=json&nowtvapi_v=1.00",
                                getLanguageCode());
            }
            
        }else {
            if(SPORT_ROOT_CAT_ENG_NAME.equalsIgnoreCase(rootMenuList.get(currentSelectRootCatIndex).getCatTitleEn())){
                bannerURL = String
                        .format("http://api.now-tv.com/nowtv-api/api/epg-app/getSportsChannelHighlight?languageCode=%s&platform=android&output=json&nowtvapi_v=1.00",
                                getLanguageCode());
            }else{
                bannerURL = String
                        .format("http://api.now-tv.com/nowtv-api/api/epg-app/getChannelHighlight?languageCode=%s&platform=android&output=json&nowtvapi_v=1.00",
                                getLanguageCode());
            }
        }

        Log.e(TAG, "getBanners() Url:" + bannerURL);
        final String finalURL = bannerURL;
        // The sports decision is captured before the thread starts, so the response array name
        // matches the endpoint that was requested.
        final boolean isSport = SPORT_ROOT_CAT_ENG_NAME.equalsIgnoreCase(rootMenuList.get(currentSelectRootCatIndex).getCatTitleEn());
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String bannerString = NetUtils.readInputStream(
                            NetUtils.getInputStream(finalURL), "utf-8");

                    JSONObject root = new JSONObject(bannerString);
                    // Two status checks apply: the outer api_status code and the inner
                    // status.error flag, each through checkJsonResult.
                    if (!checkJsonResult(root, "api_status", "status_code", "message")) {
                        return;
                    }

                    JSONObject data = root.getJSONObject("data");

                    if (!checkJsonResult(data, "status", "error", "error_msg")) {
                        return;
                    }

                    JSONObject result = data.getJSONObject("data");

                    JSONArray paramsArray = null;
                    
                    // Sports responses list banners under "highlight" and the others under "adv".
                    if (isSport){
                        paramsArray = result.getJSONArray("highlight");
                    } else {
                        paramsArray = result.getJSONArray("adv");
                    }

                    int lenth = 0;
                    if(paramsArray != null){
                        lenth = paramsArray.length();
                    }else{
                        Log.e(TAG, "No highlight banners: no adv/highlight array.");
                    }

                    if (lenth > 0) {
                        final List<Banner> banners = new ArrayList<Banner>();
                        for (int i = 0; i < lenth; i++) {
                            JSONObject obj = paramsArray.getJSONObject(i);
                            Banner b = new Banner();
                            b.setMessage(JsonUtils.getString(obj, "message"));
                            // A missing interval becomes 3; the image path is relative and is
                            // prefixed with the API host.
                            b.setInterval(JsonUtils.getInt(obj, "interval", 3));
                            b.setImageUrl("http://api.now-tv.com" + JsonUtils.getString(obj, "imageUrl"));
                            b.setUrlLink(JsonUtils
                                    .getString(obj, "urlLink"));
                            banners.add(b);                            
                        }
                        
                        // only the first banner image that decodes successfully is preloaded
                        for(Banner b : banners){
                            String url ="";
                            url = b.getImageUrl();
                            // Images are downloaded one by one on this worker thread; a missing
                            // download or a null decode moves on to the next banner, and an
                            // exception is logged and the loop also moves on.
                            byte[] imgData = NetUtils.getByteArray(url);
                            if(imgData != null)
                                try{
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                                    if (bitmap == null) continue;
                                    galleryAdapter.putImage(url, bitmap);
                                    showHighlightBanner = true;
                                    break;
                                }catch(Exception e){
                                    Log.e(TAG, "Download highlight banner failed:"+e);
                                }                              
                        }

                        // The gallery state is changed on the main thread; pending rotation is
                        // cancelled before banners is replaced, so a queued advance never indexes
                        // the new list with a stale position.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                currentIndex = 0;

                                handler.removeMessages(MSG_UPDATE_BANNER);
                                RecommendActivity.this.banners = banners;

                                pageIndexer.removeAllViews();
                                // totalSize must be set before the indexer and rotation below use
                                // it; the gallery is only made visible when a banner image was
                                // cached, otherwise its visibility is left as it was.
                                totalSize = banners.size();
                                galleryAdapter.setData(banners);
                                if(showHighlightBanner){
                                    gallery.setVisibility(View.VISIBLE);
                                    pageIndexer.setVisibility(View.VISIBLE);
                                }else{
                                    Log.e(TAG, "No visible highlight banner.");
                                }
                                // Dots and auto-rotation only appear with two or more banners; the
                                // first advance waits for banner 0's interval.
                                if (totalSize > 1) {
                                    pageIndexer.generateViews(totalSize, R.drawable.index_round, 4);
                                    handler.sendEmptyMessageDelayed(MSG_UPDATE_BANNER,
                                            banners.get(0).getInterval());
                                }
                            }
                        });
                    }else{
                        Log.e(TAG, "No highlight banners: adv array is empty.");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getBanner() failed : " + e);
                }
            }
        });
    }
    
    /**
     * Clears the list, then searches on-demand titles by root genre and comma-joined subgenre IDs
     * on a pool thread; results are grouped by series and only the first document of each group
     * becomes a VOD, up to 500 groups.
     */
    private void getVOD(String rootID, String subIDString) {
        Log.e(TAG, "getVOD()");
        listview.setAdapter(null);
        final String url;

         String selectRootKey= rootID;
         String selectSubIDKey= subIDString;

        // Only the subgenre list is URL-encoded; the root ID is inserted as it is.
        url = String
                .format("http://api.now-tv.com/nowtv-api/search-engine/searchVodProgramByGenre?wt=json&nowtvapi_v=1.00&nowtvapi_key=AndroidEPG1.15&genreId=%s&subgenreId=%s&start=0&rows=500&fl=product_id_t,product_en_us_image_file1_t,category_zh_tw_hd_image_1_t,product_en_us_name_t,product_zh_tw_name_t,product_duration_td,product_en_us_language_t,product_zh_tw_language_t,product_en_us_actor_t,product_zh_tw_actor_t,meta_CLASS_type_id_t,product_en_us_synopsis_t,product_zh_tw_synopsis_t",
                        selectRootKey, URLUtils.encodeURL(selectSubIDKey));

        Log.d(TAG, "vod url = " + url);
        // The sports decision is taken now, on the main thread, so the result message matches the
        // menu root chosen at request time.
        final boolean isSport = SPORT_ROOT_CAT_ENG_NAME.equalsIgnoreCase(rootMenuList.get(currentSelectRootCatIndex).getCatTitleEn());

            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                            String vodString = NetUtils.readInputStream(
                                    NetUtils.getInputStream(url), "utf-8");
                            JSONObject root = new JSONObject(vodString);
                            // A failed status returns without any message, so the list stays empty
                            // without the no-result text.
                            if (!checkJsonResult(root, "api_status", "status_code", "message")) {
                                return;
                            }

                            JSONObject data = root.getJSONObject("data");
                            JSONObject container = data.getJSONObject("grouped").getJSONObject(
                                    "product_series_group_t");
                            Log.d(TAG, "matches : " + container.getInt("matches"));
                            Log.d(TAG, "ngroups : " + container.getInt("ngroups"));

                            JSONArray contentJsonArray = container.getJSONArray("groups");
                            int lenth = contentJsonArray.length();
                            Log.e(TAG, "vod length : " + lenth);
                            if (lenth > 0) {
                                // vods is replaced on the worker thread before the message is
                                // sent, and the handler reads it once the message arrives.
                                vods = new ArrayList<VOD>();
                                for (int i = 0; i < lenth; i++) {
                                    JSONObject group = contentJsonArray.getJSONObject(i);
                                    VOD vod = new VOD();
                                    JSONObject doclist = group.getJSONObject("doclist");
                                    JSONObject docs = doclist.getJSONArray("docs")
                                            .getJSONObject(0);
                                    vod.setProductId(JsonUtils.getString(docs, "product_id_t"));
                                    vod.setProductImage(ApiURL.getVodImage(JsonUtils.getString(
                                            docs, "product_en_us_image_file1_t")));
                                    vod.setCategoryImage(ApiURL.getVodImage(JsonUtils.getString(
                                            docs, "category_zh_tw_hd_image_1_t")));
                                    vod.setProductNameEn(JsonUtils.getString(docs,
                                            "product_en_us_name_t"));
                                    vod.setProductNameZh(JsonUtils.getString(docs,
                                            "product_zh_tw_name_t"));

                                    vod.setProductDuration(JsonUtils.getString(docs,
                                            "product_duration_td"));
                                    vod.setProductLanguageEn(JsonUtils.getString(docs,
                                            "product_en_us_language_t"));
                                    vod.setProductLanguageZh(JsonUtils.getString(docs,
                                            "product_zh_tw_language_t"));

                                    vod.setProductActorEn(JsonUtils.getString(docs,
                                            "product_en_us_actor_t"));
                                    vod.setProductActorZh(JsonUtils.getString(docs,
                                            "product_zh_tw_actor_t"));
                                    vod.setClassType(JsonUtils.getString(docs,
                                            "meta_CLASS_type_id_t"));

                                    vod.setProductSynopsisEn(JsonUtils.getString(docs,
                                            "product_en_us_synopsis_t"));
                                    vod.setProductSynopsisZh(JsonUtils.getString(docs,
                                            "product_zh_tw_synopsis_t"));
                                    
                                    vods.add(vod);
                                }

                                if (isSport){
                                    handler.sendEmptyMessage(MSG_UPDATE_SPORT_VOD);
                                }else{
                                    handler.sendEmptyMessage(MSG_UPDATE_MOVIE_VOD);
                                }
                            } else {
                                // An empty result and any exception both show the no-result text.
                                handler.sendEmptyMessage(MSG_NO_RESULT);
                            }
                    } catch (Exception e) {
                        Log.e(TAG, "getVOD() failed : " + e);
                        handler.sendEmptyMessage(MSG_NO_RESULT);
                    }
                }
            });
    }
    
    /**
     * Clears the list, then on a pool thread refreshes the league mapping and loads programs from
     * the given search URL; programs are translated through leagueCodeMapping and sent to the
     * sports or the movie channel adapter.
     */
    private void getChannel(final String urlString){
        Log.e(TAG, "getChannel()");
        listview.setAdapter(null);
        Log.d(TAG, "getChannelUrl:"+urlString);
        final String url = urlString;
        final boolean isSport = SPORT_ROOT_CAT_ENG_NAME.equalsIgnoreCase(rootMenuList.get(currentSelectRootCatIndex).getCatTitleEn());
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                            // The mapping is reloaded on the same thread before parsing, so the
                            // code translations below see the latest server data.
                            getLeagueCodeMapping();
                            
                            String programString = NetUtils.readInputStream(
                                    NetUtils.getInputStream(url), "utf-8");
                            JSONObject root = new JSONObject(programString);
                            if (!checkJsonResult(root, "api_status", "status_code", "message")) {

                                return;
                            }

                            JSONObject data = root.getJSONObject("data");

                            JSONObject response = data.getJSONObject("response");
                            JSONArray programJsonArray = response.getJSONArray("docs");
                            int lenth = programJsonArray.length();
                            Log.e(TAG, "channel length : " + lenth);
                            if (lenth > 0) {
                                // The time is read once, so every program is compared with the
                                // same instant; a program with no p_end defaults to 0 and is
                                // therefore dropped.
                                long currentTime = System.currentTimeMillis();
                                channels = new ArrayList<ProgramInfo>();
                                for (int i = 0; i < lenth; i++) {
                                    JSONObject obj = programJsonArray.getJSONObject(i);
                                    ProgramInfo program = new ProgramInfo();

                                    program.setChannelId(JsonUtils.getString(obj, "p_channelId"));
                                    program.setDate(JsonUtils.getString(obj, "p_date"));
                                    program.setStartTime(JsonUtils.getString(obj, "p_startTime"));
                                    program.setProductNameZh(JsonUtils.getString(obj,
                                            "p_name_zh_tw"));
                                    program.setProductNameEn(JsonUtils.getString(obj,
                                            "p_name_en_us"));
                                    program.setProductSynopsisZh(JsonUtils.getString(obj,
                                            "p_synopsis_zh_tw"));
                                    program.setProductSynopsisEn(JsonUtils.getString(obj,
                                            "p_synopsis_en_us"));
                                    
                                    program.setGenreId(JsonUtils.getString(obj, "p_genreId"));
                                    String psubgenreId = JsonUtils.getString(obj, "p_subGenreId");
                                    Log.d("", "testing subgenreId is " + psubgenreId);
                                    // Codes are looked up upper-cased: "abc" matches a mapping
                                    // stored under "ABC" and is replaced by its display subgenre,
                                    // while an unmatched code is kept as it came.
                                    if (leagueCodeMapping.get(psubgenreId.toUpperCase()) != null) {
                                        psubgenreId = leagueCodeMapping
                                                .get(psubgenreId.toUpperCase());
                                    }
                                    program.setSubgenreId(psubgenreId);
                                    program.setStart(JsonUtils.getLong(obj, "p_start", 0L));
                                    program.setEnd(JsonUtils.getLong(obj, "p_end", 0L));

                                    program.setProductKey(JsonUtils.getString(obj, "p_key"));

                                    // programs that have already ended are skipped
                                    if(program.getEnd() >= currentTime){
                                    // The set-top box and league fields are only read for sports
                                    // searches, matching the extra fields requested in the sports
                                    // URLs.
                                    if (isSport){
                                        program.setVimProgramId(JsonUtils.getString(obj, "p_vimProgId"));
                                        program.setRecordable(JsonUtils.getString(obj, "p_recordable"));
                                        String pleagueCode = JsonUtils.getString(obj, "p_leagueCode");
                                        if(leagueCodeMapping.get(pleagueCode.toUpperCase()) != null){
                                            pleagueCode = leagueCodeMapping.get(pleagueCode.toUpperCase());
                                        }
                                        program.setLeagueCode(pleagueCode);
                                        program.setNpvrProg(JsonUtils.getString(obj, "p_npvrProg"));
                                    }
                                            channels.add(program);
                                    }
                                }
                                // Programs may all have ended, so an empty list after filtering
                                // also shows the no-result text.
                                if(channels.size() < 1){
                                    handler.sendEmptyMessage(MSG_NO_RESULT);
                                }else{
                                    if(isSport){
                                    handler.sendEmptyMessage(MSG_UPDATE_SPORT_CHANNEL);
                                }else{
                                    handler.sendEmptyMessage(MSG_UPDATE_MOVIE_CHANNEL);
                                }
                                }
                            } else {
                                handler.sendEmptyMessage(MSG_NO_RESULT);
                            }
                    } catch (Exception e) {
                        Log.e(TAG, "getChannel() failed : " + e);
                        handler.sendEmptyMessage(MSG_NO_RESULT);
                    }
                }
            });

    }
    
    /**
     * Builds the section header from the texts of the selected subgenre tags of the committed
     * root, in tag order, joined by TextUtils.concat with "/"; with only "*" selected it is the
     * text of the "All" tag.
     */
    private String getVODSectionHeader(){
        List<String>values = new ArrayList<String>();
        String title = "";
        title = currentSelectedRootCatID;

        // Replaces the searchIdList field as a side effect, so it must run after
        // generateTagTextLayout has filled catSearchIdMap for this root.
        searchIdList = catSearchIdMap.get(title);
        for (String selateSubCat : searchIdList) {
            if (!selateSubCat.equals("") && selectedSubcatSetMap.get(currentSelectedRootCatID).contains(selateSubCat)) {
                // Texts are read from the tag views currently in tagTextLayout, so IDs whose tags
                // are not displayed are left out of the header.
                View tagView = tagTextLayout.findViewWithTag(selateSubCat);
                if (tagView != null && tagView instanceof TextView) {
                    values.add(((TextView) tagView).getText().toString());
                    Log.d(TAG, "displaySubGenreId:" + values.toString());
                }
            }
        }
        
        return TextUtils.concat("/", values);
    }
    
    /**
     * Rebuilds the subgenre tags for the root chosen in the panel (the Temp ID), records the
     * ordered IDs in catSearchIdMap, selects the tags in that root's working set, and wires each
     * tag's click rules.
     */
    private void generateTagTextLayout() {
        searchIdList = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        // A root missing from the map yields no labels, and catSearchIdMap is not updated for it.
        if (rootStringKeyCategoriesMap.get(currentSelectedRootCatIDTemp) != null) {
            ArrayList<Category> lv2CategoryValues = new ArrayList<Category>();
            for (Map.Entry<String, Category> e : rootStringKeyCategoriesMap
                    .get(currentSelectedRootCatIDTemp).entrySet()) {
                lv2CategoryValues.add(e.getValue());
            }

            for (int i = 0; i < lv2CategoryValues.size(); i++) {
                searchIdList.add(lv2CategoryValues.get(i).getGenreID());
                if (UserSettings.isEng()) {
                    values.add(lv2CategoryValues.get(i).getDisplayGenreEn());
                } else {
                    values.add(lv2CategoryValues.get(i).getDisplayGenreZh());
                }
                Log.d(TAG, "textView tags:" + values);
            }
            // Stores the same list object that searchIdList now refers to; Finish later stores
            // searchIdList again under the committed root.
            catSearchIdMap.put(currentSelectedRootCatIDTemp, searchIdList);
        }

        TagText tagText = new TagText(this);
        tagText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tagText.setBackgroundResId(R.drawable.tag_text_bg_top, R.drawable.tag_text_bg_center,
                R.drawable.tag_text_bg_bottom, R.drawable.tag_text_bg_single);
        System.err.println("Before generate tag text layout, subcats size = " + subcatSet.size());
        System.err.println("Before generate tag text layout, subcats = " + subcatSet);

        tagText.setTagTextListener(new TagText.TagTextListener() {

            @Override
            public void onTextViewGenerated(TextView tv, int index, int total, int row) {
                // The tag is the subgenre ID at the same index as the label, which is how the view
                // is found again with findViewWithTag.
                tv.setTag(catSearchIdMap.get(currentSelectedRootCatIDTemp).get(index));
                // The first time a root has no selection, both maps get their own new set holding
                // "*", so editing the working set never changes the committed one.
                if(selectedSubcatSetMap.get(currentSelectedRootCatIDTemp) == null){
                    tv.setSelected(true);
                    subcatSet.add(SUB_GENRE_ALL_ID);
                    subcatSetCopy.add(SUB_GENRE_ALL_ID);
                    HashSet<String> subSet = new HashSet<String>(subcatSet);
                    HashSet<String> subSetCopy = new HashSet<String>(subcatSetCopy);
                    selectedSubcatSetMap.put(currentSelectedRootCatIDTemp, subSet);
                    selectedSubcatSetCopyMap.put(currentSelectedRootCatIDTemp, subSetCopy);
                }
                
                // Tags whose ID is in the working set are shown selected, restoring an earlier
                // selection for this root.
                if(selectedSubcatSetMap.get(currentSelectedRootCatIDTemp).contains(tv.getTag().toString())){
                    Log.d(TAG, "onTextViewGeneratedSelected-->" + tv.getTag().toString() + "<--");
                    tv.setSelected(true);
                }

            }
        });
        // Old tags are removed first so only one root's tags are shown.
        tagTextLayout.removeAllViews();
        LinearLayout ly = tagText.generateTagText(R.layout.tag_text_linearlayout, R.layout.tag_text,
                values);
        tagTextLayout.addView(ly);

        final List<TextView> list = tagText.getTextViews(ly);
        
        // The "All" tag is the one tagged "*"; it stays null for a root without the synthetic
        // entry, and every rule below then skips it.
        TextView allTagText = null;
        for(TextView t : list){
            if(t.getTag().toString().equalsIgnoreCase(SUB_GENRE_ALL_ID)){
                allTagText = t;
                break;
            }                
        }
        
        final TextView except = allTagText;
        final int count = list.size();
        for (final TextView tx : list) {
            tx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Click rules: "All" clears the set to {"*"}; otherwise a tag toggles, an
                    // empty set falls back to {"*"}, and selecting a tag drops "*". Only the
                    // working map changes, so nothing is fetched until Finish.
                    String currentClickSubCat = tx.getTag().toString();
                    if (currentClickSubCat.equals(SUB_GENRE_ALL_ID)) {
                        Log.d(TAG, "choose all-->" + SUB_GENRE_ALL_ID+ "<--");
                        Iterator<TextView> iter = list.iterator();
                        while (iter != null && iter.hasNext()) {
                            TextView t = iter.next();
                            if (t != except) {
                                t.setSelected(false);
                            }
                        }
                        selectedSubcatSetMap.get(currentSelectedRootCatIDTemp).clear();

                        if (except != null) {
                            except.setSelected(true);
                            selectedSubcatSetMap.get(currentSelectedRootCatIDTemp).add(SUB_GENRE_ALL_ID);
                        }
                    } else {
                        // With 5 tags (All and 4 subgenres) and 3 subgenres already chosen, the
                        // size equals 5 - 2, so any subgenre tap, selected or not, resets the
                        // choice to "All".
                        if (selectedSubcatSetMap.get(currentSelectedRootCatIDTemp).size() == count - 2) {
                                    Iterator<TextView> iter = list.iterator();
                                    while (iter != null && iter.hasNext()) {
                                        TextView t = iter.next();
                                        if (t != except) {
                                            t.setSelected(false);
                                        }
                                    }
                                    selectedSubcatSetMap.get(currentSelectedRootCatIDTemp).clear();
                                    if (except != null) {
                                        except.setSelected(true);
                                        selectedSubcatSetMap.get(currentSelectedRootCatIDTemp).add(SUB_GENRE_ALL_ID);
                                    }
                        } else {
                            // Deselecting the last chosen subgenre leaves the set empty, so "All"
                            // is selected again.
                            if (tx.isSelected()) {
                                tx.setSelected(false);
                                selectedSubcatSetMap.get(currentSelectedRootCatIDTemp).remove(currentClickSubCat);
                                if (selectedSubcatSetMap.get(currentSelectedRootCatIDTemp).size() == 0) {
                                    if (except != null) {
                                        except.setSelected(true);
                                        selectedSubcatSetMap.get(currentSelectedRootCatIDTemp)
                                                .add(SUB_GENRE_ALL_ID);
                                    }
                                }

                            } else {
                                tx.setSelected(true);
                                selectedSubcatSetMap.get(currentSelectedRootCatIDTemp).add(
                                        currentClickSubCat);
                                if (except != null) {
                                    except.setSelected(false);
                                    selectedSubcatSetMap.get(currentSelectedRootCatIDTemp)
                                            .remove(SUB_GENRE_ALL_ID);
                                }
                            }
                        }
                    }
                    Log.d(TAG, "After click tag text, subcats size:"+selectedSubcatSetMap.get(currentSelectedRootCatIDTemp).hashCode());
                    Log.d(TAG, "After click tag text, subcatsCopy size:"+selectedSubcatSetCopyMap.get(currentSelectedRootCatIDTemp).hashCode());
                    System.err.println("After click tag text, subcats size = " + subcatSet.size());
                    System.err.println("After click tag text, subcats = " + subcatSet);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // The flag is cleared on every pause, so the search button reflects that this screen is
        // hidden.
        super.onPause();

        isRecommendActivityShowing = false;
        UIFunc.updateSearchButtonVisibily(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pending banner rotation is cancelled so no advance runs against the gallery after the
        // activity is destroyed.
        handler.removeMessages(MSG_UPDATE_BANNER);
        isRecommendActivityShowing = false;
        UIFunc.updateSearchButtonVisibily(this);
    }

    /**
     * Turns the committed subgenre set of categoryKey into a search: "*" is expanded to every real
     * subgenre for movie roots and for sports VOD, while sports channel mode turns it into a
     * recommended live search; it then reloads banners when the working set is exactly "All" and
     * calls getVOD or getChannel.
     */
    private void getContent(final String categoryKey, ArrayList<Integer> currentDates) {
        noResult.setVisibility(View.INVISIBLE);
        listview.setAdapter(null);

        // Without a committed set for this root nothing is fetched, and the list stays cleared.
        HashSet<String> subcatSetCopyTemp = selectedSubcatSetCopyMap.get(categoryKey);
        if(subcatSetCopyTemp == null){
            return;
        }
        // The IDs are copied from a HashSet, so their order in the request follows the set's
        // iteration order.
        List<String> subGenreIDList = new ArrayList<String>(subcatSetCopyTemp);

        boolean needLive = false;
        final int lenth = subGenreIDList.size();
        for (int i = 0; i < lenth; i++) {
            String subGenreIDString = subGenreIDList.get(i);
            if (subGenreIDString.length() > 0) {
                // The sports and movie checks use the menu root at currentSelectRootCatIndex,
                // which the menu click sets immediately, not on Finish.
                if(MOVIE_ROOT_CAT_ENG_NAME.equalsIgnoreCase(rootMenuList.get(currentSelectRootCatIndex).getCatTitleEn())){
                    if (SUB_GENRE_ALL_ID.equals(subGenreIDString)){
                        // Replacing the list and breaking out keeps the other IDs from being
                        // processed against the new list.
                        subGenreIDList = new ArrayList<String>(getCurrentAllSubGenreIDList(categoryKey));
                        break;
                    }
                    
                }else if(SPORT_ROOT_CAT_ENG_NAME.equalsIgnoreCase(rootMenuList.get(currentSelectRootCatIndex).getCatTitleEn())){
                            if (SUB_GENRE_ALL_ID.equals(subGenreIDString)  && !isVOD) {//recommend 
                                needLive = true;
                            } else if (SUB_GENRE_ALL_ID.equals(subGenreIDString)){
                                subGenreIDList = new ArrayList<String>(getCurrentAllSubGenreIDList(categoryKey));
                                break;
                            }
                }
                subGenreIDList.set(i, subGenreIDString);
            }
        }

        Log.e(TAG, "subGenreIds " + subGenreIDList);
        
        // The gallery is hidden first; getBanners shows it again only when a banner image loads.
        removeHeader();
        boolean isHeaderVisible = isHeaderVisible();
        if (isHeaderVisible) {
            getBanners();
        }
        
        String subGenreIDString = TextUtils.concat(",",subGenreIDList);
        
        if (isVOD) {
            String selectRootKey= categoryKey;
            getVOD(selectRootKey, subGenreIDString);
        } else {
            // Builds the date filter; with offsets [0, 1] it becomes "(D0 OR D1 )", where each D
            // is the yyyyMMdd of today plus that offset. The list must not be empty, which
            // setDateSelected keeps true by selecting all dates again.
            StringBuilder dateBuilder = new StringBuilder("");
            dateBuilder.append("(");
                for (int i = 0; i < currentDates.size(); i++) {
                    Date time = DatetimeUtils.moveToDate(Calendar.DATE, currentDates.get(i));
                    dateBuilder.append(DatetimeUtils.formatDate(time,"yyyyMMdd"));
                    dateBuilder.append(" OR ");
                }
                String dateString = dateBuilder.toString();
                dateString = dateString.substring(0, dateString.lastIndexOf("OR"));
                dateString = dateString + ")";

                final String url;
                // Recommended sports query: excludes an empty league code, requires any league
                // code and the recommended flag 1 on the chosen days, sorted by date then league.
                if (needLive && SPORT_ROOT_CAT_ENG_NAME.equalsIgnoreCase(rootMenuList.get(currentSelectRootCatIndex).getCatTitleEn())) {
                    String searchKey = String
                            .format(" -p_leagueCode:%s AND p_leagueCode:%s AND p_recommended:%s  AND p_date:%s",
                                    "\"\"", "*", "1", dateString);
                    url = String
                            .format("http://api.now-tv.com/nowtv-api/program-search/?version=2.2&start=0&rows=500&wt=json&nowtvapi_key=%s&nowtvapi_h=true&nowtvapi_v=1.00&q=%s&sort=%s",
                                    ApiURL.getNowtvApiKeyUrlEncoded(this), URLUtils.encodeURL(searchKey),
                                    URLUtils.encodeURL("p_date asc,p_leagueCode asc"));
                } else {
                    // Sports searches request the extra set-top box and league fields and sort by
                    // league; other roots sort by date then subgenre.
                    if (SPORT_ROOT_CAT_ENG_NAME.equalsIgnoreCase(rootMenuList.get(currentSelectRootCatIndex).getCatTitleEn()) && !isVOD) {
                        url = String
                                .format("http://api.now-tv.com/nowtv-api/search-engine/searchEpgProgramByGenre?wt=json&nowtvapi_v=1.00&nowtvapi_key=AndroidEPG1.15&genreId=%s&subgenreId=%s&fq=p_date:%s%s&sort=%s&start=0&rows=500",
                                        categoryKey, URLUtils.encodeURL(subGenreIDString),
                                        URLUtils.encodeURL(dateString),
                                        "&fl=p_key,p_date,p_channelId,p_end,p_name_en_us,p_name_zh_tw,p_synopsis_en_us,p_synopsis_zh_tw,p_start,p_startTime,p_genreId,p_subGenreId,p_vimProgId,p_recordable,p_leagueCode,p_npvrProg",
                                        URLUtils.encodeURL("p_date asc,p_leagueCode asc"));
                    } else {
                        url = String
                                .format("http://api.now-tv.com/nowtv-api/search-engine/searchEpgProgramByGenre?wt=json&nowtvapi_v=1.00&nowtvapi_key=AndroidEPG1.15&genreId=%s&subgenreId=%s&fq=p_date:%s%s&sort=%s&start=0&rows=500",
                                        categoryKey, URLUtils.encodeURL(subGenreIDString),
                                        URLUtils.encodeURL(dateString),
                                        "&fl=p_key,p_date,p_channelId,p_end,p_name_en_us,p_name_zh_tw,p_synopsis_en_us,p_synopsis_zh_tw,p_start,p_startTime,p_genreId,p_subGenreId",
                                        URLUtils.encodeURL("p_date asc,p_subGenreId asc"));
                    }
                }

                getChannel(url);
        }
        
        logCPMS();
    }
    
    /**
     * Lists every subgenre ID of the root except "*", in map order; for a root whose map holds
     * "*", "a" and "b" the result is ["a", "b"], and an unknown root gives an empty list.
     */
    private ArrayList<String> getCurrentAllSubGenreIDList(String categoryKey){
        ArrayList<String> IDList = new ArrayList<String>();
        LinkedHashMap<String, Category> subGenreCategories = rootStringKeyCategoriesMap.get(categoryKey);
        if (subGenreCategories != null) {
            Iterator<Category> lv2results = subGenreCategories.values().iterator();
            while (lv2results.hasNext()) {
                Category cc = lv2results.next();
                String subGenreId = cc.getGenreID();
                if (!SUB_GENRE_ALL_ID.equals(subGenreId)) {
                    IDList.add(subGenreId);
                }
            }
        }
        return IDList;
    }

    /**
     * Logs a page view under one of four page names chosen by content type and by whether the
     * current menu root is sports; before the menu exists it does nothing.
     */
    private void logCPMS() {
        Log.d("CPMS_" + TAG, "log CPMS to server");
        if(rootMenuList == null || rootMenuList.size() == 0){
            return;
        }
        
        if (isVOD) {
            if (SPORT_ROOT_CAT_ENG_NAME.equalsIgnoreCase(rootMenuList.get(currentSelectRootCatIndex).getCatTitleEn())){
                String pageName = "Featured/GenreSports/nowSelect";
                Log.d("CPMS_" + TAG, "pageName = " + pageName);
                cpms = new CPMS(this, pageName);
                cpms.logPageView();
            }else{
            String pageName = "Featured/GenreMovie/nowSelect";
            Log.d("CPMS_" + TAG, "pageName = " + pageName);
            cpms = new CPMS(this, pageName);
            cpms.logPageView();
        }
        } else {
            if (SPORT_ROOT_CAT_ENG_NAME.equalsIgnoreCase(rootMenuList.get(currentSelectRootCatIndex).getCatTitleEn())){
            String pageName = "Featured/GenreSports/Channel";
            Log.d("CPMS_" + TAG, "pageName = " + pageName);
            cpms = new CPMS(this, pageName);
            cpms.logPageView();            
            }else{
            String pageName = "Featured/GenreMovie/Channel";
            Log.d("CPMS_" + TAG, "pageName = " + pageName);
            cpms = new CPMS(this, pageName);
            cpms.logPageView();
        }
    }
    }

    @SuppressWarnings("unused")
    private String getSportChannelSearchKey(List<String> subGenreID, String rootID){
        List<String> value = new ArrayList<String>();
        if (rootStringKeyCategoriesMap.get(rootID) != null) {
            for (int i = 0; i < subGenreID.size(); i++) {
                for(Map.Entry<String, Category> e : rootStringKeyCategoriesMap.get(rootID).entrySet()){
                    if(e.getValue().getGenreID().equalsIgnoreCase(subGenreID.get(i))){
                        value.add("\""+e.getValue().getGenreID()+"\"");
                    }
                }
            }
        }

        String sportChannelSearchKey = TextUtils.concat(" , ", value);
        Log.d(TAG, "sports channel searchKey :" + sportChannelSearchKey);
        return sportChannelSearchKey;
    }

    /**
     * Resets the banner position, cancels rotation and hides the gallery and its indexer;
     * getBanners makes them visible again.
     */
    private void removeHeader() {
        currentIndex = 0;
        handler.removeMessages(MSG_UPDATE_BANNER);
        gallery.setVisibility(View.GONE);
        pageIndexer.setVisibility(View.GONE);
    }

    /**
     * True only when the working set of the committed root holds exactly "*", so banners appear
     * just for the "All" or live/recommended view.
     */
    private boolean isHeaderVisible(){
        if (selectedSubcatSetMap.get(currentSelectedRootCatID).size() == 1 && selectedSubcatSetMap.get(currentSelectedRootCatID).contains(SUB_GENRE_ALL_ID)) {
            Log.e(TAG, "Header is visible. for  all");
            return true;
        } else if (selectedSubcatSetMap.get(currentSelectedRootCatID).size() == 1 && selectedSubcatSetMap.get(currentSelectedRootCatID).contains(SUB_GENRE_ALL_ID)) {
            Log.e(TAG, "Header is visible. for sports live sub-genre");
            return true;
        }
        
        Log.e(TAG, "Header is gone.");
        return false;
    }
    

    /**
     * Restores the handle title; if the panel was closed without Finish, it returns the Temp root
     * to the committed one and, when a committed selection exists, rebuilds the working map from
     * fresh copies of the committed sets, reselects the tags and restores the content type.
     */
    @Override
    public void onPanelClosed(SlidingPanel panel) {
        panelHandleTitle.setText(getHandlerText());
        if(needRollback){
            Log.w(TAG, "用户取消了刷新操作");
            currentSelectedRootCatIDTemp = currentSelectedRootCatID;
            needRollback = false;
            if(currentSelectedRootCatID == null)
                return;
            if(selectedSubcatSetMap.size() == 0)
                return;
            if(selectedSubcatSetMap.get(currentSelectedRootCatID) == null)
                return;
            // Fresh sets are made so that later tag clicks cannot alter the committed copies.
            selectedSubcatSetMap = new LinkedHashMap<String, HashSet<String>>();
            for(String catID : selectedSubcatSetCopyMap.keySet()){
                HashSet<String> catSet = new HashSet<String>(selectedSubcatSetCopyMap.get(catID));
                selectedSubcatSetMap.put(catID, catSet);
            }
            Log.w(TAG, "还原subgenreId和UI, 之前的subgenreId " + String.valueOf(selectedSubcatSetMap.get(currentSelectedRootCatID)));
            // First every tag of the committed root is deselected, then those in the restored set
            // are selected; tags not present in the current layout are skipped.
            for (String str : catSearchIdMap.get(currentSelectedRootCatID)) {
                View cancelTx = tagTextLayout.findViewWithTag(str);
                if (cancelTx != null) {
                    cancelTx.setSelected(false);
                }
            }
            for (String str : selectedSubcatSetMap.get(currentSelectedRootCatID)) {
                View cancelTx = tagTextLayout.findViewWithTag(str);
                if (cancelTx != null) {
                    cancelTx.setSelected(true);
                }
            }
            
            // The type toggle is only redrawn when the user had switched it during the panel
            // session.
            if(isVOD != isVODCopy){
                Log.w(TAG, "还原 isVOD.");
                isVOD = isVODCopy;
                updateSelectedTypeView();
            }
            
        }
    }

    /**
     * Starts a panel session: the title is cleared, rollback is armed and the content type is
     * snapshotted, then CLICK_SELECTED_CATEGORY is queued to reselect the committed root in the
     * menu.
     */
    @Override
    public void onPanelOpened(SlidingPanel panel) {
        TextView tx = (TextView) topPanel.getHandle();
        tx.setText("");
        needRollback = true;
        isVODCopy = isVOD;
        
        // The message is sent from a pool thread to the main handler, so it runs after the current
        // UI callback has returned.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(CLICK_SELECTED_CATEGORY).sendToTarget();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The type toggles only change isVOD and the toggle views; nothing is fetched until
        // Finish.
        switch (v.getId()) {
        case R.id.vod_type:
            isVOD = true;
            updateSelectedTypeView();
            break;
        case R.id.channel_type:
            isVOD = false;
            updateSelectedTypeView();
            break;
        case R.id.channel_date1:
            setDateSelected(0);
            break;
        case R.id.channel_date2:
            setDateSelected(1);
            break;
        case R.id.channel_date3:
            setDateSelected(2);
            break;
        case R.id.channel_date4:
            setDateSelected(3);
            break;
        case R.id.channel_date5:
            setDateSelected(4);
            break;
        case R.id.channel_date6:
            setDateSelected(5);
            break;
        case R.id.channel_date7:
            setDateSelected(6);
            break;

        case R.id.btn_panel_finish:

            // Rollback is disarmed before the panel closes, so onPanelClosed keeps the new choice
            // instead of restoring the old one.
            needRollback = false;
            topPanel.closePanel();
            listview.setAdapter(null);
            // Commits the panel's choice: the Temp root becomes the current root, and the working
            // sets are copied into a new committed map so later edits do not touch it.
            currentSelectCatName = currentSelectRootCatNameTemp;
            currentSelectedRootCatID = currentSelectedRootCatIDTemp;
            if(currentSelectedRootCatID == null)
                return;
            selectedSubcatSetCopyMap = new LinkedHashMap<String, HashSet<String>>();
            for(String k : selectedSubcatSetMap.keySet()){
                HashSet<String> h = new HashSet<String>(selectedSubcatSetMap.get(k));
                selectedSubcatSetCopyMap.put(k, h);
            }
            TextView tx = (TextView) topPanel.getHandle();
            tx.setText(currentSelectCatName);
            catSearchIdMap.put(currentSelectedRootCatID, searchIdList);
            // The committed choice is saved before fetching, so it is restored on the next launch
            // even if the fetch fails.
            saveCatToSP(currentSelectedRootCatID);
            
            if(selectedSubcatSetMap.size() == 0)
                return;
            if(selectedSubcatSetMap.get(currentSelectedRootCatID) == null)
                return;
            getContent(currentSelectedRootCatID, currentSelectedDate);
            break;

        default:
            break;
        }
    }

    /**
     * Toggles one date button and its offset; button 0 and button 6 use the left and right end
     * backgrounds and the others the middle one. The offset is found with indexOf and removed by
     * position, so the int index is never taken as a value.
     */
    private void setDateSelected(int selectedIndex) {
        if (selectedIndex == 0) {
            if (datePickerItem[selectedIndex].isSelected()) {
                datePickerItem[selectedIndex].setSelected(false);
                int index = currentSelectedDate.indexOf(selectedIndex);
                currentSelectedDate.remove(index);
                datePickerItem[selectedIndex].setBackgroundResource(R.drawable.date_left_off);
            } else {
                datePickerItem[selectedIndex].setSelected(true);
                // Added offsets are appended, so the order in the date query follows the order of
                // clicks.
                currentSelectedDate.add(selectedIndex);
                datePickerItem[selectedIndex].setBackgroundResource(R.drawable.date_left_on);
            }
        } else {
            if (selectedIndex == 6) {
                if (datePickerItem[selectedIndex].isSelected()) {
                    datePickerItem[selectedIndex].setSelected(false);
                    int index = currentSelectedDate.indexOf(selectedIndex);
                    currentSelectedDate.remove(index);
                    datePickerItem[selectedIndex].setBackgroundResource(R.drawable.date_right_off);
                } else {
                    datePickerItem[selectedIndex].setSelected(true);
                    currentSelectedDate.add(selectedIndex);
                    datePickerItem[selectedIndex].setBackgroundResource(R.drawable.date_right_on);
                }
            } else {
                if (datePickerItem[selectedIndex].isSelected()) {
                    datePickerItem[selectedIndex].setSelected(false);
                    int index = currentSelectedDate.indexOf(selectedIndex);
                    currentSelectedDate.remove(index);
                    datePickerItem[selectedIndex].setBackgroundResource(R.drawable.date_middle_off);
                } else {
                    datePickerItem[selectedIndex].setSelected(true);
                    currentSelectedDate.add(selectedIndex);
                    datePickerItem[selectedIndex].setBackgroundResource(R.drawable.date_middle_on);
                }
            }
        }

        // when every date is deselected, click all of them to select them again
        if (currentSelectedDate != null && currentSelectedDate.size() == 0) {
            // Each performClick runs onClick and then setDateSelected again; all buttons are
            // deselected at this point, so each one is selected and its offset appended, giving 0
            // to 6, and because the list is no longer empty after the first click the nested calls
            // do not repeat this step.
            for (int i = 0; i < datePickerItem.length; i++) {
                datePickerItem[i].performClick();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open panel instead of leaving the screen.
        if (topPanel.isOpen()) {
            topPanel.closePanel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Rebuilds rootMenuList from the root Categories in map order, so a menu index lines up with
     * the map's order and with currentSelectRootCatIndex.
     */
    private void getMenuList() {
        rootMenuList.clear();
        for (Map.Entry<Category, LinkedHashMap<String, Category>> e : rootCategoriesMap.entrySet()) {
            Category key = e.getKey();
                MenuTemplate m = new MenuTemplate();
                    m.setCatId(key.getGenreID());
                m.setCatTitleEn(key.getDisplayGenreEn());
                m.setCatTitleZh(key.getDisplayGenreZh());
                rootMenuList.add(m);
        }
    }

    /**
     * Panel choices that are not yet committed: the Temp name and ID follow menu clicks and become
     * current on Finish, while currentSelectRootCatIndex is updated at once and drives every
     * sports or movie check.
     */
    protected String currentSelectRootCatNameTemp;
    protected String currentSelectedRootCatIDTemp;
    protected int currentSelectRootCatIndex = 0;

    /**
     * Builds the horizontal root menu from rootMenuList with labels in the current language; a
     * click records the root as the panel choice, shows its tags (or reloads genres when the root
     * is unknown) and sends an analytics screen report.
     */
    private void generateMenuView(ArrayList<MenuTemplate> menus) {
        final List<String> texts = new ArrayList<String>();

        for (MenuTemplate m : rootMenuList) {
            if (UserSettings.isEng()) {
                texts.add(m.getCatTitleEn());
            } else {
                texts.add(m.getCatTitleZh());
            }
        }
        ObservableHorizontalScrollView category = (ObservableHorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
        builder = ScrollTextBuilder.generateAutoSelectedScrollText(this, category,
                getResources().getDisplayMetrics().widthPixels,
                texts, R.layout.grid_item, null, 0, new ScrollTextBuilder.OnScrollTextClickListener() {
                    @Override
                    public void onClick(View v, int pos) {
                        currentSelectRootCatIndex = pos;
                        builder.scrollTo(pos, true);
                        currentSelectRootCatNameTemp = texts.get(pos);
                        currentSelectedRootCatIDTemp = rootMenuList.get(pos).getCatId();
                        Log.d(TAG, "currentSelectCatNameTemp:" + currentSelectRootCatNameTemp);
                        Log.d(TAG, "currentSelectedCategoryKeyTemp:" + currentSelectedRootCatIDTemp);
                        
                        // A root with no subgenre map triggers a new genre fetch, whose
                        // MSG_CATEGORY_LOADED rebuilds the tags.
                        if(rootStringKeyCategoriesMap.get(currentSelectedRootCatIDTemp) == null){
                            getAllGenreCategory();
                        }else{
                            generateTagTextLayout();
                        }

                        // Movie and sports roots use fixed screen names; any other root uses its
                        // displayed title.
                        String screenName = "epgApp/feature_" + currentSelectRootCatNameTemp;
                        if(MOVIE_ROOT_CAT_ENG_NAME.equalsIgnoreCase(rootMenuList.get(pos).getCatTitleEn())){
                            screenName = "epgApp/feature_movie";
                        }else if(SPORT_ROOT_CAT_ENG_NAME.equalsIgnoreCase(rootMenuList.get(pos).getCatTitleEn())){
                            screenName = "epgApp/feature_sport";
                        }
                        Log.d("Google analyst", "screen name:" + screenName);
                        GAReporter.getIntance().sendGAScreenReport(screenName);

                    }
                });

        // Queues CLICK_SELECTED_CATEGORY so the committed root is selected after the new menu is
        // built.
        ThreadPoolUtils.execute(new Runnable() {
            public void run() {

                handler.obtainMessage(CLICK_SELECTED_CATEGORY).sendToTarget();

            }
        });

    }
    
    private void selectClickMenu(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (rootMenuList != null && rootMenuList.size() > 0) {
                    int autoSelectClickIndex = 0;
                    for (int i = 0; i < rootMenuList.size(); i++) {
                        if (rootMenuList
                                .get(i)
                                .getCatId()
                                .equalsIgnoreCase(currentSelectedRootCatID)) {
                            currentSelectRootCatIndex = i;
                            autoSelectClickIndex = i;
                            break;
                        }
                    }
                    Log.d(TAG, "autoSelectCatKey:" + currentSelectedRootCatID);
                    Log.d(TAG, "autoSelectClickIndex:" + autoSelectClickIndex);

                    builder.scrollAndClick(autoSelectClickIndex, true);
                    }
            }
        });
    }

    @SuppressWarnings("unused")
    @Deprecated
    private void getRootCategory() {
        Log.e(TAG, "getRootCategory()");

        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String categoryURL = String
                            .format("http://api.now-tv.com/nowtv-api/api/epg-app/getRootCategory?languageCode=%s&platform=android&output=json&nowtvapi_v=1.00",
                                    getLanguageCode());

                    String categoryString = NetUtils.readInputStream(
                            NetUtils.getInputStream(categoryURL), "utf-8");

                    JSONObject root = new JSONObject(categoryString);
                    if (!checkJsonResult(root, "api_status", "status_code", "message")) {
                        Log.e(TAG, "getRootCategory() error");
                        return;
                    }
                    JSONObject container = root.getJSONObject("data");
                    if (!checkJsonResult(container, "status", "error", "error_msg")) {
                        Log.e(TAG, "getRootCategory() error");
                        return;
                    }
                    JSONObject data = container.getJSONObject("data");

                    JSONArray categoryArray = data.getJSONArray("category");
                    int lenth = categoryArray.length();
                    Log.d(TAG, "categoryArrayLenth:" + lenth);
                    if (lenth > 0) {

                        for (int i = 0; i < lenth; i++) {
                            JSONObject object = categoryArray.getJSONObject(i);
                            MenuTemplate menuTemplate = new MenuTemplate();

                            String titleString = JsonUtils.getString(object, "name").trim();
                            String first = titleString.substring(0, 1).toUpperCase();
                            String rest = titleString.substring(1, titleString.length());
                            String title = first + rest;
                            menuTemplate.setCatId(JsonUtils.getString(object, "categoryId").trim());
                            menuTemplate.setCatTitleEn(title);
                            menuTemplate.setCatTitleZh(title);
                            if (UserSettings.isEng()) {
                                menuListEn.add(menuTemplate);
                            } else {
                                menuListZh.add(menuTemplate);
                            }
                        }
                        Log.e(TAG, "getRootCategory() SUCCESS");
                        handler.obtainMessage(GET_ROOT_CATEGORY_OK).sendToTarget();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getRootCategory() failed : " + e);
                }
            }
        });
    }
    
    /**
     * Runs on the channel worker thread: clears leagueCodeMapping and fills it from two lists in
     * the current language, league code to display subgenre and then search subgenre to display
     * subgenre, all keys upper-cased, so a later entry with the same key replaces an earlier one.
     */
    private void getLeagueCodeMapping() {
        try {
            String leagueCodeURL;
        String categoryURL;
        if (UserSettings.isEng()) {
            leagueCodeURL = "http://api.now-tv.com/nowtv-api/api/epg-app/getSportCategory?languageCode=en&output=json&nowtvapi_v=1.00";
            categoryURL = "http://api.now-tv.com/nowtv-api/api/epg-app/getCategory?languageCode=en&output=json&nowtvapi_v=1.00";
            
        } else {
            
            leagueCodeURL = "http://api.now-tv.com/nowtv-api/api/epg-app/getSportCategory?languageCode=zh&output=json&nowtvapi_v=1.00";
            categoryURL = "http://api.now-tv.com/nowtv-api/api/epg-app/getCategory?languageCode=zh&output=json&nowtvapi_v=1.00";
        }
        
        String leagueCodeString = NetUtils.readInputStream(
                NetUtils.getInputStream(leagueCodeURL), "utf-8");
        
        String categoryString = NetUtils.readInputStream(
                NetUtils.getInputStream(categoryURL), "utf-8");
        
        // A missing container or array throws inside this block, which is caught and printed; the
        // mapping may then be empty or partly filled and getChannel goes on with codes left as
        // they came.
        try {
            leagueCodeMapping.clear();
            
            JSONObject leagueCodeJson = new JSONObject(leagueCodeString);
            JSONObject codeContainer = leagueCodeJson.optJSONObject("data");
            codeContainer = codeContainer.optJSONObject("data");
            JSONArray codeJsonArray = codeContainer.optJSONArray("category");
            for (int i = 0; i < codeJsonArray.length(); i++) {
                Log.d("", "testing : " + codeJsonArray.getJSONObject(i).optString("leagueCode")
                        + "," + codeJsonArray.getJSONObject(i).optString("displaySubGenre"));
                
                leagueCodeMapping.put(codeJsonArray.getJSONObject(i).optString("leagueCode")
                        .toUpperCase(), codeJsonArray.getJSONObject(i).optString("displaySubGenre"));
            }
            
            JSONObject categoryJson = new JSONObject(categoryString);
            JSONObject categoryContainer = categoryJson.optJSONObject("data");
            categoryContainer = categoryContainer.optJSONObject("data");
            JSONArray categoryJsonArray = categoryContainer.optJSONArray("category");
            for (int i = 0; i < categoryJsonArray.length(); i++) {
                
                Log.d("",
                        "testing : "
                                + categoryJsonArray.getJSONObject(i).optString("searchSubGenre")
                                + "," + categoryJsonArray.getJSONObject(i).optString("displaySubGenre"));
                
                leagueCodeMapping.put(categoryJsonArray.getJSONObject(i)
                        .optString("searchSubGenre").toUpperCase(), categoryJsonArray
                        .getJSONObject(i).optString("displaySubGenre"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        }catch (Exception e) {
            e.printStackTrace();
            }
    }

    /**
     * Runs when genres are loaded: rebuilds the menu list, restores the saved root, type and
     * subgenre sets, copies the restored root into the Temp field, builds the menu view and shows
     * the root title on the handle.
     */
    private void selectedUserCategory() {
        getMenuList();
        if (getCatFromSP()) {
            currentSelectedRootCatIDTemp = currentSelectedRootCatID;
        }
        Log.d(TAG, "first selectCatKeyTemp:" + currentSelectedRootCatIDTemp);
        generateMenuView(rootMenuList);
        panelHandleTitle = (TextView) topPanel.getHandle();
        panelHandleTitle.setText(getHandlerText());

    }

    /**
     * Reads the saved root ID and name (defaulting to the first root in rootCategoriesMap), the
     * content type, and every root's saved subgenre set stored as a JSON array under the root ID,
     * for example [{"subcat":"*"}]; returns whether a root ID was obtained.
     */
    private boolean getCatFromSP() {
        SharedPreferences sp;
        sp = getSharedPreferences("SelectedCategoryInfo", MODE_PRIVATE);

        String defaultCatKey = "";
        String defaultCatName = "";

        Iterator<Map.Entry<Category, LinkedHashMap<String, Category>>> rootIterator = rootCategoriesMap
                .entrySet().iterator();
        
        if (rootIterator.hasNext()) {
            Map.Entry<Category, LinkedHashMap<String, Category>> e = rootIterator
                    .next();
            defaultCatKey = e.getKey().getGenreID();
            if (UserSettings.isEng()) {
                defaultCatName = e.getKey()
                        .getDisplayGenreEn();
            } else {
                defaultCatName = e.getKey().getDisplayGenreZh();
            }
        }

        currentSelectedRootCatID = sp.getString("currentSelectedCategoryKey",
                defaultCatKey);
        currentSelectCatName = sp.getString("currentSelectCatName",
                defaultCatName);
        // Only the stored string "true" in any case selects VOD; a missing value keeps channel
        // mode.
        isVOD = "true".equalsIgnoreCase(sp.getString("isVOD", "false"));

        if(rootMenuList == null || rootMenuList.size() == 0){
            getMenuList();
        }

        if (currentSelectedRootCatID != null) {
            String catString = null;
            for (int i = 0; i < rootMenuList.size(); i++) {
                catString = rootMenuList.get(i).getCatId().toString();
                String spCatString = sp.getString(catString, null);
                if (spCatString != null) {
                    Log.d(TAG, "getspCatString of " + catString + spCatString);
                    try {
                        JSONArray contentJsonArray = new JSONArray(spCatString);
                        HashSet<String> subSet = new HashSet<String>();
                        HashSet<String> subSetCopy = new HashSet<String>();
                        for (int j = 0; j < contentJsonArray.length(); j++) {
                            JSONObject categoryJson = contentJsonArray.getJSONObject(j);
                            subSet.add(categoryJson.getString("subcat"));
                            subSetCopy.add(categoryJson.getString("subcat"));
                        }
                        HashSet<String> newSubSet = new HashSet<String>(subSet);
                        HashSet<String> newSubSetCopy = new HashSet<String>(subSetCopy);
                        // Each restored root gets separate sets in the working and committed maps,
                        // matching the copies made by Finish.
                        selectedSubcatSetMap.put(catString, newSubSet);
                        selectedSubcatSetCopyMap.put(catString, newSubSetCopy);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Saves the title, root ID, content type and the root's working subgenre set, written by hand
     * as a JSON array; the set {"*", "a"} becomes [{"subcat":"*"},{"subcat":"a"}] in set iteration
     * order. A null ID clears all stored choices.
     */
    private void saveCatToSP(String selectedCategoryID) {
        SharedPreferences sharedPreferences = getSharedPreferences("SelectedCategoryInfo",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (selectedCategoryID != null) {
            editor.putString("currentSelectCatName", currentSelectCatName);
            editor.putString("currentSelectedCategoryKey", selectedCategoryID);
            String isVODString = isVOD ? "true" : "false";
            editor.putString("isVOD", isVODString);
            if (rootStringKeyCategoriesMap.get(selectedCategoryID) != null) {
                StringBuilder subCatBuilder = new StringBuilder();
                StringBuilder jArrayString = new StringBuilder();
                HashSet<String> set = selectedSubcatSetMap.get(selectedCategoryID);
                if (set != null) {
                    Iterator<String> it = set.iterator();
                    while (it != null && it.hasNext()) {
                        subCatBuilder.append("{\"subcat\":\"");
                        subCatBuilder.append(it.next());
                        subCatBuilder.append("\"},");
                    }
                    // Drops the trailing comma left after the last element before the brackets are
                    // added.
                    String subCatString = subCatBuilder.toString().substring(0,
                            subCatBuilder.length() - 1);
                    jArrayString.append("[").append(subCatString).append("]");

                    Log.e(TAG, "saveSpCatString of " + selectedCategoryID + jArrayString.toString());
                    editor.putString(selectedCategoryID, jArrayString.toString());
                }
            }
        } else {
            editor.clear();
        }
        // commit writes synchronously, so the choice is stored before any fetch that follows.
        editor.commit();

    }

    /**
     * Finds the committed root in rootMenuList and returns its title in the current language; it
     * also sets currentSelectRootCatIndex and currentSelectCatName, keeps the old index when no ID
     * matches, and returns "" while the menu is empty.
     */
    private String getHandlerText() {
        if(rootMenuList == null || rootMenuList.size() == 0){
            return "";
        }

        if (rootMenuList != null && rootMenuList.size() > 0) {
            int autoSelectClickIndex = 0;
            for (int i = 0; i < rootMenuList.size(); i++) {
                if (rootMenuList
                        .get(i)
                        .getCatId()
                        .equalsIgnoreCase(currentSelectedRootCatID)) {
                    currentSelectRootCatIndex = i;
                    autoSelectClickIndex = i;
                    break;
                }
            }
            Log.d(TAG, "autoSelectCatKey:" + currentSelectedRootCatID);
            Log.d(TAG, "autoSelectClickIndex:" + autoSelectClickIndex);
            if(UserSettings.isEng()){
                currentSelectCatName = rootMenuList.get(currentSelectRootCatIndex).getCatTitleEn();
            }else{
                currentSelectCatName = rootMenuList.get(currentSelectRootCatIndex).getCatTitleZh();
            }
            return currentSelectCatName;
        }
        
        return "";
    }

    @Override
    protected Handler getUIHandler() {
        return uiHandler;
    }

    /**
     * Receives job responses: handleCommonResponse gets the first chance, and what it does not
     * consume goes to handleRemoteMessage.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            Response resp = new Response(msg);
            JobType type = resp.getJobType();

            if (handleCommonResponse(type, resp)) {
                Log.d("STB", "handleCommonResponse");
            } else {
                handleRemoteMessage(resp, type);
            }
        }
    };
    
    /**
     * RELOAD_UI carries the set-top box switch request made by stbSwitch, using the stbId recorded
     * by the watch-now button; STB_COMPANION carries the result, which is checked and the progress
     * dialog dismissed.
     */
    private void handleRemoteMessage(Response resp, JobType type) {
        Log.d("STB", "handleRemoteMessage");
        if (type == JobType.RELOAD_UI) {
            if (resp.get(JRParam.STBC_SWITCH_VOD) != null) {
                Log.d("STB", "STBC_SWITCH_VOD " + stbId);
                UIFunc.swtichSetTopBoxToVodProduct(stbId, uiHandler, true);
            } else if (resp.get(JRParam.STBC_SWITCH_CHANNEL) != null) {
                Log.d("STB", "STBC_SWITCH_CHANNEL " + stbId);
                String dialogMsg = getString(R.string.switching_channel_progress) + stbId;
                showProgressDialogIfNotExists(dialogMsg);
                UIFunc.swtichSetTopBoxToChannel(stbId, uiHandler);
            }
        } else if (type == JobType.STB_COMPANION) {
            Log.d("STB", "STB_COMPANION");
            processStbcResponse(resp);
            dismissProgressDialog();
        }
    }
    
    /**
     * Builds a RELOAD_UI job tagged with this page's class name and one switch flag; the job comes
     * back through uiHandler to handleRemoteMessage.
     */
    private void stbSwitch(boolean isChannel) {
        Job job = new Job(JobType.RELOAD_UI);
        job.set(JRParam.UI_PAGENAME, Strings.getFullClassName(getClass()));
        if (isChannel) {
            job.set(JRParam.STBC_SWITCH_CHANNEL, true);
        } else {
            job.set(JRParam.STBC_SWITCH_VOD, true);
        }
        job.sendToTarget();
    }
    
    /**
     * The remote button is only shown when set-top box details are stored in UserSettings.
     */
    private void handleRemoteButtonVisibility(Button btn) {
        if (UserSettings.isStbInfoExist()) {
            AppLog.d("UserSettings.isStbInfoExist()");
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }
    }
    
    /**
     * A missing result is treated as UNKNOWN_ERR; any code other than SUCCESS shows a result
     * dialog for the action taken.
     */
    private void processStbcResponse(Response resp) {
        Log.d("STB", getClass().getSimpleName() + " processStbcResponse");

        StbcConstants.STBCReturnCode retCode = null;
        StbcResponse response = (StbcResponse) resp.get(JRParam.STBC_RESPONSE);
        if (response != null) {
            retCode = response.getRetCode();
        } else {
            retCode = StbcConstants.STBCReturnCode.UNKNOWN_ERR;
        }

        if (retCode != StbcConstants.STBCReturnCode.SUCCESS) {
            StbcConstants.STBCAction action = (StbcConstants.STBCAction) resp.get(JRParam.STBC_ACTION);
            UIFunc.showStbcResultDialog(action, retCode, getPopupDialog(), true);
        }
    }

    /**
     * Cached child views of a sports VOD row, kept in the row's tag so reused rows skip
     * findViewById.
     */
    private static class ViewHolder {
        private TextView tv1;
        private Button btn;
        View divider;
    }
    
    /**
     * Binds a row's ID to its button; on click it is copied into the activity's stbId before
     * stbSwitch. The sports VOD rows pass the product ID and false, so the VOD switch is
     * requested.
     */
    private class WatchNowButtonClickListener implements View.OnClickListener {
        private boolean isChannel;
        private String clickStbId;
        
        public WatchNowButtonClickListener(boolean isChannel, String clickStbId) {
            this.isChannel = isChannel;
            this.clickStbId = clickStbId;
        }

        @Override
        public void onClick(View v) {
            stbId = clickStbId;
            Log.d("STB", "stb id = " + stbId);
            stbSwitch(isChannel);
        }
    }

    /**
     * List adapter for sports VOD: position 0 is a banner row with the VOD label and the header
     * title, and position p from 1 on shows vods.get(p - 1), so getCount is the title count plus
     * one, or 0 without data.
     */
    private class SportsVODAdapter extends BaseAdapter {
        private static final int VIEW_TYPE_BANNER = 0;
        private static final int VIEW_TYPE_CONTENT = 1;
        private static final int VIEW_TYPE_COUNT = 2;

        private LayoutInflater inflater;
        private RemoteGroupImageLoader loader;
        private List<VOD> vods;
        private int imageHeight;
        private String headerTitle;
        private boolean isChinese;
        private int count;
        public String stbId;

        /**
         * One grid column is (screenWidth - 46) / 3 wide; at 1080 pixels that is 1034 / 3, which
         * integer division makes 344. Images load through a "vod" cache bound to the list, with no
         * placeholder.
         */
        public SportsVODAdapter(Activity activity, ListView listView, boolean isChinese) {
            inflater = LayoutInflater.from(activity);
            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            int padding = 46;
            int viewPaddingWidth = padding;
            int width = (screenWidth - viewPaddingWidth) / 3;
            imageHeight = AspectRatioHelper.getAspectRatioHeight(178, 264, width);

            ImageCacheParams params = new ImageCacheParams(activity, "vod");
            TradImageCacheHelper cache = new TradImageCacheHelper(params);
            loader = new RemoteGroupImageLoader(cache, listView);
            loader.setLoadingImage(null);

            this.isChinese = isChinese;
        }

        /**
         * vods must be assigned before getCount, which is cached in count: 4 titles give count 5.
         */
        public void setData(List<VOD> vods, String headerTitle) {
            this.vods = vods;
            count = getCount();
            this.headerTitle = headerTitle;
            notifyDataSetChanged();
            Log.d(TAG, "vods count+1:" + count);
        }

        /**
         * Only the language and header are swapped; the same titles are redrawn.
         */
        public void updateLanguage(boolean isChinese, String headerTitle) {
            this.headerTitle = headerTitle;
            this.isChinese = isChinese;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // Rows are reused only within the same view type, since getItemViewType separates the
            // banner row from content rows.
            if (type != VIEW_TYPE_BANNER) {
                ViewHolder viewHolder = null;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.sports_vod_listitem, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.tv1 = (TextView) convertView.findViewById(R.id.sport_vod_name);
                    viewHolder.btn = (Button) convertView.findViewById(R.id.sport_vod_remote_ctrl);
                    viewHolder.divider = convertView.findViewById(R.id.item_divider);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                    if (position < count + 1) {
                        // Position 1 is the first title, vods.get(0).
                        VOD vod = vods.get(position - 1);
                        if (isChinese) {
                            String displayNameKey = vod.getProductNameZh();
                            viewHolder.tv1.setText("" + displayNameKey);
                            viewHolder.btn.setBackgroundResource(R.drawable.remote_play_btn_c);
                        } else {
                            String displayNameKey = vod.getProductNameEn();
                            viewHolder.tv1.setText("" + displayNameKey);
                            viewHolder.btn.setBackgroundResource(R.drawable.remote_play_btn_e);
                        }
                        viewHolder.btn.setOnClickListener(new WatchNowButtonClickListener(false, vod
                                .getProductId()));
                        handleRemoteButtonVisibility(viewHolder.btn);
                    }
                    // count is the title count plus one, so with 4 titles count is 5 and position
                    // 4, the last title, hides its divider.
                    if(position == count - 1){
                        viewHolder.divider.setVisibility(View.INVISIBLE);
                    }else{
                        viewHolder.divider.setVisibility(View.VISIBLE);
                    }
            } else {
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.channel_banner, parent, false);

                // The banner row shows the fixed VOD label on the left and the selected subgenres'
                // header in the centre.
                TextView text = (TextView) convertView.findViewById(R.id.channel_text_left);
                text.setText(R.string.vod_text);

                TextView headerText = (TextView) convertView.findViewById(R.id.channel_text_center);
                headerText.setText(headerTitle);
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return VIEW_TYPE_BANNER;
            return VIEW_TYPE_CONTENT;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        @Override
        public int getCount() {
            if (vods != null) {
                return vods.size() + 1;
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // The banner row has no item, so position 0 returns null.
            return position > 0 ? vods.get(position - 1) : null;
        }
    }

}
