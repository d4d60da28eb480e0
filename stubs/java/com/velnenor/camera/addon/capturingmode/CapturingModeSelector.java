/*
 * Stand-in for the device camera's capturing-mode selector add-on (a part of the host camera,
 * not available here). It shows, in the given container, one entry for the current mode, which
 * reports OnModeSelectListener.onModeSelect(mode), and one for the device's standard camera,
 * which reports OnModeFinishListener.onModeFinish().
 */
package com.velnenor.camera.addon.capturingmode;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class CapturingModeSelector {

    /** Label of the device's standard camera entry. */
    public static final String STANDARD_CAMERA = "Camera";

    public interface OnModeSelectListener {
        void onModeSelect(String mode);
    }

    public interface OnModeFinishListener {
        void onModeFinish();
    }

    private final Activity mActivity;
    private ViewGroup mContainer;
    private LinearLayout mMenu;
    private OnModeSelectListener mOnModeSelectListener;
    private OnModeFinishListener mOnModeFinishListener;
    private int mUiOrientation = Configuration.ORIENTATION_LANDSCAPE;

    public CapturingModeSelector(Activity activity, ViewGroup container) {
        mActivity = activity;
        mContainer = container;
    }

    public void setOnModeSelectListener(OnModeSelectListener listener) {
        mOnModeSelectListener = listener;
    }

    public void setOnModeFinishListener(OnModeFinishListener listener) {
        mOnModeFinishListener = listener;
    }

    /** Shows the entries, the current mode first. */
    public void open(final String currentMode) {
        if (mContainer == null || isOpened()) {
            return;
        }
        mMenu = new LinearLayout(mActivity);
        mMenu.setOrientation(LinearLayout.VERTICAL);
        mMenu.setBackgroundColor(0xE0202020);
        mMenu.addView(entry(currentMode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnModeSelectListener != null) {
                    mOnModeSelectListener.onModeSelect(currentMode);
                }
            }
        }));
        mMenu.addView(entry(STANDARD_CAMERA, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnModeFinishListener != null) {
                    mOnModeFinishListener.onModeFinish();
                }
            }
        }));
        applyOrientation();
        mContainer.addView(mMenu, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private Button entry(String label, View.OnClickListener listener) {
        Button button = new Button(mActivity);
        button.setText(label);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(listener);
        return button;
    }

    public void close() {
        if (isOpened()) {
            mContainer.removeView(mMenu);
        }
        mMenu = null;
    }

    public boolean isOpened() {
        return mMenu != null && mMenu.getParent() != null;
    }

    public void release() {
        close();
        mContainer = null;
        mOnModeSelectListener = null;
        mOnModeFinishListener = null;
    }

    /** Configuration.ORIENTATION_PORTRAIT turns the entries by 270 degrees. */
    public void setUiOrientation(int orientation) {
        mUiOrientation = orientation;
        applyOrientation();
    }

    private void applyOrientation() {
        if (mMenu != null) {
            mMenu.setRotation(mUiOrientation == Configuration.ORIENTATION_PORTRAIT ? 270 : 0);
        }
    }
}
