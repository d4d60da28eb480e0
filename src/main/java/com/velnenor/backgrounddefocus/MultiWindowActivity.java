/*
 * Shows a cover message while the activity is in multi-window mode, then hands over to
 * ViewFinderActivity once it can run outside that mode. The message is the app label formatted
 * into a string resource. onResume launches ViewFinderActivity and finishes at once when the
 * window is not in multi-window mode, or always before Android N. isForeground is set in onResume
 * and cleared in onPause. That flag lets onMultiWindowModeChanged relaunch only while this
 * activity is resumed; a change seen while paused is caught by the onResume check on return.
 */
package com.velnenor.backgrounddefocus;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

/**
 * A place-holder activity for when VFA is slide-overed in multi-window mode
 * Multi-window APIs introduced in Android N
 */
public class MultiWindowActivity extends Activity {
    private static final String TAG = "MultiWindowActivity";
    /**
     * True from onResume until onPause; only then may a multi-window change trigger the hand-over.
     */
    private boolean isForeground = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "MultiWindowActivity onConfigurationChanged ");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_window);
        Log.d(TAG, "MultiWindowActivity on create");
        TextView multiWindowModeCoverTxt = (TextView) findViewById(R.id.multi_window_mode_cover_text);
        // The label is read through its resource id, so the application label must be declared as
        // a string resource for this lookup to succeed.
        String applicationLabel = getResources().getString(getApplicationInfo().labelRes);
        // The label fills the first format argument of the cover text.
        String message = String.format(
                getResources().getString(R.string.cam_strings_multi_window_txt), applicationLabel);
        multiWindowModeCoverTxt.setText(message);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "MultiWindowActivity on start");
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Leaving multi-window while resumed starts the target and removes this placeholder, so
        // the user is not left on the cover screen.
        if (isForeground && !isInMultiWindowMode) {
            launchApp();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        Log.d(TAG, "MultiWindowActivity on pause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "MultiWindowActivity on restart:");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "MultiWindowActivity on destroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // isInMultiWindowMode exists only from API level 24 (N); older releases have no
        // multi-window, so the else branch always hands over.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d(TAG, "onResume...isInMultiWindow = " + isInMultiWindowMode());
            if (!isInMultiWindowMode()) {
                launchApp();
                finish();
            }
        } else {
            launchApp();
            finish();
        }
    }

    /**
     * Uses an explicit intent to ViewFinderActivity with ACTION_MAIN and no flags, started from
     * this activity's context.
     */
    private void launchApp() {
        Log.d(TAG, "MultiWindowActivity on launching VFA");
        Intent intent = new Intent();
        intent.setClass(this, ViewFinderActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "MultiWindowActivity on backpressed");
        super.onBackPressed();
    }
}
