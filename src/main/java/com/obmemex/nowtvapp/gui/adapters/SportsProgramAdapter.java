/*
 * Feeds a ListView with upcoming sports programmes grouped under date-and-league banner rows.
 * setData sorts the programmes, drops ended ones and puts a ChannelHeader before the first
 * programme of each date and league pair, giving one mixed list of headers and ProgramInfo
 * objects. getItemViewType tells the two apart by class, and getView inflates a banner or a
 * programme row to match. The language flag picks Chinese or English texts on every bind, so
 * updateLanguage only needs to trigger a redraw.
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

import com.selnelix.util.Strings;
import com.obmemex.gz.business.SportProgramComparator;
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
import java.util.Set;

public class SportsProgramAdapter extends BaseAdapter {

	private static final String TAG = "SportsProgramAdapter";

	/**
	 * View type ids must stay within 0 to VIEW_TYPE_COUNT - 1, because the ListView uses them to
	 * index its pools of recycled views.
	 */
	private static final int VIEW_TYPE_HEADER = 0;
	private static final int VIEW_TYPE_CHANNEL = 1;
	private static final int VIEW_TYPE_COUNT = 2;

	private RemoteGroupImageLoader loader;
	private LayoutInflater inflater;
	/**
	 * Mixed list of ChannelHeader and ProgramInfo objects in display order; it stays null until
	 * the first non-empty setData, so getCount reports 0 until then.
	 */
	private List<Object> items;

	private boolean isChinese;

	/**
	 * Row count cached by setData and read by getView to decide divider visibility; nothing else
	 * refreshes it.
	 */
	private int count;

	public SportsProgramAdapter(Context c, ListView listView, boolean isChinese) {
		inflater = LayoutInflater.from(c);

		final ImageCacheParams imagecacheParams = new ImageCacheParams(c,
				"channel");

		TradImageCacheHelper imageCacheHelper = new TradImageCacheHelper(
				imagecacheParams);

		// The loader is bound to the list view passed in and uses an image cache configured with
		// the name "channel".
		loader = new RemoteGroupImageLoader(imageCacheHelper, listView);

		loader.setLoadingImage(null);

		this.isChinese = isChinese;
	}

	public void setData(List<ProgramInfo> programs,
			Map<String, LinkedHashMap<String, Category>> categories) {
		// A null or empty list returns here, leaving the previous rows and count in place.
		if (programs == null || programs.size() == 0) {
			return;
		}

		if (items == null) {
			items = new ArrayList<Object>();
		} else {
			items.clear();
		}

		Log.d(TAG, "program size before delete out of date program:"
				+ programs.size());
		// Sorting happens in place on the caller's list. A header is added only when a date and
		// league pair is first seen, so programmes of one pair share a header only if the sort
		// order keeps them adjacent.
		Collections.sort(programs, new SportProgramComparator());

		Set<String> set = new HashSet<String>();
		long now = System.currentTimeMillis();
		for (ProgramInfo program : programs) {
			// programs 做比較分析 key = category + date 相同 則不做header add string
			String key = program.getLeagueCode();
			// key2 joins the raw date string and the league code; it is built before the null
			// check, but a row with a null league code is skipped before key2 is used.
			String key2 = program.getDate() + key;

			// skip expired events
			if (program.getEnd() < now) {
				continue;
			}

			// STB 的Channel eventLibrary沒有找到 空header
			if (key == null) {
				continue;
			}
			if (!set.contains(key2)) {
				set.add(key2);
				ChannelHeader header = new ChannelHeader();
				header.setChannelId(program.getChannelId());
				header.setDateZh(getDateStr(program.getDate(), true));
				header.setDateEn(getDateStr(program.getDate(), false));
				header.setGenreId(program.getGenreId());
				header.setSubgenreId(program.getSubgenreId());
				header.setLeagueCode(program.getLeagueCode());
				// Any exception in the lookup chain, such as a missing genre map or category,
				// falls back to showing the raw league code; the Chinese name below follows the
				// same rule.
				try {
					header.setDisplaySubGenreEn(categories
							.get(header.getGenreId())
							.get(header.getLeagueCode()).getDisplaySubGenreEn()
							);
				} catch (Exception e) {
					header.setDisplaySubGenreEn(header.getLeagueCode());
				}
				try {
					header.setDisplaySubGenreZh(categories
							.get(header.getGenreId())
							.get(header.getLeagueCode()).getDisplaySubGenreZh()
							);
				} catch (Exception e) {
					header.setDisplaySubGenreZh(header.getLeagueCode());
				}
				items.add(header);
			}
			items.add(program);
		}

		// getCount returns items.size(), so count includes header rows as well as programmes.
		count = getCount();
		Log.d(TAG, "program size after delete out of date program::" + count);
		notifyDataSetChanged();
	}

	public void updateLanguage(boolean isChinese) {
		this.isChinese = isChinese;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		} else {
			return 0;
		}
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
		Object item = items.get(position);
		// Any item that is not a ChannelHeader is treated as a programme row.
		if (item instanceof ChannelHeader) {
			return VIEW_TYPE_HEADER;
		}
		return VIEW_TYPE_CHANNEL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = items.get(position);
		int type = getItemViewType(position);
		ViewHolder holder;

		// Programme rows reuse a ViewHolder kept in the view tag; header rows below skip the
		// holder and look up their views on each bind.
		if (type != VIEW_TYPE_HEADER) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.sports_channel_listitem, parent, false);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView
						.findViewById(R.id.channel_logo);
				holder.tv1 = (TextView) convertView
						.findViewById(R.id.channel_programe_name);
				holder.tv2 = (TextView) convertView
						.findViewById(R.id.channel_id);
				holder.tv3 = (TextView) convertView
						.findViewById(R.id.channel_programe_start_time);
				holder.divider = convertView.findViewById(R.id.item_divider);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ProgramInfo program = ((ProgramInfo) item);
			
			// The channel id is read as an int with 0 as the default; ids 621 to 625 take the
			// special sport logo URL, and every other id takes the normal channel logo.
			int channel_id = Strings.toInt(program.getChannelId(), 0);
            if(620 < channel_id && channel_id <626){
            	// channel logo
    			loader.setRemoteImage(holder.img, 
    					((ProgramInfo) item).getSpecSportChannelLogoURL(), 
    					position);
            }else{
    			// channel logo
    			loader.setRemoteImage(holder.img, 
    					((ProgramInfo) item).getChannelLogoURL(), 
    					position);
            }

			// title
			if (isChinese) {
				holder.tv1
						.setText(((ProgramInfo) item).getProductNameZh());
			} else {
				holder.tv1
						.setText(((ProgramInfo) item).getProductNameEn());
			}
			
			// for marquee
			holder.tv1.setSelected(true);
			// channel id
			holder.tv2.setText("CH"+program.getChannelId());
			// start time
			holder.tv3.setText(((ProgramInfo) item).getStartTime());

			// change divider visibility
			if (position == count - 1
					|| (position + 1 < count && getItemViewType(position + 1) == VIEW_TYPE_HEADER)) {
				// The divider is hidden on the last row and on any programme directly followed by
				// a header, so a group never ends with a line above the next banner; the position
				// + 1 < count test keeps the lookahead in range.
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.channel_banner, parent,
						false);
			}

			ChannelHeader header = (ChannelHeader) item;
			TextView left = ((TextView) convertView
					.findViewById(R.id.channel_text_left));
			// The left label is a fixed string resource, while the centre and right texts carry
			// the league name and the formatted date in the current language.
			left.setText(R.string.channel_text);
			TextView center = (TextView) convertView
					.findViewById(R.id.channel_text_center);
			TextView right = (TextView) convertView
					.findViewById(R.id.channel_text_right);
			if (isChinese) {
				center.setText(header.getDisplaySubGenreZh());
				right.setText(header.getDateZh());
			} else {
				center.setText(header.getDisplaySubGenreEn());
				right.setText(header.getDateEn());
			}
		}
		return convertView;
	}

	public static String getDateStr(String date, boolean isZh) {
		// The input is parsed as yyyyMMdd. The Chinese output is month, day and a weekday
		// character swapped in for the placeholder. The English output is day, short month and
		// short weekday. Both forms come from the same parsed Date.
		Date d = DatetimeUtils.parseDateString(date, "yyyyMMdd");
		String output;
		if (isZh) {
			output = DatetimeUtils.formatDate(d,
					"M月d日(几)", Locale.TRADITIONAL_CHINESE);
			// replace the placeholder with the Chinese day of week
			output = output.replace('几', DatetimeUtils.getChineseDayInWeek(d));
		} else {
			output = DatetimeUtils.formatDate(d,
					"d MMM(E)", Locale.US);
		}
		return output;
	}

	/**
	 * Holds the programme row's child views so that recycled rows skip repeated findViewById
	 * calls.
	 */
	private static class ViewHolder {
		public ImageView img;
		public TextView tv1;
		public TextView tv2;
		public TextView tv3;
		public View divider;
	}
}
