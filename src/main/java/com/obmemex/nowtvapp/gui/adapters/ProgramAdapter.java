/*
 * Builds one flat list of ChannelHeader and ProgramInfo objects for a ListView. setData sorts the
 * programs with ChannelComparator, skips programs that have ended or have no subgenre, and inserts
 * a header before the first program of each date plus subgenre key. getView draws headers as
 * banners with the subgenre name and date, in Chinese or English depending on isChinese. Program
 * rows show a logo loaded through RemoteGroupImageLoader, the name, the channel and the start
 * time, and the divider is hidden before a header or after the last row. updateLanguage switches
 * the language and redraws without rebuilding the items.
 */
package com.obmemex.nowtvapp.gui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.gz.business.ChannelComparator;
import com.obmemex.gz.model.Category;
import com.obmemex.gz.model.ChannelHeader;
import com.obmemex.gz.model.ProgramInfo;
import com.obmemex.gz.utils.DatetimeUtils;
import com.obmemex.gz.utils.ImageCacheParams;
import com.obmemex.gz.utils.RemoteGroupImageLoader;
import com.obmemex.gz.utils.TradImageCacheHelper;
import com.obmemex.nowtvapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProgramAdapter extends BaseAdapter {
	
	/**
	 * Bound to the ListView passed to the constructor and used to load each program row's channel
	 * logo.
	 */
	private RemoteGroupImageLoader loader;
	
	private LayoutInflater inflater;
	/**
	 * Stays null until the first non-null setData, and getCount returns 0 until then.
	 */
	private List<Object> items;
	
	/**
	 * Cached item count, set at the end of setData and used by getView to find the last row for
	 * the divider.
	 */
	private int count;
	
	private static final int VIEW_TYPE_HEADER = 0;
	private static final int VIEW_TYPE_CHANNEL = 1;
	/**
	 * Two view types: headers use 0 and program rows use 1.
	 */
	private static final int VIEW_TYPE_COUNT = VIEW_TYPE_CHANNEL + 1;
	
	private boolean isChinese;

	public ProgramAdapter(final Context context, final ListView lview, boolean isChinese) {
		inflater = LayoutInflater.from(context);

		ImageCacheParams cacheParams = new ImageCacheParams(context, "channel");
		TradImageCacheHelper helper = new TradImageCacheHelper(cacheParams);
		loader = new RemoteGroupImageLoader(helper, lview);
		loader.setLoadingImage(null);
		
		this.isChinese = isChinese;
	}

	/**
	 * Sorts the programs and builds the list items, inserting a header
	 * before the first program of each date and subgenre.
	 * Programs that have ended or have no subgenre are skipped.
	 * 
	 * @param c
	 * @param categories
	 */
	public void setData(final List<ProgramInfo> c, final Map<String, LinkedHashMap<String, Category>> categories) {
		// A null list leaves the current items and the display unchanged.
		if (c == null) {
			return;
		}
		// Sorts the caller's list in place.
		Collections.sort(c, new ChannelComparator());
		if (items == null) {
			items = new ArrayList<Object>();
		} else {
			items.clear();
		}
		
		HashSet<String> headers = new HashSet<String>();

		long currentTime = System.currentTimeMillis();
		for (ProgramInfo programInfo : c) {
			String key = programInfo.getSubgenreId();
			// The key is the date string followed by the subgenre id, for example "D" and "S" give
			// "DS". Keys are removed from duplicates across the whole list, so a program whose key
			// was seen earlier gets no header of its own and sits under the header before it.
			key = programInfo.getDate() + key;
			// getEnd is compared with System.currentTimeMillis, so it is read as epoch
			// milliseconds.
			if (programInfo.getEnd() < currentTime || programInfo.getSubgenreId() == null) {
				continue;
			}
			if (!headers.contains(key)) {
				headers.add(key);
				ChannelHeader header = new ChannelHeader();
				header.setChannelId(programInfo.getChannelId());
				header.setDateZh(getDateStr(programInfo.getDate(), true));
				header.setDateEn(getDateStr(programInfo.getDate(), false));
				header.setGenreId(programInfo.getGenreId());
				header.setSubgenreId(programInfo.getSubgenreId());
				Log.d("", "testing c.getSubgenreId() = " + programInfo.getSubgenreId());
				// If the lookup fails at any step, for example a missing genre or subgenre entry,
				// the catch falls back to the raw subgenre id as the display text.
				try {
					header.setDisplaySubGenreEn(categories.get(header.getGenreId()).get(header.getSubgenreId()).getDisplaySubGenreEn());
				} catch (Exception e) {
					header.setDisplaySubGenreEn(header.getSubgenreId());
				}
				try {
					header.setDisplaySubGenreZh(categories.get(header.getGenreId()).get(header.getSubgenreId()).getDisplaySubGenreZh());
				} catch (Exception e) {
					header.setDisplaySubGenreZh(header.getSubgenreId());
					}
				items.add(header);
			}
			items.add(programInfo);
		}
		// Sets count to items.size().
		count = getCount();
		notifyDataSetChanged();
	}
	
	public void updateLanguage(boolean isChinese) {
		this.isChinese = isChinese;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Any item that is not a ChannelHeader is drawn as a program row.
		return items.get(position) instanceof ChannelHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CHANNEL;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final Object item = items.get(position);
		if (getItemViewType(position) == VIEW_TYPE_HEADER) {
			if (v == null) {
				// ListView passes back only views of the same view type, so a recycled header view
				// is reused as it is; header rows keep no holder and look up their views on every
				// bind.
				v = inflater.inflate(R.layout.channel_banner, parent, false);
			}
			ChannelHeader header = (ChannelHeader)item;
			
			TextView left = (TextView) v.findViewById(R.id.channel_text_left);
			left.setText(R.string.channel_text);
			
			TextView center = (TextView) v.findViewById(R.id.channel_text_center);
			TextView right = (TextView) v.findViewById(R.id.channel_text_right);
			if (isChinese) { 
				center.setText(header.getDisplaySubGenreZh());
				right.setText(header.getDateZh());
			} else {
				center.setText(header.getDisplaySubGenreEn());
				right.setText(header.getDateEn());
			}
		} else {
			// The holder is stored in the row's tag, so recycled program rows skip the
			// findViewById lookups.
			ViewHolder holder;
			if (v == null) {
				v = inflater.inflate(R.layout.channel_listitem, parent, false);
				holder = new ViewHolder();
				holder.img = (ImageView) v.findViewById(R.id.channel_logo);
				holder.tv1 = (TextView) v.findViewById(R.id.channel_programe_name);
				holder.tv2 = (TextView) v.findViewById(R.id.channel_id);
				holder.tv3 = (TextView) v.findViewById(R.id.channel_programe_start_time);
				holder.divider = v.findViewById(R.id.item_divider);
				v.setTag(holder);
			} else {
				holder = (ViewHolder)v.getTag();
			}
			ProgramInfo programInfo = (ProgramInfo)item;
			
			loader.setRemoteImage(holder.img, programInfo.getChannelLogoURL(), position);
			
			if (isChinese) {
				holder.tv1.setText(programInfo.getProductNameZh());
			} else {
				holder.tv1.setText(programInfo.getProductNameEn());
			}
			// Selecting the TextView is what lets marquee ellipsizing scroll, if the layout uses
			// it.
			holder.tv1.setSelected(true);
			holder.tv2.setText("CH" + programInfo.getChannelId());
			holder.tv3.setText(programInfo.getStartTime());
			// divider
			if (position != count - 1) {
				int next = position + 1;
				if (next >= count || getItemViewType(next) != VIEW_TYPE_HEADER) {
					holder.divider.setVisibility(View.VISIBLE);
					return v;
				}
			}
			holder.divider.setVisibility(View.GONE);
		}
		return v;
	}
	
	private static class ViewHolder {
		ImageView img;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		View divider;
	}
	
	/**
	 * Parses a yyyyMMdd string. The Chinese result is month and day with a placeholder in
	 * brackets, which is replaced by the weekday character from getChineseDayInWeek. The English
	 * result is the day number, the abbreviated month and the abbreviated weekday in brackets, in
	 * the US locale.
	 */
	public static String getDateStr(String dateString, boolean isZh) {
		// input: yyyyMMdd --> M月d日 with the Chinese weekday in brackets / d MMM(E)
		Date date = DatetimeUtils.parseDateString(dateString, "yyyyMMdd");
		if (isZh) {
			return DatetimeUtils.formatDate(date, "M月d日(几)", Locale.TRADITIONAL_CHINESE).replace('几', DatetimeUtils.getChineseDayInWeek(date));
		} else {
			return DatetimeUtils.formatDate(date, "d MMM(E)", Locale.US);
		}
	}
}
