/*
 * Holds one VOD series (title, synopsis, language, two image paths, dutation, seriesId, actor,
 * classification and its episodes) and passes it between Android components as a Parcelable.
 * Setters store raw image paths, and the image getters turn them into full image locations through
 * ApiURL.getVodImage. createFromParcel must read fields in exactly the order writeToParcel writes
 * them, with the typed episode list between seriesId and actor, so both methods have to change
 * together.
 */
package com.obmemex.gz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obmemex.nowtvapp.api.ApiURL;

import java.util.ArrayList;

public class Series implements Parcelable {

    private String seriesTitle;
    private String synopsis;
    private String language;
    private String imgPath;
    private String img2Path;
    private String dutation;
    private String seriesId;
    private String actor;
    private String classification;
    /**
     * Parcelled with writeTypedList, so each element is rebuilt through Product.CREATOR on the
     * reading side; stays null until setEpisodeList is called.
     */
    private ArrayList<Product> episodeList;

    /**
     * Lookup keys for the series fields; several differ from the field names (language uses
     * "languages", imgPath uses "hdImg1Path"), and there is no key for dutation or classification.
     */
    public static final String TAG_SERIES_TITLE = "seriesTitle";
    public static final String TAG_SYNOPSIS = "synopsis";
    public static final String TAG_LANGUAGE = "languages";
    public static final String TAG_IMG_PATH = "hdImg1Path";
    public static final String TAG_IMG2_PATH = "logoImg2Path";
    public static final String TAG_SERIES_ID = "seriesId";
    public static final String TAG_ACTOR = "actors";

    public static final String INTENT_EXTRA = "intent.series";

    public Series() {

    }

    public String getSeriesTitle() {
        return seriesTitle;
    }

    public void setSeriesTitle(String title) {
        this.seriesTitle = title;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Returns the converted path, not the stored one; writeToParcel writes the raw field, so a
     * parcel round trip does not run the conversion twice.
     */
    public String getImgPath() {
        return ApiURL.getVodImage(imgPath);
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getImg2Path() {
        return ApiURL.getVodImage(img2Path);
    }

    public void setImg2Path(String img2Path) {
        this.img2Path = img2Path;
    }

    public ArrayList<Product> getEpisodeList() {
        return episodeList;
    }

    public void setEpisodeList(ArrayList<Product> episodeList) {
        this.episodeList = episodeList;
    }

    public String getDutation() {
        return dutation;
    }

    public void setDutation(String dutation) {
        this.dutation = dutation;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getClassification() {
        return classification;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    /**
     * Builds the object with the no-arg constructor and assigns private fields directly, bypassing
     * the setters.
     */
    public static final Parcelable.Creator<Series> CREATOR = new Parcelable.Creator<Series>() {

        public Series createFromParcel(Parcel in) {
            Series series = new Series();
            series.seriesTitle = in.readString();
            series.synopsis = in.readString();
            series.language = in.readString();
            series.imgPath = in.readString();
            series.img2Path = in.readString();
            series.dutation = in.readString();
            series.seriesId = in.readString();
            // readTypedList fills an existing list
            series.episodeList = new ArrayList<Product>();
            in.readTypedList(series.episodeList, Product.CREATOR);
            // actor and classification come after the list because writeToParcel writes them after
            // it; reading them earlier would shift every later value.
            series.actor = in.readString();
            series.classification = in.readString();

            return series;
        }

        public Series[] newArray(int size) {
            return new Series[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means none of the parcelled values holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format: seven strings, the episode list, then two more strings.
        dest.writeString(seriesTitle);
        dest.writeString(synopsis);
        dest.writeString(language);
        dest.writeString(imgPath);
        dest.writeString(img2Path);
        dest.writeString(dutation);
        dest.writeString(seriesId);
        dest.writeTypedList(episodeList);
        dest.writeString(actor);
        dest.writeString(classification);
    }
}
