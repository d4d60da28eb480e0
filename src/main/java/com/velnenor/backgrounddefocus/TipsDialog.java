/*
 * Holds a landscape and a portrait tips layout inside this view and shows at most one of them,
 * chosen by an orientation value of 0 or 270. startTipsDialog sets mDisplayDialogFlg and shows the
 * matching container. toggleTipsDialogVisibility re-applies the choice on rotation while the flag
 * is set. invisibleTipsDialog clears the flag and hides both. The button in each layout only
 * notifies the OnDismissListener, so the listener must call invisibleTipsDialog for the dialog to
 * go away.
 */
package com.velnenor.backgrounddefocus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class TipsDialog extends RelativeLayout {
    public static final int ORIENTATION_LANDSCAPE = 0;
    public static final int ORIENTATION_PORTRAIT = 270;
    public interface OnDismissListener {
        void onDismiss();
    }
    private LinearLayout mTipsDialogContainerForLandscape;
    private LinearLayout mTipsDialogContainerForPortrait;
    private View mTipsDialogForLandscape;
    private View mTipsDialogForPortrait;
    private boolean mDisplayDialogFlg = false;
    /**
     * Null until setTipsDialogOnDismissListener is called; button clicks do nothing while it is
     * null.
     */
    private OnDismissListener mOnDismissListner = null;

    public TipsDialog(Context context) {
        super(context);
        mDisplayDialogFlg = false;
        // inflate with a non-null root attaches the layout and returns the root. Both fields
        // therefore refer to this view, and each button lookup searches both inflated layouts.
        mTipsDialogForLandscape = LayoutInflater.from(context).inflate(R.layout.tips_dialog_landscape, this);
        mTipsDialogForPortrait = LayoutInflater.from(context).inflate(R.layout.tips_dialog_portrait, this);

        mTipsDialogContainerForLandscape = (LinearLayout) findViewById(R.id.dialog_tips_container_landscape);
        mTipsDialogContainerForPortrait = (LinearLayout) findViewById(R.id.dialog_tips_container_portrait);

        // The click leaves mDisplayDialogFlg and the visibility unchanged; hiding is up to the
        // listener.
        mTipsDialogForLandscape.findViewById(R.id.dialog_tips_button_landscape).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnDismissListner != null) {
                    mOnDismissListner.onDismiss();
                }
            }
        });

        mTipsDialogForPortrait.findViewById(R.id.dialog_tips_button_portrait).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnDismissListner != null) {
                    mOnDismissListner.onDismiss();
                }
            }
        });

        // Both containers start hidden, so nothing shows before startTipsDialog.
        mTipsDialogContainerForLandscape.setVisibility(View.GONE);
        mTipsDialogContainerForPortrait.setVisibility(View.GONE);
    }

    public void setTipsDialogOnDismissListener(OnDismissListener mOnDismissListner) {
        this.mOnDismissListner = mOnDismissListner;
    }

    /**
     * Example: with the flag set and orientation 0, landscape becomes VISIBLE and portrait GONE;
     * another value leaves visibility as it is.
     */
    public void toggleTipsDialogVisibility(int orientation) {
        if (mDisplayDialogFlg) {
            if (orientation == ORIENTATION_LANDSCAPE) {
                mTipsDialogContainerForLandscape.setVisibility(View.VISIBLE);
                mTipsDialogContainerForPortrait.setVisibility(View.GONE);
            } else if (orientation == ORIENTATION_PORTRAIT) {
                mTipsDialogContainerForLandscape.setVisibility(View.GONE);
                mTipsDialogContainerForPortrait.setVisibility(View.VISIBLE);
            }
        } else {
            mTipsDialogContainerForLandscape.setVisibility(View.GONE);
            mTipsDialogContainerForPortrait.setVisibility(View.GONE);
        }
    }

    /**
     * The flag is set even for an unrecognised orientation. Nothing then shows until a toggle call
     * passes 0 or 270.
     */
    public void startTipsDialog(int orientation) {
        mDisplayDialogFlg = true;
        if (orientation == ORIENTATION_LANDSCAPE) {
            mTipsDialogContainerForLandscape.setVisibility(View.VISIBLE);
            mTipsDialogContainerForPortrait.setVisibility(View.GONE);
        } else if (orientation == ORIENTATION_PORTRAIT) {
            mTipsDialogContainerForLandscape.setVisibility(View.GONE);
            mTipsDialogContainerForPortrait.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing the flag keeps later toggle calls from showing either container.
     */
    public void invisibleTipsDialog() {
        mDisplayDialogFlg = false;
        mTipsDialogContainerForLandscape.setVisibility(View.GONE);
        mTipsDialogContainerForPortrait.setVisibility(View.GONE);
    }

    public boolean getTipsDialogFlg() {
        return mDisplayDialogFlg;
    }
}
