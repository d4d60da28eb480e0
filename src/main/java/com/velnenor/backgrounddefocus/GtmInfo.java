/*
 * Holds constant keys and values for Google Tag Manager analytics: a container id, two event
 * values, and pairs of custom-dimension keys with the string values each key may take. Each key
 * constant is followed by the value constants meant for it.
 */
package com.velnenor.backgrounddefocus;

public class GtmInfo {

    /* GTM container id */
    public static final String CONTAINER_ID = "GTM-XXXXXX";

    /* General analytics values */
    public static final long GTM_EVENT_TAKE_PICTURE = 0;
    /**
     * Both event values are 0, so the two events are not told apart by this value.
     */
    public static final long GTM_EVENT_SAVE_PICTURE = 0;

    /* Custom dimension values */
    // Blur successful
    public static final String GTM_CUSTOM_KEY_BLUR_SUCCESSFUL = "gagtm-bd-blurSuccessful";
    /**
     * Values for the blur-result key: one string for success and one for failure.
     */
    public static final String GTM_CUSTOM_VALUE_BLUR_SUCCESSFUL_SUCCESS = "success";
    public static final String GTM_CUSTOM_VALUE_BLUR_SUCCESSFUL_FAILURE = "failure";
    // Validation Error Code
    public static final String GTM_CUSTOM_KEY_VALIDATION_CODE = "gagtm-bd-validationErrorCode";
    /**
     * Validation codes 0–7 map to strings. The strings for 3, 5, 6 and 7 join the strings of codes
     * 1+2, 1+4, 2+4 and 1+2+4, e.g. 5 is "noFocus" plus "largeHost".
     */
    public static final String GTM_CUSTOM_VALUE_VALIDATION_CODE_0_NO_ERROR = "success";
    public static final String GTM_CUSTOM_VALUE_VALIDATION_CODE_1_IMAGE_NOT_FOCUSED = "noFocus";
    public static final String GTM_CUSTOM_VALUE_VALIDATION_CODE_2_FOCUS_NOT_CHANGED = "sameFocus";
    public static final String GTM_CUSTOM_VALUE_VALIDATION_CODE_3_NOFOCUS_SAMEFOCUS =
            "same_No_Focus";
    public static final String GTM_CUSTOM_VALUE_VALIDATION_CODE_4_LARGEHOST = "largeHost";
    public static final String GTM_CUSTOM_VALUE_VALIDATION_CODE_5_NOFOCUS_LARGEHOST =
            "noFocus_largeHost";
    public static final String GTM_CUSTOM_VALUE_VALIDATION_CODE_6_SAME_FOCUS_LARGEHOST =
            "sameFocus_largeHost";
    public static final String GTM_CUSTOM_VALUE_VALIDATION_CODE_7_SAME_NO_FOCUS_LARGEHOST =
            "same_No_Focus_largeHost";
    // Blur Type
    public static final String GTM_CUSTOM_KEY_BLUR_TYPE = "gagtm-bd-blurType";
    /**
     * The three blur-type values match the three defocus modes DefocusJNI can set: normal,
     * horizontal and vertical.
     */
    public static final String GTM_CUSTOM_VALUE_BLUR_TYPE_VERTICAL = "Vertical";
    public static final String GTM_CUSTOM_VALUE_BLUR_TYPE_HORIZONTAL = "Horizontal";
    public static final String GTM_CUSTOM_VALUE_BLUR_TYPE_NORMAL = "Normal";
    // Use camera button
    public static final String GTM_CUSTOM_KEY_USE_CAMERA_BUTTON = "gagtm-bd-camerabutton-used";
    public static final String GTM_CUSTOM_VALUE_USE_CAMERA_BUTTON_YES = "Yes";
    public static final String GTM_CUSTOM_VALUE_USE_CAMERA_BUTTON_NO = "No";
    // Focus used
    public static final String GTM_CUSTOM_KEY_FOCUS_USED = "gagtm-bd-focusUsed";
    public static final String GTM_CUSTOM_VALUE_FOCUS_USED_YES = "Yes";
    public static final String GTM_CUSTOM_VALUE_FOCUS_USED_NO = "No";
    // Adjustment Bar
    public static final String GTM_CUSTOM_KEY_ADJUSTMENT_BAR = "gagtm-bd-adjustmentBar";
    /**
     * Values for the adjustment-bar key: the default setting or one of the two ends, top and
     * bottom.
     */
    public static final String GTM_CUSTOM_VALUE_ADJUSTMENT_BAR_DEFAULT = "Default";
    public static final String GTM_CUSTOM_VALUE_ADJUSTMENT_BAR_TOP = "top";
    public static final String GTM_CUSTOM_VALUE_ADJUSTMENT_BAR_BOTTOM = "bottom";

}
