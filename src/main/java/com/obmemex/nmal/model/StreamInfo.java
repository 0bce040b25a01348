/*
 * Holds one playable stream URL along with its quality code, skip time, link URL, Chinese and
 * English product names, program time, type string and video-type code. It implements Parcelable
 * so it can be passed between Android components. writeToParcel and the Parcel constructor must
 * write and read the nine fields in the same order, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.obmemex.nmal.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StreamInfo implements Parcelable{
    
	public enum StreamType {
    	FIXED, ADAPTIVE
	}
	
	public enum StreamVideoType {
		TARGET_VIDEO, SLATE_VIDEO, MAIN_VIDEO
    }
	
    private String url;
    /**
     * Quality code; ProductDetail's playlist parser stores a StreamType ordinal here.
     */
    private int quality;
    private int skipTime;
    private String linkUrl;
    private String productNameZh;
    private String productNameEn;
    private String programTime;
    private String vType;
    /**
     * -1 means no video type was given; only the constructors taking streamVideoType, the Parcel
     * constructor and the setter change it.
     */
    private int streamVideoType = -1;

    /**
     * Reads fields in exactly the order writeToParcel writes them: url, quality, skipTime,
     * linkUrl, Chinese name, English name, programTime, vType, streamVideoType; any mismatch
     * shifts every later value.
     */
    public StreamInfo(Parcel in) {
        url = in.readString();
        quality = in.readInt();
        skipTime = in.readInt();
        linkUrl = in.readString();
        productNameZh = in.readString();
        productNameEn = in.readString();
        programTime = in.readString();
        vType = in.readString();
        streamVideoType = in.readInt();
    }

    /**
     * Leaves skipTime at 0, the remaining strings null and streamVideoType at -1.
     */
    public StreamInfo(String url, int quality) {
        this.url = url;
        this.quality = quality;
    }
    
    public StreamInfo(String url, int quality, int streamVideoType) {
        this.url = url;
        this.quality = quality;
        this.streamVideoType = streamVideoType;
    }
    
    public StreamInfo(String url, int quality, String vType) {
        this.url = url;
        this.quality = quality;
        this.vType = vType;
    }
    
    /**
     * Takes the English name before the Chinese one, the reverse of the parcel order, so keep the
     * argument order in mind when building from parcelled data.
     */
    public StreamInfo(String url, int quality, int skipTime, String linkUrl, String productNameEn, String productNameZh, String vType) {
        this.url = url;
        this.quality = quality;
        this.skipTime = skipTime;
        this.linkUrl = linkUrl;
        this.productNameEn = productNameEn;
        this.productNameZh = productNameZh;
        this.vType = vType;
    }
    
    public StreamInfo(String url, int quality, int skipTime, String linkUrl, String productNameEn, String productNameZh, String vType, int streamVideoType) {
        this.url = url;
        this.quality = quality;
        this.skipTime = skipTime;
        this.linkUrl = linkUrl;
        this.productNameEn = productNameEn;
        this.productNameZh = productNameZh;
        this.vType = vType;
        this.streamVideoType = streamVideoType;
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

	/**
     * Get the skip time point
     * @return time
     */
    public int getSkipTime() {
        return skipTime;
    }

    public String getVType() {
        return vType;
    }

    public void setVType(String vType) {
        this.vType = vType;
    }

    public String getProgramTime() {
        return programTime;
    }

    public void setProgramTime(String programTime) {
        this.programTime = programTime;
    }

    /**
     * Set the skip time point
     * @param s
     */
    public void setSkipTime(int s) {
        skipTime = s;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /**
     * Return the stream url
     * @return
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }


    @Override
    public String toString() {
        return "StreamInfo [url=" + this.url + ", quality=" + quality + 
                "], type=" + vType + "]";
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(quality);
        dest.writeInt(skipTime);
        dest.writeString(linkUrl);
        dest.writeString(productNameZh);
        dest.writeString(productNameEn);
        dest.writeString(programTime);
        dest.writeString(vType);
        dest.writeInt(streamVideoType);
    }
    
    public int getStreamVideoType() {
		return streamVideoType;
	}

	public void setStreamVideoType(int streamVideoType) {
		this.streamVideoType = streamVideoType;
	}

	/**
	 * Parcelable requires this field: unparcelling goes through the Parcel constructor, and
	 * newArray supplies typed arrays of the requested size.
	 */
	public static final Creator<StreamInfo> CREATOR = new Creator<StreamInfo>() {
        
        @Override
        public StreamInfo createFromParcel(Parcel source) {
            return new StreamInfo(source);
        }

        @Override
        public StreamInfo[] newArray(int size) {
            return new StreamInfo[size];
        }
    };

}
