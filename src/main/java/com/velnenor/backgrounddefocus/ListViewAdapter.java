/*
 * Builds list rows from an Item array, each row a text view plus a separator image. The row style
 * depends on the mode given at construction. Mode 0 puts the item's icon on the text's start side
 * and shows the item's selected flag as the activated state. Mode 1 only indents the text. In both
 * modes the last row gets a bottom background and no separator. The most recently built row's
 * views are kept in fields, and removeAdapter releases them.
 */
package com.velnenor.backgrounddefocus;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ListViewAdapter extends ArrayAdapter<Item> {
    private LayoutInflater inflater = null;
    /**
     * A copy of the caller's array that shares its Item objects, so a later setIsSelected on an
     * item shows on the next getView.
     */
    private Item[] mItemList = null;
    private Context mContext = null;
    private View mListView = null;
    private TextView mRowItemText = null;
    private ImageView mSeparatorImage = null;
    /**
     * Must be LIST_RESOLUTION or LIST_SETTINGS; any other value skips the mode switch and leaves
     * icon and padding as they were.
     */
    private int mListMode = 0;
    private static final int LIST_RESOLUTION = 0;
    private static final int LIST_SETTINGS = 1;
    private int mRowLayout;
    public ListViewAdapter(Context context, int rowLayout, Item[] itemList, int mode) {
        super(context, rowLayout, itemList);
        mContext = context;
        mRowLayout = rowLayout;
        mItemList = itemList.clone();
        mListMode = mode;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position indexes the copied array and must lie in 0 to length-1.
        Item item = mItemList[position];
        Log.d("hoge", "position : "+position);
        // A recycled row keeps its old background, padding, icon and activation, so the code below
        // sets each of them again for every row.
        if(convertView != null) {
            Log.d("hoge", "recycle");
            mListView = convertView;
        } else {
            // create instance
            mListView = inflater.inflate(mRowLayout, null);
        }

        // Icon Padding
        int iconPadding = mContext.getResources().
                getDimensionPixelSize(R.dimen.item_icon_text_margin);
        // Set ListView's Padding
        int listPadding = mContext.getResources().
                getDimensionPixelSize(R.dimen.item_icon_left_margin);

        mRowItemText = (TextView)mListView.findViewById(R.id.list_row_text);
        mRowItemText.setText(item.getString());

        int layout = R.drawable.list_item_switch_bg_custom;
        // Set bottom background
        if(position == (mItemList.length -1)) {
            layout = R.drawable.list_item_switch_bg_bottom_custom;
        }
        mRowItemText.setBackground(mContext.getResources().getDrawable(layout));

        switch (mListMode) {
        case LIST_RESOLUTION:

            // Set Resolution Icon
            Drawable iconDrawable = mContext.getResources().getDrawable(item.getIconId());
            int iconWidth, iconHeight;

            iconWidth = mContext.getResources().getDimensionPixelSize(R.dimen.item_icon_width);
            // The icon is square, using the width dimension for both sides.
            iconHeight = iconWidth;

            // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
            // first or the icon gets no size.
            iconDrawable.setBounds(0, 0, iconWidth, iconHeight);
            mRowItemText.setCompoundDrawablePadding(iconPadding);
            // Check layout direction
            Configuration config = mContext.getResources().getConfiguration();
            // In right-to-left layouts the icon and the outer padding move to the right side and
            // the text aligns to its end.
            if(config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                mRowItemText.setCompoundDrawables(null, null, iconDrawable, null);
                mRowItemText.setPadding(0, 0, listPadding, 0);
                mRowItemText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            } else {
                mRowItemText.setCompoundDrawables(iconDrawable, null, null, null);
                mRowItemText.setPadding(listPadding, 0, 0, 0);
            }

            //Reset mListView param due to a recycle on Adapter.
            if(item.getIsSelected()) {
                mListView.setActivated(true);
            } else {
                mListView.setActivated(false);
            }
            // Clears any pressed look a recycled row may still show.
            mListView.setPressed(false);

            break;
        case LIST_SETTINGS:
            Log.d("hoge", "here");
            // Settings rows have no icon, and their text is indented by both margins added
            // together.
            mRowItemText.setPadding(listPadding + iconPadding, 0, 0, 0);
            break;
        }

        mSeparatorImage = (ImageView)mListView.findViewById(R.id.list_row_seperator);

        if(position < (mItemList.length -1)) {
            mSeparatorImage.setVisibility(View.VISIBLE);
        } else {
            mSeparatorImage.setVisibility(View.GONE);
        }
        return mListView;
    }

    /**
     * Only the last built row is held in the fields, so this clears that row's separator image and
     * background and drops the three references; rows built earlier are not touched.
     */
    public void removeAdapter(){
        /*REMOVE TextView*/
        if(mRowItemText!= null){
            mRowItemText =null;
        }

        /*REMOVE ImageView*/
        if(mSeparatorImage != null){
            mSeparatorImage.setImageDrawable(null);
            mSeparatorImage = null;
        }

        /*Remove View*/
        if(mListView!= null){
            mListView.setBackground(null);
            mListView = null;
        }
        return;
    }
}
