/*
 * Holds one channel's id and its long and short names in two languages, set field by field through
 * setters. The static constants are the key strings for those same five values: CH_ID goes with
 * channelId and each CH_NAME_* key with the matching name field. Nothing in the class reads the
 * constants itself.
 */
package com.obmemex.gz.model;

public class AutoChannel {
    
    public final static String CH_ID = "ch_id";
    public final static String CH_NAME_LONG_EN_US = "ch_name_long_en_us";
    public final static String CH_NAME_LONG_ZH_TW = "ch_name_long_zh_tw";
    public final static String CH_NAME_SHORT_EN_US = "ch_name_short_en_us";
    public final static String CH_NAME_SHORT_ZH_TW = "ch_name_short_zh_tw";
    
    /**
     * The ZH fields pair with the zh_tw keys and the EN fields with the en_us keys. No setter
     * checks or trims its value, so null and blank names are stored as given.
     */
    private String channelId;
    
    private String channelNameLongZH;
    
    private String channelNameShortZH;
    
    private String channelNameLongEN;
    
    private String channelNameShortEN;

    public String getChannelId() {
    
        return channelId;
    }

    public void setChannelId(String channelId) {
    
        this.channelId = channelId;
    }

    public String getChannelNameLongZH() {
    
        return channelNameLongZH;
    }

    public void setChannelNameLongZH(String channelNameLongZH) {
    
        this.channelNameLongZH = channelNameLongZH;
    }

    public String getChannelNameShortZH() {
    
        return channelNameShortZH;
    }

    public void setChannelNameShortZH(String channelNameShortZH) {
    
        this.channelNameShortZH = channelNameShortZH;
    }

    public String getChannelNameLongEN() {
    
        return channelNameLongEN;
    }

    public void setChannelNameLongEN(String channelNameLongEN) {
    
        this.channelNameLongEN = channelNameLongEN;
    }

    public String getChannelNameShortEN() {
    
        return channelNameShortEN;
    }

    public void setChannelNameShortEN(String channelNameShortEN) {
    
        this.channelNameShortEN = channelNameShortEN;
    }
    
}
