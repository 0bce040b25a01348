package com.obmemex.nowtvapp.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selnelix.db.ProgramManager;
import com.selnelix.epg.DailyProgramInSingleChInfo;
import com.selnelix.util.Constants;

public class AppUtil {

    /**
     * Package of the player app that users of the newer ("U3") set-top box are sent to.
     */
    public static final String NPX_PACKAGE_NAME = "com.obmemex.npx";

    private AppUtil() {
    }

    /**
     * Opens the NPX app when it is installed, otherwise its page in the app store.
     */
    public static void installOrOpenNPX(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(NPX_PACKAGE_NAME);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + NPX_PACKAGE_NAME));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no store app: open the store page in the browser
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + NPX_PACKAGE_NAME));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * The channel text is the channel id, one space, then the channel name: "102 Channel Name"
     * gives "102".
     */
    public static String getIdFromChannelText(String channelText) {
        int space = channelText.indexOf(' ');
        return (space < 0) ? channelText : channelText.substring(0, space);
    }

    /**
     * "102 Channel Name" gives "Channel Name"; a text without a space gives "".
     */
    public static String getNameFromChannelText(String channelText) {
        int space = channelText.indexOf(' ');
        return (space < 0) ? "" : channelText.substring(space + 1);
    }

    /**
     * Looks the program up in the program cache. Returns null when it is not cached.
     */
    public static String getIdFromChannelProgramKey(String progKey) {
        ProgramManager db = new ProgramManager(Constants.getApplication(), "nowtvappCache.db");
        DailyProgramInSingleChInfo program = db.getProgramInfoByKey(progKey);
        db.close();
        return (program == null) ? null : program.getId();
    }
}
