/*
 * Keeps app-wide user settings in synchronized static fields and moves them to and from one
 * private SharedPreferences store. getPersistenceSettings fills the fields from storage, using
 * defaults for a missing language or font value and decrypting the set-top-box fields with the
 * device id. savePersistenceSettings writes the fields back, encrypting those fields and removing
 * empty ones. The no-argument save also sets notification button labels and sends the push-alert
 * and language choice to other components. Getters read only memory, so loading must come first; a
 * language of -1 marks that nothing has been loaded yet.
 */
package com.obmemex.nowtvapp.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.selnelix.base.Settings;
import com.selnelix.util.Constants;
import com.selnelix.util.LibUtil;
import com.selnelix.util.Strings;
import com.obmemex.common.notification.NotificationServiceSetting;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.utils.UserSetting;

import java.util.Locale;

/**
 * All user settings (ex: user profile, persistence data) should save/get here.<br>
 * For all activity/dialog/application instances sharing.
 */
public class UserSettings {

    /**
     * Font positions; the same index in FONTSCALE_TABLE gives the multiplier, so position 0 scales
     * by 1.125, 1 by 1.0 and 2 by 0.875.
     */
    private static final int[] FONTSIZE_TABLE = { 0, 1, 2 };
    private static final float[] FONTSCALE_TABLE = { 1.125f, 1.0f, 0.875f };
    private static final int FONTSIZE_BIG = 0;
    private static final int FONTSIZE_MEDIUM = 1;
    private static final int FONTSIZE_SMALL = 2;
    private static final int FONTSIZE_UNDEFINE = -1;
    private static final int DEFAULT_FONTSIZE = FONTSIZE_MEDIUM;
    private static final int MAX_FONTSIZE = 18;

    private static final String USET_STORAGE_NOW_TV_SETTING = "NOW_TV_SETTING";
    private static final String USET_LANGUAGE = "LANGUAGE";
    private static final String USET_FONTSIZE = "FONTSIZE";
    private static final String USET_ALERT_REQUEST_CODE = "NOWTV_ALERT_REQUEST_CODE";
    private static final String USET_CHANNEL_LOGO_VERSION = "CHANNEL_LOGO_VERSION";
    private static final String USET_GENRE_VERSION = "GENRE_VERSION";
    private static final String USET_PUSHALERT_ENABLE = "PUSHALERT_ENABLE";
    private static final String USET_STBID = "STBID";
    private static final String USET_STBFSA = "STBFSA";
    private static final String USET_STBIPADDR = "STBIPADDR";
    private static final String USET_STBDEVICEUNIQUEID = "STBDEVICEUNIQUEID";

    private static final int DEFAULT_LANGUAGE = 0;
    private static final String LOCALE_ENGLISH = "en";
    private static final String LOCALE_CHINESE = "zh";

    /**
     * Stays -1 until settings are loaded or set, which getPersistenceSettingsIfNotGetYet checks; 0
     * is read as English and 1 as Chinese.
     */
    private static int g_Language = -1; // Language display mode (Eng/Zh_Hant)
    private static int g_FontPosition = -1;
    private static int g_alertRequestCode = 0;
    private static String g_channelLogoVersion = null;
    private static String g_genreVersion = null;
    /**
     * Null means no choice has been stored, which isPushAlertAlreadySet reports separately from a
     * stored false.
     */
    private static Boolean g_pushAlertEnable = null;
    private static String g_stbID = null;
    private static String g_stbFSA = null;
    private static String g_stbIPAddr = null;
    private static String g_stbDeviceUniqueID = null;

    public static int getNumFontSize() {
        return FONTSCALE_TABLE.length;
    }

    /**
     * True only for exactly 0, so it is false while the language is still -1 (not loaded).
     */
    public synchronized static boolean isEng() {
        return g_Language == 0;
    }

    /**
     * Before loading, reports DEFAULT_LANGUAGE (0) instead of the -1 marker.
     */
    public synchronized static int getLanguage() {
        if (g_Language == -1)
            return DEFAULT_LANGUAGE;
        return g_Language;
    }

    /**
     * Also forwards the value to the base library's Settings so both hold the same language.
     */
    public synchronized static void setLanguage(int value) {
        UserSettings.g_Language = value;
        Settings.setLanguage(value);
    }

    /**
     * Builds a locale from the current language code and the existing default country, makes it
     * the default and applies it to the resources, then passes "EN" or "TC" to the ad library's
     * settings.
     */
    public synchronized static void updateAppLocale(Context context) {
        // Change App Language
        Locale appLocale = new Locale(getCurLanguageLocale(), Locale.getDefault().getCountry());
        Locale.setDefault(appLocale);
        Configuration config = new Configuration();
        config.locale = appLocale;
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());
        com.obmemex.android.ad.common.UserSettings.setLanguage(isEng() ? "EN" : "TC"); // sync
                                                                                    // update
                                                                                    // Ad
                                                                                    // Library
                                                                                    // language
                                                                                    // setting
    }

    /**
     * Any value other than 1, including -1 and unknown codes, maps to English.
     */
    public synchronized static String getCurLanguageLocale() {
        if (g_Language == 1)
            return LOCALE_CHINESE;
        else
            return LOCALE_ENGLISH;
    }

    /**
     * Example: position 2 and base 16 gives 16 × 0.875 = 14; an unset position (-1) falls back to
     * medium, giving 16.
     */
    public synchronized static float getScaledFontSize(float baseFontSize) {
        int fontIndex = getFontIndex(g_FontPosition);
        return baseFontSize * FONTSCALE_TABLE[fontIndex];
    }

    /**
     * Returns the table index of the given position, retrying once with DEFAULT_FONTSIZE when it
     * is not found; the loop ends because that default is in the table.
     */
    private static int getFontIndex(int fontSize) {
        while (true) {
            int fontIndex = -1;
            for (int i = 0; i < FONTSIZE_TABLE.length; i++) {
                if (fontSize == FONTSIZE_TABLE[i]) {
                    fontIndex = i;
                    break;
                }
            }
            if (fontIndex >= 0)
                return fontIndex;

            // Assume it's invalid font size, try again with default font size
            fontSize = DEFAULT_FONTSIZE;
        }
    }

    public synchronized static int getFontPosition() {
        return g_FontPosition;
    }

    public synchronized static void setFontPosition(int value) {
        g_FontPosition = value;
    }

    /**
     * Hands out the current code, then advances it; reaching Integer.MAX_VALUE resets it to 0, so
     * codes stay in 0 to MAX_VALUE - 1. The counter is kept across restarts only once
     * savePersistenceSettings runs.
     */
    public synchronized static int getAlertRequestCode() {
        int returnCode = g_alertRequestCode;
        g_alertRequestCode++; // each of NowTV notification, unique code
        if (g_alertRequestCode >= Integer.MAX_VALUE) // wrap around
            g_alertRequestCode = 0;
        return returnCode;
    }

    public synchronized static String getChannelLogoVersion() {
        return g_channelLogoVersion;
    }

    public synchronized static void setChannelLogoVersion(String value) {
        g_channelLogoVersion = value;
    }

    public synchronized static String getGenreVersion() {
        return g_genreVersion;
    }

    public synchronized static void setGenreVersion(String value) {
        g_genreVersion = value;
    }

    public synchronized static boolean isPushAlertAlreadySet() {
        return g_pushAlertEnable != null;
    }

    public synchronized static boolean isPushAlertEnable() {
        if (g_pushAlertEnable != null)
            return g_pushAlertEnable;
        else
            return false;
    }

    public synchronized static void setEnablePushAlert(boolean value) {
        g_pushAlertEnable = value;
    }

    public synchronized static String getSTBID() {
        return Strings.getStringOrEmpty(g_stbID);
    }

    public synchronized static void setSTBID(String value) {
        g_stbID = value;
    }

    public synchronized static String getSTBFSA() {
        return Strings.getStringOrEmpty(g_stbFSA);
    }

    public synchronized static void setSTBFSA(String value) {
        g_stbFSA = value;
    }

    public synchronized static String getSTBIPAddr() {
        return Strings.getStringOrEmpty(g_stbIPAddr);
    }

    public synchronized static void setSTBIPAddr(String value) {
        g_stbIPAddr = value;
    }

    /**
     * Needs both ID and FSA to be non-empty; the IP address is not checked.
     */
    public synchronized static boolean isStbInfoExist() {
        return (!Strings.isNullOrEmpty(g_stbID) && !Strings.isNullOrEmpty(g_stbFSA));
    }

    /**
     * Clears memory only; the stored copies are removed on the next save, because
     * saveOrRemoveIfNull drops keys whose value is null. The device unique ID is kept.
     */
    public synchronized static void clearSTBStateInfo() {
        g_stbID = null;
        g_stbFSA = null;
        g_stbIPAddr = null;
    }

    /**
     * Null until settings are loaded; after loading it is never empty.
     */
    public synchronized static String getSTBDeviceUniqueID() {
        return g_stbDeviceUniqueID;
    }

    public static synchronized void getPersistenceSettings() {
        Context context = Constants.getApplication();
        getPersistenceSettings(context);
    }

    /**
     * Loads only while the language is still -1. A load sets it to the stored value or 0, so later
     * calls return at once.
     */
    public static synchronized void getPersistenceSettingsIfNotGetYet(Context context) {
        boolean notGetyet = g_Language == -1;
        if (!notGetyet)
            return;
        getPersistenceSettings(context);
    }

    /**
     * Returns null when the key is missing; an empty stored string is returned as is, without
     * decryption.
     */
    private static String getDecryptText(SharedPreferences settings, Context context, String tag) {
        String value = settings.getString(tag, null);
        // Stored value is encrypted by device id
        if (Strings.isNullOrEmpty(value) == false) {
            value = DataEncDec.decryptByDeviceId(context, value);
        }
        return value;
    }

    /**
     * Uses the same store name as savePersistenceSettings, so the keys here must match those
     * written there.
     */
    public static synchronized void getPersistenceSettings(Context context) {
        SharedPreferences settings = context.getSharedPreferences(USET_STORAGE_NOW_TV_SETTING,
                Context.MODE_PRIVATE);

        int value = settings.getInt(USET_LANGUAGE, -1);
        setLanguage((value == -1) ? DEFAULT_LANGUAGE : value);

        value = settings.getInt(USET_FONTSIZE, -1);
        setFontPosition((value == -1) ? DEFAULT_FONTSIZE : value);

        // Set directly, not through getAlertRequestCode, so loading does not advance the counter;
        // 0 when nothing is stored.
        g_alertRequestCode = settings.getInt(USET_ALERT_REQUEST_CODE, 0);

        setChannelLogoVersion(settings.getString(USET_CHANNEL_LOGO_VERSION, null));
        setGenreVersion(settings.getString(USET_GENRE_VERSION, null));

        // When the key is absent, the in-memory value is left as it was, so a never-made choice
        // stays null.
        if (settings.contains(USET_PUSHALERT_ENABLE))
            g_pushAlertEnable = settings.getBoolean(USET_PUSHALERT_ENABLE, false);

        setSTBID(getDecryptText(settings, context, USET_STBID));
        setSTBFSA(getDecryptText(settings, context, USET_STBFSA));
        setSTBIPAddr(getDecryptText(settings, context, USET_STBIPADDR));

        g_stbDeviceUniqueID = settings.getString(USET_STBDEVICEUNIQUEID, null);
        // A new random ID is made in memory and is stored only when settings are next saved.
        if (Strings.isNullOrEmpty(g_stbDeviceUniqueID)) // Make sure never null
            g_stbDeviceUniqueID = LibUtil.getRandomString();
    }

    /**
     * Saves first, then sets up the notification service with localized Cancel and View labels. It
     * then sends the current push-alert flag and locale code as an APP_LAUNCH user setting.
     */
    public static synchronized void savePersistenceSettings() {
        Context context = Constants.getApplication();
        savePersistenceSettings(context);

        NotificationServiceSetting.init(context);
        NotificationServiceSetting.setCancelBtnString(context
                .getString(R.string.button_prompt_cancel));
        NotificationServiceSetting.setViewBtnText(context.getString(R.string.button_prompt_view));

        // Send push alert and language settings on app launch
        UserSetting userSetting = new UserSetting(Constants.getApplication());
        userSetting.setPushAlertOn(isPushAlertEnable());
        userSetting.setLanguage(getCurLanguageLocale());
        userSetting.save(UserSetting.UserSettingType.APP_LAUNCH);
    }

    /**
     * Empty or null values remove the key, so no old encrypted value stays behind; others are
     * stored encrypted with the device id.
     */
    private static void saveOrRemoveIfNull(SharedPreferences.Editor editor, Context context,
            String tag, String value) {
        // Value is stored encrypted by device id
        if (Strings.isNullOrEmpty(value) == false)
            editor.putString(tag, DataEncDec.encryptByDeviceId(context, value));
        else
            // must remove
            editor.remove(tag);
    }

    /**
     * Writes every field in one editor and commits it at once. Passing null to putString removes
     * the version keys, and a null push-alert flag leaves any stored value untouched.
     */
    public static synchronized void savePersistenceSettings(Context context) {
        SharedPreferences settings = context.getSharedPreferences(USET_STORAGE_NOW_TV_SETTING,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(USET_LANGUAGE, g_Language);
        editor.putInt(USET_FONTSIZE, g_FontPosition);
        editor.putInt(USET_ALERT_REQUEST_CODE, g_alertRequestCode);
        editor.putString(USET_CHANNEL_LOGO_VERSION, g_channelLogoVersion);
        editor.putString(USET_GENRE_VERSION, g_genreVersion);
        if (g_pushAlertEnable != null)
            editor.putBoolean(USET_PUSHALERT_ENABLE, g_pushAlertEnable);
        saveOrRemoveIfNull(editor, context, USET_STBID, g_stbID);
        saveOrRemoveIfNull(editor, context, USET_STBFSA, g_stbFSA);
        saveOrRemoveIfNull(editor, context, USET_STBIPADDR, g_stbIPAddr);
        editor.putString(USET_STBDEVICEUNIQUEID, g_stbDeviceUniqueID);

        editor.commit();
    }

    /**
     * Updates the locale before the lookup so the string comes from the chosen language. An
     * unknown key gives id 0, which getString rejects with Resources.NotFoundException.
     */
    public static String getLocalizedString(String key, Context context) {
        // Change App Language
        UserSettings.updateAppLocale(context);
        // Get String Resource from App
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return context.getString(id);
    }

    /**
     * Returns the fixed value 18; getScaledFontSize does not use it.
     */
    public static int getMaxFontSize() {
        return MAX_FONTSIZE;
    }
}
