/*
 * Holds one program's key, channel id, and program and series names in English and Chinese. The
 * public constants are the key strings for these six values, each with the p_ prefix. The class
 * only stores and returns values and never reads the constants.
 */
package com.obmemex.gz.model;

public class AutoChannelProgram {
    
    public final static String PROGRAM_CHANNELID = "p_channelId";
    public final static String PROGRAM_KEY = "p_key";
    /**
     * The name keys end in en_us and zh_tw while the fields end in EN and ZH. PROGRAM_NAME_EN goes
     * with programNameEN and PROGRAM_NAME_ZH with programNameZH.
     */
    public final static String PROGRAM_NAME_EN = "p_name_en_us";
    public final static String PROGRAM_NAME_ZH = "p_name_zh_tw";
    public final static String PROGRAM_SERIES_NAME_EN_US = "p_series_name_en_us";
    public final static String PROGRAM_SERIES_NAME_ZH_TW = "p_series_name_zh_tw";
    private String programNameEN;
    private String programNameZH;
    private String programKey;
    /**
     * This field name starts with a capital letter, so its setter assigns it without "this.".
     * Renaming the field means editing both accessors.
     */
    private String ProgramChannelId;
    private String programSeriesNameEN;
    private String programSeriesNameZH;

    public String getProgramNameEN() {
    
        return programNameEN;
    }

    public void setProgramNameEN(String programNameEN) {
    
        this.programNameEN = programNameEN;
    }

    public String getProgramNameZH() {
    
        return programNameZH;
    }

    public void setProgramNameZH(String programNameZH) {
    
        this.programNameZH = programNameZH;
    }

    public String getProgramKey() {
    
        return programKey;
    }

    public void setProgramKey(String programKey) {
    
        this.programKey = programKey;
    }

    public String getProgramChannelId() {
    
        return ProgramChannelId;
    }

    public void setProgramChannelId(String programChannelId) {
    
        ProgramChannelId = programChannelId;
    }

    public String getProgramSeriesNameEN() {
    
        return programSeriesNameEN;
    }

    public void setProgramSeriesNameEN(String programSeriesNameEN) {
    
        this.programSeriesNameEN = programSeriesNameEN;
    }

    public String getProgramSeriesNameZH() {
    
        return programSeriesNameZH;
    }

    public void setProgramSeriesNameZH(String programSeriesNameZH) {
    
        this.programSeriesNameZH = programSeriesNameZH;
    }

}
