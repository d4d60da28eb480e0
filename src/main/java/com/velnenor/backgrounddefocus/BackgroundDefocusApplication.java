/*
 * Android Application subclass whose only startup work is running the framework's own onCreate and
 * then writing a single debug log line.
 */
package com.velnenor.backgrounddefocus;

import android.app.Application;
import android.util.Log;

public class BackgroundDefocusApplication extends Application {

    private static final String LOG_TAG = BackgroundDefocusApplication.class.getSimpleName();

    /** Container loading timeout, in seconds. */
    private static final int CONTAINER_LOADING_TIMEOUT_IN_SECONDS = 2;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "BackgroundDefocusApplication onCreate");
    }
}
