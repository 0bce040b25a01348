/*
 * Holds one item's product, series and category data as plain strings: ids, English and Chinese
 * names, category images, a product type and a category path. The constants fall into three
 * groups: key strings ending in _t, INTENT_EXTRA, and the two data-type values DATA_TYPE_MOVIE and
 * DATA_TYPE_VE. Every getter returns exactly what its setter last stored, with no trimming or
 * checks, and each field stays null until set.
 */
package com.obmemex.gz.model;

public class AutoVOD {

    public final static String PRODUCT_ID = "product_id_t";

    public final static String PRODUCT_EN_NAME = "product_en_us_name_t";

    public final static String PRODUCT_ZH_NAME = "product_zh_tw_name_t";

    public final static String CATEGORY_ZH_HD_IMAGE = "category_zh_tw_hd_image_1_t";

    public final static String CATEGORY_EN_HD_IMAGE = "category_en_us_hd_image_1_t";
    
    
    /**
     * The image-file keys are per product and per language, separate from the category HD image
     * keys above. No field in this class holds their values.
     */
    public final static String PRODUCT_ZH_TW_IMAGE_FILE1="product_zh_tw_image_file1_t";
    
    public final static String PRODUCT_EN_US_IMAGE_FILE1="product_en_us_image_file1_t";
    
    public final static String SERIES_ZH_TW_NAME="series_zh_tw_name_t";
    
    public final static String SERIES_EN_US_NAME="series_en_us_name_t";
    
    public final static String PRODUCT_CP_TYPE = "product_cp_type_t";
    
    public final static String SERIES_SERIES_ID="series_series_id_t";
    
    public final static String CATEGORY_ID="category_id_t";
    
    public final static String CATEGORY_ID_PATH="category_id_path_t";
    
    /**
     * Has the same text as AutoOnDemand.INTENT_EXTRA.
     */
    public final static String INTENT_EXTRA = "vod_intent_extra";

    /**
     * DATA_TYPE_MOVIE and DATA_TYPE_VE are comparison values rather than key names. Their text
     * differs in case, lower-case "movie" against upper-case "VE_WEB", so a case-sensitive match
     * needs the exact form.
     */
    public final static String DATA_TYPE_MOVIE = "movie";
    
    public final static String DATA_TYPE_VE = "VE_WEB";
    
    private String productId;

    private String productENName;

    private String productZHName;
    
    /**
     * extraPlatform and dataTypeVE have no key constant of their own. Being private, they are
     * filled only through their setters.
     */
    private String extraPlatform;

    private String categoryZHHDImage;

    private String categoryENHDImage;
    
    private String dataTypeVE;
    
    private String productType;
    
    /**
     * The series fields are set separately from the product fields, so a filled product can still
     * have null series values.
     */
    private String seriesId;

    private String seriesENName;
    
    private String seriesZHName;

    private String categoryId;
    
    /**
     * categoryIdPath is held as one string; this class never splits it into separate ids.
     */
    private String categoryIdPath;
    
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

    public String getSeriesENName() {
    
        return seriesENName;
    }

    public void setSeriesENName(String seriesENName) {
    
        this.seriesENName = seriesENName;
    }

    public String getSeriesZHName() {
    
        return seriesZHName;
    }

    public void setSeriesZHName(String seriesZHName) {
    
        this.seriesZHName = seriesZHName;
    }

    public String getExtraPlatform() {

        return extraPlatform;
    }

    public void setExtraPlatform(String extraPlatform) {

        this.extraPlatform = extraPlatform;
    }

    public String getSeriesId() {
    
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
    
        this.seriesId = seriesId;
    }

    public String getProductType() {
    
        return productType;
    }

    public void setProductType(String productType) {
    
        this.productType = productType;
    }

    public String getCategoryId() {
    
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
    
        this.categoryId = categoryId;
    }

    public String getCategoryIdPath() {
    
        return categoryIdPath;
    }

    public void setCategoryIdPath(String categoryIdPath) {
    
        this.categoryIdPath = categoryIdPath;
    }

    public String getDataTypeVE() {
    
        return dataTypeVE;
    }

    public void setDataTypeVE(String dataTypeVE) {
    
        this.dataTypeVE = dataTypeVE;
    }

}
