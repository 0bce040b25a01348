/*
 * Activity stack for the set-top-box companion screens; when created, it opens StbcLanding as its
 * first child, passing null.
 */
package com.obmemex.nowtvapp.gui;

import android.os.Bundle;

import com.obmemex.nowtvapp.gui.components.BaseActivityStack;

/**
 * Activity Stack of STB Companion
 */
public class StbcActivityStack extends BaseActivityStack {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Go StbcLanding
        startChildActivity(StbcLanding.class, null);
    }

}
