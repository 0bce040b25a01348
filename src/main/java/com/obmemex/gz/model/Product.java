/*
 * Holds one episode's display data as eleven string fields filled through setters after the empty
 * constructor. The two image paths are stored raw and passed through ApiURL.getVodImage only when
 * read, so those getters differ from the stored values. Parcelable support writes and reads all
 * eleven fields in one fixed order, raw paths included, so the transformation happens on read at
 * the receiving side.
 */
package com.obmemex.gz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obmemex.nowtvapp.api.ApiURL;

public class Product implements Parcelable {
	public static final String INTENT_EXTRA="intent.product";

	public static final String TAG_EPISODE_NAME 	= "episodeName";	
	public static final String TAG_EPISODE_TITLE 			= "episodeTitle";
	public static final String TAG_DURATION 				= "duration";
	public static final String TAG_LANGUAGE 				= "languages";
	public static final String TAG_IMG_PATH 				= "hdImg1Path";     
	public static final String TAG_IMG2_PATH 				= "logoImg2Path";
	public static final String TAG_ACTOR		 			= "actors";
	public static final String TAG_SYNOPSIS 				= "synopsis";
	public static final String TAG_EPISODE_ID 				= "episodeId";
	public static final String TAG_CATTITLE 				= "catTitle";
	public static final String TAG_CLASSIFICATION  			= "classification";
	
	private String episodeTitle;
	private String duration;
	private String language;
	private String imgPath;	//hdImg1Path  
	private String imgPath2;	//logoImg2Path
	private String actor;
	private String synopsis;
	private String episodeId;
	private String catTitle;
	private String classification;
	private String episodeName;
	public Product()
	{
	}
	public String getEpisodeTitle() {
		return episodeTitle;
	}

	public void setEpisodeTitle(String episodeTitle) {
		this.episodeTitle = episodeTitle;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Returns the stored path after ApiURL.getVodImage, not the raw value; passing this result to
	 * setImgPath of another Product would have the transformation applied a second time when that
	 * copy is read.
	 */
	public String getImgPath() {
		return ApiURL.getVodImage(imgPath);
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	/**
	 * Same as getImgPath: the raw logo path is kept and transformed on each read.
	 */
	public String getImgPath2() {
		return ApiURL.getVodImage(imgPath2);
	}

	public void setImgPath2(String imgPath2) {
		this.imgPath2 = imgPath2;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public String getEpisodeId() {
		return episodeId;
	}

	public void setEpisodeId(String episodeId) {
		this.episodeId = episodeId;
	}

	public String getCatTitle() {
		return catTitle;
	}

	public void setCatTitle(String catTitle) {
		this.catTitle = catTitle;
	}

	public String getClassification() {
		return classification;
	}

	public void setClassification(String classification) {
		this.classification = classification;
	}

	public String getEpisodeName() {
		return episodeName;
	}

	public void setEpisodeName(String episodeName) {
		this.episodeName = episodeName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Rebuilds a Product by reading the eleven strings in exactly the writeToParcel order,
	 * assigning the fields directly so the raw image paths are not run through the getters.
	 */
	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>()
	{
		public Product createFromParcel(Parcel in)
		{
			Product movie = new Product();
			movie.episodeTitle = in.readString();
			movie.duration = in.readString();
			movie.language = in.readString();
			movie.imgPath = in.readString();
			movie.imgPath2 = in.readString();
			movie.actor = in.readString();
			movie.synopsis = in.readString();
			movie.episodeId = in.readString();
			movie.catTitle = in.readString();
			movie.classification = in.readString();
			movie.episodeName = in.readString();
			return movie;
		}

		public Product[] newArray(int size)
		{
			return new Product[size];
		}

	};

	@Override
	public void writeToParcel(Parcel dest, int i) {
		dest.writeString(episodeTitle);
		dest.writeString(duration);
		dest.writeString(language);
	    dest.writeString(imgPath);
	    dest.writeString(imgPath2);
	    dest.writeString(actor);
	    dest.writeString(synopsis);
	    dest.writeString(episodeId);
	    dest.writeString(catTitle);
	    dest.writeString(classification);	
	    dest.writeString(episodeName);
	}
}
