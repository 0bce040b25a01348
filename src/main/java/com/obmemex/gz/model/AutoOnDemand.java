/*
 * Carries the same five product values and key strings as AutoMovies. It adds INTENT_EXTRA and
 * implements Android's Parcelable interface. The getters and setters are plain stores with no
 * trimming or checks, and each field stays null until it is set.
 */
package com.obmemex.gz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AutoOnDemand implements Parcelable {

    public final static String PRODUCT_ID = "product_id_t";

    public final static String PRODUCT_EN_NAME = "product_en_us_name_t";

    public final static String PRODUCT_ZH_NAME = "product_zh_tw_name_t";

    public final static String CATEGORY_ZH_HD_IMAGE = "category_zh_tw_hd_image_1_t";

    public final static String CATEGORY_EN_HD_IMAGE = "category_en_us_hd_image_1_t";

    /**
     * Has the same text as AutoVOD.INTENT_EXTRA, so a value put into a Bundle under one constant
     * is found under the other.
     */
    public final static String INTENT_EXTRA = "vod_intent_extra";

    private String productId;

    private String productENName;

    private String productZHName;

    private String categoryZHHDImage;

    private String categoryENHDImage;

    public String getProductId() {

        return productId;
    }

    public void setProductId(String productId) {

        this.productId = productId;
    }

    public String getProductENName() {

        return productENName;
    }

    public void setProductENName(String productENName) {

        this.productENName = productENName;
    }

    public String getProductZHName() {

        return productZHName;
    }

    public void setProductZHName(String productZHName) {

        this.productZHName = productZHName;
    }

    public String getCategoryZHHDImage() {

        return categoryZHHDImage;
    }

    public void setCategoryZHHDImage(String categoryZHHDImage) {

        this.categoryZHHDImage = categoryZHHDImage;
    }

    public String getCategoryENHDImage() {

        return categoryENHDImage;
    }

    public void setCategoryENHDImage(String categoryENHDImage) {

        this.categoryENHDImage = categoryENHDImage;
    }

    /**
     * Returning 0 tells the Parcelable contract that the contents hold no file descriptors.
     * CONTENTS_FILE_DESCRIPTOR would be needed if one were added.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        
    }

}
