/*
 * Base callback receiving (errorOccur, isU3); does nothing by default.
 */
package com.obmemex.nowtvapp.apihelper;

public class BooleanCallback {
    public void run(boolean errorOccur, boolean isU3) {
    }
}
