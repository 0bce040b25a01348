/*
 * Shows search results grouped into lists of JSON items, one list row per group, where a group is
 * either a series with its episodes or a single item. getView checks whether the first item of a
 * group has a series id. If it does, the row shows the series title, images and episode count, the
 * arrow area opens a series detail screen, and the count and arrow icon expand or collapse an
 * inline list of episodes; if not, the group is cut to its first item and shown inline. Each bind
 * creates fresh GroupVodArrowOnClick listeners that hold the row view, the group list and their
 * own open state. Taps on an inline row or on the series area turn JSON fields into VOD, or Series
 * and Product, objects and start a detail activity with them in a Bundle.
 */
package com.obmemex.nowtvapp.gui.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmemex.gz.model.Product;
import com.obmemex.gz.model.Series;
import com.obmemex.gz.model.VOD;
import com.obmemex.gzmobile.app.JSONItem;
import com.obmemex.gzmobile.res.ImageLoaderFactory;
import com.obmemex.gzmobile.res.SingleImageLoader;
import com.obmemex.gzmobile.utils.DisplayUtils;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.api.ApiURL;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.gui.SearchMovieDetailActivity;
import com.obmemex.nowtvapp.gui.SearchVODDetailActivity;
import com.obmemex.nowtvapp.gui.UIFunc;
import com.obmemex.nowtvapp.nowselect.GridSeriesDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchVodGroupListAdapter extends BaseAdapter{
	private static final String TAG = SearchVodGroupListAdapter.class.getSimpleName();
	
	private Activity context;
	
	/**
	 * Each inner list is one group; the inner lists are the ones passed in, so changes made while
	 * binding also reach the caller's lists.
	 */
	private final List<List<JSONItem>>  itemList;
    private LayoutInflater inflater; 
    /**
     * One loader serves both the row images and the inline episode images.
     */
    private SingleImageLoader loader;
    private int imgCount = 1;
    	
	public SearchVodGroupListAdapter(Activity context)
	{
		this.context = context;
		
		itemList = new ArrayList<List<JSONItem>>();
		this.loader = ImageLoaderFactory.newSingleImageLoader(context);
	}
	
	/**
	 * Replaces all groups; dataList must not be null here, unlike addItems, which ignores null.
	 */
	public void setData(List<List<JSONItem>> dataList) {
		itemList.clear();
		itemList.addAll(dataList);
		notifyDataSetChanged();
	}
	
	public void addItems(List<List<JSONItem>> dataList)
	{
		if(dataList == null)
			return ;
		itemList.addAll(dataList);
	    
	    this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		if (itemList != null)
		{
			return itemList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (itemList == null)
		{
			return null;
		}
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Created on the first bind and reused afterwards.
		if(inflater == null)
	    {
	        inflater = LayoutInflater.from(context);
	    }
		View inflateView;
		// Recycled rows are reused as they are, so every view whose state changes below has to be
		// reset for each position.
		if(convertView == null)
		{
			inflateView = inflater.inflate(R.layout.search_vod_group_item, null, true);
		}
		else
		{
			inflateView = convertView;
		}
		
		imgCount++;
		if(imgCount > 3)
		{
			imgCount = 1;
		}
		
        List<JSONItem> vodGroupList = (List<JSONItem>)getItem(position);
        
        TextView vodCount = (TextView)inflateView.findViewById(R.id.vod_count);
        TextView vodTitle = (TextView)inflateView.findViewById(R.id.vod_title);
		ImageView vodImg = (ImageView)inflateView.findViewById(R.id.vod_thumbnail);
		ImageView vodCategoryImg = (ImageView)inflateView.findViewById(R.id.vod_categoryImg);
		
        ImageView vodGroupArrow =  (ImageView)inflateView.findViewById(R.id.vod_group_arrow);
        
        LinearLayout vodView = (LinearLayout)inflateView.findViewById(R.id.vod_group_view);
        // Both start hidden on every bind, which resets a recycled row; the branches below show
        // what the group needs.
        vodView.setVisibility(View.GONE);
        
        RelativeLayout arrowLayout = (RelativeLayout)inflateView.findViewById(R.id.arrow_layout);
        arrowLayout.setVisibility(View.GONE);
        
        // Building this listener for a one-item group already fills the inline area, because its
        // constructor calls initVodGroupView when the size is 1.
        GroupVodArrowOnClick vodGroupArrowOnClick = new GroupVodArrowOnClick(context, inflateView, vodGroupList, position);
        // An empty group only shows the inline area and gets no title, images or count.
        if(vodGroupList.size() == 0)
        {
        	vodView.setVisibility(View.VISIBLE);
        	arrowLayout.setOnClickListener(vodGroupArrowOnClick);
        }
        else if(vodGroupList.size() >=1)
        {
        	vodTitle.setVisibility(View.VISIBLE);
        	JSONItem vodGroupItem = vodGroupList.get(0);
			// A missing or empty series id marks the group as a standalone item rather than a
			// series.
			if(vodGroupItem.getString("series_series_id_t") == null || vodGroupItem.getString("series_series_id_t").equals(""))
			{
				vodView.setVisibility(View.VISIBLE);
				
				// The group is cut down in place to its first item, and this is the same list held
				// in itemList, so later binds see one item too. The new listener then sees size 1
				// and builds the single inline row at once, and removeAllViews in initVodGroupView
				// keeps it from stacking on rows built by the first listener.
				vodGroupList.clear();
				vodGroupList.add(vodGroupItem);
				arrowLayout.setOnClickListener(new GroupVodArrowOnClick(context, inflateView, vodGroupList, position));
			}
			else
			{
				if(vodGroupItem != null)
				{
					// Any locale other than "en" reads the zh_tw fields.
					if(!("en".equals(UserSettings.getCurLanguageLocale())))
					{
						String categoryUrl = ApiURL.getVodImage(vodGroupItem.getString("category_zh_tw_hd_image_1_t"));
						String productUrl = ApiURL.getVodImage(vodGroupItem.getString("series_zh_tw_image_1_t"));
						loader.setRemoteImage(vodImg, productUrl, loader.getLoadingImage(), DisplayUtils.dip2px(context, 93));
						loader.setRemoteImage(vodCategoryImg, categoryUrl, loader.getLoadingImage(),  DisplayUtils.dip2px(context, 0));
						vodTitle.setText(vodGroupItem.getString("series_zh_tw_name_t"));
					}
					else
					{
						String categoryUrl = ApiURL.getVodImage(vodGroupItem.getString("category_en_us_hd_image_1_t"));
						String productUrl = ApiURL.getVodImage(vodGroupItem.getString("series_en_us_image_1_t"));
						loader.setRemoteImage(vodImg, productUrl, loader.getLoadingImage(),  DisplayUtils.dip2px(context, 93));
						loader.setRemoteImage(vodCategoryImg, categoryUrl, loader.getLoadingImage(), DisplayUtils.dip2px(context, 0));
						vodTitle.setText(vodGroupItem.getString("series_en_us_name_t"));
					}
				}
			
				vodCategoryImg.setVisibility(View.VISIBLE);
				// Example: a series group of 4 episodes shows "(4)".
				vodCount.setText("("+vodGroupList.size()+")");
				vodCount.setVisibility(View.VISIBLE);
				vodGroupArrow.setVisibility(View.VISIBLE);
				vodGroupArrow.setImageResource(R.drawable.disclose_arrow);
				
				arrowLayout.setVisibility(View.VISIBLE);
				// The arrow area opens the series screen, while the count and arrow icon share
				// vodGroupArrowOnClick to expand or collapse the episode list.
				arrowLayout.setOnClickListener(new VodGroupDetailOnClickListner(inflateView,vodGroupList));
				vodCount.setOnClickListener(vodGroupArrowOnClick);
				vodGroupArrow.setOnClickListener(vodGroupArrowOnClick);
			}
        }      
		
        return inflateView;
	}

	/**
	 * Holds the expand state and builds the inline list for one bound row; getView makes a new
	 * instance on each bind, so isOpen starts false, matching the inline area that getView hides.
	 */
	class GroupVodArrowOnClick implements View.OnClickListener
	{
		private boolean isOpen = false;
		private boolean haveInit = false;
		private List<JSONItem> vodGroupList;
		private View itemView;
		private Activity activity;
		private int position;
		
		GroupVodArrowOnClick(Activity activity, View itemView, List<JSONItem> vodGroupList, int position)
		{
			this.vodGroupList = vodGroupList;
			this.itemView = itemView;
			this.activity = activity;
			this.position = position;
			
			// A one-item group is built at once because it is shown without a toggle.
			if(vodGroupList.size() == 1)
			{
				initVodGroupView(vodGroupList);
			}
			
		}
		
		/**
		 * Rebuilds the inline area of itemView with one row per item, removing old rows first so
		 * repeated calls do not duplicate them. All rows share one item listener and carry their
		 * index as tag, which that listener uses to pick the item. A null item still gets a row,
		 * hidden, so tags stay aligned with list indexes.
		 */
		private void initVodGroupView(List<JSONItem> vodGroupList)
		{
			VodGroupItemOnClickListner itemOnClickListner = null;
		
			LayoutInflater inflater = activity.getLayoutInflater();
			LinearLayout vodListView = (LinearLayout)itemView.findViewById(R.id.vod_group_view);
			vodListView.removeAllViews();
			
			for(int i =0; i < vodGroupList.size(); i++)
			{
				View inflateView = inflater.inflate(R.layout.search_vod_group_view, null, true);
				
				// Created on the first row only; it is given that row's view, but it picks items
				// by the tag of the tapped view.
				if(itemOnClickListner == null)
				{	itemOnClickListner = new VodGroupItemOnClickListner(inflateView, vodGroupList,position);
				}
						
				JSONItem item = vodGroupList.get(i);
				
				ImageView vodImg = (ImageView)inflateView.findViewById(R.id.vod_thumbnail);
				ImageView vodCategoryImg = (ImageView)inflateView.findViewById(R.id.vod_categoryImg);
					
				TextView vodDetails = (TextView)inflateView.findViewById(R.id.vod_details);
				if(item != null)
				{
					if(!("en".equals(UserSettings.getCurLanguageLocale())))
					{
						String categoryUrl = ApiURL.getVodImage(item.getString("category_zh_tw_hd_image_1_t"));
						String productUrl = ApiURL.getVodImage(item.getString("product_zh_tw_image_file1_t"));
						loader.setRemoteImage(vodImg, productUrl, loader.getLoadingImage(), DisplayUtils.dip2px(context, 93));
						loader.setRemoteImage(vodCategoryImg, categoryUrl, loader.getLoadingImage(),  DisplayUtils.dip2px(context, 93));
						vodDetails.setText(item.getString("product_zh_tw_name_t"));
					}
					else
					{
						String categoryUrl = ApiURL.getVodImage(item.getString("category_en_us_hd_image_1_t"));
						String productUrl = ApiURL.getVodImage(item.getString("product_en_us_image_file1_t"));
						loader.setRemoteImage(vodImg, productUrl, loader.getLoadingImage(),  DisplayUtils.dip2px(context, 93));
						loader.setRemoteImage(vodCategoryImg, categoryUrl, loader.getLoadingImage(),  DisplayUtils.dip2px(context, 93));
						vodDetails.setText(item.getString("product_en_us_name_t"));
					}
				}
				else
				{
					inflateView.setVisibility(View.GONE);
				}
				
				inflateView.setTag(i);
				inflateView.setOnClickListener(itemOnClickListner);
				vodListView.addView(inflateView);
			}
			
			haveInit = true;
		}
		
		@Override
		public void onClick(View v) {
				
			// Rows are built on the first click when the constructor did not build them, that is,
			// for groups whose size was not 1.
			if(haveInit == false)
			{
				initVodGroupView(vodGroupList);
			}
				
			// Groups of zero or one item never toggle.
			if(vodGroupList.size() <= 1 )
			{
				return;
			}
			if(isOpen == true)
			{
				closeVodGroup();
			}
			else
			{
				openVodGroup();
			}
			
		}
		
		/**
		 * The arrow points down while the list is open and turns back in closeVodGroup.
		 */
		private void openVodGroup()
		{
			isOpen = true;
			LinearLayout vodView = (LinearLayout)itemView.findViewById(R.id.vod_group_view);
			vodView.setVisibility(View.VISIBLE);
			
			ImageView vodGroupArrow =  (ImageView)itemView.findViewById(R.id.vod_group_arrow);
			vodGroupArrow.setImageResource(R.drawable.disclose_arrow_down);
		}
		
		private void closeVodGroup()
		{
			isOpen = false;
			LinearLayout vodView = (LinearLayout)itemView.findViewById(R.id.vod_group_view);
			vodView.setVisibility(View.GONE);
		
			ImageView vodGroupArrow =  (ImageView)itemView.findViewById(R.id.vod_group_arrow);
			vodGroupArrow.setImageResource(R.drawable.disclose_arrow);
		}
	}

	/**
	 * Builds a Series from the group's first item and one Product per item, then opens
	 * GridSeriesDetailActivity with them.
	 */
	class VodGroupDetailOnClickListner implements View.OnClickListener{
		
		private List<JSONItem> theVodGroupList;

		public VodGroupDetailOnClickListner(View inflateView , List<JSONItem> vodGroupList){
			
			this.theVodGroupList = vodGroupList;
		
		}
		
		@Override
		public void onClick(View v) {
			
			JSONItem vodSeriesItem = null;		
			// The first item supplies the series fields and the category image for every episode;
			// the group has at least one item, because only the branch for one or more items
			// installs this listener.
			vodSeriesItem = theVodGroupList.get(0);
			
			ArrayList<Product> productList = new ArrayList<Product>();
			Product product = null;
			
			for (int i=0; i<theVodGroupList.size(); i++ ) {
	            JSONItem vodItem = theVodGroupList.get(i);
	            
	            product = new Product() ;
				product.setEpisodeId(vodItem.getString("product_id_t"));
				
				if("en".equals(UserSettings.getCurLanguageLocale()))
				{
					product.setEpisodeTitle(vodItem.getString("product_en_us_name_t"));
					product.setEpisodeName(vodItem.getString("product_en_us_episode_name_t"));
					product.setImgPath(vodItem.getString("product_en_us_image_file1_t"));
					product.setImgPath2(vodSeriesItem.getString("category_en_us_hd_image_1_t"));
					product.setActor(vodItem.getString("product_en_us_actor_t"));
					product.setSynopsis(vodItem.getString("product_en_us_synopsis_t"));
					product.setLanguage(vodItem.getString("product_en_us_language_t"));
				}
				else
				{
					product.setEpisodeTitle(vodItem.getString("product_zh_tw_name_t"));
					product.setEpisodeName(vodItem.getString("product_zh_tw_episode_name_t"));
					product.setImgPath(vodItem.getString("product_zh_tw_image_file1_t"));
					product.setImgPath2(vodSeriesItem.getString("category_zh_tw_hd_image_1_t"));
					product.setActor(vodItem.getString("product_zh_tw_actor_t"));
					product.setLanguage(vodItem.getString("product_zh_tw_language_t"));
					product.setSynopsis(vodItem.getString("product_zh_tw_synopsis_t"));
				}
				
				// toString is called directly on the returned value, so every item needs a
				// product_duration_td value.
				product.setDuration(vodItem.getDouble("product_duration_td").toString());
				product.setClassification(vodItem.getString("meta_CLASS_type_id_t"));
				
				productList.add(product);
	     }
			
			
			Series series = new Series();
			series.setSeriesId(vodSeriesItem.getString("series_series_id_t"));
			if("en".equals(UserSettings.getCurLanguageLocale()))
			{
				series.setSeriesTitle(vodSeriesItem.getString("series_en_us_name_t"));
				series.setImgPath(vodSeriesItem.getString("series_en_us_image_1_t"));
				series.setImg2Path(vodSeriesItem.getString("category_en_us_hd_image_1_t"));
				series.setActor(vodSeriesItem.getString("series_en_us_actor_t"));
				series.setLanguage(vodSeriesItem.getString("product_en_us_language_t"));
				series.setSynopsis(vodSeriesItem.getString("series_en_us_synopsis_t"));
			}
			else
			{
				series.setSeriesTitle(vodSeriesItem.getString("series_zh_tw_name_t"));
				series.setImgPath(vodSeriesItem.getString("series_zh_tw_image_1_t"));
				series.setImg2Path(vodSeriesItem.getString("category_zh_tw_hd_image_1_t"));
				series.setActor(vodSeriesItem.getString("series_zh_tw_actor_t"));
				series.setLanguage(vodSeriesItem.getString("product_zh_tw_language_t"));
				series.setSynopsis(vodSeriesItem.getString("series_zh_tw_synopsis_t"));
			}
			series.setDutation(vodSeriesItem.getDouble("product_duration_td").toString());
			series.setClassification(vodSeriesItem.getString("meta_CLASS_type_id_t"));
			series.setEpisodeList(productList);
			
			// Both titles are sent, but the same Series object, filled in the current locale only,
			// goes under both the series_en and series_zh keys.
			Bundle bundle = new Bundle();
			bundle.putString("series_title_en", vodSeriesItem.getString("series_en_us_name_t"));
			bundle.putString("series_title_zh", vodSeriesItem.getString("series_zh_tw_name_t"));
			bundle.putParcelable("series_en", series);
			bundle.putParcelable("series_zh", series);
			
			UIFunc.startActivityFromParent(SearchVodGroupListAdapter.this.context, GridSeriesDetailActivity.class, bundle);
			
		}
		
	}
	
	/**
	 * Opens a detail screen for one inline row, using the row's tag as the index into the group.
	 */
	class VodGroupItemOnClickListner implements View.OnClickListener{
		
		private List<JSONItem>vodItemList;

		public VodGroupItemOnClickListner(View inflateView , List<JSONItem>vodItemList, int position){
			
			this.vodItemList = vodItemList;
		
		}
		
		@Override
		public void onClick(View v) {
			
			// The tag is the index set in initVodGroupView; a view without an Integer tag would
			// fail this cast.
			int tag = (Integer)v.getTag();
			
			JSONItem vodItem = null;		
			vodItem = vodItemList.get(tag);
			
			VOD vod = new VOD();
			// Names, languages, actors and synopses are stored in both languages, while the two
			// image URLs follow the current locale and go through ApiURL.getVodImage.
			vod.setProductId(vodItem.getString("product_id_t"));
			
			if("en".equals(UserSettings.getCurLanguageLocale()))
			{
				vod.setProductImage(ApiURL.getVodImage(vodItem.getString("product_en_us_image_file1_t")));
				vod.setCategoryImage(ApiURL.getVodImage(vodItem.getString("category_en_us_hd_image_1_t")));
			}
			else
			{
				vod.setProductImage(ApiURL.getVodImage(vodItem.getString("product_zh_tw_image_file1_t")));
				vod.setCategoryImage(ApiURL.getVodImage(vodItem.getString("category_zh_tw_hd_image_1_t")));
			}
			
			vod.setProductNameEn(vodItem.getString("product_en_us_name_t"));
			vod.setProductNameZh(vodItem.getString("product_zh_tw_name_t"));
			vod.setProductDuration(String.valueOf(vodItem.getDouble("product_duration_td")));
			vod.setProductLanguageEn(vodItem.getString("product_en_us_language_t"));
			vod.setProductLanguageZh(vodItem.getString("product_zh_tw_language_t"));
			vod.setProductActorEn(vodItem.getString("product_en_us_actor_t"));
			vod.setProductActorZh(vodItem.getString("product_zh_tw_actor_t"));
			vod.setClassType(vodItem.getString("meta_CLASS_type_id_t"));
			
			vod.setProductSynopsisEn(vodItem.getString("product_en_us_synopsis_t"));
			vod.setProductSynopsisZh(vodItem.getString("product_zh_tw_synopsis_t"));
			vod.setDisplayNameEn(vodItem.getString("library_en_us_library_display_name_t"));
			vod.setDisplayNameZh(vodItem.getString("library_zh_tw_library_display_name_t"));
			// This path decides below which detail screen opens, and contains is called on it, so
			// it must not be null.
			vod.setCategoryIdPath(vodItem.getString("category_id_path_t"));
			Log.d(TAG, "productid:"+ vod.getProductId()+"+and product image:" + vod.getProductImage());
			
			Bundle bundle = new Bundle();
			bundle.putParcelable("vod_intent_extra", vod);
			// Items under these categories open the movie detail screen
			if(vod.getCategoryIdPath().contains("C201009020000149") || vod.getCategoryIdPath().contains("C201002050000131"))
			{
				UIFunc.startActivityFromParent(SearchVodGroupListAdapter.this.context, SearchMovieDetailActivity.class, bundle);
			}
			else
			{
				// Any path that contains neither id opens the general VOD detail screen.
				UIFunc.startActivityFromParent(SearchVodGroupListAdapter.this.context, SearchVODDetailActivity.class, bundle);
			}
		}
		
	}

}
