/*
 * Holds one on-demand title and carries it between Android components as a Parcel. The private
 * Parcel constructor and writeToParcel move the sixteen instance fields as strings in one fixed
 * order, and CREATOR is how the platform rebuilds an instance from that parcel. The key constants
 * sit beside this and take no part in parceling; the getters and setters only store and return
 * values.
 */
package com.obmemex.gz.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One on-demand title. The public key constants are the search reply's JSON keys:
 * JSONItem.parseJSONArray(docs, VOD.class) copies the value of each public static field, so every
 * key read from those items must be declared here, and instance fields must stay private.
 */
public class VOD implements Parcelable {

    /**
     * No code in this class reads these 29 keys: neither the setters nor the Parcel methods use
     * them.
     */
    public final static String PRODUCT_ID = "product_id_t";
    public final static String PRODUCT_DURATION = "product_duration_td";
    public final static String META_CLASS_TYPE_ID = "meta_CLASS_type_id_t";
    public final static String CATEGORY_ID_PATH = "category_id_path_t";
    public final static String CATEGORY_EN_HD_IMAGE = "category_en_us_hd_image_1_t";
    public final static String CATEGORY_ZH_HD_IMAGE = "category_zh_tw_hd_image_1_t";
    public final static String PRODUCT_EN_NAME = "product_en_us_name_t";
    public final static String PRODUCT_ZH_NAME = "product_zh_tw_name_t";
    public final static String PRODUCT_EN_EPISODE_NAME = "product_en_us_episode_name_t";
    public final static String PRODUCT_ZH_EPISODE_NAME = "product_zh_tw_episode_name_t";
    public final static String PRODUCT_EN_US_IMAGE_FILE1 = "product_en_us_image_file1_t";
    public final static String PRODUCT_ZH_TW_IMAGE_FILE1 = "product_zh_tw_image_file1_t";
    public final static String PRODUCT_EN_LANGUAGE = "product_en_us_language_t";
    public final static String PRODUCT_ZH_LANGUAGE = "product_zh_tw_language_t";
    public final static String PRODUCT_EN_ACTOR = "product_en_us_actor_t";
    public final static String PRODUCT_ZH_ACTOR = "product_zh_tw_actor_t";
    public final static String PRODUCT_EN_SYNOPSIS = "product_en_us_synopsis_t";
    public final static String PRODUCT_ZH_SYNOPSIS = "product_zh_tw_synopsis_t";
    public final static String LIBRARY_EN_DISPLAY_NAME = "library_en_us_library_display_name_t";
    public final static String LIBRARY_ZH_DISPLAY_NAME = "library_zh_tw_library_display_name_t";
    public final static String SERIES_SERIES_ID = "series_series_id_t";
    public final static String SERIES_EN_US_NAME = "series_en_us_name_t";
    public final static String SERIES_ZH_TW_NAME = "series_zh_tw_name_t";
    public final static String SERIES_EN_US_IMAGE = "series_en_us_image_1_t";
    public final static String SERIES_ZH_TW_IMAGE = "series_zh_tw_image_1_t";
    public final static String SERIES_EN_US_ACTOR = "series_en_us_actor_t";
    public final static String SERIES_ZH_TW_ACTOR = "series_zh_tw_actor_t";
    public final static String SERIES_EN_US_SYNOPSIS = "series_en_us_synopsis_t";
    public final static String SERIES_ZH_TW_SYNOPSIS = "series_zh_tw_synopsis_t";

    /**
     * Nothing here requires any field to be set before parceling, because writeString accepts
     * null.
     */
    private String productId;

    private String productImage;

    private String categoryImage;

    private String productNameEn;

    private String productNameZh;

    private String productDuration;

    private String productLanguageEn;

    private String productLanguageZh;

    private String productActorEn;

    private String productActorZh;

    private String classType;

    private String productSynopsisEn;

    private String productSynopsisZh;

    private String displayNameEn;

    private String displayNameZh;

    private String categoryIdPath;

    /**
     * Leaves every field null. It is needed next to the private Parcel constructor so that callers
     * can create an instance and fill it through the setters.
     */
    public VOD() {
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them, because a Parcel holds
     * values by position, not by name. If two reads were swapped, productId would receive
     * productImage's value and the other way round. A field added to the class must be added to
     * both methods at the same position.
     */
    private VOD(Parcel in) {
        // readString returns null for a value that was null when written, so unset fields stay
        // null after the round trip.
        productId = in.readString();
        productImage = in.readString();
        categoryImage = in.readString();
        productNameEn = in.readString();
        productNameZh = in.readString();
        productDuration = in.readString();
        productLanguageEn = in.readString();
        productLanguageZh = in.readString();
        productActorEn = in.readString();
        productActorZh = in.readString();
        classType = in.readString();
        productSynopsisEn = in.readString();
        productSynopsisZh = in.readString();
        displayNameEn = in.readString();
        displayNameZh = in.readString();
        categoryIdPath = in.readString();
    }

    /**
     * Getters and setters store and return the String reference unchanged; Strings are immutable,
     * so a caller cannot alter the stored value through a returned reference.
     */
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public String getProductNameEn() {
        return productNameEn;
    }

    public void setProductNameEn(String productNameEn) {
        this.productNameEn = productNameEn;
    }

    public String getProductNameZh() {
        return productNameZh;
    }

    public void setProductNameZh(String productNameZh) {
        this.productNameZh = productNameZh;
    }

    public String getProductDuration() {
        return productDuration;
    }

    public void setProductDuration(String productDuration) {
        this.productDuration = productDuration;
    }

    public String getProductLanguageEn() {
        return productLanguageEn;
    }

    public void setProductLanguageEn(String productLanguageEn) {
        this.productLanguageEn = productLanguageEn;
    }

    public String getProductLanguageZh() {
        return productLanguageZh;
    }

    public void setProductLanguageZh(String productLanguageZh) {
        this.productLanguageZh = productLanguageZh;
    }

    public String getProductActorEn() {
        return productActorEn;
    }

    public void setProductActorEn(String productActorEn) {
        this.productActorEn = productActorEn;
    }

    public String getProductActorZh() {
        return productActorZh;
    }

    public void setProductActorZh(String productActorZh) {
        this.productActorZh = productActorZh;
    }

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public String getProductSynopsisEn() {
        return productSynopsisEn;
    }

    public void setProductSynopsisEn(String productSynopsisEn) {
        this.productSynopsisEn = productSynopsisEn;
    }

    public String getProductSynopsisZh() {
        return productSynopsisZh;
    }

    public void setProductSynopsisZh(String productSynopsisZh) {
        this.productSynopsisZh = productSynopsisZh;
    }

    public String getDisplayNameEn() {
        return displayNameEn;
    }

    public void setDisplayNameEn(String displayNameEn) {
        this.displayNameEn = displayNameEn;
    }

    public String getDisplayNameZh() {
        return displayNameZh;
    }

    public void setDisplayNameZh(String displayNameZh) {
        this.displayNameZh = displayNameZh;
    }

    public String getCategoryIdPath() {
        return categoryIdPath;
    }

    public void setCategoryIdPath(String categoryIdPath) {
        this.categoryIdPath = categoryIdPath;
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not used here. All sixteen fields are written as strings in declaration order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(productImage);
        dest.writeString(categoryImage);
        dest.writeString(productNameEn);
        dest.writeString(productNameZh);
        dest.writeString(productDuration);
        dest.writeString(productLanguageEn);
        dest.writeString(productLanguageZh);
        dest.writeString(productActorEn);
        dest.writeString(productActorZh);
        dest.writeString(classType);
        dest.writeString(productSynopsisEn);
        dest.writeString(productSynopsisZh);
        dest.writeString(displayNameEn);
        dest.writeString(displayNameZh);
        // This last write must match the last read in the Parcel constructor. Anything written
        // after it would be ignored by createFromParcel.
        dest.writeString(categoryIdPath);
    }

    /**
     * Must be a public static field named CREATOR, because Android finds it by that name through
     * reflection when it unparcels a VOD, for example from an Intent extra.
     */
    public static final Parcelable.Creator<VOD> CREATOR = new Parcelable.Creator<VOD>() {

        public VOD createFromParcel(Parcel in) {
            // Delegates to the private constructor, so that constructor can stay private.
            return new VOD(in);
        }

        // Returns an array of the given size filled with nulls; the platform uses it when reading
        // typed arrays of VOD.
        public VOD[] newArray(int size) {
            return new VOD[size];
        }
    };
}
