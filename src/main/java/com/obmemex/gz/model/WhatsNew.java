/*
 * Carries one what's-new entry through a Parcel. The private Parcel constructor and writeToParcel
 * move the six fields in one shared order: five are written as strings, and actionType is written
 * as an int.
 */
package com.obmemex.gz.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One "what's new" entry. poster1 and poster2 are paths (the feed's "poster" and "poster2") to
 * which the caller prefixes the host. actionType picks what a poster click does, with
 * actionResponse as its argument.
 */
public class WhatsNew implements Parcelable {

    private String poster1;

    private String poster2;

    private String topic;

    private String content;

    /**
     * Because it is an int, it is 0 until set and can never be null, unlike the string fields. It
     * is moved with writeInt and readInt rather than writeString.
     */
    private int actionType;

    private String actionResponse;

    public WhatsNew() {
    }

    /**
     * Reads in writeToParcel's order. The readInt in fifth place must line up with the writeInt
     * there, or every value after it is read from the wrong position.
     */
    private WhatsNew(Parcel in) {
        poster1 = in.readString();
        poster2 = in.readString();
        topic = in.readString();
        content = in.readString();
        actionType = in.readInt();
        actionResponse = in.readString();
    }

    public String getPoster1() {
        return poster1;
    }

    public void setPoster1(String poster1) {
        this.poster1 = poster1;
    }

    public String getPoster2() {
        return poster2;
    }

    public void setPoster2(String poster2) {
        this.poster2 = poster2;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getActionResponse() {
        return actionResponse;
    }

    public void setActionResponse(String actionResponse) {
        this.actionResponse = actionResponse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(poster1);
        dest.writeString(poster2);
        dest.writeString(topic);
        dest.writeString(content);
        dest.writeInt(actionType);
        dest.writeString(actionResponse);
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild entries, for example a list of
     * entries passed in an Intent.
     */
    public static final Parcelable.Creator<WhatsNew> CREATOR = new Parcelable.Creator<WhatsNew>() {

        public WhatsNew createFromParcel(Parcel in) {
            return new WhatsNew(in);
        }

        public WhatsNew[] newArray(int size) {
            return new WhatsNew[size];
        }
    };
}
