/*
 * Plain holder for one root category: each of its five String fields stays null until its setter
 * is called, and getters return exactly what was stored, with no defaults or checks.
 */
package com.obmemex.gz.model;

/**
 * One root category of the on-demand landing list. normalImage and pressedImage are full image
 * URLs (the feed's beforeSelectImagePath and afterSelectImagePath).
 */
public class NowSelectRootCategory {

    private String handlingIndicator;

    private String name;

    private String catId;

    /**
     * The URL is kept as given; nothing here adds a host or checks that it is absolute, so the
     * setter must receive the full address.
     */
    private String normalImage;

    private String pressedImage;

    public String getHandlingIndicator() {
        return handlingIndicator;
    }

    public void setHandlingIndicator(String handlingIndicator) {
        this.handlingIndicator = handlingIndicator;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getNormalImage() {
        return normalImage;
    }

    public void setNormalImage(String normalImage) {
        this.normalImage = normalImage;
    }

    public String getPressedImage() {
        return pressedImage;
    }

    public void setPressedImage(String pressedImage) {
        this.pressedImage = pressedImage;
    }
}
