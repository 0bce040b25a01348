/*
 * Base callback whose run receives an API response string; does nothing by default.
 */
package com.obmemex.nowtvapp.apihelper;

public class APICallback {
    public void run(String result) {
    }
}
