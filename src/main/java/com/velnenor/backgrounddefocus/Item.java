/*
 * Mutable holder for one list row: its label, an icon resource id, a resolution width and height,
 * and a selected flag.
 */
package com.velnenor.backgrounddefocus;

public class Item {

    private String mItemString;
    private int mIconId;
    private int mResolutionWidth;
    private int mResolutionHeight;
    private boolean mIsSelected;

    public Item() {
    }

    public Item(String itemString, boolean isSelected) {
        mItemString = itemString;
        mIsSelected = isSelected;
    }

    public Item(int iconId, String itemString,
            int width, int height, boolean isSelected) {
        // The two-argument constructor sets the label and flag, and the lines below then fill in
        // the icon and resolution.
        this(itemString, isSelected);
        mIconId = iconId;
        mItemString = itemString;
        mResolutionWidth = width;
        mResolutionHeight = height;
        mIsSelected = isSelected;
    }

    public final String getString() {
        return mItemString;
    }

    public final void setString(String itemString) {
        mItemString = itemString;
    }

    public final int getIconId() {
        return mIconId;
    }

    public final void setIconId(int iconId) {
        mIconId = iconId;
    }

    public final boolean getIsSelected() {
        return mIsSelected;
    }

    public final void setIsSelected(boolean isSelect) {
        mIsSelected = isSelect;
    }

    /**
     * Returns 0 unless the five-argument constructor was used, since no setter exists for the
     * resolution.
     */
    public final int getSelectedResolutionWidth() {
        return mResolutionWidth;
    }

    public final int getSelectedResolutionHeight() {
        return mResolutionHeight;
    }
}
