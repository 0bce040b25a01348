package com.obmemex.gz.model;

/**
 * One highlight banner. The feed gives the interval in seconds (3 when absent); getInterval
 * returns it in milliseconds, the unit Handler.sendEmptyMessageDelayed takes.
 */
public class Banner {

    private String message;

    /** Seconds, as the feed gives it. */
    private int interval;

    private String imageUrl;

    private String urlLink;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @return the interval in milliseconds
     */
    public int getInterval() {
        return interval * 1000;
    }

    /**
     * @param interval the interval in seconds
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrlLink() {
        return urlLink;
    }

    public void setUrlLink(String urlLink) {
        this.urlLink = urlLink;
    }
}
