/*
 * Holds a landscape and a portrait toast layout inside this view and shows at most one of them,
 * chosen by an orientation value of 0 or 270. setRotatableToastMessage writes the same text into
 * both so a rotation shows the same message. startRotatableToast sets mDisplayToastFlg, shows the
 * matching container and schedules a delayed handler message; when it fires, the activity is
 * finished if requested. The timer does not hide the containers; the flag stays set until
 * invisibleRotatableToast. toggleRotatableToastVisibility re-applies the orientation choice, for
 * example after rotation, only while the flag is set.
 */
package com.velnenor.backgrounddefocus;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RotatableToast extends RelativeLayout {
    private static final String TAG = "RotatableToast";

    /** Rotating Toast's display duration. */
    public static final int TOAST_DURATION_SHORT = 2 * 1000;
    /**
     * 4000 - 500 = 3500 ms.
     */
    public static final int TOAST_DURATION_LONG = 4 * 1000 - 500;

    public static final int ORIENTATION_LANDSCAPE = 0;
    /**
     * Only 0 and 270 are recognised; any other value leaves the container visibility unchanged in
     * start and toggle.
     */
    public static final int ORIENTATION_PORTRAIT = 270;

    private Context mContext;
    private RelativeLayout mRotatableToastContainerForLandscape;
    private RelativeLayout mRotatableToastContainerForPortrait;
    private TextView mRotatableToastMessageForLandscape;
    private TextView mRotatableToastMessageForPortrait;
    private boolean mFinishAfterToast = false;
    /**
     * Set by startRotatableToast and cleared only by invisibleRotatableToast; the delayed handler
     * message does not clear it.
     */
    private boolean mDisplayToastFlg = false;
    /**
     * Runs once after the duration of the latest startRotatableToast, which drops an earlier
     * toast's pending message. When finishing was requested, the context must be an Activity or
     * the cast fails.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mFinishAfterToast) {
                ((Activity)mContext).finish();
            }
            return false;
        }
    });

    /**
     * Both layouts are inflated into this view, so findViewById searches both and their ids must
     * be distinct. Both containers start GONE, so nothing shows until startRotatableToast.
     */
    public RotatableToast(Context context) {
        super(context);
        mContext = context;
        mDisplayToastFlg = false;
        LayoutInflater.from(context).inflate(R.layout.rotatable_toast_landscape, this);
        LayoutInflater.from(context).inflate(R.layout.rotatable_toast_portrait, this);

        mRotatableToastContainerForLandscape = (RelativeLayout) findViewById(R.id.rotatable_toast_container_landscape);
        mRotatableToastContainerForPortrait = (RelativeLayout) findViewById(R.id.rotatable_toast_container_portrait);

        mRotatableToastMessageForLandscape = (TextView) findViewById(R.id.text_view_rotatable_toast_landscape);
        mRotatableToastMessageForPortrait = (TextView) findViewById(R.id.text_view_rotatable_toast_portrait);

        mRotatableToastContainerForLandscape.setVisibility(View.GONE);
        mRotatableToastContainerForPortrait.setVisibility(View.GONE);

    }

    public void setRotatableToastMessage(CharSequence message) {
        mRotatableToastMessageForLandscape.setText(message);
        mRotatableToastMessageForPortrait.setText(message);
    }

    /**
     * Example: with the flag set and orientation 270, landscape becomes GONE and portrait VISIBLE;
     * with the flag clear, both stay GONE whatever the orientation.
     */
    public void toggleRotatableToastVisibility(int orientation) {
        if (mDisplayToastFlg) {
            if (orientation == ORIENTATION_LANDSCAPE) {
                mRotatableToastContainerForLandscape.setVisibility(View.VISIBLE);
                mRotatableToastContainerForPortrait.setVisibility(View.GONE);
            } else if (orientation == ORIENTATION_PORTRAIT) {
                mRotatableToastContainerForLandscape.setVisibility(View.GONE);
                mRotatableToastContainerForPortrait.setVisibility(View.VISIBLE);
            }
        } else {
            mRotatableToastContainerForLandscape.setVisibility(View.GONE);
            mRotatableToastContainerForPortrait.setVisibility(View.GONE);
        }
    }

    /**
     * Example: startRotatableToast(TOAST_DURATION_LONG, true, ORIENTATION_PORTRAIT) shows the
     * portrait container and, 3500 ms later, finishes the activity; the container is still visible
     * until invisibleRotatableToast is called.
     */
    public void startRotatableToast(int durationMillis, boolean finishAfterToast, int orientation) {
        mDisplayToastFlg = true;
        if (orientation == ORIENTATION_LANDSCAPE) {
            mRotatableToastContainerForLandscape.setVisibility(View.VISIBLE);
            mRotatableToastContainerForPortrait.setVisibility(View.GONE);
        } else if (orientation == ORIENTATION_PORTRAIT) {
            mRotatableToastContainerForLandscape.setVisibility(View.GONE);
            mRotatableToastContainerForPortrait.setVisibility(View.VISIBLE);
        }
        mFinishAfterToast = finishAfterToast;
        this.setVisibility(View.VISIBLE);
        // Dropping a pending message 1 restarts the timer, so a second call within the window
        // applies only its own duration and finish flag.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, durationMillis);
    }

    /**
     * Hides both containers but leaves any pending handler message, so a requested finish still
     * happens when the delay ends.
     */
    public void invisibleRotatableToast() {
        mDisplayToastFlg = false;
        mRotatableToastContainerForLandscape.setVisibility(View.GONE);
        mRotatableToastContainerForPortrait.setVisibility(View.GONE);
    }

    public boolean getRotatableToast(){
        return mDisplayToastFlg;
    }
}
