package com.velnenor.backgrounddefocus;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SoundEffectConstants;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.backgrounddefocus.CameraTask.CameraAspectRatio;
import com.velnenor.backgrounddefocus.CameraTask.CameraState;
import com.velnenor.backgrounddefocus.CustomDialog.CustomDialogMode;
import com.velnenor.backgrounddefocus.ErrorCaseHandler.ErrorCode;
import com.velnenor.camera.addon.capturingmode.CapturingModeSelector;
import com.velnenor.ui.support.SystemUiVisibilityWrapper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 *
 * Main Activity class manages the view finder screen operation.
 *
 */
public class ViewFinderActivity extends Activity
                                implements
                                View.OnClickListener,
                                CameraTask.CameraTaskInterface,
                                ThermalAlertReceiver.ThermalAlertInterface,
                                Runnable {

    private static final boolean GAGTM_DEBUG = false;

    /**
     * Rotation values in degrees for the on-screen controls. setViewsRotation passes them to
     * View.setRotation, so portrait turns each control by 270 degrees instead of rotating the
     * activity. transListView and transSettingsListView compare against ORIENTATION_PORTRAIT to
     * correct for the swapped width and height.
     */
    public static final int ORIENTATION_LANDSCAPE = 0;
    public static final int ORIENTATION_PORTRAIT = 270;
    private static final String LOG_TAG = ViewFinderActivity.class.getSimpleName();

    /** Name of this capturing mode. */
    public static final String MODE_NAME = "BackgroundDefocus";

    /**
     * Idle time in milliseconds (180000 ms is three minutes), used as both the total and the tick
     * interval of mCountDownTimer; when it runs out the activity finishes. Most handlers call
     * mCountDownTimer.start(), which moves the deadline to this long after the latest call.
     */
    private static final int TIME_OUT_LONG = 180000;

    /**
     * Kind passed to ListViewAdapter, so the same adapter class can drive both the resolution list
     * and the settings list.
     */
    private static final int LIST_RESOLUTION = 0;
    private static final int LIST_SETTINGS = 1;
    /**
     * Size of mSettingsList. SETTINGS_TERMS and SETTINGS_LICENSES are both the array index built
     * in createSettingsList and the click position checked in startSettingsList, so the two uses
     * must stay in step.
     */
    private static final int SETTINGS_MENU_NUM = 2;
    private static final int SETTINGS_TERMS = 0;
    private static final int SETTINGS_LICENSES = 1;

    /* Request codes of the runtime permission requests. */
    private static final int REQUEST_CAMERA_STORAGE = 0;
    /**
     * onRequestPermissionsResult handles all three request codes alike: a fully granted result
     * starts the camera, and anything else marks the denial and shows showSOMCDialog2.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_STORAGE = 2;

    /* Preference file and key of the resolution choice. */
    protected static final String PREF_NAME = "ResolutionPrefs";
    /**
     * Holds the list position of the chosen resolution, stored in the PREF_NAME file.
     */
    protected static final String KEY_RESOLUTION = "resolution";

    /** Preference key to conduct double confirm on permission. */
    private static final String PREF_KEY_DOUBLE_CONFIRM_PERMISSION = "permission_double_check";

    private static final boolean USE_ADDON_LIB = true;

    /** Record whether the terms and conditions dialog is already checked. */
    private static final String PREF_KEY_SHOULD_CHECK_TERMS = "Should Check Terms and Conditions";

    /** Record whether the Top How-to-use screen is already displayed at the first launch. */
    private static final String PREF_KEY_SHOULD_SHOW_TIPS = "Should Show Tips";
    /**
     * Becomes true once the user confirms showSOMCDialog1. After that, onStart skips the
     * explanation dialog and goes through showPermissionOrStartCamera instead.
     */
    private static final String PREF_KEY_SHOULD_SHOW_CTA_PERM_DIA_AT_STARTUP = "Should show CTA dialog";

    /** Boolean to provide if this is the first launch. */
    private static final String PREF_KEY_FIRST_LAUNCH = "First Launch";

    /**
     * Created in onCreate. The status is written through the static setStatus but read through
     * this instance's getStatus, and many handlers treat a null handler as an activity that is not
     * yet set up and return early.
     */
    private ErrorCaseHandler mErrorCaseHandler;
    /**
     * Inactivity timer built in onCreate; user input and UI changes restart it, and onPause
     * cancels it.
     */
    private CountDownTimer mCountDownTimer;
    private int mFinishTimer;

    /**
     * Durations in milliseconds used twice: as the display time of the rotatable toast and as the
     * delay of the timer that then finishes the activity, so the screen closes as the toast ends.
     */
    private static final int TIME_OUT_THERMAL_ALREADY_HIGH = 3500;
    private static final int TIME_OUT_THERMAL_REACHED_HIGH = 2000;
    /**
     * Single-shot timers built in onCreate; only onTemperatureAlreadyHigh and
     * onTemperatureReachedHigh start them.
     */
    private CountDownTimer mThermalAlreadyHighCountDownTimer;
    private CountDownTimer mThermalReachedHighCountDownTimer;
    private int mFinishTimerForThermalAlreadyHigh;
    private int mFinishTimerForThermalReachedHigh;

    /**
     * Created and registered in onStart, bound to the thermal service in onResume, then unbound,
     * unregistered and nulled in onStop, so each start/stop cycle pairs one register with one
     * unregister.
     */
    private ThermalAlertReceiver mThermalAlertReceiver;

    /**
     * Set by both thermal callbacks and cleared in startViewFinder. While true, preview touches
     * are ignored and onResume stops right after reloading the thumbnail.
     */
    private boolean mTemperatureHigh = false;

    // Flag value to check whether the device is smartphone or tablet.
    /** mIsTabletFlg : TRUE - tablet, FALSE - smartphone. */
    private boolean mIsTabletFlg = false;
    /** mIsDeviceLandscapeFlg : TRUE - device is natural landscape, FALSE - device is
     * natural portrait. */
    private boolean mIsDeviceLandscapeFlg = false;

    // Flag value to check whether it's video thumbnail.
    /** mIsVideoFlg :TRUE - thumbnail is video's, FALSE - thumbnail is an image's. */
    private boolean mIsVideoFlg = false;

    // Aspect ratio of the current preview.
    /** mAspectRatio  :DEFAULT 16:9. */
    private CameraAspectRatio mAspectRatio = CameraTask.CameraAspectRatio.ASPECT_RATIO_16_9;

    // Flag value to check whether TouchFocusBraket is used at least once.
    private boolean mIsFocusBraket = false;

    /**
     * True while an error dialog or the first-launch terms dialog owns the screen. Preview touches
     * and camera keys are then ignored, and setViewsRotation turns only the custom dialog.
     * startCamera clears it after a successful setup.
     */
    private boolean mErrorCaseFlg = false;

    /**
     * Environment.DIRECTORY_DCIM is the folder name DCIM. getLatestImage and getLatestVideo build
     * the filter DATA LIKE '%/DCIM/%' from it, which matches any path with a DCIM folder anywhere
     * in it.
     */
    private static final String STORAGE_PATH_PREFIX = Environment.DIRECTORY_DCIM;
    /**
     * Latest thumbnail. It is recycled before each replacement and in onDestroy; null means
     * nothing could be loaded, and the thumbnail buttons are then hidden.
     */
    private Bitmap mThumbnailBitmap = null;
    /**
     * Content URI of the latest image or video, built as the media collection URI plus the row id
     * and handed to the viewer in onClick.
     */
    private Uri mThumbnailUri;
    /**
     * File path of the chosen item; onClick takes the MIME type from its extension.
     */
    private String mThumbnailFilePath;
    /**
     * Current GUI rotation, ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT. setViewsRotation writes
     * it, and it is passed to the dialogs, the toast, the list positioning and AutoReviewActivity.
     */
    private int mPictureOrientation = ORIENTATION_LANDSCAPE;
    /**
     * Row ids and DATE_TAKEN values of the newest image and video; -1 means none was found.
     * setThumbnail resets them and the background queries fill them in.
     */
    private long mImageId = -1;
    private String mImageFileLocation = null;
    private String mVideoFileLocation = null;
    private long mImageDateTaken = -1;
    private long mVideoId = -1;
    private long mVideoDateTaken = -1;
    /**
     * EXIF rotation in degrees of the latest file, from getThumbnailRotation. Below Android Q it
     * is added to the GUI rotation of the thumbnail.
     */
    private int mThumbnailOrientation = 0;
    /**
     * True during the first-launch terms flow. It keeps the video badge hidden in onPostExecute
     * and is reset whenever dismissTipsDialog runs.
     */
    private boolean mIsInitial = false;
    // Use this rectangle for touch area.
    private Rect rect = null;

    /* Resources for basic GUI. */
    private ImageButton mSettingsButton;
    private ImageButton mTipsButton;
    private ImageButton mResolutionButton;
    /* Thumbnail on viewfinder. */
    private ImageButton mThumbnailButton;
    private ImageButton mShutterButton;
    private ImageView mModeSelectorButton;
    private ViewGroup mModeSelectorContainer;
    /**
     * Containers of the resolution and settings menus. Their VISIBLE or INVISIBLE state is the
     * open or closed state of each menu, checked by the buttons, the preview touch handler and
     * onBackPressed.
     */
    private LinearLayout mListView;
    private LinearLayout mSettingsView;
    private ImageView mLowStorageIcon;
    /**
     * Camera preview surface. CameraTask is added as its SurfaceHolder callback, and
     * initializeViewFinderObjects sizes it for the aspect ratio.
     */
    private SurfaceView mSurfaceViewCameraPreview;

    /* AsyncTask returning the latest file, cancelled in onStop. */
    private GetLatestImageTask mGetLatestImageTask = null;

    /* Resources for basic GUI. */
    private RelativeLayout mRelativeLayoutViewFinder;
    /**
     * Image overlays shown while a top button is pressed or its menu is open. They are separate
     * views from the buttons and are hidden by the dismiss and visibility helpers.
     */
    private ImageView mTipsButtonPressed;
    private ImageView mResolutionButtonPressed;
    private ImageButton mThumbnailButtonBG;
    private ImageButton mThumbnailButtonForVideo;
    private ImageView mImageViewShutterButtonBG;
    private ImageView mSettingsButtonPressed;
    /**
     * Touch-focus views: the guide container is shown until the first touch focus, the guide area
     * receives mTouchListener, and the bracket is translated to the touched spot.
     */
    private RelativeLayout mTouchFocusGuide;
    private RelativeLayout mTouchFocusGuideContainer;
    private RelativeLayout mTouchFocusGuideArea;
    private ImageView mImageViewFocusBracket;

    /**
     * Wraps the root view's system UI flags; onCreate sets them, and the visibility listener
     * restores low profile.
     */
    private SystemUiVisibilityWrapper mSysUiWrapper;
    /**
     * Created on the UI thread in onCreate, so messages sent from run() are handled there.
     */
    private Handler mCameraStateHandler;
    /**
     * True when storage is low or full. It drives the low storage icon.
     */
    private boolean mIsStorageLow = false;

    /**
     * Posts the delayed low-profile restore set up in onCreate.
     */
    private Handler mHandler;

    /* CapturingModeSelect action from Camera framework */
    private CapturingModeSelector mCapturingModeSelector;
    /**
     * Black cover shown in onPause, unless AutoReviewActivity is starting, and hidden again in
     * onResume.
     */
    private RelativeLayout mRLBlackScreen;
    private ImageView mImgTouchFocusGuide;
    /**
     * Shown and hidden together with the focus bracket and the shutter button by the visibility
     * helpers.
     */
    private TextView mTipsCameraSteadyText;

    /** Flag of permission request denied */
    private boolean mPermissionRequestDenied = false;

    /** Ignore change orientation until all permission requests have been polled. */
    private boolean mStartTrackFlag = true;

    /** True while AutoReviewActivity is being launched. */
    private boolean isLaunchingAutoReview = false;

    /**
     * Mode name from the intent extra, MODE_NAME by default. It is handed to the mode selector
     * when it opens and replaced by onNewIntent and by a mode selection.
     */
    private String mCurrentModeName;

    /** True when the views have to be updated before the camera is started. */
    private boolean mNeedUpdateView = false;

    /**
     * PREF_NAME file holding the resolution and every first-run and permission flag. Each write
     * goes through mEditor and apply(), which stores the change in the background.
     */
    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;

    /** mCurrentOrientation :default ORIENTATION_LANDSCAPE(landscape), ORIENTATION_PORTRAIT(portrait). */
    public int mCurrentOrientation = ORIENTATION_LANDSCAPE;

    /**
     * Created and enabled in onStart, disabled and nulled in onStop. setPreviewAreaSetting casts
     * it back to ExtendedOrientationEventListener to reapply the rotation.
     */
    private OrientationEventListener mOrientationEventListener;

    // Flag values to check the current status.
    private boolean mIsAutoFocusing = false;
    /**
     * Set by visibilityContentsForStartCapture and cleared by visibleAllContents, startViewFinder
     * and visibilityContentsForTemperatureCaution. While true, nearly every touch and key handler
     * returns without acting.
     */
    private boolean mIsTakingPicture = false;
    /**
     * Set after the first touch focus, and decides whether the guide or the focus bracket is
     * shown. onStop resets it, so the guide comes back on the next start.
     */
    private boolean mIsTouchFocusAtLeastOnce = false;

    /**
     * Overlay views added as children of mRelativeLayoutViewFinder. onRestart recreates them
     * because onStop nulls them and removes all children.
     */
    private RotatableToast mRotatableToast;
    private CustomDialog mCustomDialog;
    private TipsDialog mTipsDialog;

    /**
     * Items from CameraTask.returnResolutionList; the selected item sets the resolution button
     * icon.
     */
    private Item[] mResolutionList;
    private ListViewAdapter mListAdapter;
    private ListView mResolutionListView;

    private Item[] mSettingsList;
    private ListViewAdapter mSettingsAdapter;
    private ListView mSettingsListView;

    /**
     * Null until startCamera creates it, and null again after onStop, or after onPause when the
     * mode selector was opened. Handlers treat null as camera not ready and return.
     */
    private CameraTask mCameraTask;
    /**
     * Screen class from getDeviceAspRatio, refreshed on each preview layout and sent to
     * AutoReviewActivity as an ordinal.
     */
    private CameraAspectRatio mDeviceAspectRatio = CameraAspectRatio.ASPECT_RATIO_16_9;
    /**
     * Application flags of this package, read once in onCreate. If the lookup throws, flags stays
     * 0 and isThisFromMarket returns true.
     */
    private PackageManager mPackageManager;
    private int flags;

    /** Aspect ratio last applied to the preview area. */
    private CameraAspectRatio mPreviousAspectRatio = CameraAspectRatio.ASPECT_RATIO_16_9;

    /** mIsInBackground: True during background, False when user brings back ViewFinderActivity to foreground. */
    private boolean mIsInBackground = false;

    /** To set size of image that suit properly to PreviewArea. */
    private int mPreviewHeight = 0;

    /**
     * Touch listener of the preview area: moves the focus bracket to the touched
     * position and starts touch focus when the finger is released.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Restarted before any check, so even ignored touches keep the screen from timing out.
            mCountDownTimer.start();
            // The guards run in a fixed order and each consumes the event: capture running, high
            // temperature, error dialog, then no camera yet.
            if (mIsTakingPicture) {
                /* Do not execute when the capture process is running. */
                return true;
            }
            if (mTemperatureHigh) {
                return true;
            }
            if (mErrorCaseFlg) {
                return true;
            }
            if (null == mCameraTask) {
                /* Do not execute while initializing Activity. */
                return true;
            }
            // Any accepted touch hides the first-use guide and resets the bracket to its white
            // indicator.
            if (null != mTouchFocusGuide) {
                if (null != mTouchFocusGuideContainer) {
                    mTouchFocusGuideContainer.setVisibility(View.INVISIBLE);
                }
                mImageViewFocusBracket.setBackgroundResource(
                        R.drawable.cam_focus_indicator_white_icn);
            }
            // A touch while a menu is open only closes that menu. Returning false leaves the event
            // unconsumed, and no focus is started.
            if (View.VISIBLE == mListView.getVisibility()) {
                dismissResolutionList();
                return false;
            }
            if (View.VISIBLE == mSettingsView.getVisibility()) {
                dismissSettingsList();
                return false;
            }
            // With the custom dialog or the tips dialog showing, the touch is consumed and nothing
            // else happens.
            if (!mCustomDialog.getCustomDialogFlg() && !mTipsDialog.getTipsDialogFlg()) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE: {
                    // Size of the guide area, and the touch point in its coordinates.
                    int viewWidth = v.getWidth();
                    int viewHeight = v.getHeight();
                    int touchX = (int) event.getX();
                    int touchY = (int) event.getY();
                    if (null == mImageViewFocusBracket) {
                        return false;
                    }
                    mTipsCameraSteadyText.setVisibility(View.VISIBLE);
                    mImageViewFocusBracket.setVisibility(View.VISIBLE);
                    mShutterButton.setVisibility(View.VISIBLE);

                    int bracketWidth = mImageViewFocusBracket.getWidth();
                    int bracketHeight = mImageViewFocusBracket.getHeight();

                    // Keep the bracket inside the touch area.
                    int halfBracketWidth = bracketWidth / 2;
                    // Clamp so the whole bracket stays inside the area. Example: area 1000 x 600,
                    // bracket 100 x 100 and a touch at (20, 590) give touchX 50 and touchY 550.
                    if (touchX - halfBracketWidth < 0) {
                        touchX = halfBracketWidth;
                    }
                    if (touchX + halfBracketWidth > viewWidth) {
                        touchX = viewWidth - halfBracketWidth;
                    }
                    int halfBracketHeight = bracketHeight / 2;
                    if (touchY - halfBracketHeight < 0) {
                        touchY = halfBracketHeight;
                    }
                    if (touchY + halfBracketHeight > viewHeight) {
                        touchY = viewHeight - halfBracketHeight;
                    }

                    // The two steps net to a translation of touchX - viewWidth/2, the touch offset
                    // from the area centre. Continuing the example: afLocationX = 50 - (500 - 50)
                    // = -400, so the translation is -450 = 50 - 500. afLocationY = 550 - (300 -
                    // 50) = 300, so the translation is 250 = 550 - 300.
                    int afLocationX = touchX - ((viewWidth / 2) - halfBracketWidth);
                    int afLocationY = touchY - ((viewHeight / 2) - halfBracketHeight);
                    mImageViewFocusBracket.setTranslationX(afLocationX - halfBracketWidth);
                    mImageViewFocusBracket.setTranslationY(afLocationY - halfBracketHeight);
                    // Marks that the bracket has been placed, so visibleAllContents shows it again
                    // after a menu or dialog closes.
                    mIsFocusBraket = true;
                    break;
                }
                // Focus starts only on release, and CameraTask gets the raw event rather than the
                // clamped point.
                case MotionEvent.ACTION_UP: {
                    mCameraTask.touchFocus(mSurfaceViewCameraPreview, event);
                    // From now on the visibility helpers show the bracket instead of the first-use
                    // guide.
                    mIsTouchFocusAtLeastOnce = true;
                    // Keeps the click contract of a view whose touches are handled here.
                    v.performClick();
                    break;
                }
                default:
                    break;
                }
                return true;
            }
            return true;
        }
    };

    /** True when the mode selector was opened, so the camera is released in onPause. */
    private boolean isModeselectorSwitched = false;

    /** Action when user clicks one of the buttons on the CustomDialog. */
    CustomDialog.OnDismissListener mDialogListener = new CustomDialog.OnDismissListener() {
        @Override
        public void onDismiss(boolean isConfirmed) {
            Log.d(LOG_TAG, "CustomDialog.onDismiss()");
            // Before onCreate has made the error handler there is no status to act on.
            if (null == mErrorCaseHandler) {
                return;
            }
            // The error status picks the reaction to the dismissed dialog. Only the default case
            // looks at which button was pressed.
            int status = mErrorCaseHandler.getStatus();
            switch (status) {
            // Voice call ended: clear the status and close the dialog, then call onRestart and
            // onStart directly to rebuild the layout and run the startup gate again.
            case ErrorCode.STATUS_FINISH_VOICE_CALL:
                ErrorCaseHandler.setStatus(ErrorCode.STATUS_OK);
                dismissCustomDialog();
                onRestart();
                onStart();
                return;
            // These states end the screen for either button.
            case ErrorCode.STATUS_TEMPERATURE_REACHED_HIGH:
            case ErrorCode.STATUS_CAMERA_UNAVAILABLE:
            case ErrorCode.STATUS_DURING_VOICE_CALL:
                finish();
                return;
            default:
                // Confirmed: a non-system app whose terms are not yet recorded stores the
                // acceptance and moves on to the permission explanation; otherwise the viewfinder
                // starts. Cancelling any default-case dialog finishes the activity.
                if (isConfirmed) {
                    dismissCustomDialog();
                    if (!mPref.getBoolean(PREF_KEY_SHOULD_CHECK_TERMS, false) && isThisFromMarket()) {
                        mEditor = mPref.edit();
                        mEditor.putBoolean(PREF_KEY_SHOULD_CHECK_TERMS, true);
                        mEditor.apply();
                        Log.d(LOG_TAG, "dismissdialog showPermissionOrStartCamera");
                        showSOMCDialog1();
                    } else {
                        Log.d(LOG_TAG, "dismissdialog startViewFinder");
                        startViewFinder();
                    }
                    return;
                }
                finish();
                return;
            }
        }
    };

    /**
     * Builds the window setup, view references, overlays, timers and package flags once per
     * instance. Camera setup waits for the permission gate in onStart.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(LOG_TAG, "--onCreate");
        // Inflated here and again by onRestart.
        setContentView(R.layout.view_finder);

        // Lets the layout extend under the status and navigation bars.
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        View view = findViewById(R.id.view_finder);
        // Wrapper that applies system UI flags to the root view.
        mSysUiWrapper = SystemUiVisibilityWrapper.newInstance(view);
        // From KitKat on, the bars are made translucent through window flags, the hide-navigation
        // and immersive flags are cleared and low profile is set. Older releases use the wrapper's
        // translucent background instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Same opacity value as in the older-release branch.
            mSysUiWrapper.setTranslucentBackgroundOpacity(-2);
            mSysUiWrapper.apply();

            WindowManager.LayoutParams windowManagerLayoutParams = getWindow().getAttributes();
            windowManagerLayoutParams.flags |= WindowManager.LayoutParams.
                    FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            getWindow().setAttributes(windowManagerLayoutParams);

            mSysUiWrapper
                .setVisibilityFlag(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, false)
                .setVisibilityFlag(View.SYSTEM_UI_FLAG_IMMERSIVE, false)
                .setVisibilityFlag(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, false);
            mSysUiWrapper.setVisibilityFlag(View.SYSTEM_UI_FLAG_LOW_PROFILE, true);
        } else {
            mSysUiWrapper
                .setVisibilityFlag(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION, true)
                .setTranslucentBackground(true)
                .setTranslucentBackgroundOpacity(-2);
            mSysUiWrapper.setVisibilityFlag(View.SYSTEM_UI_FLAG_LOW_PROFILE, true);
            mSysUiWrapper.apply();
        }
        // Applies again after either branch. On KitKat and later this is the apply that carries
        // the low-profile flag set after the first apply.
        mSysUiWrapper.apply();
        // Handler on the UI thread, used by the visibility listener below.
        mHandler = new Handler();

        // Restore the low profile mode shortly after the system UI visibility changes.
        view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The check is an exact equality, so any visibility value other than LOW_PROFILE
                // alone, including 0, schedules the restore one second later.
                if (visibility != View.SYSTEM_UI_FLAG_LOW_PROFILE) {
                    mHandler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    mSysUiWrapper
                                    .setVisibilityFlag(View.SYSTEM_UI_FLAG_LOW_PROFILE, true);
                                    mSysUiWrapper.apply();
                                }
                            }, 1000);
                }
            }
        });

        /* Handling of events received from Camera */
        mCameraStateHandler = new CameraStateHandler(this);

        /* Retrieve stored preferences. */
        mPref = getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);

        // get id of resources
        initializeLayoutObjects();

        // set onClick listener to resource
        setOnClickListener();

        // Initialize Tips screen.
        mCustomDialog = new CustomDialog(this);
        mTipsDialog = new TipsDialog(this);
        // Initialize RotatableToast animation.
        mRotatableToast = new RotatableToast(this);

        // Add the dialogs and the toast to the view finder layout.
        mRelativeLayoutViewFinder.addView(mCustomDialog);
        // Added last, so the dialogs and the toast are drawn above the rest of the viewfinder
        // layout.
        mRelativeLayoutViewFinder.addView(mTipsDialog);
        mRelativeLayoutViewFinder.addView(mRotatableToast);

        // The resource booleans select among three device classes. Only the isxLarge800 class
        // counts as natural portrait, which onResume turns into ORIENTATION_PORTRAIT.
        if (getResources().getBoolean(R.bool.isxLarge600)) {
            /* In case of 7 inch tablet. */
            mIsDeviceLandscapeFlg = true;
            mIsTabletFlg = true;
        } else if (getResources().getBoolean(R.bool.isxLarge800)) {
            /* In case of 10 inch tablet. */
            mIsDeviceLandscapeFlg = false;
            mIsTabletFlg = true;
        } else {
            /* In case of smartphone. */
            mIsDeviceLandscapeFlg = true;
            mIsTabletFlg = false;
        }
        // Mode name from the launching intent, MODE_NAME if the extra is absent.
        mCurrentModeName = getRequestedModeName(getIntent());
        // One handler per instance; its status is static, so onResume resets it on every resume.
        mErrorCaseHandler = new ErrorCaseHandler();
        // Total and tick interval are both TIME_OUT_LONG, so the timer only serves to run onFinish
        // after the idle period.
        mFinishTimer = TIME_OUT_LONG;

        /* Finishes the activity after a period of inactivity. */
        mCountDownTimer = new CountDownTimer(mFinishTimer, mFinishTimer) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // On Android P and later the activity sets result code 2 before finishing on
                // timeout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    setResult(2);
                }
                finish();
            }
        };
        /* To handling message after the status from thermal management reaches
         * thermal shutdown temperature. */
        mFinishTimerForThermalAlreadyHigh = TIME_OUT_THERMAL_ALREADY_HIGH;
        // Timer for the already-high case. It drops the toast reference, so onStop and onDestroy
        // skip the toast, then finishes.
        mThermalAlreadyHighCountDownTimer = new CountDownTimer(mFinishTimerForThermalAlreadyHigh,
                                                               mFinishTimerForThermalAlreadyHigh) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (mRotatableToast != null) {
                    mRotatableToast = null;
                }
                finish();
            }
        };
        // Same pattern for the reached-high case, with the shorter TIME_OUT_THERMAL_REACHED_HIGH.
        mFinishTimerForThermalReachedHigh = TIME_OUT_THERMAL_REACHED_HIGH;
        mThermalReachedHighCountDownTimer = new CountDownTimer(mFinishTimerForThermalReachedHigh,
                                                               mFinishTimerForThermalReachedHigh) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (mRotatableToast != null) {
                    mRotatableToast = null;
                }
                finish();
            }
        };
        // Read once, so isThisFromMarket can test FLAG_SYSTEM without another lookup.
        mPackageManager = getApplicationContext().getPackageManager();
        try {
            flags = mPackageManager.getApplicationInfo(
                               getApplicationContext().getPackageName(), 0).flags;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every start, including after onRestart. It registers the thermal receiver, hides all
     * controls, then chooses between the terms dialog, the permission explanation, a permission
     * request and the camera.
     */
    @Override
    protected void onStart() {
        Log.d(LOG_TAG, "--onStart");
        super.onStart();

        if (null != mErrorCaseHandler) {
            // Cleared here; the error paths that must close the screen on back set it again.
            ErrorCaseHandler.setFinishActivityOnBackPress(false);
        }
        // Updates mIsStorageLow before anything decides whether to show the low storage icon.
        checkStorageStatus();

        // In multi-window mode the same intent is handed to MultiWindowActivity and this instance
        // finishes.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                && isInMultiWindowMode()) {
            // Hand over to MultiWindowActivity if running in multi-window mode.
            Log.d(LOG_TAG, "inMultiwindow mode");
            launchMultiWindow();
            finish();
        }

        // A new receiver each start, for one broadcast action; onStop unregisters and nulls it.
        mThermalAlertReceiver = new ThermalAlertReceiver(this, this);
        registerReceiver(mThermalAlertReceiver,
            new IntentFilter("com.sonyericsson.psm.action.CAMERA_HEATED_OVER_CRITICAL"));

        /* Set action when user clicks one of the buttons on the
         * Dialog (e.g. OK, Cancel,...). */
        mCustomDialog.setCustomDialogOnDismissListener(mDialogListener);

        // Everything starts hidden; the branch below and later callbacks decide what becomes
        // visible.
        invisibleAllContents();
        /* Invisible TouchFocusGuide. */
        View touchFocusGuide = findViewById(R.id.touch_focus_guide);
        // The touch-focus guide starts hidden; startCamera shows it.
        touchFocusGuide.setVisibility(View.INVISIBLE);

        // A non-system app that has not accepted the terms gets the terms dialog with
        // mErrorCaseFlg set, so preview touches and camera keys are ignored until mDialogListener
        // handles the answer.
        if ((!mPref.getBoolean(PREF_KEY_SHOULD_CHECK_TERMS, false)) && isThisFromMarket()) {
            /* First time launch.
             * terms and conditions dialog is not displayed yet. */
            mErrorCaseFlg = true;
            // Terms mode on first launch; the dismissal goes to mDialogListener.
            mCustomDialog.setCustomDialogMode(CustomDialogMode.CUSTOM_DIALOG_MODE_TERMS);
            mCustomDialog.setCustomDialogTitle(getString(R.string.labelTermsAndConditions));
            mCustomDialog.setCustomDialogMessage2(
                    getString(R.string.disclaimerTermsAndPrivacyConsent2));
            /* Record the terms and conditions dialog has already been displayed */
            mIsInitial = true;
            startCustomDialog();
        } else if (!mPref.getBoolean(PREF_KEY_SHOULD_SHOW_CTA_PERM_DIA_AT_STARTUP, false)) {
            // Terms of use are agreed. Proceed to the viewfinder.
            if (RuntimePermissionUtil
                    .checkPermissionGrant(RuntimePermissionUtil.PERMISSIONS_CAMERA_STORAGE, this)) {
                // Permissions that are granted but not yet confirmed through this app still get
                // the explanation dialog; once startCamera has stored the confirmation, the camera
                // starts straight away. Missing permissions also lead to the explanation dialog.
                if (!mPref.getBoolean(PREF_KEY_DOUBLE_CONFIRM_PERMISSION, false)) {
                    showSOMCDialog1();
                } else {
                    startCamera();
                }
            }else {
                showSOMCDialog1();
            }
        } else {
            // Explanation already confirmed: request permissions or start the camera.
            showPermissionOrStartCamera();
        }
        // A new listener each start, enabled at once; onStop disables and nulls it.
        mOrientationEventListener =
                new ExtendedOrientationEventListener(ViewFinderActivity.this);
        if (null != mOrientationEventListener) {
            mOrientationEventListener.enable();
        }
    }

    /**
     * Called once the explanation dialog has been confirmed; chooses between a permission request,
     * a dialog and the camera.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void showPermissionOrStartCamera() {
        Log.d(LOG_TAG, "showPermissionOrStartCamera");
        // When AndroidOSUtil reports that no runtime check is needed, the else branch starts the
        // camera directly.
        if (AndroidOSUtil.needRuntimePermissionCheck()) {
            // Create a dialog and a request permission when the terms and conditions
            // agreement is set.
            if (RuntimePermissionUtil
                    .checkPermissionGrant(RuntimePermissionUtil.PERMISSIONS_CAMERA_STORAGE, this)) {
                // Granted but never confirmed: the request is made anyway. Its granted result
                // reaches onRequestPermissionsResult, whose startCamera stores
                // PREF_KEY_DOUBLE_CONFIRM_PERMISSION.
                if (!mPref.getBoolean(PREF_KEY_DOUBLE_CONFIRM_PERMISSION, false)) {
                    requestPermissions(RuntimePermissionUtil.PERMISSIONS_CAMERA_STORAGE
                            , REQUEST_CAMERA_STORAGE);
                } else {
                    startCamera();
                }
            } else {
                // Acts only while the tracking flag is set, so a second onStart while a request is
                // pending does nothing.
                if (mStartTrackFlag) {
                    // On first launch the system is asked directly; isFirstLaunch turns false once
                    // a result has been recorded.
                    if (isFirstLaunch()) {
                        Log.d(LOG_TAG, "is first launch");
                        // Orientation is unlocked for the request, and onRequestPermissionsResult
                        // locks it back to landscape.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        requestPermissions(RuntimePermissionUtil.PERMISSIONS_CAMERA_STORAGE
                                , REQUEST_CAMERA_STORAGE);
                        // Clearing the flag keeps later passes from sending another request until
                        // a result or a dialog sets it again.
                        changeTrackingFlag(false);
                    } else {
                        // After the first result has been recorded, a missing permission shows a
                        // dialog instead of a new request.
                        showOkOrSettingDialog();
                    }
                }
            }
        } else {
            startCamera();
        }
    }

    /**
     * Only writer of mStartTrackFlag.
     */
    protected void changeTrackingFlag(boolean trackingFlag) {
        Log.d(LOG_TAG, "changeTrackingFlag");
        mStartTrackFlag = trackingFlag;
    }

    private void showOkOrSettingDialog() {
        List<String> notGranted = RuntimePermissionUtil
                .getPermissionNotGranted(RuntimePermissionUtil.PERMISSIONS_CAMERA_STORAGE, this);

        Log.d(LOG_TAG, "showOkOrSettingDialog() ");
        // After a denial the settings dialog is shown; otherwise the explanation dialog.
        if (mPermissionRequestDenied) {
            showSOMCDialog2();
        } else {
            if (RuntimePermissionUtil.determineDialogType(notGranted, this)) {
                showSOMCDialog1();
            } else {
                showSOMCDialog1();
            }
        }
    }

    /**
     * Ignored while the window is not shown. Entering multi-window mode hands the intent to
     * MultiWindowActivity and finishes this instance.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Log.d(LOG_TAG, "onMultiWindowModeChanged() : " + isInMultiWindowMode);

        if ((null == getWindow()) || (null == getWindow().getDecorView())
                || !getWindow().getDecorView().isShown()) {
            return;
        }

        if (isInMultiWindowMode) {
            launchMultiWindow();
            finish();
        }
    }

    private void launchMultiWindow() {
        Log.d(LOG_TAG, "Launch multi window mode activity ");
        // Copying the current intent carries the capturing-mode extra over to the new activity.
        Intent intent = new Intent(getIntent());
        intent.setClass(this, MultiWindowActivity.class);
        startActivity(intent);
    }

    /**
     * Restores the preview layout and the thumbnail. Unless the device is hot, it then wires the
     * tips listener, the thermal binding and the mode selector, and checks for camera-policy and
     * voice-call errors.
     */
    @Override
    protected void onResume() {
        Log.d(LOG_TAG, "--onResume");
        super.onResume();
        // Lets onRequestPermissionsResult act on results again.
        mIsInBackground = false;
        // Clears the flag that onCaptureFinish set, now that the screen has returned.
        isLaunchingAutoReview = false;
        // Lays out the preview again for the current aspect ratio; does nothing until a CameraTask
        // exists.
        setPreviewAreaSetting(mAspectRatio);
        // Removes the black cover shown in onPause.
        mRLBlackScreen.setVisibility(View.INVISIBLE);
        // Reload the latest thumbnail while resuming the application
        if (AndroidOSUtil.needRuntimePermissionCheck()) {
            // The thumbnail query reads shared media, so with runtime checks in force it runs only
            // once both permissions are granted.
            if (RuntimePermissionUtil
                    .checkPermissionGrant(RuntimePermissionUtil.PERMISSIONS_CAMERA_STORAGE, this)) {
                setThumbnail();
            }
        } else {
            setThumbnail();
        }
        // A hot device stops here; the thermal timers finish the activity.
        if (mTemperatureHigh) {
            return;
        }

        // Closing the tips restores the controls and hides the thumbnail buttons when no file or
        // bitmap was found.
        mTipsDialog.setTipsDialogOnDismissListener(new TipsDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                visibleAllContents();
                // A -1 id means no file was found; a null bitmap means the load failed.
                if ((-1 == mImageId && -1 == mVideoId) || (null == mThumbnailBitmap)) {
                    hideThumbnailViews();
                }
                dismissTipsDialog();
            }
        });
        // Each resume starts from a clean error status.
        ErrorCaseHandler.setStatus(ErrorCode.STATUS_OK);

        // Bound on each resume and unbound in onStop.
        if (null != mThermalAlertReceiver) {
            mThermalAlertReceiver.bindThermalService();
        }

        /* Set orientation depending on the device. */
        if (mIsDeviceLandscapeFlg) {
            /* Natural landscape device */
            mCurrentOrientation = ORIENTATION_LANDSCAPE;
        } else {
            /* Natural portrait device */
            mCurrentOrientation = ORIENTATION_PORTRAIT;
        }

        // Created once per start inside the mode selector container, since onStop releases and
        // nulls it.
        if (null == mCapturingModeSelector) {
            mCapturingModeSelector = new CapturingModeSelector(this, mModeSelectorContainer);
            // The listeners route a selection back to the viewfinder and let the selector close
            // the activity.
            if (null != mCapturingModeSelector) {
                // Set the callback to propagate the selected job mode
                // to the viewfinder after a mode selection.
                mCapturingModeSelector.setOnModeSelectListener(new MyOnModeSelectListener());
                // Set the callback to propagate the information to the viewfinder
                // if the activity has to be close by the mCapturingModeSelector.
                mCapturingModeSelector.setOnModeFinishListener(new MyOnModeFinishListener());
            }
        }

        // Check if Camera app is prohibited.
        if (isCameraDisabled(getApplicationContext())) {
            // Set flag value to avoid code to be executed further.
            mErrorCaseFlg = true;
            // Code to be executed when the device can not be used.
            visibilityContentsForErrorCase();
            // These two settings make dismissing the dialog or pressing back finish the activity.
            ErrorCaseHandler.setStatus(ErrorCode.STATUS_CAMERA_UNAVAILABLE);
            ErrorCaseHandler.setFinishActivityOnBackPress(true);

            /* Show error message. */
            mCustomDialog.setCustomDialogMode(CustomDialogMode.CUSTOM_DIALOG_MODE_ERROR);
            mCustomDialog.setCustomDialogTitle(getString(R.string.cam_strings_error_other_error_title));
            mCustomDialog.setCustomDialogMessage(getString(
                    R.string.cam_strings_error_device_not_available_txt));
            startCustomDialog();
            // Even with the error dialog up, the screen closes after the idle period.
            mCountDownTimer.start();
            return;
        }
        // Check if voice call is on going.
        if (ErrorCaseHandler.duringVoiceCall(getApplicationContext())) {
            // Set flag value to avoid code to be executed further in onResume.
            mErrorCaseFlg = true;
            // Code to be executed when the device can not be used.
            visibilityContentsForErrorCase();

            /* Show error message. */
            mCustomDialog.setCustomDialogMode(CustomDialogMode.CUSTOM_DIALOG_MODE_ALERT);
            // Voice-call alert; the method returns before anything else, and mErrorCaseFlg keeps
            // input ignored meanwhile.
            mCustomDialog.setCustomDialogTitle(getString(R.string.cam_strings_error_message_during_voice_call_title));
            mCustomDialog.setCustomDialogMessage(getString(R.string.cam_strings_error_message_during_voice_call_txt));
            startCustomDialog();
            mCountDownTimer.start();
            return;
        }
    }

    /**
     * True if the application is not a system application.
     */
    public boolean isThisFromMarket(){
        // Without a package manager the app does not count as a store install. Otherwise the
        // FLAG_SYSTEM bit of the flags read in onCreate decides: set gives false, clear gives
        // true.
        if (null == mPackageManager) {
            return false;
        }
        return (flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    /**
     * Looks up every view field. It must follow each setContentView, since onRestart inflates a
     * new layout and the old references would point at detached views.
     */
    private void initializeLayoutObjects() {
        Log.d(LOG_TAG, "initializeLayoutObjects");
        mRelativeLayoutViewFinder = (RelativeLayout)findViewById(R.id.view_finder);
        mResolutionButton = (ImageButton)findViewById(R.id.image_button_resolution);
        mResolutionButtonPressed = (ImageView)findViewById(R.id.resolution_button_pressed);
        mTipsButton = (ImageButton)findViewById(R.id.image_button_tips);
        mTipsButtonPressed = (ImageView)findViewById(R.id.tips_button_pressed);
        mSettingsButton = (ImageButton)findViewById(R.id.image_button_settings);
        mSettingsButtonPressed = (ImageView)findViewById(R.id.settings_button_pressed);
        mThumbnailButton = (ImageButton)findViewById(R.id.thumbnail_button);
        mThumbnailButtonBG = (ImageButton)findViewById(R.id.thumbnail_button_pressed);
        mThumbnailButtonForVideo = (ImageButton)findViewById(R.id.thumbnail_button_for_video);
        mShutterButton = (ImageButton)findViewById(R.id.image_button_capture);
        mImageViewShutterButtonBG = (ImageView)findViewById(R.id.image_view_capture_button_bg);
        mLowStorageIcon = (ImageView)findViewById(R.id.storage_low_icon);
        mModeSelectorButton = (ImageView)findViewById(R.id.image_button_modeselector);
        mListView = (LinearLayout)findViewById(R.id.list_body);
        mSettingsView = (LinearLayout)findViewById(R.id.settings_body);
        mModeSelectorContainer = (ViewGroup)findViewById(R.id.modeselector_container);
        mSurfaceViewCameraPreview = (SurfaceView)findViewById(R.id.surface_view_camera_preview);
        mTouchFocusGuide = (RelativeLayout)findViewById(R.id.touch_focus_guide);
        mTouchFocusGuideArea = (RelativeLayout)findViewById(R.id.touch_focus_guide_area);
        mTouchFocusGuideContainer = (RelativeLayout)findViewById(R.id.touch_focus_guide_sub);
        mImageViewFocusBracket = (ImageView)findViewById(R.id.image_view_focus_bracket);
        mTipsCameraSteadyText = (TextView) findViewById(R.id.view_finder_touch_bracket_text);
        mRLBlackScreen = (RelativeLayout)findViewById(R.id.blackScreen);
        mImgTouchFocusGuide = (ImageView)findViewById(R.id.touch_focus_guide_icon);
    }

    /**
     * Wires the thumbnail click and the touch handlers of the shutter, mode selector, resolution,
     * tips and settings buttons. Each touch handler tracks its own press state and acts only when
     * the finger lifts inside the rectangle recorded on ACTION_DOWN.
     */
    private void setOnClickListener() {
        Log.d(LOG_TAG, "setOnClickListener");
        // Thumbnail taps go to onClick, which compares the view with the thumbnail_button_pressed
        // id.
        mThumbnailButtonBG.setOnClickListener(this);

        // Shutter: a press enters the ready state, and a release inside the button captures.
        mShutterButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(LOG_TAG, "ShutterButton clicked");
                // Chain of guards; each consumes the touch without acting.
                if (mIsTakingPicture) {
                    /* Do not execute when the capture process is running. */
                    return true;
                }

                if (null == mCameraTask) {
                    /* Do not execute while initializing Activity. */
                    return true;
                }

                if (null == mListView) {
                    /* Do not execute while initializing Activity. */
                    return true;
                }

                if (null == mSettingsView) {
                    /* Do not execute while initializing Activity. */
                    return true;
                }

                if (null == mCustomDialog) {
                    /* Do not execute while initializing Activity. */
                    return true;
                }

                if (null == mTipsDialog) {
                    /* Do not execute while initializing Activity. */
                    return true;
                }
                if (null == mErrorCaseHandler) {
                    /* Do not execute while initializing Activity. */
                    return true;
                }

                // Press: restart the idle timer, ignore a second press while one is active, switch
                // to the ready-to-capture layout and record the button bounds.
                if (event.getAction() ==  MotionEvent.ACTION_DOWN) {
                    mCountDownTimer.start();

                    if (mIsAutoFocusing) {
                        return true;
                    }
                    mIsAutoFocusing = true;
                    visibilityContentsForReadyToCapture();
                    mImageViewFocusBracket.setBackgroundResource(
                            R.drawable.cam_focus_indicator_white_icn);
                    mShutterButton.setPressed(true);
                    // rect is shared by all the button handlers and holds the pressed button's
                    // bounds in its parent's coordinates. Adding getLeft and getTop to the event's
                    // view-relative x and y gives parent coordinates too. Example: bounds 100,200
                    // to 300,400 with an event at (50, 50) give (150, 250), inside; an event at
                    // (-20, 50) gives (80, 250), outside.
                    rect = new Rect(v.getLeft(), v.getTop(),v.getRight(), v.getBottom());
                }

                // Sliding the finger off the button drops the pressed look; the release test below
                // decides whether to capture.
                if (event.getAction() ==  MotionEvent.ACTION_MOVE) {
                    // Check whether the finger is released on the button.
                    if (null == rect) {
                        // No press has been recorded yet.
                        return true;
                    }
                    if (!rect.contains(v.getLeft() + (int)event.getX(),
                                       v.getTop() + (int)event.getY())) {
                        mImageViewFocusBracket.setBackgroundResource(
                                R.drawable.cam_focus_indicator_white_icn);
                        mShutterButton.setPressed(false);
                    }
                }

                // Release: clear the press and allow the next focus press. Capture happens only if
                // the status is OK, MEMORY_UNDER_60MB or GENERAL_ERROR and the finger lifts inside
                // the button.
                if (event.getAction() ==  MotionEvent.ACTION_UP) {
                    mShutterButton.setPressed(false);
                    if (mIsTakingPicture) {
                        /* Do not execute when the capture process is running. */
                        return true;
                    }

                    if (null == rect) {
                        /* Do not execute while initializing Activity. */
                        return true;
                    }
                    // Set the flag to enable taking pictures by AF.
                    mIsAutoFocusing = false;

                    // Any other status, such as a temperature or camera error, ignores the
                    // release.
                    if ((ErrorCode.STATUS_OK != mErrorCaseHandler.getStatus())
                            && (ErrorCode.STATUS_MEMORY_UNDER_60MB != mErrorCaseHandler.getStatus())
                            && (ErrorCode.STATUS_GENERAL_ERROR != mErrorCaseHandler.getStatus())) {
                        return true;
                    }

                    // Check if the finger is released inside mShutterButton area.
                    if (rect.contains(v.getLeft() + (int)event.getX(),
                                      v.getTop() + (int)event.getY())) {
                        // Check free space before taking a picture.
                        if (!ErrorCaseHandler.isInternalStorageRemainOver60MB()) {
                            // Low free space: disable the buttons and show the storage-full alert
                            // instead of capturing; visibleAllContents enables the buttons again.
                            viewClickable(false);
                            mTipsCameraSteadyText.setVisibility(View.INVISIBLE);
                            mImageViewFocusBracket.setVisibility(View.INVISIBLE);
                            mCustomDialog.setCustomDialogMode(CustomDialogMode.CUSTOM_DIALOG_MODE_ALERT);
                            mCustomDialog.setCustomDialogTitle(
                                    getString(R.string.cam_strings_error_memory_ims_full_title));
                            mCustomDialog.setCustomDialogMessage(
                                    getString(R.string.cam_strings_error_memory_ims_full_txt));
                            startCustomDialog();
                            return true;
                        }
                        // A general error shows the save-error alert instead of capturing.
                        if (ErrorCode.STATUS_GENERAL_ERROR == mErrorCaseHandler.getStatus()) {
                            viewClickable(false);
                            mTipsCameraSteadyText.setVisibility(View.INVISIBLE);
                            mImageViewFocusBracket.setVisibility(View.INVISIBLE);
                            mCustomDialog.setCustomDialogMode(CustomDialogMode.CUSTOM_DIALOG_MODE_ALERT);
                            mCustomDialog.setCustomDialogTitle(
                                    getString(R.string.cam_strings_error_save_error_title));
                            mCustomDialog.setCustomDialogMessage(
                                    getString(R.string.cam_strings_error_fatal_txt));
                            startCustomDialog();
                            return true;
                        }
                        if (null != mCameraTask) {
                            // Hides the controls and sets mIsTakingPicture, which blocks input
                            // until the layout is restored.
                            visibilityContentsForStartCapture();
                            /* Start capture. */
                            mCameraTask.startCapture();
                        }
                    }
                    v.performClick();
                }
                return true;
            }
        });

        // Opens the capturing-mode selector on a release inside the button.
        mModeSelectorButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(LOG_TAG, "ModeSelectorButton clicked");
                if (mIsTakingPicture) {
                    /* Do not execute when the capture process is running. */
                    return true;
                }
                mCountDownTimer.start();

                if (event.getAction() ==  MotionEvent.ACTION_DOWN) {
                    mModeSelectorButton.setPressed(true);
                    // This button's bounds replace whatever another button left in rect.
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }

                if (event.getAction() ==  MotionEvent.ACTION_MOVE) {
                    // Check whether the finger is released on the button.
                    if (!rect.contains(v.getLeft()+ (int)event.getX(),
                                       v.getTop() + (int)event.getY())) {
                        mModeSelectorButton.setPressed(false);
                    }
                }

                if (event.getAction() ==  MotionEvent.ACTION_UP) {
                    mModeSelectorButton.setPressed(false);
                    // Check if the finger is released inside ModeSelectorButton area.
                    if (rect.contains(v.getLeft() + (int)event.getX(),
                                      v.getTop() + (int)event.getY())) {
                        // Nothing opens until onResume has created the selector.
                        if (null != mCapturingModeSelector) {
                            // Release the camera in onPause unless the screen is pinned.
                                if (!isScreenPinned()) {
                                    // Marks that onPause must release the camera. While the screen
                                    // is pinned the flag stays false, so the camera stays held.
                                    isModeselectorSwitched = true;
                                }
                                // Opened with the current mode name, then the viewfinder controls
                                // are hidden beneath it.
                                mCapturingModeSelector.open(mCurrentModeName);
                            invisibleAllContents();
                            /* Play sound of Capturing Mode. */
                            v.playSoundEffect(SoundEffectConstants.CLICK);
                        }
                    }
                    v.performClick();
                }
                return true;
            }
        });

        // Toggles the resolution list on a release inside the button; the pressed overlay stays
        // visible while the list is open.
        mResolutionButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(LOG_TAG, "ResolutionButton clicked");
                if (mIsTakingPicture) {
                    // Do not execute when the capture process is running.
                    return true;
                }

                // These guards consume the touch while the menu views are missing.
                if (null == mListView) {
                    /* Do not execute while initializing Activity. */
                    return true;
                }

                if (null == mSettingsView) {
                    /* Do not execute while initializing Activity. */
                    return true;
                }

                if (null == mResolutionButtonPressed) {
                    /* Do not execute while initializing Activity. */
                    return true;
                }
                mCountDownTimer.start();

                if (event.getAction() ==  MotionEvent.ACTION_DOWN) {
                    mResolutionButtonPressed.setVisibility(View.VISIBLE);
                    // A press highlights the overlay and records the button bounds.
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }

                if (event.getAction() ==  MotionEvent.ACTION_MOVE) {
                    if (!rect.contains(v.getLeft() + (int)event.getX(),
                                       v.getTop() + (int)event.getY())) {
                        // Sliding off clears the overlay only when the list is closed, so an open
                        // list keeps its button highlighted.
                        if (mListView.getVisibility() == View.INVISIBLE) {
                            mResolutionButtonPressed.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                if (event.getAction() ==  MotionEvent.ACTION_UP) {
                    if (mListView.getVisibility() == View.INVISIBLE) {
                        mResolutionButtonPressed.setVisibility(View.INVISIBLE);
                    }

                    if (rect.contains(v.getLeft()+ (int)event.getX(),
                                      v.getTop() + (int)event.getY())) {
                        // Any exception from opening the list is shown as a toast, and the
                        // activity finishes.
                        try {
                            // Opens the list if it is closed, closes it if it is open.
                            startResolutionList();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(),e.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        /* Play sound of resolution changer. */
                        v.playSoundEffect(SoundEffectConstants.CLICK);
                    }
                    v.performClick();
                }
                return true;
            }
        });

        // Opens the tips screen on a release inside the button.
        mTipsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(LOG_TAG, "TipsButton clicked");
                if (mIsTakingPicture) {
                    /* Do not execute when the capture process is running. */
                    return true;
                }

                if (null == mTipsButtonPressed) {
                    /* Do not execute while initializing Activity. */
                    return true;
                }
                mCountDownTimer.start();

                if (event.getAction() ==  MotionEvent.ACTION_DOWN) {
                    mTipsButtonPressed.setVisibility(View.VISIBLE);
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }

                if (event.getAction() ==  MotionEvent.ACTION_MOVE) {
                    if (!rect.contains(v.getLeft() + (int)event.getX(),
                                       v.getTop() + (int)event.getY())) {
                        mTipsButtonPressed.setVisibility(View.INVISIBLE);
                    }
                }

                if (event.getAction() ==  MotionEvent.ACTION_UP) {
                    mTipsButtonPressed.setVisibility(View.INVISIBLE);
                    if (rect.contains(v.getLeft() + (int)event.getX(),
                                      v.getTop() + (int)event.getY())) {
                        try {
                            // The controls are hidden first; the tips dismissal listener set in
                            // onResume restores them.
                            invisibleAllContents();
                            startTips();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), e.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        /* Play sound of Tips. */
                        v.playSoundEffect(SoundEffectConstants.CLICK);
                    }
                    v.performClick();
                }
                return true;
            }
        });

        // Toggles the settings list on a release inside the button, with the same press tracking
        // as the other buttons.
        mSettingsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(LOG_TAG, "SettingsButton clicked");
                if (mIsTakingPicture) {
                    /* Do not execute when the capture process is running. */
                    return true;
                }

                if (null == mSettingsButtonPressed) {
                    /* Do not execute while initializing Activity. */
                    return true;
                }
                mCountDownTimer.start();

                if (event.getAction() ==  MotionEvent.ACTION_DOWN) {
                    mSettingsButtonPressed.setVisibility(View.VISIBLE);
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }

                if (event.getAction() ==  MotionEvent.ACTION_MOVE) {
                    if (!rect.contains(v.getLeft() + (int)event.getX(),
                                       v.getTop() + (int)event.getY())) {
                        mSettingsButtonPressed.setVisibility(View.INVISIBLE);
                    }
                }

                if (event.getAction() ==  MotionEvent.ACTION_UP) {
                    mSettingsButtonPressed.setVisibility(View.INVISIBLE);
                    if (rect.contains(v.getLeft() + (int)event.getX(),
                                      v.getTop() + (int)event.getY())) {
                        try {
                            startSettingsList();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), e.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        /* Play sound of Settings menu. */
                        v.playSoundEffect(SoundEffectConstants.CLICK);
                    }
                    v.performClick();
                }
                return true;
            }
        });
    }

    /**
     * Check whether the screen is pinned (lock task mode).
     * @return true when the screen is pinned.
     */
    private boolean isScreenPinned() {
        // Uses the lock-task state. From Android M only the pinned state counts, on Lollipop any
        // lock-task mode counts, and older releases report not pinned.
        ActivityManager actMgr =
                (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        boolean screenPinned = false;

        if (null != actMgr) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                screenPinned = (actMgr.getLockTaskModeState()
                        == ActivityManager.LOCK_TASK_MODE_PINNED);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                screenPinned = actMgr.isInLockTaskMode();
            }
        }

        return screenPinned;
    }

    /**
     * A relaunch with a new intent switches the mode name; startCamera applies it through
     * updateViews on its next run.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mCurrentModeName = getRequestedModeName(intent);
        mNeedUpdateView = true;
    }

    /**
     * Rebuilds the content view, view references, listeners and overlays that onStop removed or
     * nulled, then hides everything before onStart runs its gate. mDialogListener also calls this
     * directly.
     */
    @Override
    protected void onRestart() {
        Log.d(LOG_TAG, "--onRestart");
        super.onRestart();
        setContentView(R.layout.view_finder);
        //get id of resources
        initializeLayoutObjects();
        // set onClick listener to resource
        setOnClickListener();
        // Initialize Tips screen.
        mCustomDialog = new CustomDialog(this);
        mTipsDialog = new TipsDialog(this);
        // Initialize RotatableToast animation.
        mRotatableToast = new RotatableToast(this);
        // Add the dialogs and the toast to the view finder layout.
        mRelativeLayoutViewFinder.addView(mCustomDialog);
        mRelativeLayoutViewFinder.addView(mTipsDialog);
        mRelativeLayoutViewFinder.addView(mRotatableToast);
        invisibleAllContents();
    }

    /**
     * Last step of startCamera. On the very first run it records that tips were shown and opens
     * them with the controls hidden; otherwise it shows the normal controls. Then it clears the
     * capture and temperature flags, builds both menus and restarts the idle timer.
     */
    private void startViewFinder() {
        Log.d(LOG_TAG, "startViewFinder");
        mEditor = mPref.edit();

        // False until the first run stores true, so tips open only once until the preferences are
        // cleared.
        if (!mPref.getBoolean(PREF_KEY_SHOULD_SHOW_TIPS, false)) {
            mEditor.putBoolean(PREF_KEY_SHOULD_SHOW_TIPS, true);
            mEditor.apply();
            visibilityContentsForDisplayTips();
            startTips();
        } else {
            visibleAllContents();
        }
        mIsTakingPicture = false;
        mTemperatureHigh = false;
        // Both menus are built only when the CameraTask exists.
        createResolutionList();
        createSettingsList();
        // Restart the inactivity timer.
        mCountDownTimer.start();
    }

    /**
     * Covers the preview with black unless AutoReviewActivity is starting, cancels the idle timer
     * and hides the storage icon.
     */
    @Override
    protected void onPause() {
        Log.d(LOG_TAG, "--onPause");
        if (!isLaunchingAutoReview) {
            mRLBlackScreen.setVisibility(View.VISIBLE);
        }
        super.onPause();
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
        }

        if (null != mLowStorageIcon) {
            mLowStorageIcon.setVisibility(View.INVISIBLE);
        }

        // Only a mode-selector switch releases the camera here; otherwise it is held until onStop.
        if (isModeselectorSwitched) {
            if (null != mCameraTask) {
                mCameraTask.removeListener();
                mCameraTask.release();
                mCameraTask = null;
            }
            // Set isModeselectorSwitched flag value to False
                isModeselectorSwitched = false;
        }
    }

    /**
     * Tears down what onStart, onResume and startCamera built, in this order: thermal service and
     * receiver, thumbnail task, camera, mode selector, orientation listener, menu adapters,
     * overlays and touch listeners, then all children of the root layout, which onRestart
     * rebuilds.
     */
    @Override
    protected void onStop() {
        Log.d(LOG_TAG, "--onStop");
        super.onStop();
        // From now on onRequestPermissionsResult records the result but takes no further action.
        mIsInBackground = true;
        /* Initiate unbindThermalService when Activity path onStop called. */
        if (null != mThermalAlertReceiver) {
            // Unbind first, then unregister and null the field, so onStart makes a fresh receiver.
            mThermalAlertReceiver.unbindThermalService();
        }
        //release of thermal manager
        if (null != mThermalAlertReceiver) {
            unregisterReceiver(mThermalAlertReceiver);
            mThermalAlertReceiver = null;
        }

        /* Invoke cancel process for AsyncTask that returns the latest file. */
        if (null != mGetLatestImageTask) {
            // cancel(false) lets a running doInBackground finish its current query. Its
            // isCancelled checks skip the rest, and AsyncTask then calls onCancelled instead of
            // onPostExecute.
            mGetLatestImageTask.cancel(false);
        }

        /* release of CameraTask. */
        if (null != mCameraTask) {
            // The camera listener is removed before release, and the field is nulled so
            // startCamera creates a new task.
            mCameraTask.removeListener();
            mCameraTask.release();
            mCameraTask = null;
        }

        /* release of CapturingModeSelect. */
        if (null != mCapturingModeSelector) {
            // Selector released; onResume builds a new one.
            mCapturingModeSelector.release();
            mCapturingModeSelector = null;
        }

        /* Release OrientationEventListenr. */
        if (null != mOrientationEventListener) {
            mOrientationEventListener.disable();
            mOrientationEventListener = null;
        }

        // The first-use guide shows again on the next start.
        mIsTouchFocusAtLeastOnce = false;

        /* release of Item's list */
        if ((null != mResolutionListView) && (null != mListAdapter)){
            // Adapter detached from the list before it is released.
            mResolutionListView.setAdapter(null);

            mListAdapter.removeAdapter();
            mListAdapter = null;
            mResolutionListView = null;
        }
        if ((null != mSettingsListView) && (null != mSettingsAdapter)){
            mSettingsListView.setAdapter(null);

            mSettingsAdapter.removeAdapter();
            mSettingsAdapter = null;
            mSettingsListView = null;
        }

        // Release customDialog.
        if (null != mCustomDialog) {
            // Hidden and detached from its listener before being dropped; onRestart creates a new
            // one.
            mCustomDialog.invisibleCustomDialog();
            mCustomDialog.setCustomDialogOnDismissListener(null);
            mCustomDialog = null;
        }

        if (null != mTipsDialog) {
            mTipsDialog.invisibleTipsDialog();
            mTipsDialog.setTipsDialogOnDismissListener(null);
            mTipsDialog = null;
        }

        if (null != mRotatableToast) {
            mRotatableToast.invisibleRotatableToast();
            mRotatableToast = null;
        }

        // Release ClickListener
        mModeSelectorButton.setOnTouchListener(null);

        // Listeners are removed from the views so they no longer reach this activity.
        if (null != mThumbnailButtonBG) {
            mThumbnailButtonBG.setOnClickListener(null);
        }

        if (null != mShutterButton) {
            mShutterButton.setOnTouchListener(null);
        }

        if (null != mResolutionButton) {
            mResolutionButton.setOnTouchListener(null);
        }

        if (null != mTipsButton) {
            mTipsButton.setOnTouchListener(null);
        }

        if (null != mTouchFocusGuideArea) {
            mTouchFocusGuideArea.setOnTouchListener(null);
        }

        if (null != mRelativeLayoutViewFinder) {
            // Removes every child, including the dialogs and the toast.
            // visibilityContentsForErrorCase and onTemperatureReachedHigh test getChildCount for
            // this state.
            mRelativeLayoutViewFinder.removeAllViews();
        }
    }

    /**
     * Repeats the releases of onStop. Each one is guarded by a null check, so the ones onStop
     * already did are skipped; it also recycles the thumbnail bitmap.
     */
    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "--onDestroy");
        super.onDestroy();

        // clear MainScreen field
        mSurfaceViewCameraPreview = null;

        //release customDialog
        if (null != mCustomDialog) {
            mCustomDialog.invisibleCustomDialog();
            mCustomDialog.setCustomDialogOnDismissListener(null);
            mCustomDialog = null;
        }
        if (null != mTipsDialog) {
            mTipsDialog.invisibleTipsDialog();
            mTipsDialog.setTipsDialogOnDismissListener(null);
            mTipsDialog = null;
        }
        if (null != mRotatableToast) {
            mRotatableToast.invisibleRotatableToast();
            mRotatableToast = null;
        }

        // Bitmap memory is freed here; onPostExecute recycles the older ones.
        if (mThumbnailBitmap != null) {
            mThumbnailBitmap.recycle();
            mThumbnailBitmap = null;
        }
        mModeSelectorButton.setOnTouchListener(null);

        if (null != mThumbnailButtonBG) {
            mThumbnailButtonBG.setOnClickListener(null);
        }

        if (null != mShutterButton) {
            mShutterButton.setOnTouchListener(null);
        }

        if (null != mResolutionButton) {
            mResolutionButton.setOnTouchListener(null);
        }

        if (null != mTipsButton) {
            mTipsButton.setOnTouchListener(null);
        }

        if (null != mTouchFocusGuideArea) {
            mTouchFocusGuideArea.setOnTouchListener(null);
        }
    }

    /**
     * Locks the screen back to landscape and records that a permission result has arrived, so
     * isFirstLaunch is false from now on. Then, if in the foreground, it starts the camera on a
     * full grant or shows showSOMCDialog2 on a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(LOG_TAG, "onRequestPermissionsResult ");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        SharedPreferences pref = getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(PREF_KEY_FIRST_LAUNCH, true);
        edit.apply();
        // Results that arrive after onStop only update the orientation and the preference.
        if (mIsInBackground) {
            return;
        }
        // An empty result array, which the platform delivers when the request was interrupted,
        // only re-enables tracking so onStart can ask again.
        if (grantResults.length > 0) {
            if (requestCode == REQUEST_CAMERA) {
                // RuntimePermissionUtil.checkPermissionsResult judges the grant array.
                if (RuntimePermissionUtil.checkPermissionsResult(grantResults)) {
                    changeTrackingFlag(true);
                    startCamera();
                } else {
                    // Marks the denial, so showOkOrSettingDialog also chooses the settings dialog
                    // later.
                    mPermissionRequestDenied = true;
                    showSOMCDialog2();
                }
            } else if (requestCode == REQUEST_STORAGE) {
                if (RuntimePermissionUtil.checkPermissionsResult(grantResults)) {
                    changeTrackingFlag(true);
                    startCamera();
                } else {
                    mPermissionRequestDenied = true;
                    showSOMCDialog2();
                }
            } else if (requestCode == REQUEST_CAMERA_STORAGE) {
                //All Requested Permissions granted.
                if (RuntimePermissionUtil.checkPermissionsResult(grantResults)) {
                    changeTrackingFlag(true);
                    startCamera();
                } else {
                    mPermissionRequestDenied = true;
                    showSOMCDialog2();
                }
            }
        } else {
            changeTrackingFlag(true);
        }
    }

    /**
     * Opens the latest file in a viewer. It tries the REVIEW action addressed to one gallery
     * package first, then any ACTION_VIEW handler; if neither resolves, nothing happens.
     */
    @Override
    public void onClick(View view) {
        /* Thumbnail button selected. */
        Log.d(LOG_TAG, "ThumbnailButton clicked");
        mCountDownTimer.start();
        if (view == findViewById(R.id.thumbnail_button_pressed)) {
            // MIME type from the file extension of the path; for example, a .jpg path gives
            // image/jpeg.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(mThumbnailFilePath));

            // Invoke an intent to preview the captured picture selected by user.
            // Direct Startactivity intent with action as REVIEW and applicable setdatatype for the
            // uri for the mime type.
            Intent intentThumbnail;
            intentThumbnail =  new Intent("com.android.camera.action.REVIEW");
            // Set com.sonyericsson.album as the package for action with category and it's datatype
            intentThumbnail.setPackage("com.sonyericsson.album");
            intentThumbnail.addCategory(Intent.CATEGORY_DEFAULT);
            intentThumbnail.setDataAndType(mThumbnailUri, type);
            // Lets the receiving app read the content URI.
            intentThumbnail.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // check for available feasible action available with the packagemanager.
            if (intentThumbnail.resolveActivity(getPackageManager()) != null) {
                startActivity(intentThumbnail);
            } else {
                // Try to open the package with default available options for thumbnail preview.
                intentThumbnail = new Intent(Intent.ACTION_VIEW);
                // Fallback: any app that handles ACTION_VIEW for this type.
                intentThumbnail.addCategory(Intent.CATEGORY_DEFAULT);
                intentThumbnail.setDataAndType(mThumbnailUri, type);
                intentThumbnail.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // check if intent is feasible
                if (intentThumbnail.resolveActivity(getPackageManager()) != null) {
                    startActivity(intentThumbnail);
                } else {
                    // No action is applicable for the thumbnailview
                    return;
                }
            }
        }
    }

    /**
     * Back handling in priority order: setup guards, initial dialog, error states, open mode
     * selector, open menus or dialogs, and finally the default back action.
     */
    @Override
    public void onBackPressed() {
        Log.d(LOG_TAG, "--onBackPressed");
        mCountDownTimer.start();
        if (null == mListView) {
            /* Do not execute while initializing Activity. */
            return;
        }

        if (null == mSettingsView) {
            /* Do not execute while initializing Activity. */
            return;
        }

        if (null == mCustomDialog) {
            /* Do not execute while initializing Activity. */
            return;
        }

        if (null == mTipsDialog) {
            /* Do not execute while initializing Activity. */
            return;
        }

        if (null == mErrorCaseHandler) {
            /* Do not execute while initializing Activity. */
            return;
        }
        // It is finished regardless of status when the dialog is the initial dialog.
        if (mCustomDialog.getInitialDialogFlg()) {
            // The initial dialog finishes the screen whatever the error status.
            finish();
            return;
        }

        // When Back key pressed if Camera error occurred, finish the app
        if ((ErrorCode.STATUS_DURING_VOICE_CALL == mErrorCaseHandler.getStatus()) ||
                (ErrorCode.STATUS_CAMERA_UNAVAILABLE == mErrorCaseHandler.getStatus()) ||
                ErrorCaseHandler.isFinishActivityOnBackPress()) {
            // Error states hide the screen and finish directly rather than through the default
            // back action.
            visibilityContentsForErrorCase();
            finish(); // Should not use super.onBackPressed();
            return;
        }

        // All further handling sits inside this check, so with no selector (before onResume has
        // built one, or after onStop) a back press only restarts the timer.
        if (null != mCapturingModeSelector) {
            if (mCapturingModeSelector.isOpened()) {
                mCapturingModeSelector.close();
                // Closing the selector restores the controls and hides the thumbnail buttons again
                // if there is nothing to show.
                visibleAllContents();
                if ((-1 == mImageId && -1 == mVideoId) || (null == mThumbnailBitmap)) {
                    hideThumbnailViews();
                }
            } else {
                // Any open menu or dialog is closed together with the others in one step.
                if ((View.VISIBLE == mListView.getVisibility())
                        || (View.VISIBLE == mSettingsView.getVisibility())
                        || mCustomDialog.getCustomDialogFlg()
                        || mTipsDialog.getTipsDialogFlg()) {
                    // Wherever this is displayed, you have to delete all
                    visibleAllContents();
                    // Hide ThumbnailViews thumbnail if there are no cached
                    // items while visible it from option.
                    if ((-1 == mImageId && -1 == mVideoId) || (null == mThumbnailBitmap)) {
                        hideThumbnailViews();
                    }
                    // dismissTipsDialog and dismissCustomDialog return early for a dialog that is
                    // not showing.
                    dismissResolutionList();
                    dismissTipsDialog();
                    dismissCustomDialog();  //close CustomDialog
                } else {
                    // Nothing is open, so the default back action runs.
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * The hardware focus and camera keys mirror the shutter button. FOCUS starts auto focus once
     * per press, and CAMERA captures after the same status checks; other keys go to the default
     * handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(LOG_TAG, "onKeyDown");
        mCountDownTimer.start();
        if (mIsTakingPicture) {
            /* Do not execute when the capture process is running. */
            return true;
        }

        if (null == mCameraTask) {
            /* Do not execute while initializing Activity. */
            return true;
        }

        if (null == mListView) {
            /* Do not execute while initializing Activity. */
            return true;
        }

        if (null == mSettingsView) {
            /* Do not execute while initializing Activity. */
            return true;
        }

        if (null == mCustomDialog) {
            /* Do not execute while initializing Activity. */
            return true;
        }

        if (null == mTipsDialog) {
            /* Do not execute while initializing Activity. */
            return true;
        }

        if (null == mErrorCaseHandler) {
            /* Do not execute while initializing Activity. */
            return true;
        }

        // The error dialog and the initial dialog block both keys.
        if (mErrorCaseFlg) {
            /* Do not execute while overlay CustomDialog. */
            return true;
        }

        if (mCustomDialog.getInitialDialogFlg()) {
            /* Do not execute while overlay CustomDialog. */
            return true;
        }

        switch (keyCode) {
        case KeyEvent.KEYCODE_FOCUS: {
            // Set the flag to enable taking pictures by AF.
            if (mIsAutoFocusing) {
                /* Do nothing when the variable is set true. */
                return true;
            }
            // Stays set until the focus key is released or CAMERA is pressed, so repeated FOCUS
            // events start focus only once.
            mIsAutoFocusing = true;

            // Change all contents visibility since auto focus is starting.
            visibilityContentsForReadyToCapture();

            mImageViewFocusBracket.setBackgroundResource(
                    R.drawable.cam_focus_indicator_white_icn);

            // Invisible customDialog.
            mCustomDialog.invisibleCustomDialog();
            // Dialogs and the mode selector are closed so the preview is clear during focus.
            mTipsDialog.invisibleTipsDialog();
            if (null != mCapturingModeSelector) {
                mCapturingModeSelector.close();
            }

            if (null != mCameraTask) {
                /* Start auto focus. */
                mCameraTask.autoFocus();
            }
            return true;
        }
        case KeyEvent.KEYCODE_CAMERA: {
            // Set the flag to enable taking pictures by AF.
            mIsAutoFocusing = false;

            // Only OK, MEMORY_UNDER_60MB and GENERAL_ERROR continue; the last two each show an
            // alert instead of capturing.
            if ((ErrorCode.STATUS_OK != mErrorCaseHandler.getStatus()) &&
                    (ErrorCode.STATUS_MEMORY_UNDER_60MB != mErrorCaseHandler.getStatus()) &&
                    (ErrorCode.STATUS_GENERAL_ERROR != mErrorCaseHandler.getStatus())) {
                return true;
            }

            // The controls are hidden and mIsTakingPicture is set before the status alerts below.
            visibilityContentsForStartCapture();
            // The shutter button measures free space directly, whereas the key path relies on the
            // stored MEMORY_UNDER_60MB status.
            if (ErrorCode.STATUS_MEMORY_UNDER_60MB == mErrorCaseHandler.getStatus()) {
                viewClickable(false);
                mTipsCameraSteadyText.setVisibility(View.INVISIBLE);
                mImageViewFocusBracket.setVisibility(View.INVISIBLE);
                mCustomDialog.setCustomDialogMode(CustomDialogMode.CUSTOM_DIALOG_MODE_ALERT);
                mCustomDialog.setCustomDialogTitle(getString(R.string.cam_strings_error_memory_ims_full_title));
                mCustomDialog.setCustomDialogMessage(getString(R.string.cam_strings_error_memory_ims_full_txt));
                startCustomDialog();
                return true;
            }
            if (ErrorCode.STATUS_GENERAL_ERROR == mErrorCaseHandler.getStatus()) {
                viewClickable(false);
                mTipsCameraSteadyText.setVisibility(View.INVISIBLE);
                mImageViewFocusBracket.setVisibility(View.INVISIBLE);
                mCustomDialog.setCustomDialogMode(CustomDialogMode.CUSTOM_DIALOG_MODE_ALERT);
                mCustomDialog.setCustomDialogTitle(getString(R.string.cam_strings_error_save_error_title));
                mCustomDialog.setCustomDialogMessage(getString(R.string.cam_strings_error_fatal_txt));
                startCustomDialog();
                return true;
            }
            if (null != mCameraTask) {
                /* Start capture. */
                mCameraTask.startCapture();
            }
            return true;
        }
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Releasing FOCUS cancels auto focus and allows the next press; releases of the CAMERA key are
     * consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(LOG_TAG, "onKeyUp");
        if (null == mErrorCaseHandler) {
            /* Do not execute while initializing Activity. */
            return true;
        }

        if (mErrorCaseFlg) {
            /* Do not execute while overlay CustomDialog. */
            return true;
        }

        switch (keyCode) {
        case KeyEvent.KEYCODE_FOCUS: {
            if (null != mCameraTask) {
                /* Cancel auto focus. */
                mCameraTask.cancelAutoFocus();
            mImageViewFocusBracket.setBackgroundResource(
                    R.drawable.cam_focus_indicator_white_icn);
            }
            mIsAutoFocusing = false;
            return true;
        }
        case KeyEvent.KEYCODE_CAMERA: {
            if (ErrorCode.STATUS_OK != mErrorCaseHandler.getStatus()) {
                return true;
            }
            return true;
        }
        default:
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Back is answered only on key-down, and every back event is consumed, so the platform's back
     * handling never runs. Volume up and down are consumed on both down and up.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                onBackPressed();
            }
            return true; //disregard event of back key
        }

        // Volume keys are consumed.
        switch (event.getAction()) {
        case KeyEvent.ACTION_DOWN:
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            default:
                return super.dispatchKeyEvent(event);
            }

        case KeyEvent.ACTION_UP:
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            default:
                return super.dispatchKeyEvent(event);
            }

        default:
            break;
        }
        // Other key actions take the default path.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Missing extras and a missing key both give MODE_NAME.
     */
    private String getRequestedModeName(Intent intent) {
        Bundle extras = intent.getExtras();
        return ((null != extras) ? extras.getString
                ("com.velnenor.camera.addon.intent.extra.CAPTURING_MODE", MODE_NAME) : MODE_NAME);
    }

    /**
     * Retrieves the latest file captured on DCIM storage and sets the uri and
     * the thumbnail as the button resource accordingly.
     */
    private void setThumbnail() {
        // clearing the value prior to retrieving the information
        mImageId = -1;
        // Reset before the query, so a run that finds nothing leaves every field at -1 or null.
        mVideoId = -1;
        Log.d(LOG_TAG, "setThumbnail");
        mImageFileLocation = null;
        mVideoFileLocation = null;
        mImageDateTaken = -1;
        mVideoDateTaken = -1;

        // A new task per call; only the latest one is kept for cancellation in onStop.
        mGetLatestImageTask = new GetLatestImageTask();
        // onPreExecute runs now on the UI thread, and doInBackground on a worker thread.
        mGetLatestImageTask.execute();
    }

    /**
     * Reports an evicted camera through mCameraStateHandler, so the error dialog is built on the
     * UI thread.
     */
    @Override
    public void run() {
        /* Report the camera error state to the UI thread. */
        if (mCameraTask.getCameraState() == CameraState.CAMERA_IS_EVICTED) {
            Message message = new Message();
            message.what = CameraState.CAMERA_IS_EVICTED;
            mCameraStateHandler.sendMessage(message);
        }
    }


    /**
     * Shows the device error dialog when the camera reports an error state.
     */
    private static class CameraStateHandler extends Handler {
        /**
         * Weak reference, so queued messages do not keep a finished activity alive.
         */
        private final WeakReference<ViewFinderActivity> mWRefViewFinderActivity;
        private CameraStateHandler(ViewFinderActivity viewFinderActivity){
            mWRefViewFinderActivity = new WeakReference<ViewFinderActivity>(viewFinderActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ViewFinderActivity viewFinderActivity = mWRefViewFinderActivity.get();

            // Eviction shows the same device-unavailable error as a failed camera setup in
            // startCamera: touch focus and keys are blocked, the controls are hidden and back
            // finishes.
            if (msg.what == CameraState.CAMERA_IS_EVICTED) {
                // Set flag value to avoid code to be executed further in onResume.
                viewFinderActivity.mErrorCaseFlg = true;
                // Code to be executed when the device can not be used.
                viewFinderActivity.visibilityContentsForErrorCase();
                ErrorCaseHandler.setStatus(ErrorCode.STATUS_CAMERA_UNAVAILABLE);
                ErrorCaseHandler.setFinishActivityOnBackPress(true);
                // Show error message.
                viewFinderActivity.mCustomDialog.setCustomDialogMode(CustomDialogMode.CUSTOM_DIALOG_MODE_ERROR);
                viewFinderActivity.mCustomDialog.setCustomDialogTitle(
                        viewFinderActivity.getString(R.string.cam_strings_error_other_error_title));
                viewFinderActivity.mCustomDialog.setCustomDialogMessage(
                        viewFinderActivity.getString(R.string.cam_strings_error_device_not_available_txt));
                viewFinderActivity.startCustomDialog();
                // The idle timer keeps running, so the screen closes after the idle period.
                viewFinderActivity.mCountDownTimer.start();
            }
        }
    }

    /**
     * Hides the buttons related to thumbnail.
     * Hides the thumbnail preview and video thumbnail buttons when there is no thumbnail bitmap
     * available.
     */
    private void hideThumbnailViews() {
        Log.d(LOG_TAG, "hideThumbnailViews");
        if (null != mThumbnailButton) {
            mThumbnailButton.setVisibility(View.INVISIBLE);
        }
        if (null != mThumbnailButtonBG) {
            mThumbnailButtonBG.setVisibility(View.INVISIBLE);
        }
        if (null != mThumbnailButtonForVideo) {
            mThumbnailButtonForVideo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     *  Shows buttons and its background related to thumbnail preview.
     */
    private void showThumbnailViews() {
        // Unlike hideThumbnailViews, this leaves the video badge alone; onPostExecute and
        // visibleAllContents manage it.
        Log.d(LOG_TAG, "showThumbnailViews");
        if(null != mThumbnailButton) {
            mThumbnailButton.setVisibility(View.VISIBLE);
        }
        if(null != mThumbnailButtonBG) {
            mThumbnailButtonBG.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queries the id, path and date of the latest image on DCIM storage.
     */
    private void getLatestImage() {
        // Runs on the task's background thread and writes fields that onPostExecute reads on the
        // UI thread.
        Log.v(LOG_TAG, "getLatestImage()");
        Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] imagesProjection = null;
        // Newest DATE_TAKEN first.
        String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        String whereClause = null;
        Cursor findFiles = null;
        // Id, path and date columns.
        imagesProjection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN};
        // Example: a path such as /storage/emulated/0/DCIM/Camera/a.jpg matches; a path outside
        // any DCIM folder does not.
        whereClause = MediaStore.Images.Media.DATA + " " + "LIKE '%/" + STORAGE_PATH_PREFIX
                + "/%'";
        try {
            findFiles = getContentResolver().query(IMAGE_URI, imagesProjection, whereClause, null,
                    sortOrder);
            // Only the first row, the newest by DATE_TAKEN, is read; an empty result leaves the -1
            // defaults.
            if ((findFiles != null) && findFiles.moveToFirst()) {
                mImageId = findFiles
                        .getLong(findFiles.getColumnIndex(MediaStore.Images.Media._ID));
                mImageFileLocation = findFiles.getString(findFiles
                        .getColumnIndex(MediaStore.Images.Media.DATA));
                mImageDateTaken = findFiles
                        .getLong(findFiles.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));

                Log.v(LOG_TAG, "getLatestImage(), mImageId = " + mImageId
                        + ", mThumbnailOrientation = " + mThumbnailOrientation
                        + " mImageDateTaken: " + mImageDateTaken);
            }
        } finally {
            // The cursor is closed even when the query or a read throws.
            if (findFiles != null) {
                findFiles.close();
            }
        }
    }

    /**
     * Queries the id, path and date of the latest video on DCIM storage.
     */
    private void getLatestVideo() {
        // Same query as getLatestImage, run against the video collection.
        Log.v(LOG_TAG, "getLatestVideo()");
        Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] videosProjection = null;
        String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC";
        String whereClause = null;
        Cursor findVideos = null;
        videosProjection = new String[] {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_TAKEN};

        whereClause = MediaStore.Video.Media.DATA + " " + "LIKE '%/" + STORAGE_PATH_PREFIX
                + "/%'";
        try {
            findVideos = getContentResolver().query(VIDEO_URI, videosProjection, whereClause,
                    null, sortOrder);

            // Only the newest row is read.
            if ((findVideos != null) && (findVideos.moveToFirst())) {
                mVideoId = findVideos
                        .getLong(findVideos.getColumnIndex(MediaStore.Video.Media._ID));

                mVideoFileLocation = findVideos.getString(findVideos
                        .getColumnIndex(MediaStore.Video.Media.DATA));

                mVideoDateTaken = findVideos.getLong(findVideos
                        .getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));

                Log.v(LOG_TAG, "getLatestVideo(), mVideoId = " + mVideoId
                        + " mVideoDateTaken: " + mVideoDateTaken);
            }
        } finally {
            if (findVideos != null) {
                findVideos.close();
            }
        }
    }

    /**
     * Loads the latest captured image or video on DCIM storage in the background
     * and shows it as the thumbnail.
     */
    private class GetLatestImageTask extends AsyncTask<Integer, Integer, Integer> {

        /**
         * The thumbnail buttons stay hidden while loading.
         */
        @Override
        protected void onPreExecute() {
            hideThumbnailViews();
        }

        /**
         * Runs the storage check and both queries off the UI thread. It returns 0 on completion
         * and null when cancelled, which onPostExecute treats as nothing to do.
         */
        @Override
        protected Integer doInBackground(Integer... params) {
            Log.d(LOG_TAG, "GetLatestImageTask.doinbackground");
            if(isCancelled()) {
                return null;
            }
            // Updates mIsStorageLow from this background thread before the UI decides on the icon.
            checkStorageStatus();
            getLatestImage();
            // Checked again between the two queries, so a cancelled task skips the second one.
            if (isCancelled()) {
                return null;
            }
            getLatestVideo();
            return 0;
        }

        /**
         * On the UI thread: picks the newer of the image and the video, loads its thumbnail, and
         * shows or hides the thumbnail and low storage views depending on the dialogs and the
         * capture state.
         */
        @Override
        protected void onPostExecute(Integer result) {
            Log.d(LOG_TAG, "GetLatestImageTask.onPostExecute");
            if (null == result) {
                return;
            }
            // Nothing found: only the low storage icon may appear, and only when no dialog is up
            // and no capture is running.
            if ((-1 == mImageDateTaken) && (-1 == mVideoDateTaken)) {
                Log.d(LOG_TAG, "GetLatestImageTask.onPostExecute mImageDateTaken");
                // Without any captured file the low storage icon is still shown if needed.
                if ((!mCustomDialog.getCustomDialogFlg()) && (!mTipsDialog.getTipsDialogFlg()) &&
                        (!mIsTakingPicture)) {
                    if (mIsStorageLow) {
                        Log.d(LOG_TAG, "GetLatestImageTask.onPostExecute mIsStorageLow");
                        mLowStorageIcon.setVisibility(View.VISIBLE);
                    } else {
                        Log.d(LOG_TAG, "GetLatestImageTask.onPostExecute mIsStorageLow is false");
                    }
                }
            }else {
                // The previous bitmap is recycled before a new one is loaded.
                if (null != mThumbnailBitmap) {
                    mThumbnailBitmap.recycle();
                    mThumbnailBitmap = null;
                }

                // The image is chosen when it is at least as new as the video, so it wins ties.
                // Examples: image 2000 and video 1000 pick the image; image 1000 and video 2000
                // pick the video; image -1 with a video present picks the video.
                if ((mImageDateTaken >= mVideoDateTaken) && (-1 != mImageId)) {
                    mThumbnailFilePath = mImageFileLocation;
                    Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    // The content URI is the collection URI plus the row id; for example, id 42
                    // appends /42.
                    mThumbnailUri = baseUri.buildUpon().appendPath(String.valueOf(mImageId)).build();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Log.v(ViewFinderActivity.class.getSimpleName(), "Andorid Q or highter , Image ThumbWidth:" +mThumbnailButton.getWidth() + " ThumbHeight:" + mThumbnailButton.getHeight() + "_Build.VERSION.SDK_INT ::" + Build.VERSION.SDK_INT);
                        // From Android Q the thumbnail is requested at the button size, or 150 x
                        // 150 when the button has not been laid out yet and reports 0.
                        int thumbnailWidth = 150;
                        int thumbnailHeight = 150;
                        if (mThumbnailButton.getWidth() > 0){
                            thumbnailWidth = mThumbnailButton.getWidth();
                        }
                        if (mThumbnailButton.getHeight() > 0){
                            thumbnailHeight = mThumbnailButton.getHeight();
                        }
                        android.util.Size thumbnailSize= new android.util.Size(thumbnailWidth, thumbnailHeight);
                        try{
                            // A failed load is logged and leaves mThumbnailBitmap null, which is
                            // handled below.
                            mThumbnailBitmap= getContentResolver().loadThumbnail(mThumbnailUri, thumbnailSize, null);
                        }catch(Exception e){
                            Log.d(ViewFinderActivity.class.getSimpleName(),"thumbnail retrieval Exception e ="+e.toString());
                        }
                    } else {
                        // Below Q, the MINI_KIND thumbnail from MediaStore is used.
                        Log.v(ViewFinderActivity.class.getSimpleName(), "Android 9 and lower. thumbnail retreiving:Build.VERSION.SDK_INT ::" +Build.VERSION.SDK_INT);
                        // Using deprecated APIs for compatibility
                        mThumbnailBitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), mImageId,
                                MediaStore.Images.Thumbnails.MINI_KIND, null);
                    }
                    // EXIF rotation, applied below Q, where the thumbnail is not pre-rotated.
                    mThumbnailOrientation = getThumbnailRotation(mImageFileLocation);
                    // An image hides the video badge.
                    if (mThumbnailButtonForVideo != null) {
                            mThumbnailButtonForVideo.setVisibility(View.INVISIBLE);
                    }
                    mIsVideoFlg = false;
                } else if (-1 != mVideoId) {
                    mThumbnailFilePath = mVideoFileLocation;
                    Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    // Same URI scheme as for images, on the video collection.
                    mThumbnailUri = baseUri.buildUpon().appendPath(String.valueOf(mVideoId)).build();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Log.v(ViewFinderActivity.class.getSimpleName(), "Andorid Q or higher , Video ThumbWidth:" +mThumbnailButton.getWidth() + " ThumbHeight:" +     mThumbnailButton.getHeight()+ " Build.VERSION.SDK_INT::" +Build.VERSION.SDK_INT);
                        int thumbnailWidth = 150;
                        int thumbnailHeight = 150;
                        if (mThumbnailButton.getWidth() > 0){
                            thumbnailWidth = mThumbnailButton.getWidth();
                        }
                        if (mThumbnailButton.getHeight() > 0){
                            thumbnailHeight = mThumbnailButton.getHeight();
                        }
                        android.util.Size thumbnailSize= new android.util.Size(thumbnailWidth, thumbnailHeight);
                        try{
                            mThumbnailBitmap= getContentResolver().loadThumbnail(mThumbnailUri, thumbnailSize, null);
                        }catch(Exception e){
                            Log.d(ViewFinderActivity.class.getSimpleName(),"thumbnail retrieval Exception e ="+e.toString());
                        }
                    } else {
                        Log.v(ViewFinderActivity.class.getSimpleName(), "Android 9 and lower. thumbnail retreiving : Build.VERSION.SDK_INT::" +Build.VERSION.SDK_INT);
                        // Using deprecated APIs for compatibility
                        mThumbnailBitmap = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), mVideoId,
                                MediaStore.Video.Thumbnails.MINI_KIND, null);
                    }
                    mThumbnailOrientation = getThumbnailRotation(mVideoFileLocation);
                    // The video badge is shown only outside the first-launch flow and while the
                    // tips screen is not up.
                    if (!mIsInitial) {
                        if ((mTipsDialog == null) || (!mTipsDialog.getTipsDialogFlg())) {
                            if (null != mThumbnailButtonForVideo) {
                                mThumbnailButtonForVideo.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    mIsVideoFlg = true;
                }

                Log.v(LOG_TAG, "setThumbnail(), display thumbnail");
                // No bitmap: clear the video flag and hide the background and badge views.
                if (null == mThumbnailBitmap) {
                    mIsVideoFlg = false;
                    if (mThumbnailButtonBG != null) {
                        mThumbnailButtonBG.setVisibility(View.INVISIBLE);
                    }
                    if (mThumbnailButtonForVideo != null) {
                        mThumbnailButtonForVideo.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mThumbnailButton.setImageBitmap(mThumbnailBitmap);
                    // From Q on, loadThumbnail has already turned the image by its EXIF rotation,
                    // as in setViewsRotation. Views accept any angle, so 270 + 90 = 360 shows the
                    // same as 0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        mThumbnailButton.setRotation(mPictureOrientation);
                    } else {
                        mThumbnailButton.setRotation(mPictureOrientation + mThumbnailOrientation);
                    }
                }
                // Remaining guards; an already-high temperature keeps the thumbnail views as they
                // are.
                if (null == mErrorCaseHandler) {
                    /* Do not execute while initializing Activity. */
                    return;
                }
                if (ErrorCode.STATUS_TEMPERATURE_ALREADY_HIGH == mErrorCaseHandler.getStatus()) {
                    return;
                }
                if (null == mCustomDialog) {
                    /* Do not execute while initializing Activity. */
                    return;
                }
                if (null == mTipsDialog) {
                    /* Do not execute while initializing Activity. */
                    return;
                }
                // Final visibility: without a bitmap the thumbnail views are hidden and the low
                // storage icon may show; with a bitmap they are shown only when no dialog is up
                // and no capture is running.
                if (null == mThumbnailBitmap) {
                    if (mIsStorageLow) {
                        mLowStorageIcon.setVisibility(View.VISIBLE);
                    }
                    /* Hides captured picture related buttons */
                    hideThumbnailViews();
                } else if (!mCustomDialog.getCustomDialogFlg() &&
                           !mTipsDialog.getTipsDialogFlg() &&
                           !mIsTakingPicture) {
                    /* Shows captured picture related buttons */
                    showThumbnailViews();
                    if (mIsStorageLow) {
                       /* If the memory is low show the low storage icon */
                        mLowStorageIcon.setVisibility(View.VISIBLE);
                     }
                }
            }
        }
        /**
         * Called instead of onPostExecute after onStop has cancelled the task.
         */
        @Override
        protected void onCancelled() {
            Log.d(LOG_TAG, "GetLatestImageTask.onCancelled");
            super.onCancelled();
        }
    }

    /**
     * Returns the rotation of the captured picture to display as a thumbnail.
     *
     * @param path
     */
    private int getThumbnailRotation(String path) {
        // Maps the EXIF orientation to clockwise degrees: ROTATE_90 gives 90, ROTATE_180 gives 180
        // and ROTATE_270 gives 270. A missing tag, the mirrored values, a null path or an
        // IOException give 0.
        int rotation = 0;
        if (path == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return rotation;
    }

    /**
     * Callback from CameraTask when still capture has finished.
     *
     * Starts AutoReviewActivity with the picture orientation and the device aspect ratio.
     */
    @Override
    public void onCaptureFinish() {
        // Keeps onPause from showing the black cover while AutoReviewActivity opens.
        isLaunchingAutoReview = true;
        Intent intent = new Intent(this, AutoReviewActivity.class);
        // Picture orientation is sent under a key from a string resource, and the aspect ratio as
        // its ordinal.
        intent.putExtra(getString(R.string.intent_picture_orientation), mPictureOrientation);
        /** intent to send aspect ratio flags which has the recent aspectratio of the preview image. **/
        intent.putExtra(CameraTask.DEVICE_ASPECT_RATIO, mDeviceAspectRatio.ordinal());
        // SINGLE_TOP reuses AutoReviewActivity if it is already on top instead of stacking another
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(LOG_TAG, "--onConfigurationChanged");
        // The preview is laid out again for the current aspect ratio after a configuration change.
        super.onConfigurationChanged(newConfig);
        setPreviewAreaSetting(mAspectRatio);
    }

    /**
     * check the storage status to alter the storage low icon accordingly.
     */
    private void checkStorageStatus() {
        Log.d(LOG_TAG, "checkStorageStatus");
        // Storage state of the external storage root.
        CameraStorageManager.DetailStorageState currentStorageState = CameraStorageManager.getInstance()
                .updateStorageState(Environment.getExternalStorageDirectory().getAbsolutePath(),
                        getApplicationContext());
        // MEMORY_ERR_FULL and MEMORY_READY_LOW set mIsStorageLow true, which shows the low
        // storage icon; every other state clears it. This also runs on the task's background
        // thread.
        switch (currentStorageState) {
        case MEMORY_ERR_FULL:
            // fall through
        case MEMORY_READY_LOW:
            Log.d(LOG_TAG, "memory ready low");
            mIsStorageLow = true;
            break;
        case MEMORY_READY:
            Log.d(LOG_TAG, "memory ready");
            mIsStorageLow = false;
            break;
        default:
            Log.d(LOG_TAG, "checkStorageStatus :default case : " + currentStorageState);
            mIsStorageLow = false;
            break;
        }
    }

    /**
     * Checks the camera status to determine if the camera is enabled.
     * @param appContext
     * @return true if camera disabled
     */
    private boolean isCameraDisabled(Context appContext) {
        // getCameraDisabled with a null admin reports whether any device admin has disabled the
        // camera.
        boolean cameraDisabled = false;
        DevicePolicyManager policyManager = (DevicePolicyManager) appContext
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (policyManager.getCameraDisabled(null)) {
            cameraDisabled = true;
        }
        return cameraDisabled;
    }

    /**
     * Check whether or not already run BackgroundDefocus app before.
     *
     * @return true not yet run before, false already run before.
     */
    private boolean isFirstLaunch() {
        // True until onRequestPermissionsResult has stored PREF_KEY_FIRST_LAUNCH.
        return !getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE)
                .getBoolean(PREF_KEY_FIRST_LAUNCH, false);
    }

    /**
     * Creates resolution list at startup.
     */
    public final void createResolutionList() {
        /* Returning without processing when Activity is not initialized. */
        Log.d(LOG_TAG, "createResolutionList");
        // Needs the CameraTask for the item list, so it does nothing before startCamera.
        if (null == mCameraTask) {
            /* Do not execute while initializing CameraTask. */
            return;
        }
        mResolutionList = mCameraTask.returnResolutionList();
        /* Set a text to the resolution list header. */
        String resolutionTitle = getString(R.string.cam_strings_resolution_txt);
        TextView listTitleName = (TextView) findViewById(R.id.list_title_name);
        listTitleName.setText(resolutionTitle);

        /* Set up for the ListView. */
        mListAdapter = new ListViewAdapter(ViewFinderActivity.this,
                                           R.layout.list_item_layout,
                                           mResolutionList,
                                           LIST_RESOLUTION);
        mResolutionListView = (ListView)findViewById(R.id.list_item_view);
        // Adapter attached here; onStop detaches it.
        mResolutionListView.setAdapter(mListAdapter);

        /* Set selected resolution to resolution icon. */
        for (int i = 0; i < mResolutionList.length; i++) {
            // The first selected item sets the button icon; if none is selected, the icon is left
            // as it was.
            Item item = mResolutionList[i];
            if (item.getIsSelected()) {
                /* Set an icon image to the resolution button. */
                mResolutionButton.setImageResource(item.getIconId());
                return;
            }
        }
    }

    /**
     * Starts resolution list for UI.
     */
    public final void startResolutionList() {
        // Toggles the list: a closed list is shown and positioned for the current rotation, and an
        // open one is closed. The click listener is set again on each call.
        Log.d(LOG_TAG, "startResolutionList");
        if (View.INVISIBLE == mListView.getVisibility()) {
            visibilityContentsForDisplayResolutionList();
            transListView(mPictureOrientation);
        } else {
            dismissResolutionList();
            mCountDownTimer.start();
        }
        mResolutionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mCountDownTimer.start();
                // Kept to detect whether the choice changed the aspect ratio.
                CameraAspectRatio previousCameraAspectRatio = mAspectRatio;
                for (int i = 0; i < mResolutionList.length; i++) {
                    Item item = mResolutionList[i];
                    // Single pass: the clicked item is applied if it was not already selected, and
                    // every other item is cleared. Example: with items [0 selected, 1], clicking 1
                    // clears item 0, applies item 1 with setResolution(1) and stores 1 under
                    // KEY_RESOLUTION.
                    if (i == position) {
                        /* Set selected icon. */
                        if (!item.getIsSelected()) {
                            if (null == mCameraTask) {
                                /* Do not execute while initializing CameraTask. */
                                return;
                            }

                            // Applying the resolution can change the aspect ratio, so the preview
                            // is laid out again.
                            mCameraTask.setResolution(i);
                            //set 4:3,16:9 preview
                            mAspectRatio = mCameraTask.getAspectRatio();
                            setPreviewAreaSetting(mAspectRatio);
                            v.setSelected(true);
                            item.setIsSelected(true);
                            /* Set an icon image to the resolution button. */
                            mResolutionButton.setImageResource(item.getIconId());

                            /* Save choice to preference file. */
                            mEditor = mPref.edit();
                            mEditor.putInt(ViewFinderActivity.KEY_RESOLUTION, position);
                            mEditor.apply();
                        }
                    } else {
                        item.setIsSelected(false);
                    }
                }
                // Invisible ShutterButton and FoucusBracket
                if ((previousCameraAspectRatio != mAspectRatio)
                        && (null != mImageViewFocusBracket)) {
                    // A ratio change resizes the preview, so the bracket, hint text and shutter
                    // are hidden until a visibility helper shows them again.
                    mTipsCameraSteadyText.setVisibility(View.INVISIBLE);
                    mShutterButton.setVisibility(View.INVISIBLE);
                    mImageViewFocusBracket.setVisibility(View.INVISIBLE);
                }
                // The list closes after any click, and notifyDataSetChanged redraws the selection
                // marks.
                dismissResolutionList();
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Dismisses ResolutionList.
     */
    public final void dismissResolutionList() {
        // Hides the list and its button overlay, then restores the touch-focus guide or the
        // bracket.
        if (null != mResolutionButtonPressed) {
            mResolutionButtonPressed.setVisibility(View.INVISIBLE);
        }
        if (null != mListView) {
            mListView.setVisibility(View.INVISIBLE);
        }
        visibilityOfTouchFocusGuideContainerForDismissDialog();
    }

    /**
     * Set Settings list at startup.
     */
    public final void createSettingsList() {
        /* Returning without processing when Activity is not initialized. */
        if (null == mCameraTask) {
            /* Do not execute while initializing CameraTask. */
            return;
        }

        // Two fixed items, terms at index SETTINGS_TERMS and licenses at SETTINGS_LICENSES,
        // neither selected.
        mSettingsList = new Item[SETTINGS_MENU_NUM];
        for (int i = 0; i < SETTINGS_MENU_NUM; i++) {
            String name = "";
            if (i == SETTINGS_TERMS) {
                name = getString(R.string.labelTermsAndConditions);
                mSettingsList[i] = new Item(name, false);
            } else if (i == SETTINGS_LICENSES) {
                name = getString(R.string.licence_dialog_title);
                mSettingsList[i] = new Item(name, false);
            }
        }

        /* Set up for the ListView. */
        mSettingsAdapter = new ListViewAdapter(ViewFinderActivity.this,
                                               R.layout.list_item_layout,
                                               mSettingsList,
                                               LIST_SETTINGS);
        mSettingsListView = (ListView)findViewById(R.id.settings_item_view);
        mSettingsListView.setAdapter(mSettingsAdapter);
    }

    /**
     * Starts Settings list for UI.
     */
    public final void startSettingsList() {
        // Toggles the settings list like startResolutionList; a click hides the controls and opens
        // the terms or the licenses dialog.
        if (View.INVISIBLE == mSettingsView.getVisibility()) {
            visibilityContentsForDisplaySettingsList();
            transSettingsListView(mPictureOrientation);
        } else {
            dismissSettingsList();
            mCountDownTimer.start();
        }
        mSettingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mCountDownTimer.start();

                // Position 0 opens the terms, position 1 the licenses.
                if (position == SETTINGS_TERMS) {
                    invisibleAllContents();
                    startTermsAndConditionDialog();
                } else if (position == SETTINGS_LICENSES) {
                    invisibleAllContents();
                    startAndroidLicensesDialog();
                }
                mSettingsAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Dismisses Settings list.
     */
    public final void dismissSettingsList() {
        // Mirror of dismissResolutionList for the settings menu.
        if (null != mSettingsButtonPressed) {
            mSettingsButtonPressed.setVisibility(View.INVISIBLE);
        }
        if (null != mSettingsView) {
            mSettingsView.setVisibility(View.INVISIBLE);
        }
        visibilityOfTouchFocusGuideContainerForDismissDialog();
    }

    /**
     * Start tips.
     */
    public final void startTips() {
        // Tips open rotated to the current GUI orientation.
        if (mTipsDialog != null) {
            mTipsDialog.startTipsDialog(mPictureOrientation);
        }
        Log.d(LOG_TAG, "startTips");
    }

    /**
     * Dismiss tips.
     */
    public final void dismissTipsDialog() {
        Log.d(LOG_TAG, "dismissTipsDialog");
        // mIsInitial is cleared even when no tips were showing; the rest runs only when they were.
        mCountDownTimer.start();
        // Tips screen can be displayed from Terms and Conditions screen, so reset mIsInitial flag
        mIsInitial = false;
        if (!mTipsDialog.getTipsDialogFlg()) {
            return;
        }
        // Invisible Tips dialog.
        mTipsDialog.invisibleTipsDialog();
        visibilityOfTouchFocusGuideContainerForDismissDialog();
    }

    /**
     * Start custom dialog.
     */
    public final void startCustomDialog() {
        // Shows whatever mode, title and messages were set on the dialog beforehand, rotated to
        // the current orientation.
        mCustomDialog.startCustomDialog(mPictureOrientation);
    }

    /**
     * Dismiss custom dialog.
     */
    public final void dismissCustomDialog() {
        // Restarts the timer and, only if the dialog is showing, hides it and restores the
        // touch-focus views.
        Log.d(LOG_TAG, "dismissCustomDialog");
        mCountDownTimer.start();
        if (!mCustomDialog.getCustomDialogFlg()) {
            return;
        }
        // Invisible custom dialog.
        mCustomDialog.invisibleCustomDialog();
        visibilityOfTouchFocusGuideContainerForDismissDialog();
    }

    /**
     * Manages Touchfocus visibility status for Tips and other dialog's.
     */
    private void visibilityOfTouchFocusGuideContainerForDismissDialog() {
        // Set visibility of TouchFocus at least once
        if ((null != mTouchFocusGuideContainer) && (null != mImageViewFocusBracket)) {
            // Before the first touch focus the guide is shown. Once the guide is hidden, the
            // bracket, hint text and shutter are shown; while it is visible, those three are left
            // untouched here.
            if (!mIsTouchFocusAtLeastOnce) {
                if (null != mTouchFocusGuideContainer) {
                    mTouchFocusGuideContainer.setVisibility(View.VISIBLE);
                }
            }
            // Show the focus bracket and the shutter button once the guide is hidden.
            if (mTouchFocusGuideContainer.getVisibility() == View.INVISIBLE) {
                if (null != mImageViewFocusBracket) {
                    mImageViewFocusBracket.setVisibility(View.VISIBLE);
                    mTipsCameraSteadyText.setVisibility(View.VISIBLE);
                    mShutterButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Request runtime permission for camera.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissionForCamera() {
        // Unlocked for the system request; onRequestPermissionsResult locks the screen back to
        // landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Asks only for what is missing: both permissions under REQUEST_CAMERA_STORAGE, or one of
        // them under REQUEST_CAMERA or REQUEST_STORAGE. With everything granted both are asked for
        // again, as showPermissionOrStartCamera does, so that the granted result starts the camera.
        if (!(RuntimePermissionUtil
                .checkPermissionGrant(RuntimePermissionUtil.PERMISSION_CAMERA, this))
                && !RuntimePermissionUtil
                        .checkPermissionGrant(RuntimePermissionUtil.PERMISSIONS_STORAGE, this)) {
            // Request permission for CAMERA and STORAGE permission.
            requestPermissions(RuntimePermissionUtil.PERMISSIONS_CAMERA_STORAGE,
                               REQUEST_CAMERA_STORAGE);
        } else if (!RuntimePermissionUtil
                .checkPermissionGrant(RuntimePermissionUtil.PERMISSION_CAMERA, this)) {
            // Request permission for CAMERA.
            requestPermissions(RuntimePermissionUtil.PERMISSION_CAMERA
                    , REQUEST_CAMERA);
        } else if (!RuntimePermissionUtil
                .checkPermissionGrant(RuntimePermissionUtil.PERMISSIONS_STORAGE, this)) {
            // Request permission for STORAGE.
            requestPermissions(RuntimePermissionUtil.PERMISSIONS_STORAGE
                    , REQUEST_STORAGE);
        } else {
            requestPermissions(RuntimePermissionUtil.PERMISSIONS_CAMERA_STORAGE,
                               REQUEST_CAMERA_STORAGE);
        }
    }

    /**
     * This dialog is displayed on the first launch and the second and subsequent times
     * when the permission is rejected.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void showSOMCDialog1() {
        // Explains the missing permissions and, on confirm, requests them. The message lists each
        // denied permission as its group label followed by its description, joined with line-break
        // markers; with only CAMERA denied, it holds just the camera label and text. A failed
        // group lookup is logged, and the message keeps what was built so far.
        String permissionString = "";
        Log.d(LOG_TAG, "showSOMCDialog1");
        // Tracking is enabled while the dialog is up.
        changeTrackingFlag(true);
        try {
            PackageManager packageManager = this.getPackageManager();
            PermissionGroupInfo groupStorageInfo =
                    packageManager.getPermissionGroupInfo(Manifest.permission_group.STORAGE, PackageManager.GET_META_DATA);
            PermissionGroupInfo groupCameraInfo =
                    packageManager.getPermissionGroupInfo(Manifest.permission_group.CAMERA, PackageManager.GET_META_DATA);
            // PERMISSION_DENIED means not granted; granted permissions add nothing to the message.
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                permissionString += groupCameraInfo.loadLabel(packageManager) + "<br>";
                permissionString += getString(
                        R.string.bgd_runtimepermission_strings_camera_permission) + "<br><br>";
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                permissionString += groupStorageInfo.loadLabel(packageManager) + "<br>";
                permissionString += getString(
                        R.string.bgd_runtimepermission_strings_storage_permission);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(this.getClass().getSimpleName(),
                    "Package name cannot be found", e);
        }
        // Title and body take the app name as a format argument.
        mCustomDialog.setCustomDialogMode(CustomDialogMode.CUSTOM_DIALOG_MODE_SOMC_DIALOG1);
        mCustomDialog.setCustomDialogTitle(getString(
                R.string.runtimepermission_strings_somc_dialog1_title_txt,
                getString(R.string.app_name)));
        mCustomDialog.setCustomDialogMessage(getString(
                R.string.runtimepermission_strings_somc_dialog1_body1_txt,
                getString(R.string.app_name)));
        mCustomDialog.setCustomDialogMessage2(permissionString);
        // Replaces mDialogListener until startCamera restores it.
        mCustomDialog.setCustomDialogOnDismissListener(
                new CustomDialog.OnDismissListener() {
                    @Override
                    public void onDismiss(boolean isConfirmed) {
                        // Confirm hides the dialog, stops tracking, records the confirmation so
                        // the next onStart goes straight to showPermissionOrStartCamera, and
                        // requests the permissions; cancel finishes.
                        if (isConfirmed) {
                            mCustomDialog.invisibleCustomDialog();
                            changeTrackingFlag(false);
                            mEditor = mPref.edit();
                            mEditor.putBoolean(PREF_KEY_SHOULD_SHOW_CTA_PERM_DIA_AT_STARTUP, true);
                            mEditor.apply();
                            requestPermissionForCamera();
                        } else {
                            finish();
                        }
                    }
                });
        startCustomDialog();
    }

    /**
     * This dialog is displayed when permission is rejected the second time or later.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void showSOMCDialog2() {
        // Shown after a denial. It builds the same permission list as showSOMCDialog1, plus a
        // third message, and leads to the app settings page.
        String permissionString = "";
        Log.d(LOG_TAG, "showSOMCDialog2");
        changeTrackingFlag(true);
        try {
            PackageManager packageManager = this.getPackageManager();
            PermissionGroupInfo groupStorageInfo =
                    packageManager.getPermissionGroupInfo(Manifest.permission_group.STORAGE,
                            PackageManager.GET_META_DATA);
            PermissionGroupInfo groupCameraInfo =
                    packageManager.getPermissionGroupInfo(Manifest.permission_group.CAMERA,
                            PackageManager.GET_META_DATA);
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                permissionString += groupCameraInfo.loadLabel(packageManager) + "<br>";
                permissionString += getString(
                        R.string.bgd_runtimepermission_strings_camera_permission) + "<br><br>";
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED) {
                permissionString += groupStorageInfo.loadLabel(packageManager) + "<br>";
                permissionString += getString(
                        R.string.bgd_runtimepermission_strings_storage_permission);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(this.getClass().getSimpleName(),
                    "Package name cannot be found", e);
        }
        // The dialog is created if onStop has already nulled it.
        if (mCustomDialog == null) {
            mCustomDialog = new CustomDialog(this);
        }
        mCustomDialog.setCustomDialogMode(CustomDialogMode.CUSTOM_DIALOG_MODE_SOMC_DIALOG2);
        mCustomDialog.setCustomDialogTitle(getString(
                R.string.runtimepermission_strings_somc_dialog2_title_txt,
                getString(R.string.app_name)));
        mCustomDialog.setCustomDialogMessage(getString(
                R.string.runtimepermission_strings_somc_dialog2_body1_txt,
                getString(R.string.app_name)));
        mCustomDialog.setCustomDialogMessage2(permissionString);
        // The third message is set only in this dialog.
        mCustomDialog.setCustomDialogMessage3(
                getString(R.string.runtimepermission_strings_somc_dialog2_body2_txt));
        mCustomDialog.setCustomDialogOnDismissListener(
                new CustomDialog.OnDismissListener() {
                    @Override
                    public void onDismiss(boolean isConfirmed) {
                        // Either answer clears the denial and re-enables tracking; confirm opens
                        // the app settings, and cancel finishes.
                        mPermissionRequestDenied = false;
                        changeTrackingFlag(true);
                        if (isConfirmed) {
                            mCustomDialog.invisibleCustomDialog();
                            startApplicationSetting();
                        } else {
                            finish();
                        }
                    }
                });
        startCustomDialog();
    }

    /**
     * Intent application setting screen.
     */
    private void startApplicationSetting() {
        // Opens the system details page of this package, where permissions can be granted.
        String packageName = getPackageName();
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + packageName));
        startActivity(intent);
    }

    /**
     * Start Terms and conditions dialog.
     */
    public final void startTermsAndConditionDialog() {
        // Terms dialog opened from the settings menu, shown over hidden controls.
        mCustomDialog.setCustomDialogMode(CustomDialogMode.CUSTOM_DIALOG_MODE_TERMS_BUTTON);
        mCustomDialog.setCustomDialogTitle(getString(R.string.labelTermsAndConditions));
        mCustomDialog.setCustomDialogMessage2(getString(R.string.disclaimerTermsAndPrivacyConsent2));
        // Reset so that reopening starts at the top of the text.
        mCustomDialog.resetCustomDialogMessage2ScrolledPosition();
        visibilityContentsForDisplaySettingsDialog();
        startCustomDialog();
    }

    /**
     * Start Android Open Source Licenses dialog.
     */
    public final void startAndroidLicensesDialog() {
        // Licenses dialog opened from the settings menu, set up like the terms dialog.
        mCustomDialog.setCustomDialogMode(CustomDialogMode.CUSTOM_DIALOG_MODE_LICENSES_BUTTON);
        mCustomDialog.setCustomDialogTitle(getString(R.string.licence_dialog_title));
        mCustomDialog.setCustomDialogMessage(getString(R.string.name_google_play_services));
        mCustomDialog.setCustomDialogMessage2(getString(R.string.info_google_play_services));
        mCustomDialog.resetCustomDialogMessage2ScrolledPosition();
        visibilityContentsForDisplaySettingsDialog();
        startCustomDialog();
    }

    /**
     * Start RotatableToast animation.
     */
    public final void startRotatableToast(int time, boolean isSetVisibility) {
        // time is the display duration in milliseconds; the toast is drawn at the current GUI
        // rotation.
        mRotatableToast.startRotatableToast(time, isSetVisibility, mPictureOrientation);
    }

    /**
     * Creates and sets up the CameraTask once and shows the error dialog if setup fails. Otherwise
     * it prepares the touch-focus views and hands over to startViewFinder.
     */
    public void startCamera() {
        Log.d(LOG_TAG, "startCamera");
        // Record that the permissions have been confirmed.
        mEditor = mPref.edit();
        // Stored on every call; onStart and showPermissionOrStartCamera check it to skip the extra
        // step next time.
        mEditor.putBoolean(PREF_KEY_DOUBLE_CONFIRM_PERMISSION, true);
        mEditor.apply();
        // Applies a pending mode change from onNewIntent or the mode selector.
        if (mNeedUpdateView) {
            updateViews();
            mNeedUpdateView = false;
        }

        // Set action when user clicks one of the buttons on the
        // Dialog (e.g. OK, Cancel,...).
        if (null != mCustomDialog) {
            // Restores the default dismiss handling that the permission dialogs replaced.
            mCustomDialog.setCustomDialogOnDismissListener(mDialogListener);
        }

        /* Create CameraTask when CameraTask is not created. */
        if (null == mCameraTask) {
            /* Create CameraTask. */
            mCameraTask = new CameraTask(getApplicationContext());
            // A failed setup shows the device-unavailable error and returns before the viewfinder
            // starts.
            if (!mCameraTask.setup(getApplicationContext())) {
                if (null == mErrorCaseHandler) {
                    /* Do not execute while initializing Activity. */
                    return;
                }
                // Set flag value to avoid code to be executed further in onResume.
                mErrorCaseFlg = true;
                // Code to be executed when the device can not be used.
                visibilityContentsForErrorCase();
                ErrorCaseHandler.setStatus(ErrorCode.STATUS_CAMERA_UNAVAILABLE);
                ErrorCaseHandler.setFinishActivityOnBackPress(true);
                // Show error message.
                mCustomDialog.setCustomDialogMode(CustomDialogMode.CUSTOM_DIALOG_MODE_ERROR);
                mCustomDialog.setCustomDialogTitle(
                        getString(R.string.cam_strings_error_other_error_title));
                mCustomDialog.setCustomDialogMessage(
                        getString(R.string.cam_strings_error_device_not_available_txt));
                startCustomDialog();
                mCountDownTimer.start();
                return;
            }
        }

        // The bracket counts as unplaced until the next touch.
        mIsFocusBraket = false;

        mAspectRatio = mCameraTask.getAspectRatio();

        // Clear the error flag.
        mErrorCaseFlg = false;
        // Set visibility of TouchFocus.
        mSurfaceViewCameraPreview.setVisibility(View.INVISIBLE);
        // The preview stays hidden until initializeViewFinderObjects has sized it and made it
        // visible.
        if (null != mTouchFocusGuide) {
            mTouchFocusGuide.setVisibility(View.VISIBLE);
        }
        if (null != mTouchFocusGuideArea) {
            mTouchFocusGuideArea.setVisibility(View.VISIBLE);
        }

        // Set visibility of TouchFocus at least once
        if (!mIsTouchFocusAtLeastOnce) {
            // The guide is shown until the first touch focus.
            if (null != mTouchFocusGuideContainer) {
                mTouchFocusGuideContainer.setVisibility(View.VISIBLE);
            }
        }
        // Show the focus bracket and the shutter button once the guide is hidden.
        if ((null != mTouchFocusGuideContainer) &&
            (mTouchFocusGuideContainer.getVisibility() == View.INVISIBLE)) {
            // Once the guide is hidden, the bracket, hint and shutter appear.
            if (null != mImageViewFocusBracket) {
                mImageViewFocusBracket.setVisibility(View.VISIBLE);
                mTipsCameraSteadyText.setVisibility(View.VISIBLE);
                mShutterButton.setVisibility(View.VISIBLE);
            }
        }

        /* Set ClickListener. */
        mShutterButton.setClickable(true);
        startViewFinder();
    }

    /**
     * Set Preview Aspect Ratio and prepare background camera
     */
    public void setPreviewAreaSetting(CameraAspectRatio cameraAspectRatio) {
        // Reconnects the CameraTask to the preview for a new layout. It detaches the listener and
        // touch handling, adds the task as a SurfaceHolder callback, reattaches both, reapplies
        // the GUI rotation and resizes the preview.
        Log.d(LOG_TAG, "setPreviewAreaSetting");
        if (null != mCameraTask) {
            mCameraTask.removeListener();
            // The preview callback flag is off while the surface callback is attached and on again
            // afterwards.
            mCameraTask.setPreviewCallbackAreaFlg(false);
            mTouchFocusGuideArea.setOnTouchListener(null);

            // CameraTask receives the surface lifecycle callbacks.
            mSurfaceViewCameraPreview.getHolder().addCallback(mCameraTask);
            mCameraTask.setPreviewCallbackAreaFlg(true);
            mCameraTask.setListener(ViewFinderActivity.this);

            if (null != mOrientationEventListener) {
                // Reapply the current GUI rotation to the views.
                ((ExtendedOrientationEventListener)mOrientationEventListener)
                                              .setViewsRotation(mPictureOrientation);
            }
            // Preview touches reach mTouchListener.
            mTouchFocusGuideArea.setOnTouchListener(mTouchListener);

            // Lay out the preview area for the aspect ratio.
            initializeViewFinderObjects(cameraAspectRatio);
        }
    }

    /**
     * Enable or disable buttons.
     * @param isClickable true=enable
     */
    private void viewClickable(boolean isClickable) {
        // Enables or disables all top, shutter and thumbnail buttons together; visibleAllContents
        // is the call that enables them again after an alert.
        if (null != mSettingsButton) {
            mSettingsButton.setEnabled(isClickable);
        }
        if (null != mTipsButton) {
            mTipsButton.setEnabled(isClickable);
        }
        if (null != mResolutionButton) {
            mResolutionButton.setEnabled(isClickable);
        }
        if (null != mModeSelectorButton) {
            mModeSelectorButton.setEnabled(isClickable);
        }
        if (null != mShutterButton) {
            mShutterButton.setEnabled(isClickable);
        }
        if (null != mThumbnailButton) {
            mThumbnailButton.setEnabled(isClickable);
        }
        if (null != mThumbnailButtonForVideo) {
            mThumbnailButtonForVideo.setEnabled(isClickable);
        }
        if (null != mThumbnailButtonBG) {
            mThumbnailButtonBG.setEnabled(isClickable);
        }
    }

    /**
     * Visible contents.
     */
    private void visibleAllContents() {
        // Returns the screen to the normal viewfinder: buttons enabled, menus closed, capture flag
        // cleared and timer restarted.
        Log.d(LOG_TAG, "visibleAllContents");
        if (null == mRelativeLayoutViewFinder) {
            return;
        }
        viewClickable(true);

        /* Visible Low storage icon */
        if (mIsStorageLow) {
            mLowStorageIcon.setVisibility(View.VISIBLE);
        }
        mCountDownTimer.start();
        // Clears the capture block set by visibilityContentsForStartCapture.
        mIsTakingPicture = false;
        // Thumbnail views appear when any file was found; some callers then hide them when no
        // bitmap was loaded.
        if ((mImageDateTaken != -1 || mVideoDateTaken != -1)) {
            if (null != mThumbnailButton) {
                mThumbnailButton.setVisibility(View.VISIBLE);
                if (null != mThumbnailButtonBG) {
                    mThumbnailButtonBG.setVisibility(View.VISIBLE);
                }
            }
            if (mIsVideoFlg) {
                if (null != mThumbnailButtonForVideo) {
                    mThumbnailButtonForVideo.setVisibility(View.VISIBLE);
                }
            }
        }
        if (null != mShutterButton) {
            mShutterButton.setVisibility(View.VISIBLE);
        }
        if (null != mImageViewShutterButtonBG) {
            mImageViewShutterButtonBG.setVisibility(View.VISIBLE);
        }
        if (null != mModeSelectorButton) {
            mModeSelectorButton.setVisibility(View.VISIBLE);
        }
        if (null != mResolutionButton) {
            mResolutionButton.setVisibility(View.VISIBLE);
        }
        if (null != mTipsButton) {
            mTipsButton.setVisibility(View.VISIBLE);
        }
        if (null != mSettingsButton) {
            mSettingsButton.setVisibility(View.VISIBLE);
        }
        // Both menus always close.
        if (null != mListView) {
            mListView.setVisibility(View.INVISIBLE);
        }
        if (null != mSettingsView) {
            mSettingsView.setVisibility(View.INVISIBLE);
        }
        if (null != mResolutionButtonPressed) {
            mResolutionButtonPressed.setVisibility(View.INVISIBLE);
        }
        if (null != mTipsButtonPressed) {
            mTipsButtonPressed.setVisibility(View.INVISIBLE);
        }
        if (null != mSettingsButtonPressed) {
            mSettingsButtonPressed.setVisibility(View.INVISIBLE);
        }
        if (null != mTouchFocusGuide) {
            if (null != mTouchFocusGuideArea) {
                mTouchFocusGuideArea.setVisibility(View.VISIBLE);
            }
            // After the first touch focus the guide stays hidden, and the bracket, hint and
            // shutter reappear only if a touch placed the bracket. Before the first touch focus,
            // those three are hidden and the guide is shown.
            if (mIsTouchFocusAtLeastOnce) {
                if (mIsFocusBraket) {
                    if (null != mImageViewFocusBracket) {
                        mImageViewFocusBracket.setVisibility(View.VISIBLE);
                        if (null != mTipsCameraSteadyText) {
                            mTipsCameraSteadyText.setVisibility(View.VISIBLE);
                        }
                        if (null != mShutterButton) {
                            mShutterButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (null != mTouchFocusGuideContainer) {
                    mTouchFocusGuideContainer.setVisibility(View.INVISIBLE);
                }
            } else {
                if (null != mImageViewFocusBracket) {
                    mImageViewFocusBracket.setVisibility(View.INVISIBLE);
                    if (null != mTipsCameraSteadyText) {
                        mTipsCameraSteadyText.setVisibility(View.INVISIBLE);
                    }
                    if (null != mShutterButton) {
                        mShutterButton.setVisibility(View.INVISIBLE);
                    }
                }
                if (null != mTouchFocusGuideContainer) {
                    mTouchFocusGuideContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Invisible contents.
     */
    private void invisibleAllContents() {
        // Hides every control, menu, overlay and dialog and restarts the timer.
        Log.d(LOG_TAG, "invisibleAllContents");
        if (null == mRelativeLayoutViewFinder) {
            return;
        }
        mCountDownTimer.start();
        if (null != mThumbnailButton) {
            mThumbnailButton.setVisibility(View.INVISIBLE);
        }
        if (null != mThumbnailButtonBG) {
            mThumbnailButtonBG.setVisibility(View.INVISIBLE);
        }
        if (null != mThumbnailButtonForVideo) {
            mThumbnailButtonForVideo.setVisibility(View.INVISIBLE);
        }
        if (null != mShutterButton) {
            mShutterButton.setVisibility(View.INVISIBLE);
        }
        if (null != mImageViewShutterButtonBG) {
            mImageViewShutterButtonBG.setVisibility(View.INVISIBLE);
        }
        if (null != mModeSelectorButton) {
            mModeSelectorButton.setVisibility(View.INVISIBLE);
        }
        if (null != mResolutionButton) {
            mResolutionButton.setVisibility(View.INVISIBLE);
        }
        if (null != mTipsButton) {
            mTipsButton.setVisibility(View.INVISIBLE);
        }
        if (null != mSettingsButton) {
            mSettingsButton.setVisibility(View.INVISIBLE);
        }
        if (null != mListView) {
            mListView.setVisibility(View.INVISIBLE);
        }
        if (null != mSettingsView) {
            mSettingsView.setVisibility(View.INVISIBLE);
        }
        if (null != mResolutionButtonPressed) {
            mResolutionButtonPressed.setVisibility(View.INVISIBLE);
        }
        if (null != mTipsButtonPressed) {
            mTipsButtonPressed.setVisibility(View.INVISIBLE);
        }
        if (null != mSettingsButtonPressed) {
            mSettingsButtonPressed.setVisibility(View.INVISIBLE);
        }
        if (null != mLowStorageIcon) {
            mLowStorageIcon.setVisibility(View.INVISIBLE);
        }
        // These calls require mCustomDialog and mTipsDialog to exist.
        mCustomDialog.invisibleCustomDialog();
        mTipsDialog.invisibleTipsDialog();
        if (null != mTouchFocusGuide) {
            if (null != mImageViewFocusBracket) {
                mImageViewFocusBracket.setVisibility(View.INVISIBLE);
                if (null != mTipsCameraSteadyText) {
                    mTipsCameraSteadyText.setVisibility(View.INVISIBLE);
                }
                if (null != mShutterButton) {
                    mShutterButton.setVisibility(View.INVISIBLE);
                }
            }
            if (null != mTouchFocusGuideContainer) {
                mTouchFocusGuideContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Invisible content at error cases.
     */
    public void visibilityContentsForErrorCase() {
        // Hides the viewfinder for error screens. It does nothing once onStop has removed the
        // root's children, which leaves getChildCount at 0.
        Log.d(LOG_TAG, "visibilityContentsForErrorCase");
        if ((null == mRelativeLayoutViewFinder) ||
                (0 == mRelativeLayoutViewFinder.getChildCount())) {
            return;
        }
        // Views are looked up by id here rather than through the fields.
        findViewById(R.id.surface_view_camera_preview).setVisibility(View.INVISIBLE);
        findViewById(R.id.image_button_resolution).setVisibility(View.INVISIBLE);
        findViewById(R.id.resolution_button_pressed).setVisibility(View.INVISIBLE);
        findViewById(R.id.image_button_tips).setVisibility(View.INVISIBLE);
        findViewById(R.id.tips_button_pressed).setVisibility(View.INVISIBLE);
        findViewById(R.id.image_button_settings).setVisibility(View.INVISIBLE);
        findViewById(R.id.settings_button_pressed).setVisibility(View.INVISIBLE);
        findViewById(R.id.thumbnail_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.thumbnail_button_pressed).setVisibility(View.INVISIBLE);
        findViewById(R.id.thumbnail_button_for_video).setVisibility(View.INVISIBLE);
        findViewById(R.id.image_button_capture).setVisibility(View.INVISIBLE);
        findViewById(R.id.image_view_capture_button_bg).setVisibility(View.INVISIBLE);
        findViewById(R.id.image_button_modeselector).setVisibility(View.INVISIBLE);
        findViewById(R.id.touch_focus_guide).setVisibility(View.INVISIBLE);
        findViewById(R.id.list_body).setVisibility(View.INVISIBLE);
        findViewById(R.id.image_view_focus_bracket).setVisibility(View.INVISIBLE);
        findViewById(R.id.view_finder_touch_bracket_text).setVisibility(View.INVISIBLE);
        // The storage icon is set to GONE here, while the other helpers use INVISIBLE.
        findViewById(R.id.storage_low_icon).setVisibility(View.GONE);

        if (null != mRotatableToast) {
            mRotatableToast.invisibleRotatableToast();
        }
    }

    /**
     * Invisible content at still capture start.
     */
    private void visibilityContentsForStartCapture() {
        // Capture layout: sets mIsTakingPicture, which blocks input, and hides every control and
        // the touch-focus views until visibleAllContents or startViewFinder restores them.
        Log.d(LOG_TAG, "visibilityContentsForStartCapture");
        mCountDownTimer.start();
        mIsTakingPicture = true;
        if (null != mThumbnailButton) {
            mThumbnailButton.setVisibility(View.INVISIBLE);
        }
        if (null != mThumbnailButtonBG) {
            mThumbnailButtonBG.setVisibility(View.INVISIBLE);
        }
        if (null != mThumbnailButtonForVideo) {
            mThumbnailButtonForVideo.setVisibility(View.INVISIBLE);
        }
        if (null != mShutterButton) {
            mShutterButton.setVisibility(View.INVISIBLE);
        }
        if (null != mImageViewShutterButtonBG) {
            mImageViewShutterButtonBG.setVisibility(View.INVISIBLE);
        }
        if (null != mModeSelectorButton) {
            mModeSelectorButton.setVisibility(View.INVISIBLE);
        }
        if (null != mResolutionButton) {
            mResolutionButton.setVisibility(View.INVISIBLE);
        }
        if (null != mTipsButton) {
            mTipsButton.setVisibility(View.INVISIBLE);
        }
        if (null != mSettingsButton) {
            mSettingsButton.setVisibility(View.INVISIBLE);
        }
        if (null != mListView) {
            mListView.setVisibility(View.INVISIBLE);
        }
        if (null != mSettingsView) {
            mSettingsView.setVisibility(View.INVISIBLE);
        }
        if (null != mResolutionButtonPressed) {
            mResolutionButtonPressed.setVisibility(View.INVISIBLE);
        }
        if (null != mTipsButtonPressed) {
            mTipsButtonPressed.setVisibility(View.INVISIBLE);
        }
        if (null != mSettingsButtonPressed) {
            mSettingsButtonPressed.setVisibility(View.INVISIBLE);
        }
        if (null != mTouchFocusGuide) {
            if (null != mTouchFocusGuideContainer) {
                mTouchFocusGuideContainer.setVisibility(View.INVISIBLE);
            }
            if (null != mImageViewFocusBracket) {
                mImageViewFocusBracket.setVisibility(View.INVISIBLE);
                mShutterButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Visible content while auto focus is running.
     */
    private void visibilityContentsForReadyToCapture() {
        // Layout while focus is pending: controls and bracket visible, menus and overlays closed,
        // guide hidden. The thumbnail background button is not changed here.
        Log.d(LOG_TAG, "visibilityContentsForReadyToCapture");
        mCountDownTimer.start();
        // The thumbnail is shown when any file was found.
        if (mImageDateTaken != -1 || mVideoDateTaken != -1 ) {
            if (null != mThumbnailButton) {
                mThumbnailButton.setVisibility(View.VISIBLE);
            }
            if (mIsVideoFlg) {
                if (null != mThumbnailButtonForVideo) {
                    mThumbnailButtonForVideo.setVisibility(View.VISIBLE);
                }
            }
        }
        if (null != mShutterButton) {
            mShutterButton.setVisibility(View.VISIBLE);
        }
        if (null != mImageViewShutterButtonBG) {
            mImageViewShutterButtonBG.setVisibility(View.VISIBLE);
        }
        if (null != mModeSelectorButton) {
            mModeSelectorButton.setVisibility(View.VISIBLE);
        }
        if (null != mResolutionButton) {
            mResolutionButton.setVisibility(View.VISIBLE);
        }
        if (null != mResolutionButtonPressed) {
            mResolutionButtonPressed.setVisibility(View.INVISIBLE);
        }
        if (null != mTipsButton) {
            mTipsButton.setVisibility(View.VISIBLE);
        }
        if (null != mTipsButtonPressed) {
            mTipsButtonPressed.setVisibility(View.INVISIBLE);
        }
        if (null != mSettingsButton) {
            mSettingsButton.setVisibility(View.VISIBLE);
        }
        if (null != mSettingsButtonPressed) {
            mSettingsButtonPressed.setVisibility(View.INVISIBLE);
        }
        if (null != mListView) {
            mListView.setVisibility(View.INVISIBLE);
        }
        if (null != mSettingsView) {
            mSettingsView.setVisibility(View.INVISIBLE);
        }
        if (null != mTouchFocusGuide) {
            if (null != mTouchFocusGuideArea) {
                mTouchFocusGuideArea.setVisibility(View.VISIBLE);
            }
            if (null != mImageViewFocusBracket) {
                mImageViewFocusBracket.setVisibility(View.VISIBLE);
                mTipsCameraSteadyText.setVisibility(View.VISIBLE);
                mShutterButton.setVisibility(View.VISIBLE);
            }
            if (null != mTouchFocusGuideContainer) {
                mTouchFocusGuideContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Visible contents about Resolution list.
     */
    private void visibilityContentsForDisplayResolutionList() {
        // Resolution menu layout: the list and its overlay are visible, the settings menu is
        // closed, and the bracket and hint are hidden.
        Log.d(LOG_TAG, "visibilityContentsForDisplayResolutionList");
        mCountDownTimer.start();
        // The shutter is set visible here but hidden again in the touch-focus block below whenever
        // the guide and the bracket exist; the later step wins.
        if (null != mShutterButton) {
            mShutterButton.setVisibility(View.VISIBLE);
        }
        if (null != mImageViewShutterButtonBG) {
            mImageViewShutterButtonBG.setVisibility(View.VISIBLE);
        }
        if (null != mModeSelectorButton) {
            mModeSelectorButton.setVisibility(View.VISIBLE);
        }
        if (null != mResolutionButton) {
            mResolutionButton.setVisibility(View.VISIBLE);
        }
        if (null != mResolutionButtonPressed) {
            mResolutionButtonPressed.setVisibility(View.VISIBLE);
        }
        if (null != mTipsButton) {
            mTipsButton.setVisibility(View.VISIBLE);
        }
        if (null != mTipsButtonPressed) {
            mTipsButtonPressed.setVisibility(View.INVISIBLE);
        }
        if (null != mSettingsButton) {
            mSettingsButton.setVisibility(View.VISIBLE);
        }
        if (null != mSettingsButtonPressed) {
            mSettingsButtonPressed.setVisibility(View.INVISIBLE);
        }
        if (null != mListView) {
            mListView.setVisibility(View.VISIBLE);
        }
        if (null != mSettingsView) {
            mSettingsView.setVisibility(View.INVISIBLE);
        }
        if (null != mTouchFocusGuide) {
            if (null != mTouchFocusGuideArea) {
                mTouchFocusGuideArea.setVisibility(View.VISIBLE);
            }
            if (null != mImageViewFocusBracket) {
                mImageViewFocusBracket.setVisibility(View.INVISIBLE);
                mTipsCameraSteadyText.setVisibility(View.INVISIBLE);
                mShutterButton.setVisibility(View.INVISIBLE);
            }
            if (null != mTouchFocusGuideContainer) {
                mTouchFocusGuideContainer.setVisibility(View.INVISIBLE);
            }
        }
        // The thumbnail stays visible while the menu is open.
        if (mImageDateTaken != -1 || mVideoDateTaken != -1) {
            if (null != mThumbnailButton) {
                mThumbnailButton.setVisibility(View.VISIBLE);
                if (null != mThumbnailButtonBG) {
                    mThumbnailButtonBG.setVisibility(View.VISIBLE);
                }
            }
            if (mIsVideoFlg) {
                if (null != mThumbnailButtonForVideo) {
                    mThumbnailButtonForVideo.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Visible contents about Settings list.
     */
    private void visibilityContentsForDisplaySettingsList() {
        // Settings menu layout, the mirror of the resolution menu layout.
        Log.d(LOG_TAG, "visibilityContentsForDisplaySettingsList");
        mCountDownTimer.start();
        if (null != mShutterButton) {
            mShutterButton.setVisibility(View.VISIBLE);
        }
        if (null != mImageViewShutterButtonBG) {
            mImageViewShutterButtonBG.setVisibility(View.VISIBLE);
        }
        if (null != mModeSelectorButton) {
            mModeSelectorButton.setVisibility(View.VISIBLE);
        }
        if (null != mResolutionButton) {
            mResolutionButton.setVisibility(View.VISIBLE);
        }
        if (null != mResolutionButtonPressed) {
            mResolutionButtonPressed.setVisibility(View.INVISIBLE);
        }
        if (null != mTipsButton) {
            mTipsButton.setVisibility(View.VISIBLE);
        }
        if (null != mTipsButtonPressed) {
            mTipsButtonPressed.setVisibility(View.INVISIBLE);
        }
        if (null != mSettingsButton) {
            mSettingsButton.setVisibility(View.VISIBLE);
        }
        if (null != mSettingsButtonPressed) {
            mSettingsButtonPressed.setVisibility(View.VISIBLE);
        }
        if (null != mListView) {
            mListView.setVisibility(View.INVISIBLE);
        }
        if (null != mSettingsView) {
            mSettingsView.setVisibility(View.VISIBLE);
        }
        if (null != mTouchFocusGuide) {
            if (null != mTouchFocusGuideArea) {
                mTouchFocusGuideArea.setVisibility(View.VISIBLE);
            }
            if (null != mImageViewFocusBracket) {
                mImageViewFocusBracket.setVisibility(View.INVISIBLE);
                mTipsCameraSteadyText.setVisibility(View.INVISIBLE);
                mShutterButton.setVisibility(View.INVISIBLE);
            }
            if (null != mTouchFocusGuideContainer) {
                mTouchFocusGuideContainer.setVisibility(View.INVISIBLE);
            }
        }
        if (mImageDateTaken != -1 || mVideoDateTaken != -1) {
            if (null != mThumbnailButton) {
                mThumbnailButton.setVisibility(View.VISIBLE);
                if (null != mThumbnailButtonBG) {
                    mThumbnailButtonBG.setVisibility(View.VISIBLE);
                }
            }
            if (mIsVideoFlg) {
                if (null != mThumbnailButtonForVideo) {
                    mThumbnailButtonForVideo.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Visible contents about Start Tips show.
     */
    private void visibilityContentsForDisplayTips() {
        // Tips use the same hidden layout as the settings dialogs.
        Log.d(LOG_TAG, "visibilityContentsForDisplayTips");
        visibilityContentsForDisplaySettingsDialog();
    }

    /**
     * Invisible contents.
     */
    private void visibilityContentsForDisplaySettingsDialog() {
        // Hides every control and the touch area so a full-screen dialog owns the screen. Unlike
        // invisibleAllContents, it leaves the dialogs and the storage icon alone.
        Log.d(LOG_TAG, "visibilityContentsForDisplaySettingsDialog");
        mCountDownTimer.start();
        if (null != mThumbnailButton) {
            mThumbnailButton.setVisibility(View.INVISIBLE);
        }
        if (null != mThumbnailButtonBG) {
            mThumbnailButtonBG.setVisibility(View.INVISIBLE);
        }
        if (null != mShutterButton) {
            mShutterButton.setVisibility(View.INVISIBLE);
        }
        if (null != mImageViewShutterButtonBG) {
            mImageViewShutterButtonBG.setVisibility(View.INVISIBLE);
        }
        if (null != mModeSelectorButton) {
            mModeSelectorButton.setVisibility(View.INVISIBLE);
        }
        if (null != mResolutionButton) {
            mResolutionButton.setVisibility(View.INVISIBLE);
        }
        if (null != mResolutionButtonPressed) {
            mResolutionButtonPressed.setVisibility(View.INVISIBLE);
        }
        if (null != mTipsButton) {
            mTipsButton.setVisibility(View.INVISIBLE);
        }
        if (null != mTipsButtonPressed) {
            mTipsButtonPressed.setVisibility(View.INVISIBLE);
        }
        if (null != mSettingsButton) {
            mSettingsButton.setVisibility(View.INVISIBLE);
        }
        if (null != mSettingsButtonPressed) {
            mSettingsButtonPressed.setVisibility(View.INVISIBLE);
        }
        if (null != mListView) {
            mListView.setVisibility(View.INVISIBLE);
        }
        if (null != mSettingsView) {
            mSettingsView.setVisibility(View.INVISIBLE);
        }
        if (null != mTouchFocusGuide) {
            if (null != mTouchFocusGuideArea) {
                mTouchFocusGuideArea.setVisibility(View.INVISIBLE);
            }
            if (null != mImageViewFocusBracket) {
                mImageViewFocusBracket.setVisibility(View.INVISIBLE);
                mTipsCameraSteadyText.setVisibility(View.INVISIBLE);
                mShutterButton.setVisibility(View.INVISIBLE);
            }
            if (null != mTouchFocusGuideContainer) {
                mTouchFocusGuideContainer.setVisibility(View.INVISIBLE);
            }
        }
        if (null != mThumbnailButtonForVideo) {
            mThumbnailButtonForVideo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Invisible contents about Temperature Caution.
     */
    private void visibilityContentsForTemperatureCaution() {
        // Heat layout: hides the viewfinder, closes the dialogs and the mode selector, and clears
        // mIsTakingPicture.
        Log.d(LOG_TAG, "visibilityContentsForTemperatureCaution");
        if (null == mRelativeLayoutViewFinder) {
            return;
        }
        // Starts from the error-case layout.
        visibilityContentsForErrorCase();
        mCountDownTimer.start();
        if (null != mThumbnailButtonBG) {
            mThumbnailButtonBG.setVisibility(View.INVISIBLE);
        }
        if (null != mSettingsView) {
            mSettingsView.setVisibility(View.INVISIBLE);
        }
        if (null != mCustomDialog) {
            mCustomDialog.invisibleCustomDialog();
        }
        if (null != mTipsDialog) {
            mTipsDialog.invisibleTipsDialog();
        }
        // An open mode selector is closed.
        if ((null != mCapturingModeSelector) && (mCapturingModeSelector.isOpened())) {
            mCapturingModeSelector.close();
        }
        mIsTakingPicture = false;
    }

    /**
     * Action when it has been judged that the temperature of the device
     * terminal has already reached the Thermal Shut Down Temperature.
     */
    @Override
    public void onTemperatureAlreadyHigh() {
        // Already too hot: block input, stop the preview, switch to a black background, show the
        // warning toast for TIME_OUT_THERMAL_ALREADY_HIGH ms, and finish when the timer of the
        // same length ends.
        Log.d(LOG_TAG, "onTemperatureAlreadyHigh");
        if (null != mErrorCaseHandler) {
            // Static status; the thumbnail task checks it.
            ErrorCaseHandler.setStatus(ErrorCode.STATUS_TEMPERATURE_ALREADY_HIGH);
        }
        mTemperatureHigh = true;
        if (null != mRelativeLayoutViewFinder) {
            visibilityContentsForTemperatureCaution();
        }
        if (null != mCameraTask) {
            // The preview stops here; the camera itself is released in onStop.
            mCameraTask.stopPreview();
        }
        if (null != mSurfaceViewCameraPreview) {
            mSurfaceViewCameraPreview.setVisibility(View.INVISIBLE);
        }
        if (null != mRelativeLayoutViewFinder) {
            mRelativeLayoutViewFinder.setBackgroundColor(Color.BLACK);
        }
        if (null != mRotatableToast) {
            mRotatableToast.setRotatableToastMessage(
                  getString(R.string.cam_strings_error_high_temp_already_high_txt));
            startRotatableToast(TIME_OUT_THERMAL_ALREADY_HIGH, true);
        }
        // The timer finishes the activity as the toast ends.
        mThermalAlreadyHighCountDownTimer.start();
    }

    /**
     * Action when it has been judged that the temperature of the device terminal
     * has reached the Thermal Shut Down Temperature.
     */
    @Override
    public void onTemperatureReachedHigh() {
        // The temperature reached the limit during use: same steps as onTemperatureAlreadyHigh,
        // with the shorter timeout.
        if (null != mErrorCaseHandler) {
            ErrorCaseHandler.setStatus(ErrorCode.STATUS_TEMPERATURE_REACHED_HIGH);
        }
        mTemperatureHigh = true;
        if (null != mRelativeLayoutViewFinder) {
            visibilityContentsForTemperatureCaution();
        }
        if (null != mCameraTask) {
            mCameraTask.stopPreview();
        }
        if (null != mSurfaceViewCameraPreview) {
            mSurfaceViewCameraPreview.setVisibility(View.INVISIBLE);
        }
        if (null != mRelativeLayoutViewFinder) {
            mRelativeLayoutViewFinder.setBackgroundColor(Color.BLACK);
        }
        if (null != mRotatableToast) {
            if (null != mRelativeLayoutViewFinder) {
                // After onStop the root has no children, so the toast is added back before it is
                // shown.
                if (0 == mRelativeLayoutViewFinder.getChildCount()) {
                    mRelativeLayoutViewFinder.addView(mRotatableToast);
                    mRotatableToast.setRotatableToastMessage(
                            getString(R.string.cam_strings_error_high_temp_shutting_down_txt));
                    startRotatableToast(TIME_OUT_THERMAL_REACHED_HIGH, true);
                } else {
                    mRotatableToast.setRotatableToastMessage(
                            getString(R.string.cam_strings_error_high_temp_shutting_down_txt));
                    startRotatableToast(TIME_OUT_THERMAL_REACHED_HIGH, true);
                }
            }
        }
        mThermalReachedHighCountDownTimer.start();
    }

    /**
    * Translate Resolution ListView position.
    */
    private void transListView(int orientation) {
        // Tablets only: vertical offset of the resolution list. Worked example: tabletHeight 1200,
        // previewTopMargin 50, navigationBarHeight 100 and shutterSize 150 give centerY (4800 +
        // 150 - 1100) / 14 = 275 and bottomBorder (7200 - 1300 + 50 + 1050) / 14 = 500. A list 600
        // high gives 300 + 275 > 500, so centerY = 275 - (600 - 150) / 2 = 50; in portrait, with
        // list width 400, it becomes 50 - (400 - 600) / 2 = 150.
        if (mIsTabletFlg) {
            int tabletHeight;
            int previewTopMargin;
            // Screen height and top margin depend on the tablet class.
            if (getResources().getBoolean(R.bool.isxLarge600)) {
                tabletHeight = getResources().getDimensionPixelSize(
                                          R.dimen.screen_size_xlarge600_hight);
                previewTopMargin = getResources().getDimensionPixelSize(
                                          R.dimen.preview_xlarge600_top_margin);
            } else {
                tabletHeight = getResources().getDimensionPixelSize(
                                          R.dimen.screen_size_xlarge800_hight);
                previewTopMargin = getResources().getDimensionPixelSize(
                                          R.dimen.preview_xlarge800_top_margin);
            }

            int navigationBarHeight = getResources().getDimensionPixelSize(
                                          R.dimen.navigation_bar_height);
            int shutterSize =
                    getResources().getDimensionPixelSize(R.dimen.left_icon_pressed_width);

            int centerY = (tabletHeight * 4 + previewTopMargin * 3 - navigationBarHeight * 11) / 14;

            int bottomBorder
                    = (tabletHeight * 6 - navigationBarHeight * 13 + previewTopMargin + shutterSize * 7) / 14;
            if (mListView.getHeight() / 2 + centerY > bottomBorder) {
                // Move the list up so that it stays above the bottom border.
                centerY = centerY - (mListView.getHeight() - shutterSize) / 2;
                if (orientation == ORIENTATION_PORTRAIT) {
                    // In portrait the difference in height and width is corrected.
                    centerY = centerY -
                            (mListView.getWidth() - mListView.getHeight()) / 2;
                }
            }
            mListView.setTranslationY(centerY);
        }
    }

    /**
     * Translate Settings ListView position.
     */
    private void transSettingsListView(int orientation) {
        // Vertical offset of the settings list, computed from mPreviewHeight, which is 0 until the
        // first preview layout. Phone example: mPreviewHeight 1000 gives centerY 400; a menu 300
        // high gives 150 + 400 > 500, so centerY = 400 - (300 - 150) / 2 = 325, and in portrait
        // with width 500 it becomes 325 - (500 - 300) / 2 = 225.
        int centerY;
        if (mIsTabletFlg) {
            int previewTopMargin;
            if (getResources().getBoolean(R.bool.isxLarge600)) {
                previewTopMargin = getResources().getDimensionPixelSize(
                                          R.dimen.preview_xlarge600_top_margin);
            } else {
                previewTopMargin = getResources().getDimensionPixelSize(
                                          R.dimen.preview_xlarge800_top_margin);
            }

            int navigationBarHeight = getResources().getDimensionPixelSize(
                                          R.dimen.navigation_bar_height);

            int shutterSize =
                    getResources().getDimensionPixelSize(R.dimen.left_icon_pressed_width);

            // Tablet formula from the preview height, top margin and navigation bar height;
            // integer division truncates.
            centerY = (mPreviewHeight * 6 + previewTopMargin - navigationBarHeight * 13) / 14;

            int bottomBorder
                = (mPreviewHeight * 6 + previewTopMargin + shutterSize * 7 - navigationBarHeight * 13) / 14;
            if (mSettingsView.getHeight() / 2 + centerY > bottomBorder) {
                // Move the menu up so that it stays above the bottom border.
                centerY = centerY - (mSettingsView.getHeight() - shutterSize) / 2;
                if (orientation == ORIENTATION_PORTRAIT) {
                    // In portrait the difference in height and width is corrected.
                    centerY = centerY - (mSettingsView.getWidth() - mSettingsView.getHeight()) / 2;
                }
            }
        } else {
            int shutterSize =
                    getResources().getDimensionPixelSize(R.dimen.left_icon_pressed_width);
            // Phones start two fifths of the way down the preview and move the menu up if it would
            // pass the preview's middle.
            centerY = mPreviewHeight * 2 / 5;
            if (mSettingsView.getHeight() / 2 + centerY > mPreviewHeight / 2) {
                // Move the menu up so that it stays above the middle of the preview.
                centerY = centerY - (mSettingsView.getHeight() - shutterSize) / 2;
                if (orientation == ORIENTATION_PORTRAIT) {
                    // In portrait the difference in height and width is corrected.
                    centerY = centerY - (mSettingsView.getWidth() - mSettingsView.getHeight()) / 2;
                }
            }
        }
        mSettingsView.setTranslationY(centerY);
    }

    /**
     * Called by startCamera when mNeedUpdateView is set.
     */
    private void updateViews() {
    }

    /**
     * A chosen mode closes the selector, restores the controls and is stored; the views update on
     * the next startCamera.
     */
    private class MyOnModeSelectListener implements CapturingModeSelector.OnModeSelectListener {
        @Override
        public void onModeSelect(String mode) {
            mCountDownTimer.start();
            mCapturingModeSelector.close();
            visibleAllContents();
            mCurrentModeName = mode;
            mNeedUpdateView = true;
        }
    }

    /**
     * The selector asks for the screen to close: close it, hide empty thumbnail views and finish.
     */
    private class MyOnModeFinishListener implements CapturingModeSelector.OnModeFinishListener {
        @Override
        public void onModeFinish() {
            mCapturingModeSelector.close();
            if ((-1 == mImageId && -1 == mVideoId) || (null == mThumbnailBitmap)) {
                hideThumbnailViews();
            }
            finish();
        }
    }

    /**
     * Turns the GUI instead of the activity, based on sensor angles.
     */
    private class ExtendedOrientationEventListener extends OrientationEventListener {
        public ExtendedOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Ignored until onResume has built the mode selector.
            if (null == mCapturingModeSelector) {
                /* Do not execute while initializing Activity. */
                return;
            }
            // An unknown orientation, as when the device lies flat, is ignored.
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }

            // Sensor angles are relative to the natural orientation; adding the display rotation
            // relates them to the current display. Only 60 to 119 degrees turns the GUI to
            // portrait, 30 to 59 and 120 to 150 keep the current state, and any other angle turns
            // it to landscape. Example: 80 with rotation 0 gives portrait, 45 changes nothing, and
            // 200 gives landscape.
            orientation = (orientation + getDisplayRotation()) % 360;
            if ((orientation >= 30) && (150 >= orientation)) {
                // Between the landscape and portrait ranges the current rotation is kept.
                if ((60 <= orientation) && (orientation < 120)) {
                    //[--- portrait]
                    mCapturingModeSelector.setUiOrientation(Configuration.ORIENTATION_PORTRAIT);
                    // Turned by 270 degrees, the menus swap width and height, so each is shifted
                    // by half the difference to stay in place; width 400 and height 600 give a
                    // shift of 100.
                    float resolutionWidth = mListView.getWidth();
                    float resolutionHeight = mListView.getHeight();
                    mListView.setTranslationX((resolutionHeight - resolutionWidth) / 2);

                    float settingWidth = mSettingsView.getWidth();
                    float settingHeight = mSettingsView.getHeight();
                    mSettingsView.setTranslationX((settingHeight - settingWidth) / 2);

                    setViewsRotation(ORIENTATION_PORTRAIT);
                }
            } else {
                //[--- landscape]
                mCapturingModeSelector.setUiOrientation(Configuration.ORIENTATION_LANDSCAPE);
                // Landscape clears the portrait shift.
                mListView.setTranslationX(0);
                mSettingsView.setTranslationX(0);
                setViewsRotation(ORIENTATION_LANDSCAPE);
            }
        }

        /**
         * Set rotation to each views.
         */
        protected void setViewsRotation(int rotation) {
            // Stores the rotation first, so the dialogs, the toast and the next capture use it; in
            // the error state only the custom dialog turns.
            mPictureOrientation = rotation;

            if (mErrorCaseFlg && (null != mCustomDialog)) {
                mCustomDialog.toggleCustomDialogVisibility(rotation);
                return;
            }
            if (null != mModeSelectorButton) {
                mModeSelectorButton.setRotation(rotation);
            }

            if (null != mThumbnailButton) {
                // Same split as in onPostExecute: the EXIF rotation is added only below Q.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { 
                   mThumbnailButton.setRotation(rotation);
                }
                else{
                    mThumbnailButton.setRotation(rotation
                        + mThumbnailOrientation);
                }

            }
            if (null != mThumbnailButtonForVideo) {
                mThumbnailButtonForVideo.setRotation(rotation
                        + mThumbnailOrientation);
            }
            if (null != mThumbnailButtonBG) {
                mThumbnailButtonBG.setRotation(rotation);
            }
            if (null != mShutterButton) {
                mShutterButton.setRotation(rotation);
            }
            if (null != mResolutionButton) {
                mResolutionButton.setRotation(rotation);
            }
            if (null != mResolutionButtonPressed) {
                mResolutionButtonPressed.setRotation(rotation);
            }
            if (null != mTipsButton) {
                mTipsButton.setRotation(rotation);
            }
            if (null != mTipsButtonPressed) {
                mTipsButtonPressed.setRotation(rotation);
            }
            if (null != mListView) {
                mListView.setRotation(rotation);
                // Calculation of the screen area is to be done
                // taking into account the current screen orientation.
                transListView(rotation);
            }
            if (null != mSettingsView) {
                mSettingsView.setRotation(rotation);
                // Calculation of the screen area is to be done
                // taking into account the current screen orientation.
                transSettingsListView(rotation);
            }
            if (null != mSettingsButton) {
                mSettingsButton.setRotation(rotation);
            }
            if (null != mSettingsButtonPressed) {
                mSettingsButtonPressed.setRotation(rotation);
            }
            if (null != mTouchFocusGuideContainer) {
                mTouchFocusGuideContainer.setRotation(rotation);
            }
            if (null != mTipsCameraSteadyText) {
                mTipsCameraSteadyText.setRotation(rotation);
            }
            // The overlays receive the rotation through their own toggle methods.
            if (null != mCustomDialog) {
                mCustomDialog.toggleCustomDialogVisibility(rotation);
            }
            if (null != mTipsDialog) {
                mTipsDialog.toggleTipsDialogVisibility(rotation);
            }
            if (null != mRotatableToast) {
                mRotatableToast.toggleRotatableToastVisibility(rotation);
            }
            if (null != mLowStorageIcon) {
                mLowStorageIcon.setRotation(rotation);
            }
        }
    }

    /**
     * Sizes the preview, the touch-focus guide icon and the guide's margins for the camera aspect
     * ratio and the screen class. The work is posted, so it runs after the current layout pass,
     * when sizes and layout params are available.
     */
    private void initializeViewFinderObjects(CameraAspectRatio cameraAspectRatio) {
        Log.d(LOG_TAG, "initializeViewFinderObjects..." +
                "cameraAspectRatio: " + cameraAspectRatio);
        if (null != mSurfaceViewCameraPreview) {
            // A new ratio hides the preview until the posted block has resized it and shown it
            // again.
            if (mPreviousAspectRatio != cameraAspectRatio) {
                mSurfaceViewCameraPreview.setVisibility(View.INVISIBLE);
                mPreviousAspectRatio = cameraAspectRatio;
            }

            mSurfaceViewCameraPreview.post(new Runnable() {
                @Override
                public void run() {
                    int previewAreaHeight, previewAreaWidth, topMargin = 0,
                            leftMargin = 0, rightMarginFallback, bottomMarginTF;
                    if (null != mSurfaceViewCameraPreview) {
                        final Display display = getWindowManager().getDefaultDisplay();

                        // getSize excludes the system bars; getRealSize includes them.
                        Point displayPixel = new Point(); // Deduct StatusBar and NavigationBar height, if exists
                        display.getSize(displayPixel); // Deduct StatusBar and NavigationBar height, if exists
                        Point realDisplayPixel = new Point(); // Display height including StatusBar and NavigationBar height
                        display.getRealSize(realDisplayPixel); // Display height including StatusBar and NavigationBar height

                        previewAreaHeight = getResources().getDimensionPixelSize(R.dimen.preview_area_height);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSurfaceViewCameraPreview.getLayoutParams();
                        topMargin = params.topMargin;

                        // Screen density, compared below for the 16:9 preview on 18:9 screens.
                        int dpi = getResources().getDisplayMetrics().densityDpi;
                        rightMarginFallback = getResources().getDimensionPixelSize(R.dimen.touch_focus_guide_area_padding_right);
                        // The screen class is refreshed on each layout.
                        mDeviceAspectRatio = getDeviceAspRatio();

                        // 4:3 on an 18:9 screen fills the usable height at 4:3: height 1080 gives
                        // width 1080 / 3 * 4 = 1440, and since division comes first, 1000 gives
                        // 1332. Elsewhere, 4:3 uses the resource size, clamped to the usable
                        // height. 16:9 on an 18:9 screen spans the real width minus both side
                        // margins, 18:9 uses the resource width, and any other ratio gets width 0.
                        switch (cameraAspectRatio) {
                            case ASPECT_RATIO_4_3:
                                bottomMarginTF = getResources().getDimensionPixelSize(R.dimen.touch_focus_guide_padding_4_3);
                                if (CameraTask.CameraAspectRatio.ASPECT_RATIO_18_9
                                        == mDeviceAspectRatio) {
                                    leftMargin = getResources().getDimensionPixelSize(R.dimen.camera_preview_left_margin_for_18_9_device);
                                    previewAreaHeight = displayPixel.y;
                                    previewAreaWidth = previewAreaHeight / 3 * 4;
                                } else {
                                    previewAreaWidth = getResources().getDimensionPixelSize(R.dimen.preview_area_4_3_width);
                                    if (previewAreaHeight > displayPixel.y) {
                                        previewAreaHeight = displayPixel.y;
                                        previewAreaWidth = previewAreaHeight / 3 * 4;
                                    }
                                }
                                break;
                            case ASPECT_RATIO_16_9:
                                bottomMarginTF = getResources().getDimensionPixelSize(R.dimen.touch_focus_guide_padding);
                                if (CameraTask.CameraAspectRatio.ASPECT_RATIO_18_9
                                        == mDeviceAspectRatio) {
                                    rightMarginFallback = getResources()
                                            .getDimensionPixelSize(R.dimen.touch_focus_guide_area_padding_right_18_9);
                                    int dif = 0;
                                    if (DisplayMetrics.DENSITY_DEVICE_STABLE != dpi && DisplayMetrics.DENSITY_DEVICE_STABLE < dpi) {
                                        // Devices whose density is above the default one.
                                        dif = getResources().getDimensionPixelSize(R.dimen.preview_area_16_9_width_for_18_9_device_offset_h);
                                    }
                                    // The height loses the offset, and topMargin = dif / 2 puts
                                    // half of it above the preview.
                                    previewAreaHeight = displayPixel.y - dif;
                                    leftMargin = getResources().getDimensionPixelSize(R.dimen.camera_preview_left_margin_for_18_9_device);
                                    previewAreaWidth = realDisplayPixel.x - leftMargin * 2;
                                    topMargin = dif / 2;
                                } else {
                                    previewAreaWidth = getResources().getDimensionPixelSize(R.dimen.preview_area_16_9_width);
                                }
                                break;
                            case ASPECT_RATIO_18_9:
                                bottomMarginTF = getResources().getDimensionPixelSize(R.dimen.touch_focus_guide_padding);
                                previewAreaWidth = getResources().getDimensionPixelSize(R.dimen.preview_area_18_9_width);
                                break;
                            default:
                                bottomMarginTF = 0;
                                previewAreaWidth = 0;
                                break;
                        }
                        // Saved for transSettingsListView.
                        mPreviewHeight = previewAreaHeight;

                        // The computed size and margins are applied to the preview.
                        params.width = previewAreaWidth;
                        params.height = previewAreaHeight;
                        params.leftMargin = leftMargin;
                        params.topMargin = topMargin;
                        mSurfaceViewCameraPreview.setLayoutParams(params);

                        // Distance of the guide icon from the bottom, per ratio.
                        RelativeLayout.LayoutParams paramsIcon = (RelativeLayout.LayoutParams) mImgTouchFocusGuide.getLayoutParams();
                        paramsIcon.bottomMargin = bottomMarginTF;
                        mImgTouchFocusGuide.setLayoutParams(paramsIcon);

                        LinearLayout iconContainer = (LinearLayout) findViewById(R.id.right_icon_container);
                        if (null != iconContainer) {
                            final int pw = previewAreaWidth;
                            final int prLeftMargin = leftMargin;
                            final int rightMarginFallbackTF = rightMarginFallback;
                            // Posted again, so the icon container has been measured before its
                            // width is read.
                            iconContainer.post(new Runnable() {
                                @Override
                                public void run() {
                                    //Calc available empty right-hand space, origin from Left:
                                    int rightMarginTF = realDisplayPixel.x - pw;
                                    int rightIconContainerWidth = iconContainer.getWidth();

                                    RelativeLayout.LayoutParams paramsTF = (RelativeLayout
                                            .LayoutParams) mTouchFocusGuide.getLayoutParams();

                                    // If the space to the right of the preview fits the icon
                                    // container, the guide's right margin follows that space.
                                    // Example: real width 2160, preview 1920, container 200 and
                                    // margins 0 leave 240 free, which is at least 200, so
                                    // rightMargin is 240. Otherwise the ratio's fallback margin is
                                    // used.
                                    if (rightMarginTF >= rightIconContainerWidth) {
                                        paramsTF.rightMargin = paramsTF.topMargin + rightMarginTF - prLeftMargin;
                                    } else {
                                        //Not enough place on right, use the fallback margin:
                                        paramsTF.rightMargin = rightMarginFallbackTF;
                                    }
                                    if (CameraTask.CameraAspectRatio.ASPECT_RATIO_18_9
                                            == mDeviceAspectRatio) {
                                        // On 18:9 screens the guide also gets a left margin in
                                        // line with the preview's.
                                        paramsTF.leftMargin = paramsTF.topMargin + prLeftMargin;
                                    }
                                    mTouchFocusGuide.setLayoutParams(paramsTF);
                                }
                            });
                        }

                        Log.d(LOG_TAG, "====previewW X previewH : " + previewAreaWidth + " X "
                                + previewAreaHeight + " margin: " + leftMargin + "  displayPixel.y= " + displayPixel.y);
                        // The bracket area includes the left icon container, and the bracket is
                        // centred again within it.
                        moveBracketImageViewToCenter(previewAreaWidth + getResources()
                                .getDimensionPixelSize(R.dimen.left_icon_container_width), previewAreaHeight);
                        // Shown again after being hidden for the ratio change or by startCamera.
                        mSurfaceViewCameraPreview.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Move TouchFocusImage at the center of the screen.
     */
    private void moveBracketImageViewToCenter(int width, int height) {
        // Returns the bracket to the middle of the area. With a bracket smaller than the area, no
        // clamp fires and both translations come out 0: width 2000 and bracket 100 give centerX
        // 1000, afLocationX 1000 - (1000 - 50) = 50, then 50 - 50 = 0. Only a bracket larger than
        // the area gets clamped.
        int centerX = width / 2;
        int centerY = height / 2;

        if (null == mImageViewFocusBracket) {
            return;
        }
        // Set the size of the focus area.
        int bracketWidth = mImageViewFocusBracket.getWidth();
        int bracketHeight = mImageViewFocusBracket.getHeight();

        // Check the region to prevent at the outside the display.
        int val = centerX - bracketWidth / 2;
        if (val < 0) {
            centerX = bracketWidth / 2;
        }
        if ((centerX + (bracketWidth / 2)) > width) {
            centerX = width - (bracketWidth / 2);
        }

        val = centerY - bracketHeight / 2;
        if (val < 0) {
            centerY = bracketHeight / 2;
        }
        if ((centerY + (bracketHeight / 2)) > height) {
            centerY = height - (bracketHeight / 2);
        }

        /* Shift the origin from top left to the bracket position at the center of screen */
        int afLocationX = (centerX - ((width / 2) - (bracketWidth / 2)));
        int afLocationY = (centerY - ((height / 2) - (bracketHeight / 2)));

        /* Shift the origin from center of screen to center of touch area */
        afLocationX = afLocationX - (bracketWidth / 2);
        afLocationY = afLocationY - (bracketHeight / 2);

        mImageViewFocusBracket.setTranslationX(afLocationX);
        mImageViewFocusBracket.setTranslationY(afLocationY);
    }

    /* Get the display rotation in degrees. */
    private int getDisplayRotation() {
        // Display rotation in degrees; an unknown value leaves 0.
        final int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int rotationDegree = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                rotationDegree = 0;
            break;
            case Surface.ROTATION_90:
                rotationDegree = 90;
            break;
            case Surface.ROTATION_180:
                rotationDegree = 180;
            break;
            case Surface.ROTATION_270:
                rotationDegree = 270;
            break;
        }

        return rotationDegree;
    }

    /**
     * Ratio of the long side to the short real side, so orientation does not matter: 1080 x 2160
     * and 2160 x 1080 both give 2.0. It is compared with CameraTask's thresholds: below the 16:9
     * threshold is the 4:3 class, below the 18:9 threshold the 16:9 class, and anything else stays
     * 18:9.
     */
    private CameraAspectRatio getDeviceAspRatio() {
        CameraAspectRatio deviceAspRatio = CameraAspectRatio.ASPECT_RATIO_18_9;
        Display display = getWindowManager().getDefaultDisplay();
        Point p = new Point();
        display.getRealSize(p);
        float aspectRatio;
        if (p.x > p.y) {
            aspectRatio = (float) p.x / (float) p.y;
        } else {
            aspectRatio = (float) p.y / (float) p.x;
        }

        if (aspectRatio < CameraTask.ASPECT_RATIO_THRES_16_9) {
            deviceAspRatio = CameraAspectRatio.ASPECT_RATIO_4_3;
        } else if (aspectRatio < CameraTask.ASPECT_RATIO_THRES_18_9) {
            deviceAspRatio = CameraAspectRatio.ASPECT_RATIO_16_9;
        }
        Log.d(LOG_TAG, "getDeviceAspRatio: " + deviceAspRatio);
        return deviceAspRatio;
    }

    /**
     * Callback from CameraTask when auto focus has finished.
     */
    @Override
    public void onAutoFocus(boolean success) {
    }
}
