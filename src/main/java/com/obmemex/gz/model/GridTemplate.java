/*
 * Holds a category title, image path, category id and library id, with TAG_ constants naming their
 * keys. getImgPath returns ApiURL.getVodImage applied to the stored path, so its result is not the
 * raw text setImgPath stored.
 */
package com.obmemex.gz.model;

import com.obmemex.nowtvapp.api.ApiURL;

public class GridTemplate {

    public static final String TAG_CAT_TITLE = "catTitle";

    public static final String TAG_IMG_PATH = "hdImg1Path";

    public static final String TAG_CAT_ID = "catId";

    public static final String TAG_LIB_ID = "libId";

    /**
     * The fields are package-private, so classes in this package can read imgPath raw and skip the
     * getImgPath step.
     */
    String catTitle;

    String imgPath;

    String catId;

    String libId;

    public String getCatTitle() {

        return catTitle;
    }

    public void setCatTitle(String catTitle) {

        this.catTitle = catTitle;
    }

    public String getImgPath() {

        return ApiURL.getVodImage(imgPath);
    }

    public void setImgPath(String imgPath) {

        this.imgPath = imgPath;
    }

    public String getCatId() {

        return catId;
    }

    public void setCatId(String catId) {

        this.catId = catId;
    }

    public String getLibId() {

        return libId;
    }

    public void setLibId(String libId) {

        this.libId = libId;
    }

}
