/*
 * Carries one menu category (its id, English and Chinese titles, and libId) as mutable fields set
 * one by one after the no-argument constructor. It implements Parcelable so it can cross Android
 * component boundaries: writeToParcel flattens the four strings and CREATOR rebuilds a fresh
 * instance from them.
 */
package com.obmemex.gz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MenuTemplate implements Parcelable {
	public static final String TAG_CAT_ID 		= "catId";
	public static final String TAG_CAT_LIB_ID 	= "libId";
	public static final String TAG_CAT_TITLE 	= "catTitle";	
	private String catId;
	private String catTitleEn;
	private String catTitleZh;
	private String libId;

	public MenuTemplate()
	{
	}
	
	public String getCatId() {
		return catId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	

	public String getCatTitleEn() {
		return catTitleEn;
	}

	public void setCatTitleEn(String catTitleEn) {
		this.catTitleEn = catTitleEn;
	}

	public String getCatTitleZh() {
		return catTitleZh;
	}

	public void setCatTitleZh(String catTitleZh) {
		this.catTitleZh = catTitleZh;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads fields in the same order writeToParcel writes them: catId, catTitleEn, catTitleZh, libId. A
	 * new field has to go at the same position in both methods.
	 */
	public static final Parcelable.Creator<MenuTemplate> CREATOR = new Parcelable.Creator<MenuTemplate>()
	{
		public MenuTemplate createFromParcel(Parcel in)
		{
			MenuTemplate movie = new MenuTemplate();
			movie.catId = in.readString();
			movie.catTitleEn = in.readString();
			movie.catTitleZh = in.readString();
			movie.libId = in.readString();
			return movie;
		}

		public MenuTemplate[] newArray(int size)
		{
			return new MenuTemplate[size];
		}

	};

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(catId);
		dest.writeString(catTitleEn);
		dest.writeString(catTitleZh);
		dest.writeString(libId);
	}

	public String getLibId() {
		return libId;
	}

	public void setLibId(String libId) {
		this.libId = libId;
	}
}
