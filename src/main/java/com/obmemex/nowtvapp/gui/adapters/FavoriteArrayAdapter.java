/*
 * Turns DisplayContent items into list rows of three kinds: channel, program, and a placeholder
 * row for a channel with no program. getItemViewType maps each item to a FavoriteListType ordinal,
 * and getView turns that ordinal back into the enum constant. getRowView reuses the recycled view
 * only if it contains the TextView id that belongs to that kind, and otherwise inflates that
 * kind's layout. getView then fills the kind's text views and applies the app font size through
 * UIFunc.
 */
package com.obmemex.nowtvapp.gui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.AppConstants.FavoriteListType;
import com.obmemex.nowtvapp.common.DisplayContent;
import com.obmemex.nowtvapp.common.DisplayContent.Field;
import com.obmemex.nowtvapp.gui.UIFunc;

public class FavoriteArrayAdapter extends ArrayAdapter<DisplayContent> 
{
	/**
	 * Activity used for the inflater service and for loading the placeholder string in getView.
	 */
	private Activity			context 			= null;
	private LayoutInflater		inflator		;

	
	public FavoriteArrayAdapter	(Activity					context		) 
	{
		super(context, R.layout.favoritechannelrlo);
		
		this.context 		= context;
		// The inflater is looked up once here and shared by every getRowView call.
		this.inflator 		= (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override public int getViewTypeCount(								)
	{
		// One view type per FavoriteListType constant, so every ordinal returned by
		// getItemViewType stays below this count, as ListView requires.
		return FavoriteListType.values().length;
	}

	@Override public int getItemViewType(int position					) 
	{
		int ret;

		{
			DisplayContent		dc = null;
			
			dc = getItem(position);
			
			// The checks run in order, so an item that reports both isChannel and isDummyProgram
			// is shown as a channel row.
			if (dc.isChannel())
			{
				ret = FavoriteListType.FAVORITE_LIST_CHANNEL.ordinal();
			}
			else if (dc.isDummyProgram())
			{
				ret = FavoriteListType.FAVORITE_LIST_DUMMYPROGRAM.ordinal();
			}
			else
			{
				ret = FavoriteListType.FAVORITE_LIST_PROGRAM.ordinal();
			}
		}

		return ret;
	}
	
	/**
	 * Matches the recycled view to the wanted kind by probing for that kind's marker TextView id,
	 * checking channel, then program, then placeholder; a view holding a different kind's id is
	 * not reused and a fresh row is inflated instead.
	 */
	private View getRowView		(final View					view, FavoriteListType typeToShow		)
	{
		View								ret 				= null;
		
		{
			//Have something been given over? (recycling)
			if	(view != null)
			{
				final TextView				tvChannel		;
				final TextView				tvProgram		;
				final TextView				tvDummy			;
				
				tvChannel	= (TextView) view.findViewById(R.id.FavoriteChannelTextView01		);
				if	(
						(tvChannel 		!= null		)
						&&
						(typeToShow == FavoriteListType.FAVORITE_LIST_CHANNEL)
					)
				{
					ret			= view;
				}
				
				tvProgram	= (TextView) view.findViewById(R.id.FavoriteProgramTextView01		);
				if	(
						(ret       == null		)
						&&
						(tvProgram 		!= null		)
						&&
						(typeToShow == FavoriteListType.FAVORITE_LIST_PROGRAM)
						
					)
				{
					ret			= view;
				}

				tvDummy		= (TextView) view.findViewById(R.id.FavoriteChannelNoProgram		);
				if	(
						(ret       == null		)
						&&
						(tvDummy 		!= null		)
						&&
						(typeToShow == FavoriteListType.FAVORITE_LIST_DUMMYPROGRAM)
					)
				{
					ret			= view;
				}
			}
			
			//Was not recycled
			if	(ret == null)
			{
				//Inflate the layout matching the row type
				if		(typeToShow == FavoriteListType.FAVORITE_LIST_CHANNEL		)
				{
					// With a null root, inflate returns the layout's own top view, and the attach
					// flag has no effect.
					ret 	= inflator.inflate(R.layout.favoritechannelrlo			, null, true		);
				}
				else if	(typeToShow == FavoriteListType.FAVORITE_LIST_PROGRAM		)
				{
					ret 	= inflator.inflate(R.layout.favoriteprogramrlo			, null, true		);
				}
				else if (typeToShow == FavoriteListType.FAVORITE_LIST_DUMMYPROGRAM	)
				{
					ret 	= inflator.inflate(R.layout.favoritechannel_noprogramrlo, null, true		);
				}
			}
		}

		return ret;
	}
	
	@Override public View getView(		final int				position	, 
									final android.view.View		cView 		,
										final ViewGroup			parent		) 
	{
		final View							rowView				;
		final DisplayContent				dc					;
		final FavoriteListType				typeToShow			;

		{
			// Converts the ordinal from getItemViewType back into the enum, so both methods must
			// agree on FavoriteListType order.
			typeToShow	= FavoriteListType.values()[getItemViewType(position)];
			rowView		= getRowView(cView, typeToShow);			

			dc      = getItem	(position);
			
			if		(typeToShow == FavoriteListType.FAVORITE_LIST_CHANNEL		)
			{
				{
					final String			displayText;

					// A channel row shows two fields joined by one space; for example "News" and
					// "Ch 5" become "News Ch 5".
					displayText = 	dc.get(Field.PROG_NAME       ) + " " +
								 	dc.get(Field.PROG_CHANNELNAME);
					
					TextView     ft1		;
					ft1					= (TextView) rowView.findViewById(R.id.FavoriteChannelTextView01);
					ft1.setText(displayText);
				}
			}
			else if	(typeToShow == FavoriteListType.FAVORITE_LIST_PROGRAM		)
			{
				{
					TextView     ft1		;
					
					ft1					= (TextView) rowView.findViewById(R.id.FavoriteProgramTextView01);
					ft1.setText(dc.get(Field.PROG_NAME));
				}
				
				{
					TextView     ft1		;
					
					ft1					= (TextView) rowView.findViewById(R.id.FavoriteProgramTextView02);
					// The second text view of a program row holds the readable start time.
					ft1.setText(dc.get(Field.PROG_STARTREADABLE));
				}
			}
			else if (typeToShow == FavoriteListType.FAVORITE_LIST_DUMMYPROGRAM	)
			{
				{
					TextView     ft1		;
					
					ft1					= (TextView) rowView.findViewById(R.id.FavoriteChannelNoProgram);
					ft1.setText(context.getString(R.string.favorite_channel_no_program));
				}
			}
			
			// The font size is applied on every bind, to recycled rows as well as newly inflated
			// ones.
			UIFunc.changeChildViewFontSize((ViewGroup)rowView);		
		}
		
		return rowView;
	}

}
