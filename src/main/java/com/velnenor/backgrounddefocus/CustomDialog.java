/*
 * Builds a dialog overlay that holds two copies of every widget, one inflated from a landscape
 * layout and one from a portrait layout, and writes each change to both copies so either can be
 * shown with the same content. A caller picks a style through setCustomDialogMode, which sets
 * visibility, button labels and enabled states and decides whether the text setters called after
 * it parse HTML. startCustomDialog then reveals the copy for the given orientation,
 * toggleCustomDialogVisibility swaps copies on rotation while the dialog is marked as displayed,
 * and invisibleCustomDialog hides both and clears their text. Button clicks reach the caller only
 * through the OnDismissListener: the first button reports false, the second true, and closing is
 * left to the caller.
 */
package com.velnenor.backgrounddefocus;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Container for the custom dialog.
 */
public class CustomDialog extends RelativeLayout {
    /**
     * Log tag; only the unknown-mode branch of setCustomDialogMode writes with it.
     */
    private static final String TAG = CustomDialog.class.getSimpleName();
    /**
     * True from startCustomDialog until invisibleCustomDialog. toggleCustomDialogVisibility reads
     * it to decide whether either container may be shown at all, so rotation handling cannot
     * reopen a closed dialog.
     */
    private boolean mDisplayDialogFlg = false;
    /**
     * Chosen by the mode setters and read at the moment a message setter runs. True makes the text
     * be parsed as HTML with tappable links; false sets it as plain text. Text already set is not
     * re-rendered when the flag changes, so the mode has to be set before the messages.
     */
    private boolean mTextConvertFlg = false;
    /**
     * Set true by the terms, terms data charge, dialog1 and dialog2 modes and cleared only by
     * invisibleCustomDialog; the other modes leave it as it was. Read through getInitialDialogFlg.
     */
    private boolean mInitialDialogFlg = false;
    private Context mContext = null;

    /**
     * Root containers of the two inflated copies. Only these are switched by orientation, while
     * the mode setters change the children inside both copies at once.
     */
    private LinearLayout mCustomDialogContainerForLandscape = null;
    private LinearLayout mCustomDialogContainerForPortrait = null;

    /**
     * Title views, always given the same plain text in both copies.
     */
    private TextView mCustomDialogTitleForLandscape = null;
    private TextView mCustomDialogTitleForPortrait = null;

    /**
     * First message; the terms mode and the terms button mode hide it, every other mode shows it.
     */
    private TextView mCustomDialogMessageForLandscape = null;
    private TextView mCustomDialogMessageForPortrait = null;

    /**
     * Row that the terms, button and dialog modes show and the alert and error modes hide. The
     * checkbox inside it is shown or hidden on its own, so the row can appear without it.
     */
    private LinearLayout mCustomDialogCheckboxAndMessageAreaForLandscape = null;
    private LinearLayout mCustomDialogCheckboxAndMessageAreaForPortrait = null;

    /**
     * The two checkboxes are kept in step by their click listeners, and whether either is checked
     * decides if the second button starts enabled in the two terms modes. Only the constructor
     * unchecks them, so a check survives invisibleCustomDialog and a later reopening.
     */
    private CheckBox mCheckBoxForLandscape = null;
    private CheckBox mCheckBoxForPortrait = null;

    private TextView mCustomDialogMessage2ForLandscape = null;
    private TextView mCustomDialogMessage2ForPortrait = null;

    /**
     * Third message; dialog2 is the only mode that shows it, and every other mode that touches it
     * hides it.
     */
    private TextView mCustomDialogMessage3ForLandscape = null;
    private TextView mCustomDialogMessage3ForPortrait = null;

    /**
     * Hidden by the constructor and by the error mode; every other mode shows it.
     */
    private LinearLayout mCustomDialogButtonContainerForLandscape = null;
    private LinearLayout mCustomDialogButtonContainerForPortrait = null;

    /**
     * Separators are shown only in the modes that show both buttons: the two terms modes and the
     * two dialog modes.
     */
    private ImageView mCustomDialogButtonSeparatorForLandscape = null;
    private ImageView mCustomDialogButtonSeparatorForPortrait = null;

    /**
     * First button reports onDismiss(false). The alert, licences and both terms button modes hide
     * it, leaving a single button.
     */
    private Button mCustomDialogButton1ForLandscape = null;
    private Button mCustomDialogButton1ForPortrait = null;

    /**
     * Second button reports onDismiss(true). It is visible in every mode that shows the button
     * container.
     */
    private Button mCustomDialogButton2ForLandscape = null;
    private Button mCustomDialogButton2ForPortrait = null;

    /**
     * Orientation codes compared by startCustomDialog and toggleCustomDialogVisibility. A value
     * equal to neither matches no branch there and leaves the containers as they are.
     */
    public static final int ORIENTATION_LANDSCAPE = 0;
    public static final int ORIENTATION_PORTRAIT = 270;

    /**
     * Receives every button click; while it is null the buttons do nothing.
     */
    private OnDismissListener mOnDismissListner = null;

    /** Define the Custom Dialog Style Parameter. */
    public static class CustomDialogMode {
        /**
         * Mode keys are compared with equals in setCustomDialogMode, so an equal string built
         * elsewhere selects the same mode as the constant.
         */
        public static final String CUSTOM_DIALOG_MODE_ALERT = "custom_dialog_mode_alert";
        public static final String CUSTOM_DIALOG_MODE_ERROR = "custom_dialog_mode_error";
        public static final String CUSTOM_DIALOG_MODE_TERMS = "custom_dialog_mode_terms";
        public static final String CUSTOM_DIALOG_MODE_TERMS_DATA_CHARGE
                = "custom_dialog_mode_terms_data_charge";
        public static final String CUSTOM_DIALOG_MODE_TERMS_BUTTON
                = "custom_dialog_mode_terms_button";
        public static final String CUSTOM_DIALOG_MODE_TERMS_BUTTON_DATA_CHARGE
                = "custom_dialog_mode_terms_button_data_charge";
        public static final String CUSTOM_DIALOG_MODE_LICENSES_BUTTON
                = "custom_dialog_mode_licenses_button";
        public static final String CUSTOM_DIALOG_MODE_TIPS
                = "custom_dialog_mode_tips";
        public static final String CUSTOM_DIALOG_MODE_SOMC_DIALOG1
                = "custom_dialog_mode_somc_dialog1";
        public static final String CUSTOM_DIALOG_MODE_SOMC_DIALOG2
                = "custom_dialog_mode_somc_dialog2";
    }

    /**
     * Inflates both layouts, looks up every widget in each copy, wires the click listeners and
     * hides the button containers. No mode is applied here; mTextConvertFlg starts false, so text
     * set before any mode is plain.
     */
    public CustomDialog(Context context) {
        super(context);
        mContext = context;
        mDisplayDialogFlg = false;

        // Both layouts become children of this RelativeLayout at the same time. Which one is seen
        // depends only on the container visibility set later, and the distinct ids per copy let
        // each findViewById below resolve to one widget.
        LayoutInflater.from(context).inflate(R.layout.custom_dialog_landscape, this);
        LayoutInflater.from(context).inflate(R.layout.custom_dialog_portrait, this);

        mCustomDialogContainerForLandscape = (LinearLayout)findViewById(
                R.id.custom_dialog_container_landscape);
        mCustomDialogContainerForPortrait = (LinearLayout)findViewById(
                R.id.custom_dialog_container_portrait);
        mCustomDialogTitleForLandscape = (TextView)findViewById(
                R.id.custom_dialog_title_text_landscape);
        mCustomDialogTitleForPortrait = (TextView)findViewById(
                R.id.custom_dialog_title_text_portrait);
        mCustomDialogMessageForLandscape = (TextView)findViewById(
                R.id.custom_dialog_message_text_landscape);
        mCustomDialogMessageForPortrait = (TextView)findViewById(
                R.id.custom_dialog_message_text_portrait);
        mCustomDialogCheckboxAndMessageAreaForLandscape = (LinearLayout)findViewById(
                R.id.custom_dialog_checkbox_and_message_layout_landscape);
        mCustomDialogCheckboxAndMessageAreaForPortrait = (LinearLayout)findViewById(
                R.id.custom_dialog_checkbox_and_message_layout_portrait);
        mCheckBoxForLandscape = (CheckBox)findViewById(
                R.id.custom_dialog_checkbox_landscape);
        mCheckBoxForPortrait = (CheckBox)findViewById(
                R.id.custom_dialog_checkbox_portrait);
        // Both start unchecked, which in the terms modes leaves the second button disabled until
        // the user checks one.
        mCheckBoxForLandscape.setChecked(false);
        mCheckBoxForPortrait.setChecked(false);
        mCustomDialogMessage2ForLandscape = (TextView)findViewById(
                R.id.custom_dialog_message2_text_landscape);
        mCustomDialogMessage2ForPortrait = (TextView)findViewById(
                R.id.custom_dialog_message2_text_portrait);
        mCustomDialogMessage3ForLandscape = (TextView)findViewById(
                R.id.custom_dialog_message3_text_landscape);
        mCustomDialogMessage3ForPortrait = (TextView)findViewById(
                R.id.custom_dialog_message3_text_portrait);
        mCustomDialogButtonContainerForLandscape = (LinearLayout)findViewById(
                R.id.custom_dialog_button_container_landscape);
        mCustomDialogButtonContainerForPortrait = (LinearLayout)findViewById(
                R.id.custom_dialog_button_container_portrait);
        mCustomDialogButtonSeparatorForLandscape = (ImageView)findViewById(
                R.id.custom_dialog_button_separator_landscape);
        mCustomDialogButtonSeparatorForPortrait = (ImageView)findViewById(
                R.id.custom_dialog_button_separator_portrait);
        mCustomDialogButton1ForLandscape = (Button)findViewById(
                R.id.custom_dialog_button1_landscape);
        mCustomDialogButton1ForPortrait = (Button)findViewById(
                R.id.custom_dialog_button1_portrait);
        mCustomDialogButton2ForLandscape = (Button)findViewById(
                R.id.custom_dialog_button2_landscape);
        mCustomDialogButton2ForPortrait = (Button)findViewById(
                R.id.custom_dialog_button2_portrait);
        // Neither button hides the dialog itself; the listener has to call invisibleCustomDialog
        // if the dialog should close.
        mCustomDialogButton1ForLandscape.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != mOnDismissListner) {
                            mOnDismissListner.onDismiss(false);
                        }
                    }
                });
        mCustomDialogButton1ForPortrait.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != mOnDismissListner) {
                            mOnDismissListner.onDismiss(false);
                        }
                    }
                });
        mCustomDialogButton2ForLandscape.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != mOnDismissListner) {
                            mOnDismissListner.onDismiss(true);
                        }
                    }
                });
        mCustomDialogButton2ForPortrait.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != mOnDismissListner) {
                            mOnDismissListner.onDismiss(true);
                        }
                    }
                });
        // A click on one checkbox copies its new state to the other copy and sets the second
        // button in both copies to match: white and enabled when checked, gray and disabled when
        // not. setChecked on the other box does not fire that box's click listener, so the two
        // listeners never call each other.
        mCheckBoxForLandscape.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCheckBoxForLandscape.isChecked()) {
                    mCustomDialogButton2ForLandscape.setEnabled(true);
                    mCustomDialogButton2ForPortrait.setEnabled(true);
                    mCustomDialogButton2ForLandscape.setTextColor(Color.WHITE);
                    mCustomDialogButton2ForPortrait.setTextColor(Color.WHITE);
                    mCheckBoxForPortrait.setChecked(true);
                } else {
                    mCustomDialogButton2ForLandscape.setEnabled(false);
                    mCustomDialogButton2ForPortrait.setEnabled(false);
                    mCustomDialogButton2ForLandscape.setTextColor(Color.GRAY);
                    mCustomDialogButton2ForPortrait.setTextColor(Color.GRAY);
                    mCheckBoxForPortrait.setChecked(false);
                }
            }
        });
        // Mirror of the landscape listener, so a check made in portrait is still in place after
        // rotating to landscape.
        mCheckBoxForPortrait.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCheckBoxForPortrait.isChecked()) {
                    mCustomDialogButton2ForLandscape.setEnabled(true);
                    mCustomDialogButton2ForPortrait.setEnabled(true);
                    mCustomDialogButton2ForLandscape.setTextColor(Color.WHITE);
                    mCustomDialogButton2ForPortrait.setTextColor(Color.WHITE);
                    mCheckBoxForLandscape.setChecked(true);
                } else {
                    mCustomDialogButton2ForLandscape.setEnabled(false);
                    mCustomDialogButton2ForPortrait.setEnabled(false);
                    mCustomDialogButton2ForLandscape.setTextColor(Color.GRAY);
                    mCustomDialogButton2ForPortrait.setTextColor(Color.GRAY);
                    mCheckBoxForLandscape.setChecked(false);
                }
            }
        });
        // Buttons stay hidden until a mode other than error shows their container, so a dialog
        // started without a mode has no way to report a dismiss.
        mCustomDialogButtonContainerForLandscape.setVisibility(View.GONE);
        mCustomDialogButtonContainerForPortrait.setVisibility(View.GONE);
    }

    /**
     * OnDismissListener of Custom Dialog.
     */
    public interface OnDismissListener {
        /**
         * isOk is false for the first button and true for the second, whatever label the current
         * mode gave them.
         */
        public void onDismiss(boolean isOk);
    }

    /**
     * Set OnDismissListener of Custom Dialog.
     */
    public void setCustomDialogOnDismissListener(OnDismissListener listener) {
        // Replaces any earlier listener; passing null makes button clicks do nothing.
        mOnDismissListner = listener;
    }

    /**
     * Set Custom Dialog style.
     * @param parameters Custom Dialog Style Parameter.
     */
    public void setCustomDialogMode(String parameters) {
        // parameters must not be null, since equals is called on it. Each branch changes only the
        // views it names and leaves the rest as the previous mode left them; the error mode, for
        // example, keeps the button labels and enabled states but hides their container. An
        // unmatched string only logs and leaves every view and flag unchanged.
        if (parameters.equals(CustomDialogMode.CUSTOM_DIALOG_MODE_ALERT)) {
            visibilityContentsOfModeAlertDialog();
        } else if (parameters.equals(CustomDialogMode.CUSTOM_DIALOG_MODE_ERROR)) {
            visibilityContentsOfModeErrorDialog();
        } else if (parameters.equals(CustomDialogMode.CUSTOM_DIALOG_MODE_TERMS)) {
            visibilityContentsOfModeTermsDialog();
        } else if (parameters.equals(CustomDialogMode.CUSTOM_DIALOG_MODE_TERMS_DATA_CHARGE)) {
            visibilityContentsOfModeTermsDataChargeDialog();
        } else if (parameters.equals(CustomDialogMode.CUSTOM_DIALOG_MODE_TERMS_BUTTON)) {
            visibilityContentsOfTermsDialog();
        } else if (parameters.equals(CustomDialogMode.CUSTOM_DIALOG_MODE_TERMS_BUTTON_DATA_CHARGE)) {
            visibilityContentsOfTermsAndDataChargeDialog();
        } else if (parameters.equals(CustomDialogMode.CUSTOM_DIALOG_MODE_LICENSES_BUTTON)) {
            visibilityContentsOfLicensesDialog();
        } else if (parameters.equals(CustomDialogMode.CUSTOM_DIALOG_MODE_SOMC_DIALOG1)) {
            visibilityContentsOfSomcDialog1();
        } else if (parameters.equals(CustomDialogMode.CUSTOM_DIALOG_MODE_SOMC_DIALOG2)) {
            visibilityContentsOfSomcDialog2();
        } else {
            Log.d(TAG, "Unknown CustomDialog.Parameters");
        }
    }

    /**
     * Shows all three messages and both buttons with a separator, but hides the checkbox itself,
     * so the second button is enabled outright instead of waiting on a check. The labels are
     * cancel and continue, and HTML parsing is turned on for the text set afterwards.
     */
    private void visibilityContentsOfSomcDialog2() {
        mCustomDialogButtonContainerForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogButtonContainerForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogMessageForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogMessageForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogCheckboxAndMessageAreaForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogCheckboxAndMessageAreaForPortrait.setVisibility(View.VISIBLE);
        mCheckBoxForLandscape.setVisibility(View.GONE);
        mCheckBoxForPortrait.setVisibility(View.GONE);
        mCustomDialogMessage3ForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogMessage3ForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogButton1ForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogButton1ForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogButton2ForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogButton2ForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogButtonSeparatorForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogButtonSeparatorForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogButton1ForLandscape.setText(R.string.cam_strings_cancel_txt);
        mCustomDialogButton1ForPortrait.setText(R.string.cam_strings_cancel_txt);
        mCustomDialogButton2ForLandscape.setText(
                R.string.runtimepermission_strings_somc_dialog2_continue_btn_txt);
        mCustomDialogButton2ForPortrait.setText(
                R.string.runtimepermission_strings_somc_dialog2_continue_btn_txt);
        // Enabled explicitly because a terms mode set earlier may have disabled it while the
        // checkbox was clear.
        mCustomDialogButton2ForLandscape.setEnabled(true);
        mCustomDialogButton2ForPortrait.setEnabled(true);
        mInitialDialogFlg = true;
        mTextConvertFlg = true;
    }

    /**
     * This matches the plain terms mode except that the first message stays visible. The checkbox
     * is shown again, since an earlier licence or dialog1 mode may have hidden it.
     */
    private void visibilityContentsOfModeTermsDataChargeDialog() {
        mCustomDialogButtonContainerForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogButtonContainerForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogMessageForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogMessageForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogCheckboxAndMessageAreaForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogCheckboxAndMessageAreaForPortrait.setVisibility(View.VISIBLE);
        mCheckBoxForLandscape.setVisibility(View.VISIBLE);
        mCheckBoxForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogMessage3ForLandscape.setVisibility(View.GONE);
        mCustomDialogMessage3ForPortrait.setVisibility(View.GONE);
        mCustomDialogButton1ForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogButton1ForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogButton2ForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogButton2ForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogButtonSeparatorForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogButtonSeparatorForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogButton1ForLandscape.setText(R.string.terms_decline);
        mCustomDialogButton1ForPortrait.setText(R.string.terms_decline);
        mCustomDialogButton2ForLandscape.setText(R.string.terms_accept);
        mCustomDialogButton2ForPortrait.setText(R.string.terms_accept);
        mCustomDialogButton1ForLandscape.setEnabled(true);
        mCustomDialogButton1ForPortrait.setEnabled(true);
        // Example: if the user checked the box during an earlier showing, both copies are still
        // checked, so the second button comes up enabled at once; with both clear it comes up
        // disabled and gray until a click on either checkbox.
        if (mCheckBoxForLandscape.isChecked() || mCheckBoxForPortrait.isChecked()) {
            mCustomDialogButton2ForLandscape.setEnabled(true);
            mCustomDialogButton2ForPortrait.setEnabled(true);
        } else {
            mCustomDialogButton2ForLandscape.setEnabled(false);
            mCustomDialogButton2ForPortrait.setEnabled(false);
            mCustomDialogButton2ForLandscape.setTextColor(Color.GRAY);
            mCustomDialogButton2ForPortrait.setTextColor(Color.GRAY);
        }
        mInitialDialogFlg = true;
        mTextConvertFlg = true;
    }

    /**
     * The first message is hidden and the checkbox row is shown, with the checkbox itself shown
     * again after a mode that hid it. The second button waits on the checkbox.
     */
    private void visibilityContentsOfModeTermsDialog() {
        mCustomDialogButtonContainerForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogButtonContainerForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogMessageForLandscape.setVisibility(View.GONE);
        mCustomDialogMessageForPortrait.setVisibility(View.GONE);
        mCustomDialogCheckboxAndMessageAreaForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogCheckboxAndMessageAreaForPortrait.setVisibility(View.VISIBLE);
        mCheckBoxForLandscape.setVisibility(View.VISIBLE);
        mCheckBoxForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogMessage3ForLandscape.setVisibility(View.GONE);
        mCustomDialogMessage3ForPortrait.setVisibility(View.GONE);
        mCustomDialogButton1ForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogButton1ForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogButton2ForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogButton2ForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogButtonSeparatorForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogButtonSeparatorForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogButton1ForLandscape.setText(R.string.terms_decline);
        mCustomDialogButton1ForPortrait.setText(R.string.terms_decline);
        mCustomDialogButton2ForLandscape.setText(R.string.terms_accept);
        mCustomDialogButton2ForPortrait.setText(R.string.terms_accept);
        mCustomDialogButton1ForLandscape.setEnabled(true);
        mCustomDialogButton1ForPortrait.setEnabled(true);
        // Same gate as the data charge terms mode: either checked copy enables the second button
        // in both copies.
        if (mCheckBoxForLandscape.isChecked() || mCheckBoxForPortrait.isChecked()) {
            mCustomDialogButton2ForLandscape.setEnabled(true);
            mCustomDialogButton2ForPortrait.setEnabled(true);
        } else {
            mCustomDialogButton2ForLandscape.setEnabled(false);
            mCustomDialogButton2ForPortrait.setEnabled(false);
            mCustomDialogButton2ForLandscape.setTextColor(Color.GRAY);
            mCustomDialogButton2ForPortrait.setTextColor(Color.GRAY);
        }
        mInitialDialogFlg = true;
        mTextConvertFlg = true;
    }

    /**
     * Error mode hides the whole button container, so neither button can fire onDismiss. The
     * caller has to close the dialog through invisibleCustomDialog. The message is shown again,
     * since a terms mode may have hidden it.
     */
    private void visibilityContentsOfModeErrorDialog() {
        mCustomDialogMessageForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogMessageForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogCheckboxAndMessageAreaForLandscape
                .setVisibility(View.GONE);
        mCustomDialogCheckboxAndMessageAreaForPortrait
                .setVisibility(View.GONE);
        mCustomDialogMessage3ForLandscape.setVisibility(View.GONE);
        mCustomDialogMessage3ForPortrait.setVisibility(View.GONE);
        mCustomDialogButtonContainerForLandscape.setVisibility(View.GONE);
        mCustomDialogButtonContainerForPortrait.setVisibility(View.GONE);
        // Text set after this mode is taken as plain text.
        mTextConvertFlg = false;
    }

    /**
     * Alert mode shows only the second button as a single OK without a separator. Closing it
     * therefore always reports onDismiss(true). HTML parsing is turned off for the text that
     * follows. The message is shown again, since a terms mode may have hidden it.
     */
    private void visibilityContentsOfModeAlertDialog() {
        mCustomDialogButtonContainerForLandscape
                .setVisibility(View.VISIBLE);
        mCustomDialogButtonContainerForPortrait
                .setVisibility(View.VISIBLE);
        mCustomDialogMessageForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogMessageForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogCheckboxAndMessageAreaForLandscape
                .setVisibility(View.GONE);
        mCustomDialogCheckboxAndMessageAreaForPortrait
                .setVisibility(View.GONE);
        mCustomDialogMessage3ForLandscape.setVisibility(View.GONE);
        mCustomDialogMessage3ForPortrait.setVisibility(View.GONE);
        mCustomDialogButton1ForLandscape.setVisibility(View.GONE);
        mCustomDialogButton1ForPortrait.setVisibility(View.GONE);
        mCustomDialogButton2ForLandscape
                .setVisibility(View.VISIBLE);
        mCustomDialogButton2ForPortrait
                .setVisibility(View.VISIBLE);
        mCustomDialogButtonSeparatorForLandscape
                .setVisibility(View.GONE);
        mCustomDialogButtonSeparatorForPortrait
                .setVisibility(View.GONE);
        mCustomDialogButton2ForLandscape
                .setText(R.string.cam_strings_ok_txt);
        mCustomDialogButton2ForPortrait
                .setText(R.string.cam_strings_ok_txt);
        // Enabled explicitly because a terms mode set earlier may have disabled it while waiting
        // on the checkbox.
        mCustomDialogButton2ForLandscape.setEnabled(true);
        mCustomDialogButton2ForPortrait.setEnabled(true);
        mTextConvertFlg = false;
    }

    /**
     * Matches dialog2 except that message3 stays hidden and the second button gets the continue
     * label from the cam strings. The checkbox is hidden, so nothing gates the second button.
     */
    private void visibilityContentsOfSomcDialog1() {
        mCustomDialogButtonContainerForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogButtonContainerForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogMessageForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogMessageForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogCheckboxAndMessageAreaForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogCheckboxAndMessageAreaForPortrait.setVisibility(View.VISIBLE);
        mCheckBoxForLandscape.setVisibility(View.GONE);
        mCheckBoxForPortrait.setVisibility(View.GONE);
        mCustomDialogMessage3ForLandscape.setVisibility(View.GONE);
        mCustomDialogMessage3ForPortrait.setVisibility(View.GONE);
        mCustomDialogButton1ForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogButton1ForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogButton2ForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogButton2ForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogButtonSeparatorForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogButtonSeparatorForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogButton1ForLandscape.setText(R.string.cam_strings_cancel_txt);
        mCustomDialogButton1ForPortrait.setText(R.string.cam_strings_cancel_txt);
        mCustomDialogButton2ForLandscape.setText(R.string.cam_strings_cont_txt);
        mCustomDialogButton2ForPortrait.setText(R.string.cam_strings_cont_txt);
        // Re-enabled for the same reason as in the alert mode: a terms mode before it may have
        // left it disabled.
        mCustomDialogButton2ForLandscape.setEnabled(true);
        mCustomDialogButton2ForPortrait.setEnabled(true);
        mInitialDialogFlg = true;
        mTextConvertFlg = true;
    }

    /**
     * One OK button with no separator, the first message shown and the checkbox row shown without
     * its checkbox. Unlike the alert mode, it turns HTML parsing on, so links in the text set
     * afterwards become tappable.
     */
    private void visibilityContentsOfLicensesDialog() {
        mCustomDialogButtonContainerForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogButtonContainerForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogMessageForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogMessageForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogCheckboxAndMessageAreaForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogCheckboxAndMessageAreaForPortrait.setVisibility(View.VISIBLE);
        mCheckBoxForLandscape.setVisibility(View.GONE);
        mCheckBoxForPortrait.setVisibility(View.GONE);
        mCustomDialogMessage3ForLandscape.setVisibility(View.GONE);
        mCustomDialogMessage3ForPortrait.setVisibility(View.GONE);
        mCustomDialogButton1ForLandscape.setVisibility(View.GONE);
        mCustomDialogButton1ForPortrait.setVisibility(View.GONE);
        mCustomDialogButton2ForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogButton2ForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogButtonSeparatorForLandscape.setVisibility(View.GONE);
        mCustomDialogButtonSeparatorForPortrait.setVisibility(View.GONE);
        mCustomDialogButton2ForLandscape.setText(R.string.cam_strings_ok_txt);
        mCustomDialogButton2ForPortrait.setText(R.string.cam_strings_ok_txt);
        mCustomDialogButton2ForLandscape.setEnabled(true);
        mCustomDialogButton2ForPortrait.setEnabled(true);
        // Leaves mInitialDialogFlg as it was, so getInitialDialogFlg keeps reporting whatever an
        // earlier mode set.
        mTextConvertFlg = true;
    }

    /**
     * Sets exactly the same views, labels and flags as the licences mode: first message, checkbox
     * row without its checkbox, and a single enabled OK button with HTML parsing on.
     */
    private void visibilityContentsOfTermsAndDataChargeDialog() {
        mCustomDialogButtonContainerForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogButtonContainerForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogMessageForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogMessageForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogCheckboxAndMessageAreaForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogCheckboxAndMessageAreaForPortrait.setVisibility(View.VISIBLE);
        mCheckBoxForLandscape.setVisibility(View.GONE);
        mCheckBoxForPortrait.setVisibility(View.GONE);
        mCustomDialogMessage3ForLandscape.setVisibility(View.GONE);
        mCustomDialogMessage3ForPortrait.setVisibility(View.GONE);
        mCustomDialogButton1ForLandscape.setVisibility(View.GONE);
        mCustomDialogButton1ForPortrait.setVisibility(View.GONE);
        mCustomDialogButton2ForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogButton2ForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogButtonSeparatorForLandscape.setVisibility(View.GONE);
        mCustomDialogButtonSeparatorForPortrait.setVisibility(View.GONE);
        mCustomDialogButton2ForLandscape.setText(R.string.cam_strings_ok_txt);
        mCustomDialogButton2ForPortrait.setText(R.string.cam_strings_ok_txt);
        mCustomDialogButton2ForLandscape.setEnabled(true);
        mCustomDialogButton2ForPortrait.setEnabled(true);
        mTextConvertFlg = true;
    }

    /**
     * Same as the terms and data charge button mode except that the first message is hidden,
     * leaving the checkbox row and the single OK button.
     */
    private void visibilityContentsOfTermsDialog() {
        mCustomDialogButtonContainerForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogButtonContainerForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogMessageForLandscape.setVisibility(View.GONE);
        mCustomDialogMessageForPortrait.setVisibility(View.GONE);
        mCustomDialogCheckboxAndMessageAreaForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogCheckboxAndMessageAreaForPortrait.setVisibility(View.VISIBLE);
        mCheckBoxForLandscape.setVisibility(View.GONE);
        mCheckBoxForPortrait.setVisibility(View.GONE);
        mCustomDialogMessage3ForLandscape.setVisibility(View.GONE);
        mCustomDialogMessage3ForPortrait.setVisibility(View.GONE);
        mCustomDialogButton1ForLandscape.setVisibility(View.GONE);
        mCustomDialogButton1ForPortrait.setVisibility(View.GONE);
        mCustomDialogButton2ForLandscape.setVisibility(View.VISIBLE);
        mCustomDialogButton2ForPortrait.setVisibility(View.VISIBLE);
        mCustomDialogButtonSeparatorForLandscape.setVisibility(View.GONE);
        mCustomDialogButtonSeparatorForPortrait.setVisibility(View.GONE);
        mCustomDialogButton2ForLandscape.setText(R.string.cam_strings_ok_txt);
        mCustomDialogButton2ForPortrait.setText(R.string.cam_strings_ok_txt);
        mCustomDialogButton2ForLandscape.setEnabled(true);
        mCustomDialogButton2ForPortrait.setEnabled(true);
        mTextConvertFlg = true;
    }

    /**
     * Set title text of Custom Dialog.
     * @param title title for Custom Dialog.
     */
    public void setCustomDialogTitle(String title) {
        // The title is always plain text; mTextConvertFlg is not consulted here.
        mCustomDialogTitleForLandscape.setText(title);
        mCustomDialogTitleForPortrait.setText(title);
    }

    /**
     * Set message text of Custom Dialog.
     * @param message message for Custom Dialog.
     */
    public void setCustomDialogMessage(String message) {
        // The flag is read now, so a later setCustomDialogMode does not re-render this text. With
        // the flag on, the markup becomes spans and LinkMovementMethod lets link spans respond to
        // taps; with it off, any markup characters appear as typed.
        if (mTextConvertFlg) {
            MovementMethod movementMethod = LinkMovementMethod.getInstance();
            mCustomDialogMessageForLandscape.setMovementMethod(movementMethod);
            mCustomDialogMessageForPortrait.setMovementMethod(movementMethod);
            // Html.fromHtml turns the markup into a Spanned, so a bold tag around a word becomes a
            // bold span. The same Spanned object is then given to both copies.
            Spanned spanned = Html.fromHtml(message);
            mCustomDialogMessageForLandscape.setText(spanned);
            mCustomDialogMessageForPortrait.setText(spanned);
        } else {
            mCustomDialogMessageForLandscape.setText(message);
            mCustomDialogMessageForPortrait.setText(message);
        }
    }

    /**
     * Set message2 text of Custom Dialog.
     * @param message message2 for Custom Dialog.
     */
    public void setCustomDialogMessage2(String message) {
        // Same flag rule as setCustomDialogMessage, applied to the message2 views.
        // resetCustomDialogMessage2ScrolledPosition brings this view back to its top.
        if (mTextConvertFlg) {
            MovementMethod movementMethod = LinkMovementMethod.getInstance();
            mCustomDialogMessage2ForLandscape.setMovementMethod(movementMethod);
            mCustomDialogMessage2ForPortrait.setMovementMethod(movementMethod);
            Spanned spanned = Html.fromHtml(message);
            mCustomDialogMessage2ForLandscape.setText(spanned);
            mCustomDialogMessage2ForPortrait.setText(spanned);
        } else {
            mCustomDialogMessage2ForLandscape.setText(message);
            mCustomDialogMessage2ForPortrait.setText(message);
        }
    }

    /**
     * Set message3 text of Custom Dialog.
     * @param message message3 for Custom Dialog.
     */
    public void setCustomDialogMessage3(String message) {
        // Same flag rule for message3. Its text can be set in any mode, but dialog2 is the only
        // mode that makes it visible.
        if (mTextConvertFlg) {
            MovementMethod movementMethod = LinkMovementMethod.getInstance();
            mCustomDialogMessage3ForLandscape.setMovementMethod(movementMethod);
            mCustomDialogMessage3ForPortrait.setMovementMethod(movementMethod);
            Spanned spanned = Html.fromHtml(message);
            mCustomDialogMessage3ForLandscape.setText(spanned);
            mCustomDialogMessage3ForPortrait.setText(spanned);
        } else {
            mCustomDialogMessage3ForLandscape.setText(message);
            mCustomDialogMessage3ForPortrait.setText(message);
        }
    }

    /**
     * Toggle layout of Custom Dialog.
     * @param orientation screen orientation.
     */
    public void toggleCustomDialogVisibility(int orientation) {
        // While the dialog is not marked as displayed, both containers are hidden whatever
        // orientation is passed. Example: after startCustomDialog(ORIENTATION_LANDSCAPE), a call
        // with ORIENTATION_PORTRAIT hides the landscape container and shows the portrait one; a
        // value matching neither constant changes nothing.
        if (mDisplayDialogFlg) {
            if (orientation == ORIENTATION_LANDSCAPE) {
                mCustomDialogContainerForLandscape.setVisibility(View.VISIBLE);
                mCustomDialogContainerForPortrait.setVisibility(View.GONE);
            } else if (orientation == ORIENTATION_PORTRAIT) {
                mCustomDialogContainerForLandscape.setVisibility(View.GONE);
                mCustomDialogContainerForPortrait.setVisibility(View.VISIBLE);
            }
        } else {
            mCustomDialogContainerForLandscape.setVisibility(View.GONE);
            mCustomDialogContainerForPortrait.setVisibility(View.GONE);
        }
    }

    /**
     * Start Custom Dialog.
     * @param orientation screen orientation.
     */
    public void startCustomDialog(int orientation) {
        // The flag is set before the orientation check, so any orientation marks the dialog as
        // displayed, but only the two known values change which container is visible.
        mDisplayDialogFlg = true;
        if (orientation == ORIENTATION_LANDSCAPE) {
            mCustomDialogContainerForLandscape.setVisibility(View.VISIBLE);
            mCustomDialogContainerForPortrait.setVisibility(View.GONE);
        } else if (orientation == ORIENTATION_PORTRAIT) {
            mCustomDialogContainerForLandscape.setVisibility(View.GONE);
            mCustomDialogContainerForPortrait.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Close Custom Dialog.
     */
    public void invisibleCustomDialog() {
        // Clears both flags and the title, message and button text in both copies. The checkboxes,
        // the visibilities and enabled states from the last mode and mTextConvertFlg are kept, so
        // the next showing should set a mode again before its text.
        mInitialDialogFlg = false;
        mDisplayDialogFlg = false;
        resetText();
        mCustomDialogContainerForLandscape.setVisibility(View.GONE);
        mCustomDialogContainerForPortrait.setVisibility(View.GONE);
    }

    /**
     * Get flag whether is displaying Custom Dialog or not.
     * @return whether is displaying Custom Dialog or not.
     */
    public boolean getCustomDialogFlg() {
        // True between startCustomDialog and invisibleCustomDialog.
        return mDisplayDialogFlg;
    }

    /**
     * Get flag whether is displaying initial Custom Dialog.
     * @return whether is displaying initial Custom Dialog.
     */
    public boolean getInitialDialogFlg() {
        // True once a terms, terms data charge, dialog1 or dialog2 mode has been set since the
        // last invisibleCustomDialog, even if a different mode was set after it.
        return mInitialDialogFlg;
    }

    /**
     * Reset message2 scroll position.
     */
    public void resetCustomDialogMessage2ScrolledPosition() {
        // Scrolls both message2 views back to the top of their content, so a long text that was
        // scrolled down during an earlier showing starts at its first line.
        mCustomDialogMessage2ForLandscape.setScrollY(0);
        mCustomDialogMessage2ForPortrait.setScrollY(0);
    }

    /**
     * Setting null empties each view. Button labels are cleared as well, so a mode has to set them
     * again before the next showing; flags and checkbox state are handled by the caller of this
     * method.
     */
    private void resetText() {
        mCustomDialogTitleForLandscape.setText(null);
        mCustomDialogTitleForPortrait.setText(null);
        mCustomDialogMessageForLandscape.setText(null);
        mCustomDialogMessageForPortrait.setText(null);
        mCustomDialogMessage2ForLandscape.setText(null);
        mCustomDialogMessage2ForPortrait.setText(null);
        mCustomDialogMessage3ForLandscape.setText(null);
        mCustomDialogMessage3ForPortrait.setText(null);
        mCustomDialogButton1ForLandscape.setText(null);
        mCustomDialogButton1ForPortrait.setText(null);
        mCustomDialogButton2ForLandscape.setText(null);
        mCustomDialogButton2ForPortrait.setText(null);
    }
}
