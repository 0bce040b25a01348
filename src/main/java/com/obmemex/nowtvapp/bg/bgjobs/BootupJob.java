/*
 * Runs startup work and sends one Response to the job's UI handler. It first deletes outdated DB
 * data and files prefixed "vod_", then loads EPG data, prunes outdated notifications and checks
 * the channel logo version. The response starts as BOOT_FAIL and becomes OK only after the EPG
 * load succeeds; the notification and logo steps never change it. getEPGData returns the EPGData
 * built by the last run, or null before run.
 */
package com.obmemex.nowtvapp.bg.bgjobs;

import android.content.Context;

import com.selnelix.db.ProgramNotificationManager;
import com.selnelix.util.AppLog;
import com.selnelix.util.Constants;
import com.selnelix.util.LocalFile;
import com.selnelix.util.Strings;
import com.obmemex.nowtvapp.bg.EPGData;
import com.obmemex.nowtvapp.bg.sapi.ServerAPI;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.ResErrNum;

import java.io.File;

public class BootupJob {
    // ////////////////////////// globals
    private Job job;
    private EPGData epgData;

    // /////////////////////////// life cycle
    public BootupJob(Job job) {
	this.job = job;
    }

    public int run() {
	AppLog.d("%%%%%%%%%  do boot up job %%%%%%%%%%%%%");

	Response response = new Response(job.getUiHandler(), job.getJobType(),
		ResErrNum.BOOT_FAIL);

	ServerAPI.deleteOutDatedDBDatas();
	LocalFile.deleteFileWithPrefixFromDirectory(new File(
		Constants.getAppFilePath()), "vod_");

	// The do/while(false) lets a failed EPG load skip the remaining steps with break while still
	// reaching sendToTarget.
	do {
	    if (!prepareEPGData())
		break;

	    processNotification();

	    processChannelLogo();

	    response.setErrorNo(ResErrNum.OK);
	} while (false);

	response.sendToTarget();

	AppLog.d("%%%%%%%%%  end of boot up job %%%%%%%%%%%%%");

	return response.getErrorNo();
    }

    // ////////////////////////////// public methods
    public EPGData getEPGData() {
	return this.epgData;
    }

    private boolean prepareEPGData() {
	boolean result = false;

	epgData = new EPGData();
	// The refresh flag passed on is checkGenreVersion's result, which is true only when the
	// server's genre version equals the stored one.
	result = epgData.prepareGenreData(checkGenreVersion());

	return result;
    }

    /**
     * Returns true only when the fetched version is non-empty and matches the stored one, ignoring
     * case. Any non-empty fetched version is saved at once, before prepareGenreData has run.
     */
    private boolean checkGenreVersion() {
	boolean result = false;

	String newGVersion = epgData.getGenreVersion();
	String oldGVersion = null;

	if (Strings.isNullOrEmpty(newGVersion) == false) {
	    oldGVersion = UserSettings.getGenreVersion();
	    if (!Strings.isNullOrEmpty(oldGVersion)
		    && oldGVersion.equalsIgnoreCase(newGVersion)) {
		result = true;
	    }
	}

	AppLog.d("+++>>> GenreVersion not the same, old = " + oldGVersion
		+ " new = " + newGVersion + " is up to date:" + result);

	if (Strings.isNullOrEmpty(newGVersion) == false) {
	    UserSettings.setGenreVersion(newGVersion);
	    UserSettings.savePersistenceSettings();
	}

	return result;
    }

    /**
     * The returned deletion result is ignored by run.
     */
    private boolean processNotification() {
	boolean result = false;

	Context context = Constants.getApplication();
	ProgramNotificationManager pnm = new ProgramNotificationManager(
		context, "nowtvappCache.db");
	result = pnm.deleteOutDatedContent();

	return result;
    }

    /**
     * With no stored version, the server's version is just recorded. A different version deletes
     * every PNG in the app file directory and then stores the new version. Stored "a" against
     * server "A" counts as equal, so nothing is deleted.
     */
    private void processChannelLogo() {
	String newChLVersion = epgData.getChannelLogoVersion();

	if (Strings.isNullOrEmpty(newChLVersion))
	    return;

	String oldChLVersion = UserSettings.getChannelLogoVersion();

	if (Strings.isNullOrEmpty(oldChLVersion)) {
	    oldChLVersion = newChLVersion;

	    UserSettings.setChannelLogoVersion(oldChLVersion);
	    UserSettings.savePersistenceSettings();
	} else if (oldChLVersion.equalsIgnoreCase(newChLVersion) == false) {
	    clearAllChannelLogos();

	    oldChLVersion = newChLVersion;

	    UserSettings.setChannelLogoVersion(oldChLVersion);
	    UserSettings.savePersistenceSettings();
	}
    }

    private void clearAllChannelLogos() {
	LocalFile.deletePNGFromDirectory(new File(Constants.getAppFilePath()));
    }
}
