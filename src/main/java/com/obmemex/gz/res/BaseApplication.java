package com.obmemex.gz.res;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: keeps the application context for code that has no Context of its own,
 * such as background jobs.
 */
public class BaseApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    /**
     * @return the application context, set once the application has been created
     */
    public static Context getAppContext() {
        return appContext;
    }
}
