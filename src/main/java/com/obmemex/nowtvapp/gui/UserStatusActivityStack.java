/*
 * Hosts UserStatusActivity as the first child of an activity stack, started with no extras when
 * the stack is created.
 */
package com.obmemex.nowtvapp.gui;

import android.os.Bundle;

import com.obmemex.nowtvapp.gui.components.BaseActivityStack;

public class UserStatusActivityStack extends BaseActivityStack {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startChildActivity(UserStatusActivity.class, null);
    }
}
