/*
 * Holds a category title, two image paths and a category id. Both image getters pass the stored
 * path through ApiURL.getVodImage, while the setters store it as given.
 */
package com.obmemex.gz.model;

import com.obmemex.nowtvapp.api.ApiURL;

public class GridWithDetailTemplate {

    /**
     * Has the same text as GridTemplate.TAG_IMG_PATH.
     */
    public static final String TAG_IMG_PATH = "hdImg1Path";

    public static final String TAG_IMG2_PATH = "hdImg2Path";

    public static final String TAG_SERIES_TITLE = "seriesTitle";

    public static final String TAG_SERIES_ID = "seriesId";

    /**
     * The fields are package-private, so code in this package can read imgPath and img2Path
     * without the getVodImage step.
     */
    String catTitle;

    String imgPath;

    String img2Path;

    String catId;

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

    public String getImg2Path() {

        return ApiURL.getVodImage(img2Path);
    }

    public void setImg2Path(String img2Path) {

        this.img2Path = img2Path;
    }

}
