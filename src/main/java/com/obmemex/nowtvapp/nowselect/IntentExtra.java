/*
 * Bundle key constants; the grid activity uses the series, product and title pairs when it opens a
 * detail screen, and each pair holds an English and a Chinese form of the same value.
 */
package com.obmemex.nowtvapp.nowselect;

public class IntentExtra {

    public static final String INTENT_EXTRA_PRODUCT_EN = "product_en";
    public static final String INTENT_EXTRA_PRODUCT_ZH = "product_zh";

    public static final String INTENT_EXTRA_SERIES_EN = "series_en";
    public static final String INTENT_EXTRA_SERIES_ZH = "series_zh";

    public static final String INTENT_EXTRA_SERIES_TITLE_EN = "series_title_en";
    public static final String INTENT_EXTRA_SERIES_TITLE_ZH = "series_title_zh";

    public static final String INTENT_EXTRA_PRODUCT_LIST_EN = "product_list_en";
    public static final String INTENT_EXTRA_PRODUCT_LIST_ZH = "product_list_zh";
}
