/*
 * Shows ChannelInfo rows with the channel name, the id and a checkbox image that reflects the
 * favorite flag. Favorites get a checked box and grey text, other channels an unchecked box and
 * white text. setFavoriteList replaces the contents with the channels looked up by key, in the
 * order given by favoriteList.
 */
package com.obmemex.nowtvapp.gui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelix.epg.ChannelInfo;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.UIFunc;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FavoriteEditArrayAdapter extends ArrayAdapter<ChannelInfo> 
{
	/**
	 * Activity that supplies the layout inflater for new rows.
	 */
	private Activity			context 					;

	public FavoriteEditArrayAdapter(Activity		context	) 
	{
		super(context, R.layout.favoriteeditrowlayout);
		this.context=context;
	}
	
	/**
	 * A recycled view is reused only when it contains FavoriteEditTextView01; any other view is
	 * replaced by a freshly inflated row.
	 */
	private View getRowView(final	View				view	)
	{
		final View								ret;

		if	(
				(view != null   			)
				&&
				(view.findViewById(R.id.FavoriteEditTextView01 ) != null)
			)
		{
			ret	= view;
		}
		else
		{
			final LayoutInflater					inflater;
			
			inflater			= context.getLayoutInflater();
			ret					= inflater.inflate(R.layout.favoriteeditrowlayout, null, true);
		}

		return ret;
	}
	
	@Override
	public View getView(		int				position	, 
								View			cView 	,
							ViewGroup			parent	) 
	{
		final View						rowView				;
		final ChannelInfo				dc					;
		final String					chName				;
		final String					chNumber			;

		{
			rowView				= getRowView(cView);

			dc  				= getItem	(position);

			chName  			= dc.getName();
			// The channel id string is what the second text view shows as the channel number.
			chNumber  			= dc.getId();
		}
					
		{

			final ImageView				icon				;
			final TextView				chNameTv			;
			final TextView				chNumberTv			;
			
			icon 				= (ImageView)rowView.findViewById(R.id.FavoriteEditIcon		);
			chNameTv 			= (TextView)rowView.findViewById(R.id.FavoriteEditTextView01		);
			chNumberTv 			= (TextView)rowView.findViewById(R.id.FavoriteEditTextView02		);
			
			chNameTv 			.setText(chName  	);
			chNumberTv 			.setText(chNumber 	);
			
			//Setting color on the label
			if	(dc.getFavorite())
			{
				// Both the icon and the colors are set in each branch, so a recycled row never
				// keeps the state of the channel it showed before.
				icon.setImageResource(android.R.drawable.checkbox_on_background);
				// Opaque ARGB color (alpha FF), used to mark favorite rows against the white of
				// the other rows.
				chNameTv 		.setTextColor(0xFF939393			);
				chNumberTv 		.setTextColor(0xFF939393			);
			}
			else
			{
				icon.setImageResource(android.R.drawable.checkbox_off_background);
				chNameTv 		.setTextColor(Color.WHITE			);
				chNumberTv 		.setTextColor(Color.WHITE			);
			}
		}
		
		UIFunc.changeChildViewFontSize((ViewGroup)rowView);		

		return rowView;
		
	}
	
	public void setFavoriteList(	final LinkedHashMap<String, ChannelInfo>	infoTable		, 
									final ArrayList<String>						favoriteList	)
	{
		// Earlier items are cleared first, so the list shows only the keys in favoriteList; a
		// duplicate key adds the same ChannelInfo twice.
		clear();
		
		for (final String fav : favoriteList)
		{
			final ChannelInfo					chInfo;
			
			chInfo 				= infoTable.get(fav);
			add	(chInfo);
		}
	}

}
