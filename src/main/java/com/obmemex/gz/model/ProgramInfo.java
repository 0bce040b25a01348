/*
 * Describes one scheduled program on a channel: ids, date and start-time strings, start and end as
 * longs, names and synopses in Chinese and English, and recording-related values, all as plain
 * fields with setters. Some getters derive values instead of returning fields: logo URLs are
 * formatted from channelId, and the channel name is looked up through ChannelInfo, both choosing
 * English or Chinese through UserSettings.isEng() at call time. Parcelable support lets instances
 * be flattened and rebuilt field by field.
 */
package com.obmemex.gz.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.obmemex.nowtvapp.common.UserSettings;

public class ProgramInfo implements Parcelable {
	public static final String INTENT_EXTRA="channel_intent_extra";
	public static final String INTENT_EXTRA_LIST="program_group_intent_extra";

	/**
	 * All tag constants carry a p_ prefix; none of them is read inside this class.
	 */
	public static final String TAG_CHANNELID 		= "p_channelId";
	public static final String TAG_GENREID 			= "p_genreId";
	public static final String TAG_SUB_GENREID 		= "p_subGenreId";
	public static final String TAG_DATE 			= "p_date";
	public static final String TAG_STARTTIME 		= "p_startTime";
	public static final String TAG_PRODUCTNAME_ZH 	= "p_name_zh_tw";
	public static final String TAG_PRODUCTNAME_EN 	= "p_name_en_us";
	public static final String TAG_PRODUCTSYNOPSIS_ZH	 	= "p_synopsis_zh_tw";
	public static final String TAG_PRODUCTSYNOPSIS_EN	 	= "p_synopsis_en_us";
	public static final String TAG_KEY	 			= "p_key";
	public static final String TAG_START 			= "p_start";
	public static final String TAG_END 				= "p_end";
	public static final String LEAGUECODE 			= "p_leagueCode";
	public static final String RECORDABLE 			= "p_recordable";
	public static final String NPVRPROG 			= "p_npvrProg";
	public static final String VIMPROGRAMID 		= "p_vimProgId";
	
	private String channelId;
	private String genreId;
	private String subgenreId;
	private String date;
	private String startTime;
	/**
	 * start and end are the only numeric fields; they are parcelled with writeLong and stay 0 if
	 * never set, while unset string fields stay null.
	 */
	private long start;
	private long end;
	private String productNameZh;
	private String productNameEn;
	private String productSynopsisZh;
    private String productSynopsisEn;
	private String vimProgramId;
	private String leagueCode;
	private String productKey;
	/**
	 * recordable and npvrProg are kept as raw strings; nothing here parses them.
	 */
	private String recordable;
	private String npvrProg;

   public ProgramInfo()
    {
    }
    
    /**
     * channelId is substituted as text by %s: channelId 101 gives the file name ch101.png, and a
     * null channelId gives chnull.png.
     */
    public String getChannelLogoURL(){
    	return String.format("http://api.tvlogos.example/iphone/channelLogo/ch%s.png", channelId);
    }
    
	/**
	 * Adds a language suffix to the same file pattern: with channelId 101, English gives
	 * ch101_e.png and otherwise ch101_c.png. The choice is made on each call, so a language change
	 * is picked up without rebuilding the object.
	 */
	public String getSpecSportChannelLogoURL(){
    	if (UserSettings.isEng())
    	{
    		return String.format("http://api.tvlogos.example/iphone/channelLogo/ch%s_%s.png", channelId, "e");	
    	}
    	else
    	{
    		return String.format("http://api.tvlogos.example/iphone/channelLogo/ch%s_%s.png", channelId, "c");				
    	}
    }
    
    /**
     * Builds the same ch<channelId>.png pattern as getChannelLogoURL.
     */
    public String getChannelNameURL(){
    	return String.format("http://api.tvlogos.example/iphone/channelLogo/ch%s.png", channelId);
    }
    
    /**
     * Picks the English or Chinese channel map at each call, so the result follows a language
     * change without rebuilding this object.
     */
    public String getChannelName(Context ctx){
		if (UserSettings.isEng())
		{
			return ChannelInfo.getChannelMapEn(ctx).get(channelId);
		}
		else
		{
			return ChannelInfo.getChannelMapCh(ctx).get(channelId);
		}    	

    }

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getGenreId() {
		return genreId;
	}

	public void setGenreId(String genreId) {
		this.genreId = genreId;
	}

	public String getSubgenreId() {
		return subgenreId;
	}

	public void setSubgenreId(String subgenreId) {
		this.subgenreId = subgenreId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * Returns the long set by setStart or read from the parcel; this class does not relate it to
	 * the date and startTime strings.
	 */
	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public String getProductNameZh() {
		return productNameZh;
	}

	public void setProductNameZh(String productNameZh) {
		this.productNameZh = productNameZh;
	}

	public String getProductNameEn() {
		return productNameEn;
	}

	public void setProductNameEn(String productNameEn) {
		this.productNameEn = productNameEn;
	}

    public String getProductSynopsisZh() {
		return productSynopsisZh;
	}

	public void setProductSynopsisZh(String productSynopsisZh) {
		this.productSynopsisZh = productSynopsisZh;
	}

	public String getProductSynopsisEn() {
		return productSynopsisEn;
	}

	public void setProductSynopsisEn(String productSynopsisEn) {
		this.productSynopsisEn = productSynopsisEn;
	}

	public String getVimProgramId() {
		return vimProgramId;
	}

	public void setVimProgramId(String vimProgramId) {
		this.vimProgramId = vimProgramId;
	}
    
	public String getRecordable() {
		return recordable;
	}

	public void setRecordable(String recordable) {
		this.recordable = recordable;
	}

	public String getLeagueCode() {
		return leagueCode;
	}

	public void setLeagueCode(String leagueCode) {
		this.leagueCode = leagueCode;
	}

	public String getProductKey() {
		return productKey;
	}

	public void setProductKey(String productKey) {
		this.productKey = productKey;
	}
	
	public String getNpvrProg() {
		return npvrProg;
	}

	public void setNpvrProg(String npvrProg) {
		this.npvrProg = npvrProg;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int i) {
		// same order as CREATOR.createFromParcel reads
		dest.writeString(channelId);
		// The two longs sit between startTime and productNameZh; writing them as strings or moving
		// them here but not in CREATOR would shift every field read after them.
		dest.writeString(genreId);
		dest.writeString(subgenreId);
		dest.writeString(date);
		dest.writeString(startTime);
		dest.writeLong(start);
		dest.writeLong(end);
		dest.writeString(productNameZh);
		dest.writeString(productNameEn);
		dest.writeString(productSynopsisZh);
		dest.writeString(productSynopsisEn);
		dest.writeString(leagueCode);
		dest.writeString(productKey);
		dest.writeString(recordable);
		dest.writeString(npvrProg);
		// vimProgramId is written last even though its field is declared before leagueCode;
		// declaration order is irrelevant, only matching this sequence in CREATOR.
		dest.writeString(vimProgramId);
	}
	
	/**
	 * Reads the fourteen strings and the start and end longs in writeToParcel order, with vimProgramId last in both. A new
	 * field goes at the same position in both methods.
	 */
	public static final Parcelable.Creator<ProgramInfo> CREATOR = new Parcelable.Creator<ProgramInfo>()
    {
		public ProgramInfo createFromParcel(Parcel in)
		{
			ProgramInfo program = new ProgramInfo();
			program.channelId = in.readString();
			program.genreId = in.readString();
			program.subgenreId = in.readString();
			program.date = in.readString();
			program.startTime = in.readString();
			program.start = in.readLong();
			program.end = in.readLong();
		    program.productNameZh = in.readString();
		    program.productNameEn = in.readString();
		    program.productSynopsisZh = in.readString();
		    program.productSynopsisEn = in.readString();
		    program.leagueCode = in.readString();
		    program.productKey = in.readString();
		    program.recordable = in.readString();
		    program.npvrProg = in.readString();
			program.vimProgramId = in.readString();
			return program;
		}

		// Called by the Parcel machinery to allocate the typed array when an array of ProgramInfo
		// is read back.
		public ProgramInfo[] newArray(int size)
		{
			return new ProgramInfo[size];
		}

	};
	
	}
