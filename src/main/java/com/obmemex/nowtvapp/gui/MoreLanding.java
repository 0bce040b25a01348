/*
 * Builds the More screen as a row of icon buttons and routes their taps. setWidgeImage picks
 * English or other-language drawables from UserSettings and adds the settings, playlist and
 * team-match icons to the first row. onResume and a language change clear both rows before
 * rebuilding, so the icons follow the current language without duplicates. Each icon's
 * ItemClickListener holds a fixed id that a switch maps to a target screen. The team-match id
 * first checks push alerts and may show a dialog offering Settings instead.
 */
package com.obmemex.nowtvapp.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.AppConstants;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;

public class MoreLanding extends BaseNormalActivity 
{	
	/**
	 * Ids handed to ItemClickListener. setWidgeImage adds only SETTING, RECORDLIST and
	 * FAVOURITE_TEAM.
	 */
	private static final int WHATSNEW = 1;
	private static final int SETTING = 2;
	private static final int RECORDLIST = 3;
	private static final int LOGIN = 4;
	public static final int FAVOURITE_TEAM = 5;
	public static final int FEATURED = 6;
	
	private LayoutInflater inflater;
	private LinearLayout mainLayout;
	private LinearLayout mainLayoutLine2;

	/**
	 * Taken from the main UI context when the activity is constructed. The team-setting dialog and
	 * its strings use it.
	 */
	private Context context = UIFunc.getUIMainContext();
	private Handler uiHandler = new Handler()
	{  
		public void handleMessage(Message msg)
		{
			Response response = new Response(msg);
			JobType jobType = response.getJobType();
			if (handleCommonResponse(jobType, response))
			return; //already been handled. Do not continue
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.more);
		inflater = LayoutInflater.from(this);
		mainLayout = (LinearLayout) findViewById(R.id.more_main_layout);
		mainLayoutLine2 = (LinearLayout) findViewById(R.id.more_main_line2);
		setWidgeImage();
	}	
	
	/**
	 * add to top line
	 * @param resourceId
	 * @param id
	 */
	private void addMoreItem(int resourceId,int id) 
	{
		// Inflated with a null parent, so the item's root layout attributes are not applied, and
		// addView gives it default LinearLayout parameters.
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.more_item, null);
		ImageView itemImage = (ImageView)layout.findViewById(R.id.more_icon);
		itemImage.setImageResource(resourceId);
		itemImage.setOnClickListener(new ItemClickListener(id));
		mainLayout.addView(layout);
	}
	
	/**
	 * add to below line
	 * @param resourceId
	 * @param id
	 */
	private void addMoreItem2(int resourceId,int id) 
	{
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.more_item, null);
		ImageView itemImage = (ImageView)layout.findViewById(R.id.more_icon);
		itemImage.setImageResource(resourceId);
		itemImage.setOnClickListener(new ItemClickListener(id));
		mainLayoutLine2.addView(layout);
	}
	
	@Override
	protected Handler getUIHandler()
	{
		return uiHandler;
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Clearing is needed because onCreate has already added the icons and onResume runs right
		// after it. Without the clear, the first open would show each icon twice.
		mainLayout.removeAllViews();	
		mainLayoutLine2.removeAllViews();
		setWidgeImage();
	}
	
	/**
	 * Only a language change rebuilds the rows. Other setting changes leave them as they are.
	 */
	protected void changeUI(UIChangedSettings propSet)
	{
		if (propSet.isLangChanged())
		{
			mainLayout.removeAllViews();	
			mainLayoutLine2.removeAllViews();
			setWidgeImage();
		}
	}
	
	private void setWidgeImage()
	{
		boolean isEng = UserSettings.isEng();
		
		// Each icon picks its drawable by language. For example, English gives
		// selector_more_icon_setting_e and any other language gives selector_more_icon_setting_c.
		int setting = UserSettings.isEng() ? R.drawable.selector_more_icon_setting_e : R.drawable.selector_more_icon_setting_c;;  
		int playlist = UserSettings.isEng() ? R.drawable.selector_more_icon_playlist_e : R.drawable.selector_more_icon_playlist_c;
		int Matchlist = UserSettings.isEng() ? R.drawable.selector_more_icon_teammatch_e : R.drawable.selector_more_icon_teammatch_c;
		isEng = UserSettings.isEng();
		
		addMoreItem(setting, SETTING);
		addMoreItem(playlist, RECORDLIST);
		addMoreItem(Matchlist, FAVOURITE_TEAM);
	}


	class ItemClickListener implements View.OnClickListener
	{
		private int id;
		public ItemClickListener(int id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) 
		{
			switch(id) 
			{
			case SETTING:
				// Settings opens with startActivityNormal, while the other targets use
				// startActivityFromParent.
				UIFunc.startActivityNormal(MoreLanding.this, Setting.class, null);
				break;
			case WHATSNEW:
				UIFunc.startActivityFromParent(MoreLanding.this,WhatsNewLanding.class, null);
				break;
			case RECORDLIST:
				UIFunc.startActivityFromParent(MoreLanding.this, RecordListActivity.class, null);
				break;

			case FAVOURITE_TEAM:
				//check if user enable alert team against setting, if disable, 
				//do not launch the match list, alert with team setting link
				if (!UserSettings.isPushAlertEnable() && AppConstants.NOTALERTTEAMSETTINGNOTE) {
					AppConstants.NOTALERTTEAMSETTINGNOTE = false;
					String alertSettingString = getString(R.string.team_set_aler); 
					alertTeamSettingDialog(alertSettingString);
				} else {
					UIFunc.startActivityFromParent(MoreLanding.this,TeamMatchActivity.class, null);
				}				
				break;
				
			case FEATURED:
				UIFunc.startActivityFromParent(MoreLanding.this, RecommendActivity.class, null);
				break;
			}
		} 
	}
	
	/**
	 * The positive button only dismisses. The negative button uses AlerMessageButtonSet to open
	 * Settings.
	 */
	private void alertTeamSettingDialog(String text){
		AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.setTitle(context.getString(R.string.team_set_alert_title));
		ad.setMessage(text);
		ad.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.team_set_alert_bt_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		ad.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.team_set_alert_bt_set), AlerMessageButtonSet);
		ad.show();
		
	}
	/**
	 * Starts Setting from the main UI context rather than from this activity.
	 */
	private DialogInterface.OnClickListener AlerMessageButtonSet = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			Intent intentmain = new Intent();
			intentmain.setClass(UIFunc.getUIMainContext(),Setting.class);
			UIFunc.getUIMainContext().startActivity(intentmain);
		}
	};

}
