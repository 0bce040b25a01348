/*
 * Carries two flags, whether the language changed and whether the font size changed, both false by
 * default. changeUI in TeamMatchActivity reads the language flag.
 */
package com.obmemex.nowtvapp.gui;

public class UIChangedSettings {
    private boolean langChanged = false;
    private boolean fontSizeChanged = false;

    public UIChangedSettings() {

    }

    public UIChangedSettings(boolean langChanged, boolean fontSizeChanged) {
        this.langChanged = langChanged;
        this.fontSizeChanged = fontSizeChanged;
    }

    /**
     * Returns a new object with the same two flags, so changing the copy leaves this one
     * unchanged.
     */
    public UIChangedSettings copy() {
        UIChangedSettings o = new UIChangedSettings();
        o.setLangChanged(this.langChanged);
        o.setFontSizeChanged(this.fontSizeChanged);
        return o;
    }
    public void setLangChanged(boolean langChanged) {
        this.langChanged = langChanged;
    }

    public void setFontSizeChanged(boolean fontSizeChanged) {
        this.fontSizeChanged = fontSizeChanged;
    }

    public boolean isLangChanged() {
        return this.langChanged;
    }

    public boolean isFontSizeChanged() {
        return this.fontSizeChanged;
    }
}
