package com.obmemex.android.ad.model;

/**
 * One ad as the ad server sends it: the image to show, where a click leads, and the URL to call
 * when the ad has been shown.
 */
public class AdContent {

    private final String image;
    private final String destination;
    private final String impression;

    public AdContent(String image, String destination, String impression) {
        this.image = image;
        this.destination = destination;
        this.impression = impression;
    }

    public String getImage() {
        return image;
    }

    public String getDestination() {
        return destination;
    }

    public String getImpression() {
        return impression;
    }
}
