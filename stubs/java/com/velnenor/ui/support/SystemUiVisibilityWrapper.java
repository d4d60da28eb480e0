/*
 * Stand-in for the maker's UI-support library (com.velnenor.ui.support), which no package
 * registry serves: a small working replacement with only the members that the app calls. It
 * collects system-UI visibility flags and applies them to a view.
 */
package com.velnenor.ui.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class SystemUiVisibilityWrapper {

    private final View mView;
    private int mFlags;
    private boolean mTranslucentBackground;
    private int mOpacity = -1;

    private SystemUiVisibilityWrapper(View view) {
        mView = view;
        mFlags = view.getSystemUiVisibility();
    }

    public static SystemUiVisibilityWrapper newInstance(View view) {
        return new SystemUiVisibilityWrapper(view);
    }

    /** Sets or clears one View.SYSTEM_UI_FLAG_* flag. */
    public SystemUiVisibilityWrapper setVisibilityFlag(int flag, boolean enabled) {
        mFlags = enabled ? (mFlags | flag) : (mFlags & ~flag);
        return this;
    }

    /** Lays the content out behind the system bars, which then show over it. */
    public SystemUiVisibilityWrapper setTranslucentBackground(boolean translucent) {
        mTranslucentBackground = translucent;
        return this;
    }

    /**
     * Opacity of the system bars' background, 0 to 255; a negative value keeps the system's
     * own.
     */
    public SystemUiVisibilityWrapper setTranslucentBackgroundOpacity(int opacity) {
        mOpacity = opacity;
        return this;
    }

    /** Applies the collected flags to the view. */
    public void apply() {
        int flags = mFlags;
        if (mTranslucentBackground) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        mView.setSystemUiVisibility(flags);
        Context context = mView.getContext();
        if (mOpacity >= 0 && context instanceof Activity) {
            int color = Color.argb(Math.min(mOpacity, 255), 0, 0, 0);
            ((Activity) context).getWindow().setStatusBarColor(color);
            ((Activity) context).getWindow().setNavigationBarColor(color);
        }
    }
}
