/*
 * Activity stack subclass that adds only a debug log line when it is created.
 */
package com.obmemex.nowtvapp.gui;

import android.os.Bundle;
import android.util.Log;

import com.obmemex.nowtvapp.gui.components.BaseActivityStack;

public class LiveChatActivityStack extends BaseActivityStack {
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.d("HUHU", "I am LiveChatActivityStack");
    }
}
