package com.selnelix.accessories.notification;

import com.selnelix.util.Strings;

/**
 * A programme reminder: the programme key, its channel and programme texts, its start time and
 * how long before the start the alert goes off.
 *
 * The channel text is "channelId channelName" (the id, one space, the name). The programme detail
 * is the readable start time, PROGRAM_DETAIL_SEPARATOR, then the programme name, e.g.
 * "05/03 - 02:30pm | News". Both are stored and shown as they are, and parsed back by the static
 * getters.
 */
public class NotificationInfo {

    /**
     * Stored and passed on by ordinal (database column "alert", intent extra "alert", index of the
     * alert strings), so the order must not change.
     */
    public enum AlertPeriod {
        none, five_minutes, fifteen_minutes, thirdty_minutes
    }

    private static final String CHANNEL_TEXT_SEPARATOR = " ";
    // Does not occur in Strings.getDateTime text
    private static final String PROGRAM_DETAIL_SEPARATOR = " | ";

    private static final long ONE_MINUTE = 60 * 1000L;

    private String key;
    private String channelText;
    private String programDetail;
    // start time in milliseconds, as text
    private String start;
    private AlertPeriod alert = AlertPeriod.none;
    // null while no alarm is registered
    private String requestCode;

    public NotificationInfo() {
    }

    public NotificationInfo(String key, String channelText, String programDetail, String start,
            AlertPeriod alert, String requestCode) {
        this.key = key;
        this.channelText = channelText;
        this.programDetail = programDetail;
        this.start = start;
        this.alert = alert;
        this.requestCode = requestCode;
    }

    /**
     * An ordinal outside the enum gives none.
     */
    public static AlertPeriod toAlertPeriod(int ordinal) {
        AlertPeriod[] periods = AlertPeriod.values();
        if (ordinal < 0 || ordinal >= periods.length)
            return AlertPeriod.none;
        return periods[ordinal];
    }

    /**
     * How many milliseconds before the start the alert goes off; 0 for none.
     */
    public static long getAlertTime(AlertPeriod alert) {
        switch (alert) {
        case five_minutes:
            return 5 * ONE_MINUTE;
        case fifteen_minutes:
            return 15 * ONE_MINUTE;
        case thirdty_minutes:
            return 30 * ONE_MINUTE;
        default:
            return 0L;
        }
    }

    /**
     * True when the alert time (start minus the alert period) has come; for none, when the
     * programme has started.
     */
    public static boolean isAlertTimeTooLate(long start, AlertPeriod alert) {
        return System.currentTimeMillis() >= start - getAlertTime(alert);
    }

    /**
     * The name part of a programme detail; a text without the separator is returned whole.
     */
    public static String getProgramName(String programDetail) {
        int i = programDetail.indexOf(PROGRAM_DETAIL_SEPARATOR);
        return (i < 0) ? programDetail : programDetail.substring(i + PROGRAM_DETAIL_SEPARATOR.length());
    }

    /**
     * The id part of a channel text, e.g. "101" from "101 Some Channel".
     */
    public static String getChannelId(String channelText) {
        int i = channelText.indexOf(CHANNEL_TEXT_SEPARATOR);
        return (i < 0) ? channelText : channelText.substring(0, i);
    }

    /**
     * The name part of a channel text, e.g. "Some Channel" from "101 Some Channel".
     */
    public static String getChannelName(String channelText) {
        int i = channelText.indexOf(CHANNEL_TEXT_SEPARATOR);
        return (i < 0) ? "" : channelText.substring(i + CHANNEL_TEXT_SEPARATOR.length());
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getChannelText() {
        return channelText;
    }

    public void setChannelText(String channelId, String channelName) {
        this.channelText = channelId + CHANNEL_TEXT_SEPARATOR + channelName;
    }

    public String getProgramDetail() {
        return programDetail;
    }

    public void setProgramDetail(long start, String programName) {
        this.programDetail = Strings.getDateTime(start) + PROGRAM_DETAIL_SEPARATOR + programName;
    }

    public String getProgramName() {
        return getProgramName(programDetail);
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    /**
     * none until an alert is set.
     */
    public AlertPeriod getAlert() {
        return alert;
    }

    public void setAlert(AlertPeriod alert) {
        this.alert = alert;
    }

    public String getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }
}
