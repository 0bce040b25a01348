/*
 * Shows one VOD category as a list of series and episodes, optionally under a horizontally
 * scrolling category menu that snaps the item nearest the screen centre into the middle. onCreate
 * takes either a single catId or a menuList whose first entry starts selected. generateMenu builds
 * that menu, and each scroll end or language change reselects an item and calls
 * getGridWithDetailTemplate. That method fetches English then Chinese JSON on a pool thread and
 * hands both lists, aligned by position, to handler, which builds the adapter and opens a detail
 * screen with both language versions of a clicked item. categoryId marks the selected category,
 * and late responses for any other category are dropped.
 */
package com.obmemex.nowtvapp.nowselect;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.gz.model.MenuTemplate;
import com.obmemex.gz.model.Product;
import com.obmemex.gz.model.Series;
import com.obmemex.gz.utils.NetUtils;
import com.obmemex.gz.utils.ThreadPoolUtils;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.UIChangedSettings;
import com.obmemex.nowtvapp.gui.UIFunc;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;
import com.obmemex.nowtvapp.utils.GAReporter;

import custom.widget.ObservableHorizontalScrollView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GridWithDetailTemplateActivity extends BaseNormalActivity {

    private static final String TAG = GridWithDetailTemplateActivity.class.getSimpleName();
    protected static final int MSG_SHOW_NO_RESULT = 0;  // no result found
    protected static final int MSG_LOAD_COMPLETE = 1;  // load complete
    protected static final int MSG_CLICK_ACTION = 2; // click happens
    protected static final int MSG_LOAD_PRODUCT_COMPLETE = 3; // load product data complete

    private GridWithDetailTemplateItemAdapter adapter;
    private ListView listview;

    private ArrayList<Series> dataZh, dataEn;
    private ArrayList<Product> dataProductsEn, dataProductsZh;

    /**
     * Parallel lists of Series or Product objects from the last accepted load, one per language,
     * where entry i of each list is the same item; they are replaced only on the UI thread.
     */
    protected ArrayList<Object> dataListEn, dataListZh;
    private String categoryId;
    private String catTitleEn;
    private String catTitleZh;

    private ArrayList<MenuTemplate> menus;
    /**
     * Index into menus of the selected item; it starts at 0 and is not reset by generateMenu, so a
     * redraw keeps the same selection.
     */
    private int lastMenuIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_with_detail_template_layout);

        // With a single catId, menus stays null, so no menu is built and a language change redraws
        // nothing.
        if (getIntent().hasExtra("catId")) { // if catId is used for only 1 menu
            categoryId = getIntent().getStringExtra("catId");
        } else {
            menus = this.getIntent().getParcelableArrayListExtra("menuList");
            // lastMenuIndex starts at 0, so the first menu entry is what generateMenu selects and
            // loads first.
            categoryId = menus.get(0).getCatId();
        }

        listview = (ListView) findViewById(R.id.grid_template_listview);

        // check if more than 1 menu object is there
        if (menus != null) {
            generateMenu(menus);
        } else {
            getGridWithDetailTemplate(categoryId);
        }

    }

    private void generateMenu(final ArrayList<MenuTemplate> menuList) {
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;

        final LinearLayout layout;
        ObservableHorizontalScrollView ohsv = (ObservableHorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
        layout = (LinearLayout) ohsv.getContentView();
        // Cleared first because changeUI calls this again after a language switch, and the old
        // items and blank views would otherwise stay in the strip.
        layout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        int w = 0;
        // points[i] is the scroll offset where menu item i starts; for i = 0 it is 0, the start of
        // the leading blank.
        final List<Integer> points = new ArrayList<Integer>();
        int length = menuList.size();
        for (int i = 0; i < length; i++) {
            points.add(w);//for start
            TextView noItem = (TextView) inflater.inflate(R.layout.grid_item, layout, false);
            noItem.setTag(menuList.get(i).getCatId());
            if (UserSettings.isEng()) {
                noItem.setText(menuList.get(i).getCatTitleEn());
            } else {
                noItem.setText(menuList.get(i).getCatTitleZh());
            }


            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) noItem.getLayoutParams();
            if (i == 0) {//if first item
                // Width that pushes the first item to the centre at scroll 0; with a 1080 px
                // screen, a 100 px title and a 10 px left margin it is (1080 - 100) / 2 - 10 =
                // 480.
                int fillWidth = (screenWidth - Math.round(noItem.getPaint().measureText(noItem.getText().toString()))) / 2 - marginParams.leftMargin;
                BlankView blankView = new BlankView(this, fillWidth, noItem.getHeight());
                layout.addView(blankView);
                w += fillWidth;
            }

            layout.addView(noItem);

            if (i == length - 1) { //if last item
                // The same padding after the last item, using the right margin, so the strip can
                // scroll far enough to centre the last item.
                int fillWidth = (screenWidth - Math.round(noItem.getPaint().measureText(noItem.getText().toString()))) / 2 - marginParams.rightMargin;
                BlankView blankView = new BlankView(this, fillWidth, noItem.getHeight());
                layout.addView(blankView);
                w += fillWidth;
            }

            //calculate width
            w += Math.round(noItem.getPaint().measureText(noItem.getText().toString())) + marginParams.leftMargin + marginParams.rightMargin + noItem.getPaddingLeft() + noItem.getPaddingRight();
        }
        // The final total width is kept so the loop below can measure the last interval; it is
        // removed afterwards.
        points.add(w); //for end

        //this points for click
        System.out.println("range  points : " + points);
        // midPoints[i] is the scroll x that centres item i. Continuing the example, item 1 starts
        // at 600 and is 120 px wide, so its value is 600 - (1080 - 120) / 2 = 120, putting it at
        // screen x 480 to 600.
        final List<Integer> midPoints = new ArrayList<Integer>();//middle position
        // Item 0 is already centred at scroll 0 because of the leading blank.
        midPoints.add(0);
        // Covers items 1 to length - 1; for the last item the interval also includes the trailing
        // blank.
        for (int i = 1; i < points.size() - 1; i++) {//from first to last
            int normalWidth = screenWidth;
            int startPoint = points.get(i);//start position
            int nextPoint = points.get(i + 1);//next start position
            int width = nextPoint - points.get(i);//the actual width
            int left = normalWidth - width; //left space to be filled
            int fillWidth = left / 2;
            int mPoint = startPoint - fillWidth;
            midPoints.add(mPoint);
        }
        System.out.println("middle points : " + midPoints);
        //this points for scroll
        points.remove(points.size() - 1);// remove last one
        System.out.println("start  points : " + points);

        ohsv.setOnScrollListener(new ObservableHorizontalScrollView.OnScrollListener() {
            public void onScrollChanged(int x, int y, int oldX, int oldY) {
            }

            public void onScrollEnded(int x, int y) {
                System.out.println("onScrollEnded");
                //get position
                int mScrollX = x + screenWidth / 2;//get actually the center
                // first start point at or beyond the center, or the count if none
                int index;
                for (index = 0; index < points.size(); index++) {
                    if (points.get(index) >= mScrollX) {
                        break;
                    }
                }
                // The item whose start comes just before the centre is the one under it. For
                // example, x = 120 gives a centre of 660 and points [0, 600, 720], so 720 at index
                // 2 stops the search and item 1 is chosen. If no start reaches the centre, the
                // index equals the count and the last item is chosen.
                if (index != 0) index = index - 1;
                lastMenuIndex = index;
                // Snaps the chosen item to the centre, whatever offset the fling stopped at.
                ohsv.smoothScrollTo(midPoints.get(lastMenuIndex), 0);


                //mark the selected menu item
                for (int index1 = 0; index1 < layout.getChildCount(); index1++) {
                    View v1 = layout.getChildAt(index1);
                    v1.setSelected(false);
                }
                // Views are found by their catId tag; if two menu entries share a catId, the first
                // view with that tag is the one selected.
                final TextView tv1 = (TextView) layout.findViewWithTag(menuList.get(lastMenuIndex).getCatId());
                tv1.setSelected(true);
                categoryId = (String) tv1.getTag();
                // Each scroll end starts a new load, even when the same item stays selected.
                getGridWithDetailTemplate(categoryId);

            }
        });

        // Posted so the scroll runs after the new children are laid out; it restores the selection
        // kept in lastMenuIndex.
        ohsv.post(new Runnable() {
            public void run() {
                ohsv.scrollTo(midPoints.get(lastMenuIndex), 0);
            }
        });


        //mark the selected menu item
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            v.setSelected(false);
        }
        final TextView tv = (TextView) layout.findViewWithTag(menuList.get(lastMenuIndex).getCatId());
        tv.setSelected(true);
        categoryId = (String) tv.getTag();
        getGridWithDetailTemplate(categoryId);
    }

    @Override
    protected void changeUI(UIChangedSettings cs) {
        if (cs.isLangChanged()) {
            // if more than 1 menu, then re-draw the menu
            if (menus != null) {
                // Menu titles depend on the language, so the strip is rebuilt; this also reloads
                // the selected category.
                generateMenu(menus);
            }
        }

    }

    /**
     * Runs off the UI thread. English is fetched and then Chinese. MSG_LOAD_COMPLETE is sent only
     * after both parse. Any failure (network, bad JSON, a missing "data", "parentCategory" or
     * "catTitle") ends in MSG_SHOW_NO_RESULT. The titles and lists are set on the UI thread, and
     * only while catId is still the selected category.
     */
    private void getGridWithDetailTemplate(final String catId) {
        // The progress dialog is dismissed by handler on either outcome, success or failure.
        showProgressDialog(R.string.PROGRESS_BAR_VODLANDING);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String urlEn = "http://api.vod-portal.example/vod_json/detail/RES/en_us/%s.json";
                    urlEn = String.format(urlEn, catId);
                    InputStream inputStream = NetUtils.getInputStream(urlEn);
                    String result = NetUtils.readInputStream(inputStream, "UTF-8");
                    JSONObject catEn = new JSONObject(result);
                    final String titleEn = catEn.getJSONObject("data").getJSONObject("parentCategory").getString("catTitle");
                    final ArrayList<Object> listEn = JSONParser.parseJSON(catEn);

                    String urlZh = "http://api.vod-portal.example/vod_json/detail/RES/zh_tw/%s.json";
                    urlZh = String.format(urlZh, catId);
                    inputStream = NetUtils.getInputStream(urlZh);
                    result = NetUtils.readInputStream(inputStream, "UTF-8");
                    JSONObject catZh = new JSONObject(result);
                    final String titleZh = catZh.getJSONObject("data").getJSONObject("parentCategory").getString("catTitle");
                    final ArrayList<Object> listZh = JSONParser.parseJSON(catZh);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A newer menu selection has changed categoryId while this load ran,
                            // so these results are dropped and the current category's load fills
                            // the list.
                            if (!catId.equals(categoryId)) {
                                return;
                            }
                            catTitleEn = titleEn;
                            dataListEn = listEn;
                            catTitleZh = titleZh;
                            dataListZh = listZh;
                            // dispatchMessage runs handleMessage at once inside this Runnable, so
                            // the lists set above are what the adapter receives.
                            handler.dispatchMessage(handler.obtainMessage(MSG_LOAD_COMPLETE));
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "get grid template data failed " + e);
                    // Sent from the pool thread; handler delivers it on the thread it was created
                    // on and hides the list.
                    handler.sendEmptyMessage(MSG_SHOW_NO_RESULT);
                }
            }
        });
    }

    /**
     * Linear search of the given language's list by episode id; returns null when nothing matches.
     */
    private Product getProduct(String episodeId, boolean isEn) {
        if (isEn) {
            for (Product p : dataProductsEn) {
                if (p.getEpisodeId().equals(episodeId)) {
                    return p;
                }
            }

        } else {
            for (Product p : dataProductsZh) {
                if (p.getEpisodeId().equals(episodeId)) {
                    return p;
                }
            }
        }
        return null;

    }

    /**
     * Linear search of the given language's list by series id; returns null when nothing matches.
     */
    private Series getSeries(String seriesId, boolean isEn) {
        if (isEn) {
            for (Series s : dataEn) {
                if (s.getSeriesId().equals(seriesId)) {
                    return s;
                }
            }

        } else {
            for (Series s : dataZh) {
                if (s.getSeriesId().equals(seriesId)) {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Created as a field during activity construction, so it is bound to the main thread's looper,
     * and all list and view updates run there.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_NO_RESULT:
                    dismissProgressDialog();
                    listview.setVisibility(View.GONE);
                    break;

                case MSG_LOAD_COMPLETE:
                    dismissProgressDialog();
                    // A new adapter is built on every completed load, taking both language lists
                    // so rows can follow the current language.
                    adapter = new GridWithDetailTemplateItemAdapter(GridWithDetailTemplateActivity.this, dataListEn, dataListZh, listview);
                    listview.setVisibility(View.VISIBLE);
                    listview.setAdapter(adapter);
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view,
                                                int position, long id) {
                            // The adapter returns the item in the current language; only its type
                            // and id are read from it.
                            Object seriesOrProduct = listview.getItemAtPosition(position);
                            if (seriesOrProduct instanceof Series) {
                                Bundle bundle = new Bundle();
                                bundle.putString(IntentExtra.INTENT_EXTRA_SERIES_TITLE_EN, catTitleEn);
                                bundle.putString(IntentExtra.INTENT_EXTRA_SERIES_TITLE_ZH, catTitleZh);
                                // Both versions come from the same position, which relies on the
                                // two lists being aligned item for item.
                                bundle.putParcelable(IntentExtra.INTENT_EXTRA_SERIES_EN, (Series) dataListEn.get(position));
                                bundle.putParcelable(IntentExtra.INTENT_EXTRA_SERIES_ZH, (Series) dataListZh.get(position));
                                UIFunc.startActivityFromParent(GridWithDetailTemplateActivity.this, GridSeriesDetailActivity.class, bundle);

                                String screenName = String.format("epgApp/vod_series/(%s)", ((Series) seriesOrProduct).getSeriesId());
                                Log.d("Google analyst", "screen name:" + screenName);
                                GAReporter.getIntance().sendGAScreenReport(screenName);
                            } else {
                                // Any item that is not a Series is treated as a Product.
                                Bundle bundle = new Bundle();
                                bundle.putString(IntentExtra.INTENT_EXTRA_SERIES_TITLE_EN, catTitleEn);
                                bundle.putString(IntentExtra.INTENT_EXTRA_SERIES_TITLE_ZH, catTitleZh);
                                bundle.putParcelable(IntentExtra.INTENT_EXTRA_PRODUCT_EN, (Product) dataListEn.get(position));
                                bundle.putParcelable(IntentExtra.INTENT_EXTRA_PRODUCT_ZH, (Product) dataListZh.get(position));
                                UIFunc.startActivityFromParent(GridWithDetailTemplateActivity.this, GridEpisodeDetailActivity.class, bundle);

                                String screenName = String.format("epgApp/vod/(%s)", ((Product) seriesOrProduct).getEpisodeId());
                                Log.d("Google analyst", "screen name:" + screenName);
                                GAReporter.getIntance().sendGAScreenReport(screenName);
                            }
                        }
                    });
                    break;

                case MSG_CLICK_ACTION:
                default:
                    break;
            }
        }
    };

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message is wrapped as a Response and passed to the base class's common
            // handling; this activity handles no job type of its own.
            Response resp = new Response(msg);
            JobType jobType = resp.getJobType();

            if (handleCommonResponse(jobType, resp)) {
                return;
            }
        }
    };

    @Override
    protected Handler getUIHandler() {
        return uiHandler;
    }

    private class BlankView extends View {

        public BlankView(Context context, int fillWidth, int height) {
            super(context);
            // An empty spacer of the computed width that pads the ends of the menu strip so the
            // first and last items can reach the centre.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(fillWidth, height);
            setLayoutParams(lp);
        }
    }
}
