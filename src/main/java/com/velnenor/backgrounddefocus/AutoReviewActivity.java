package com.velnenor.backgrounddefocus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenor.backgrounddefocus.CameraTask.CameraAspectRatio;
import com.velnenor.ui.support.SystemUiVisibilityWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Deprecation warnings are silenced for the whole class because it uses deprecated platform calls
 * such as Resources.getDrawable(int) and ProgressDialog.
 */
@SuppressWarnings("deprecation")
public class AutoReviewActivity extends Activity implements View.OnClickListener {

    // Debug
    private static final String LOG_TAG = AutoReviewActivity.class.getSimpleName();
    public static final boolean FILE_DUMP_DEBUG = false;
    private static final boolean GAGTM_DEBUG = false;
    // Use progress wheel
    private static final boolean USE_PROGRESS_BAR = true;
    // Transparent mode
    private static final boolean TRANSPARENT_MODE = true;

    /**
     * A receiver must hold this permission to get the new-picture broadcast that SaveImageTask
     * sends after a successful blurred save.
     */
    public static final String PERMISSION_AUTO_UPLOAD = "com.velnenor.permission.SOMC_AUTO_UPLOADER";
    /**
     * Action of that broadcast; its data is the content Uri of the saved file, and a read grant is
     * attached.
     */
    public static final String ACTION_CAMERA_NEW_PICTURE = "com.velnenor.android.camera.action.NEW_PICTURE";

    // Orientations
    public static final int ORIENTATION_LANDSCAPE = 0;
    /**
     * The orientation values are rotation degrees. They go straight to View.setRotation and are
     * compared with the picture orientation extra, so a portrait picture is expected to arrive as
     * 270.
     */
    public static final int ORIENTATION_PORTRAIT = 270;

    private RelativeLayout mRelativeLayoutAutoReview;
    private RotatableToast mRotatableToast;
    private OrientationEventListener mOrientationEventListener;
    private TextView mTipsCameraSteadyText;

    // Image processing
    private RelativeLayout mFrameLayoutCheckButton;
    private RelativeLayout mRelativeLayoutSliderContainer;
    private ImageView mImageView;
    private RelativeLayout mAutoReviewContainer;
    private ImageButton mCheckButton;
    private ProgressDialog mProgressDialog;
    private ProgressBar mProgressBar;

    /**
     * Degrees read from the intent, 0 when absent. This value sets the EXIF orientation written on
     * save and swaps the horizontal and vertical native modes for non-landscape pictures.
     */
    private int mPictureOrientation;

    /**
     * Width divided by height of the stored foreground image. ExtendedOrientationEventListener
     * scales the image view by its inverse when the picture is shown turned a quarter turn.
     */
    private float mPictureAspectRatio = 1.0f;
    /**
     * Kept so onDestroy can cancel the estimation; it stays null when permissions were missing and
     * the task never started.
     */
    private AsyncTask mObjectEstimationTask = null;
    /**
     * Subsampled decode of the foreground, shown until the first native preview replaces it; it is
     * then recycled.
     */
    private Bitmap mBitmapInput;
    /**
     * Output buffer the native preview call draws into, sized to the even-rounded preview area.
     * Every UpdatePreviewTask writes into this one instance.
     */
    private Bitmap mBitmapPreview;

    private DefocusJNI mDefocusJNI;
    /**
     * Set right after initialize returns, even when initialize failed, so TerminateActivityTask
     * still calls finish on the native side.
     */
    private boolean mIsDefocusJNIInitialized = false;
    /**
     * Stays -1 until estimation reaches getValidationCode. Only 0 enables the tap toggle and leads
     * to the blurred save; any other value takes the copy-the-input path.
     */
    private int mValidationCode = -1;
    // Number of defocus steps on the slider
    private static final int MAX_DEFOCUS_LEVEL = 16;
    /**
     * Ranges from 0 to MAX_DEFOCUS_LEVEL. onCreate starts it at 8, the middle of the arc, which
     * the check button treats as "no change" when the mode is normal.
     */
    private int mDefocusLevel = 0;
    /**
     * Starts at -1 so the first slider move always differs from it and renders a preview.
     */
    private int mLastDefocusLevel = -1;
    private static final int DEFOCUS_MODE_NORMAL = 0;
    private static final int DEFOCUS_MODE_HORIZONTAL = 1;
    private static final int DEFOCUS_MODE_VERTICAL = 2;
    /**
     * Java-side record of the chosen button. The native mode it maps to depends on
     * mPictureOrientation, as set in onClick.
     */
    private int mSelectedDefocusMode = DEFOCUS_MODE_NORMAL;

    private MediaScannerConnection mMediaScannerConnection;

    /**
     * True until onResume clears it. SaveImageTask reads it to choose between showing the controls
     * again (automatic save) and ending the activity (check button).
     */
    private boolean mIsSaveButtonClicked = true;
    private boolean mIsUpdatingPreview = false;
    /**
     * Set on the worker thread inside SaveImageTask and cleared in its onPostExecute, so a second
     * queued save finds it set and writes nothing.
     */
    private boolean mIsSavingImage = false;
    /**
     * True while a task is working. It blocks back presses and the tap toggle, and it stops
     * onDestroy from recycling the preview bitmap.
     */
    private boolean mIsBackgroundProcessing = false;
    // Slider bar (logo) control
    private ImageView mImageViewSliderCursor;
    /**
     * Radius of the slider arc in dp; angle2ThumbPos multiplies by the density to get pixels.
     */
    private static final int TOUCH_AREA_RADIUS = 125; // in restrictive
                                                      // area, in dp.
    private float mDensity;
    /**
     * Width of the arc: 90 degrees centred on pi, so valid angles run from 3pi/4 (level 16, upper
     * left) to 5pi/4 (level 0, lower left).
     */
    private static final double TOUCH_AREA_ANGLE = Math.PI / 2d; // in restrictive
                                                                 // area.
    private GestureDetector mGestureDetector;
    /**
     * Picks the starting orientation value that onResume writes into mCurrentOrientation.
     */
    private boolean mIsDeviceLandscapeFlg = false;
    public int mCurrentOrientation = ORIENTATION_LANDSCAPE;
    
    private Button mButtonDefocusModeHorizontal;
    private Button mButtonDefocusModeVertical;
    private Button mButtonDefocusModeNormal;

    private LinearLayout mLinearLayoutBokehModeSwitch;
    
    /** Current device aspect ratio */
    private CameraAspectRatio mDeviceAspectRatio = CameraAspectRatio.ASPECT_RATIO_16_9;
    /**
     * Exif information
     */
    private String aperture;
    /**
     * These fields, from aperture on, are read from the foreground file by getExifInformation and
     * written onto the saved output by setExifInformation. A null field means the tag was absent,
     * and it is then not written.
     */
    private String date_time;
    private String date_time_orig;
    private String exposure_time;
    private String flash;
    private String focal_length;
    private String gps_altitude;
    private String gps_altitude_ref;
    private String gps_datestamp;
    private String gps_latitude;
    private String gps_latitude_ref;
    private String gps_longitude;
    private String gps_longitude_ref;
    private String gps_processing_method;
    private String gps_timestamp;
    private String image_length;
    private String image_width;
    private String iso;
    private String make;
    private String model;
    /**
     * Not copied from the source file; getExifInformation derives it from mPictureOrientation.
     */
    private String imageExifOrientation;
    private String whitebalance;

    // Image width of input image
    private int mInputImageWidth;
    // Image height of input image
    private int mInputImageHeight;
    // Image width of preview image
    private int mPreviewImageWidth;
    // Image height of preview image
    private int mPreviewImageHeight;

    private static final int MASK_1 = 1;
    private static final int MASK_2 = 2;
    private static final int MASK_3 = 3;
    private static final int MASK_4 = 4;
    private static final int MASK_5 = 5;
    private static final int MASK_6 = 6;
    private static final int MASK_7 = 7;

    /**
     * Captured once per activity instance. The output name and the FG/BG copy names therefore
     * share one timestamp, and getUniqueFilePath adds a numeric suffix when that name is taken.
     */
    private Date now = new Date();

    /**
     * Initialization.
     */

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onCreate(final Bundle savedInstanceState) {
        Log.d(LOG_TAG, "--onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_review);
        // Lets the layout extend behind the status and navigation bars; the wrapper calls below
        // then set translucency and low-profile mode.
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        Intent intentFromCamera = getIntent();
        // The extra carries an enum ordinal and indexes values() directly, so a value outside the
        // enum's range would throw ArrayIndexOutOfBoundsException here. An absent extra means
        // 16:9.
        int deviceAspectRatio = intentFromCamera.getIntExtra(CameraTask.DEVICE_ASPECT_RATIO,
                CameraAspectRatio.ASPECT_RATIO_16_9.ordinal());
        mDeviceAspectRatio = CameraAspectRatio.values()[deviceAspectRatio];
        mSysUiWrapper = SystemUiVisibilityWrapper.newInstance(findViewById(R.id.auto_review));
        // On KitKat and later the window gets translucent status and navigation flags, and the
        // hide-navigation and immersive flags are cleared. Older versions set hide-navigation
        // layout and translucency through the wrapper only.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            mSysUiWrapper.setTranslucentBackgroundOpacity(-2);
            mSysUiWrapper.apply();
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setAttributes(params);
            mSysUiWrapper
                    .setVisibilityFlag(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, false)
                    .setVisibilityFlag(View.SYSTEM_UI_FLAG_IMMERSIVE, false)
                    .setVisibilityFlag(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, false);
            mSysUiWrapper.setVisibilityFlag(View.SYSTEM_UI_FLAG_LOW_PROFILE, true);
        } else {
            mSysUiWrapper.setVisibilityFlag(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION, true).setTranslucentBackground(true)
                    .setTranslucentBackgroundOpacity(-2);
            mSysUiWrapper.setVisibilityFlag(View.SYSTEM_UI_FLAG_LOW_PROFILE, true);
            mSysUiWrapper.apply();
        }
        // Applied once more after either branch, so the low-profile flag set last on the KitKat
        // path also takes effect.
        mSysUiWrapper.apply();

        mPictureOrientation = getIntent()
                .getIntExtra(getString(R.string.intent_picture_orientation), ORIENTATION_LANDSCAPE);
        // Kept for the slider math, which converts dimension resources to dp and back.
        mDensity = getResources().getDisplayMetrics().density;

        // Views are looked up before listeners are attached, and the controls are hidden until the
        // automatic save finishes.
        initializeLayoutObjects();
        setOnClickListener();

        invisibleAllContents();

        // Only a device matching isxLarge800 but not isxLarge600 starts in portrait; every other
        // configuration starts in landscape.
        if (getResources().getBoolean(R.bool.isxLarge600)) {
            mIsDeviceLandscapeFlg = true;
        } else if (getResources().getBoolean(R.bool.isxLarge800)) {
            mIsDeviceLandscapeFlg = false;
        } else {
            mIsDeviceLandscapeFlg = true;
        }
        mRotatableToast = new RotatableToast(this);
        mRelativeLayoutAutoReview.addView(mRotatableToast);
        // The window's own brightness, normally -1 meaning no override, is saved so the success
        // and failure paths can restore it after the dimming below.
        mSystemBrightness = getWindow().getAttributes().screenBrightness;
        // Change screen brightness
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the screen to 35% while the estimation and the first save run.
        params.screenBrightness = 0.35f;
        getWindow().setAttributes(params);

        mProgressBar.setVisibility(View.VISIBLE);

        // Get output unique file path
        mOutputFilePath = getUniqueFilePath();

        // Created here but not initialized; ObjectEstimationTask calls initialize with the sizes
        // that showInputImage is about to compute.
        mDefocusJNI = new DefocusJNI();

        // Worked value: defocusLevel2Angle gives -pi/4 + 3pi/2 - (pi/2)*8/16 = pi, so the thumb
        // starts at the leftmost point of the arc.
        mDefocusLevel = MAX_DEFOCUS_LEVEL / 2;
        updateSliderThumb(defocusLevel2Angle());
        // Has to run before the task starts, because it sets mInputImageWidth/Height,
        // mPreviewImageWidth/Height and mBitmapPreview, which initialize and the preview calls
        // use.
        showInputImage();
        // Without camera and storage permission nothing is processed and the activity closes
        // straight away, so no native instance is ever initialized.
        if (RuntimePermissionUtil.checkPermissionGrant(RuntimePermissionUtil.PERMISSIONS_CAMERA_STORAGE, this)) {
            mObjectEstimationTask = new ObjectEstimationTask().execute();
        } else {
            finish();
        }
    }

    private void initializeLayoutObjects() {
        mRelativeLayoutAutoReview = (RelativeLayout) findViewById(R.id.auto_review);
        // Image processing
        mAutoReviewContainer = (RelativeLayout) findViewById(R.id.auto_review_controller);
        mRelativeLayoutSliderContainer = (RelativeLayout) findViewById(R.id.relative_layout_slider_container);
        mImageViewSliderCursor = (ImageView) findViewById(R.id.image_view_slider_cursor);
        mFrameLayoutCheckButton = (RelativeLayout) findViewById(R.id.frame_layout_check_button);
        mCheckButton = (ImageButton) findViewById(R.id.image_button_check);
        mLinearLayoutBokehModeSwitch = (LinearLayout) findViewById(R.id.linear_layout_bokeh_mode_switch);
        mButtonDefocusModeHorizontal = (Button) findViewById(R.id.image_button_bokeh_mode_switch_left);
        mButtonDefocusModeVertical = (Button) findViewById(R.id.image_button_bokeh_mode_switch_middle);
        mButtonDefocusModeNormal = (Button) findViewById(R.id.image_button_bokeh_mode_switch_right);
        // Matches the initial DEFOCUS_MODE_NORMAL so the button state agrees with
        // mSelectedDefocusMode before any click.
        mButtonDefocusModeNormal.setSelected(true);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * Sizes the review ImageView for the capture's aspect ratio on this device's aspect ratio,
     * stores the result in mPreviewImageWidth/Height, and returns the view. It only sets layout
     * params and reads resources, so it needs no native state.
     */
    private ImageView initializeImageViewObjects(CameraAspectRatio cameraAspectRatio) {
        Log.d(LOG_TAG, "initializeImageViewObjects...cameraAspectRatio: " + cameraAspectRatio);
        ImageView imageView = (ImageView) findViewById(R.id.image_view_auto_review);
        // Get position and size of image view from layout.
        Display display = getWindowManager().getDefaultDisplay();
        // Retrieves the original display size(not include soft key bar area)
        Point size = new Point();
        // getSize leaves out the navigation bar area; getRealSize below gives the whole panel. The
        // 18:9 cases use the first for height and the second for width.
        display.getSize(size);

        // Retrieves true device display size
        Point realSize = new Point();
        display.getRealSize(realSize);

        RelativeLayout.LayoutParams imgLp =(RelativeLayout.LayoutParams)imageView.getLayoutParams();
        mPreviewImageHeight = getResources().getDimensionPixelSize(R.dimen.preview_area_height);
        mPreviewImageWidth = 0;
        // Top margin defaults to the layout's value; only the 16:9-on-18:9 case replaces it.
        int margin = imgLp.topMargin;
        int leftMargin = 0;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        float density = metrics.density;
        switch(cameraAspectRatio) {
            case ASPECT_RATIO_4_3:
                if (CameraAspectRatio.ASPECT_RATIO_18_9 == mDeviceAspectRatio) {
                    leftMargin = getResources().getDimensionPixelSize(R.dimen.camera_preview_left_margin_for_18_9_device);
                    mPreviewImageHeight = size.y;
                    // The height fills the usable screen and the width follows 4:3. Integer
                    // division happens first, so 1080 gives 360*4 = 1440, and 1081 also gives
                    // 1440.
                    mPreviewImageWidth = mPreviewImageHeight / 3 * 4;
                } else {
                    mPreviewImageWidth = getResources().getDimensionPixelSize(R.dimen.preview_area_4_3_width);
                    // Clamps the dimension-based height to the screen and recomputes the width so
                    // the 4:3 shape holds.
                    if (mPreviewImageHeight > size.y) {
                        mPreviewImageHeight = size.y;
                        mPreviewImageWidth = mPreviewImageHeight / 3 * 4;
                    }
                }
                break;
            case ASPECT_RATIO_16_9:
                if (CameraAspectRatio.ASPECT_RATIO_18_9 == mDeviceAspectRatio) {
                    int offsetH = 0;
                    // The height offset applies only when the current density is higher than the
                    // device's stable density, as after a display-size change; half of it becomes
                    // the top margin so the shortened view stays centred.
                    if (densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE &&
                            densityDpi > DisplayMetrics.DENSITY_DEVICE_STABLE ) {
                        offsetH = getResources().getDimensionPixelSize(R.dimen.preview_area_16_9_width_for_18_9_device_offset_h);
                    }
                    mPreviewImageHeight = size.y - offsetH;
                    leftMargin = getResources().getDimensionPixelSize(R.dimen.camera_preview_left_margin_for_18_9_device);
                    // Width spans the full panel minus the same left margin on both sides.
                    mPreviewImageWidth = realSize.x - leftMargin * 2;
                    margin = offsetH / 2;
                } else {
                    mPreviewImageWidth = getResources().getDimensionPixelSize(R.dimen.preview_area_16_9_width);
                }
                break;
            case ASPECT_RATIO_18_9:
                // For an 18:9 capture only the width comes from resources; the height keeps the
                // preview_area_height default.
                mPreviewImageWidth = getResources().getDimensionPixelSize(R.dimen.preview_area_18_9_width);
                break;
        }
        imgLp.width = mPreviewImageWidth;
        imgLp.height = mPreviewImageHeight;
        imgLp.leftMargin = leftMargin;
        imgLp.topMargin = margin;
        // The view takes the unrounded size; only the bitmap and the native preview use the even
        // values computed below.
        imageView.setLayoutParams(imgLp);

        // Initialize message that direct user to keep camera steady
        mTipsCameraSteadyText = (TextView)findViewById(R.id.auto_review_camera_steady_directions);

        Log.d(LOG_TAG, "==== mPreviewImageWidth X mPreviewImageHeight : "
                + mPreviewImageWidth + " X " + mPreviewImageHeight
                + " margin: " + leftMargin);

      // Device width and height should be multiple of 2
        mPreviewImageWidth = (mPreviewImageWidth>> 1) << 1;
        // Shifting right then left clears the low bit, so 1441 becomes 1440, and an odd height
        // likewise drops by one.
        mPreviewImageHeight= (mPreviewImageHeight>> 1) << 1;
        mTipsCameraSteadyText.setRotation(mPictureOrientation);
        Log.d(LOG_TAG, "==== mPreviewImageWidth X mPreviewImageHeight after shift: "
                + mPreviewImageWidth + " X " + mPreviewImageHeight);

        return imageView;
    }

    /**
     * Called from onCreate and onRestart because onStop detaches every listener set here.
     */
    private void setOnClickListener() {
        // mSliderTouchListener is a field initializer, so it is already set when onCreate runs.
        if (mSliderTouchListener != null) {
            mRelativeLayoutSliderContainer.setOnTouchListener(mSliderTouchListener);
        }
        mCheckButton.setOnClickListener(this);

        mButtonDefocusModeHorizontal.setOnClickListener(this);
        mButtonDefocusModeVertical.setOnClickListener(this);
        mButtonDefocusModeNormal.setOnClickListener(this);
        // A new detector is made on each call because onStop sets the field to null.
        mGestureDetector = new GestureDetector(this, onGestureListener);
        if (mRelativeLayoutAutoReview != null) {
            mRelativeLayoutAutoReview.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only down events reach the gesture detector, and up events call
                    // performClick. Returning true consumes every touch on the root view.
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mGestureDetector != null) {
                            mGestureDetector.onTouchEvent(event);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        break;
                    default:
                        break;
                    }
                    return true;
                }

            });
        }
    }

    /**
     * The controls stay hidden until SaveImageTask finishes an automatic save and shows them
     * again.
     */
    private void invisibleAllContents() {
        // Image processing
        mRelativeLayoutSliderContainer.setVisibility(View.INVISIBLE);
        mFrameLayoutCheckButton.setVisibility(View.INVISIBLE);
        mLinearLayoutBokehModeSwitch.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStart() {
        Log.d(LOG_TAG, "--onStart");
        super.onStart();
    }

    @Override
    public void onRestart() {
        Log.d(LOG_TAG, "--onRestart");
        super.onRestart();
        // Restores what onStop removed: the listeners and a fresh toast view, since the old
        // reference was cleared.
        setOnClickListener();
        mRotatableToast = new RotatableToast(this);
        mRelativeLayoutAutoReview.addView(mRotatableToast);

    }

    @Override
    public void onResume() {
        Log.d(LOG_TAG, "--onResume");
        super.onResume();

        // In multi-window mode on N and later, the same intent is handed to MultiWindowActivity
        // and this one finishes; the rest of onResume still runs for this call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && isInMultiWindowMode()) {
            Log.d(LOG_TAG, "inMultiwindow mode");
            launchMultiWindow();
            finish();
        }
        if (mIsDeviceLandscapeFlg) {
            mCurrentOrientation = ORIENTATION_LANDSCAPE;
        } else {
            mCurrentOrientation = ORIENTATION_PORTRAIT;
        }
        // Created on every resume because onPause disables the listener and drops it.
        mOrientationEventListener = new ExtendedOrientationEventListener(this);
        mOrientationEventListener.enable();

        mTipsCameraSteadyText.setRotation(mPictureOrientation);

        mRotatableToast.setVisibility(View.INVISIBLE);

        // From here on, a finishing SaveImageTask shows the controls again instead of ending,
        // which is what makes the first save automatic.
        mIsSaveButtonClicked = false;
    }

    @SuppressLint("NewApi")
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindow) {
        super.onMultiWindowModeChanged(isInMultiWindow);

        Log.d(LOG_TAG, "onMultiWindowModeChanged() : " + isInMultiWindow);
        // Reacts only while this activity's window is shown, so changes caused by another activity
        // are ignored.
        if (getWindow() != null && getWindow().getDecorView() != null && getWindow().getDecorView().isShown()) {
            // multiwindow state changed by current activity
            if (isInMultiWindow) {
                launchMultiWindow();
                finish();
            }
        } // else multiwindow state changed by other activity
    }

    private void launchMultiWindow() {
        Log.d(LOG_TAG, "Launch multi window mode activity ");
        // Copying the original intent passes along its extras, such as the picture orientation and
        // aspect ratio, to the multi-window activity.
        Intent intent = new Intent(getIntent());
        intent.setClass(getApplicationContext(), MultiWindowActivity.class);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        Log.d(LOG_TAG, "--onPause");
        super.onPause();
        // Release listeners
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
            mOrientationEventListener = null;
        }
    }

    @Override
    public void onStop() {
        Log.d(LOG_TAG, "--onStop");
        // Hides whichever progress indicator is showing before the activity stops.
        if (mProgressBar != null && mProgressBar.isShown()) {
            mProgressBar.setVisibility(View.INVISIBLE);
        } else {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.hide();
            }
        }
        super.onStop();
        // The toast view is hidden and dropped; every later use checks for null first, and
        // onRestart creates a new one.
        if (null != mRotatableToast) {
            mRotatableToast.invisibleRotatableToast();
            mRotatableToast = null;
        }
        mGestureDetector = null;
        // Listeners are removed so no touch or click can start a task while the activity is
        // stopped.
        mCheckButton.setOnClickListener(null);
        mRelativeLayoutSliderContainer.setOnTouchListener(null);
        mButtonDefocusModeHorizontal.setOnClickListener(null);
        mButtonDefocusModeVertical.setOnClickListener(null);
        mButtonDefocusModeNormal.setOnClickListener(null);

    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "--onDestroy");
        super.onDestroy();
        // Cancelling makes ObjectEstimationTask stop at its next check and run onCancelled. A task
        // that has already finished can't be cancelled, so the native instance is released here.
        if (mObjectEstimationTask != null) {
            if (!mObjectEstimationTask.cancel(true)) {
                new TerminateActivityTask().execute();
            }
        }
        // The input bitmap is no longer on screen, so it can be recycled at once.
        if (mBitmapInput != null) {
            mBitmapInput.recycle();
            mBitmapInput = null;
        }
        // A running or queued task may still render into the preview bitmap, so it is then left
        // to the garbage collector.
        if (mBitmapPreview != null && !mIsBackgroundProcessing) {
            mBitmapPreview.recycle();
            mBitmapPreview = null;
        }
        mCheckButton.setOnClickListener(null);
        mRelativeLayoutSliderContainer.setOnTouchListener(null);
        mButtonDefocusModeHorizontal.setOnClickListener(null);
        mButtonDefocusModeVertical.setOnClickListener(null);
        mButtonDefocusModeNormal.setOnClickListener(null);
        // Detaches the preview bitmap from the view so it is no longer drawn.
        mImageView.setImageBitmap(null);
    }

    // The onGestureListener toggles the controller visibility on a single tap.
    private final GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Taps are ignored while a task runs, after the native instance was released, or when
        // estimation did not produce validation code 0. Otherwise a tap toggles the controller
        // container.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mIsBackgroundProcessing) {
                return true;
            }

            if (mDefocusJNI == null) {
                return true;
            }

            if (mValidationCode != 0) {
                // No inf map available!
                return true;
            }
            if (mAutoReviewContainer.getVisibility() == View.VISIBLE) {
                mAutoReviewContainer.setVisibility(View.INVISIBLE);
            } else {
                mAutoReviewContainer.setVisibility(View.VISIBLE);
            }
            return super.onSingleTapConfirmed(e);
        }
    };

    /**
     * Buckets a width/height ratio using CameraTask's two thresholds, checked in order. A ratio
     * that reaches neither stays 18:9, and that includes a zero height, since float division then
     * gives Infinity or NaN and both comparisons fail.
     */
    private CameraAspectRatio getAspectRatio(int width, int height) {
        CameraAspectRatio aspectRatio = CameraAspectRatio.ASPECT_RATIO_18_9;
        float ratio = (float) width / height;
        if (ratio < CameraTask.ASPECT_RATIO_THRES_16_9) {
            aspectRatio = CameraAspectRatio.ASPECT_RATIO_4_3;
        } else if (ratio < CameraTask.ASPECT_RATIO_THRES_18_9) {
            aspectRatio = CameraAspectRatio.ASPECT_RATIO_16_9;
        }
        return aspectRatio;
    }

    /**
     * Reads the foreground's size without decoding pixels, sizes the preview view from its aspect
     * ratio, then decodes a subsampled copy for display and allocates the preview buffer.
     */
    private void showInputImage() {
        String filePath = getFilesDir().getPath() + File.separator + getResources().getString(R.string.private_filename_foreground);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        mInputImageWidth = options.outWidth;
        mInputImageHeight = options.outHeight;
        // Integer sizes are cast first so the ratio keeps its fraction, for example 4000/3000 =
        // 1.333.
        mPictureAspectRatio = (float) mInputImageWidth / mInputImageHeight;

        // mImageView ratio should match mPictureAspectRatio
        mImageView = initializeImageViewObjects(getAspectRatio(mInputImageWidth, mInputImageHeight));
        final int inViewSize = mPreviewImageWidth * mPreviewImageHeight;
        int imageSize = mInputImageWidth * mInputImageHeight;
        // The loop ends at the smallest sample size of at least 2 whose product with the preview
        // area reaches the image area. For a 4000x3000 image (12,000,000 px) on a 1440x1080 view
        // (1,555,200 px), 7 gives 10,886,400 and 8 gives 12,441,600, so 8 is chosen. BitmapFactory
        // rounds a value down to a power of two, so 7 would decode at 4.
        int sampleSize = 1;
        // Increase the sample size until the preview area times it covers the input image
        for (int scaledSize = 0; scaledSize < imageSize; scaledSize = inViewSize * sampleSize) {
            sampleSize +=1;
        }
        Log.d(LOG_TAG, "==== mInputImageWidth X mInputImageHeight in showinputimage " + mInputImageWidth + " X " + mInputImageHeight + " sample _ size " + sampleSize);
        options.inSampleSize = sampleSize;

        options.inJustDecodeBounds = false;
        // Any earlier decode is recycled before the field is replaced.
        if (mBitmapInput != null) {
            mBitmapInput.recycle();
            mBitmapInput = null;
        }
        mBitmapInput = BitmapFactory.decodeFile(filePath, options);

        mImageView.setImageBitmap(mBitmapInput);
        Log.d(LOG_TAG, "==== mPreviewImageWidth X getHeight in showinputimage " + mPreviewImageWidth + " X " + mPreviewImageHeight);

        if (mBitmapPreview != null) {
            mBitmapPreview.recycle();
            mBitmapPreview = null;
        }
        try {
            // Sized to the even-rounded preview area because the native preview call fills it. On
            // any failure the exception is printed and the field stays null.
            mBitmapPreview = Bitmap.createBitmap(mPreviewImageWidth, mPreviewImageHeight, Bitmap.Config.ARGB_8888);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the listed EXIF tags of the foreground into fields for setExifInformation. If the
     * file cannot be opened, the fields keep their earlier values, null on first use.
     */
    private void getExifInformation(String filePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
            aperture = exif.getAttribute(ExifInterface.TAG_F_NUMBER);
            date_time = exif.getAttribute(ExifInterface.TAG_DATETIME);
            date_time_orig = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            exposure_time = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            flash = exif.getAttribute(ExifInterface.TAG_FLASH);
            focal_length = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            gps_altitude = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
            gps_altitude_ref = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);
            gps_datestamp = exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
            gps_latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            gps_latitude_ref = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            gps_longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            gps_longitude_ref = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            gps_processing_method = exif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);
            gps_timestamp = exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
            image_length = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            image_width = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            iso = exif.getAttribute(ExifInterface.TAG_ISO);
            make = exif.getAttribute(ExifInterface.TAG_MAKE);
            model = exif.getAttribute(ExifInterface.TAG_MODEL);
            Log.d(LOG_TAG, "getExifInformation...mCurrentOrientation: " + mCurrentOrientation + " mPictureOrientation:" + mPictureOrientation);
            // The orientation tag is not copied: a 270-degree picture is marked as rotate-90 and
            // every other orientation as normal.
            if (ORIENTATION_PORTRAIT != mPictureOrientation) {
                imageExifOrientation = String.valueOf(ExifInterface.ORIENTATION_NORMAL);
            } else {
                imageExifOrientation = String.valueOf(ExifInterface.ORIENTATION_ROTATE_90);
            }
            whitebalance = exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Writes each non-null saved tag, plus the derived orientation, into the JPEG at filePath.
     * saveAttributes rewrites the file, and an IOException is only logged.
     */
    private void setExifInformation(String filePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
            // Attrs remain unchanged with taken photo
            if (aperture != null) {
                exif.setAttribute(ExifInterface.TAG_F_NUMBER, aperture);
            }
            if (date_time != null) {
                exif.setAttribute(ExifInterface.TAG_DATETIME, date_time);
            }
            if (date_time_orig != null) {
                exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, date_time_orig);
            }
            if (exposure_time != null) {
                exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, exposure_time);
            }
            if (flash != null) {
                exif.setAttribute(ExifInterface.TAG_FLASH, flash);
            }
            if (focal_length != null) {
                exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, focal_length);
            }
            if (gps_altitude != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, gps_altitude);
            }
            if (gps_altitude_ref != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, gps_altitude_ref);
            }
            if (gps_datestamp != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, gps_datestamp);
            }
            if (gps_latitude != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, gps_latitude);
            }
            if (gps_latitude_ref != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, gps_latitude_ref);
            }
            if (gps_longitude != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, gps_longitude);
            }
            if (gps_longitude_ref != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, gps_longitude_ref);
            }
            if (gps_processing_method != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, gps_processing_method);
            }
            if (gps_timestamp != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, gps_timestamp);
            }
            if (image_length != null) {
                exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, image_length);
            }
            if (image_width != null) {
                exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, image_width);
            }
            if (iso != null) {
                exif.setAttribute(ExifInterface.TAG_ISO, iso);
            }
            if (make != null) {
                exif.setAttribute(ExifInterface.TAG_MAKE, make);
            }
            if (model != null) {
                exif.setAttribute(ExifInterface.TAG_MODEL, model);
            }
            if (imageExifOrientation != null) {
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, imageExifOrientation);
            }
            if (whitebalance != null) {
                exif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, whitebalance);
            }
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Tries <date>_<time>.jpg in the DCIM subfolder, then _1, _2 and so on until the name is free.
     * Because now is fixed, repeated calls check the same series of names.
     */
    private String getUniqueFilePath() {
        String filePath = getDirName() + getFileName(0);
        File file = new File(filePath);
        for (int suffix = 1; file.exists(); suffix++) {
            filePath = getDirName() + getFileName(suffix);
            file = new File(filePath);
        }
        return filePath;
    }

    /**
     * Builds DCIM/<BASE>/<MODE>/ from two string resources, upper-cased with Locale.US so the
     * result does not depend on the device language, and creates the folders if needed. It returns
     * null when mkdirs fails.
     */
    private String getDirName() {
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + File.separator;
        dir += getString(R.string.folder_base_name).toUpperCase(Locale.US) + File.separator;
        dir += getString(R.string.folder_mode_name).toUpperCase(Locale.US) + File.separator;

        File path = new File(dir);
        if (!path.exists()) {
            if (!path.mkdirs()) {
                Log.e(LOG_TAG, "failed to make directory");
                return null;
            }
        }

        return dir;
    }

    /**
     * Suffix 0 means no suffix. The date and time both come from now, so every name in this
     * activity instance carries the same stamp.
     */
    private String getFileName(int suffix) {
        String dateFormatter = "yyyyMMdd";
        String date = new SimpleDateFormat(dateFormatter, Locale.getDefault()).format(now);
        String timeFormatter = "HHmmss";
        String time = new SimpleDateFormat(timeFormatter, Locale.getDefault()).format(now);

        if (suffix == 0) {
            return String.format(Locale.getDefault(), "%s_%s.jpg", date, time);
        } else {
            return String.format(Locale.getDefault(), "%s_%s_%d.jpg", date, time, suffix);
        }
    }

    // [START slider bar control]

    /**
     * Updates the position of the slider thumb (cursor) to a given angle.
     *
     * @param angle the angle in radians.
     */
    private void updateSliderThumb(double angle) {
        // The thumb is centred on the arc point by subtracting half its size from both margins.
        // Fresh params carry no layout rules, so only these margins place it, relative to its
        // parent's top-left.
        Point thumbPos = angle2ThumbPos(angle);
        int thumbSizePx = getResources().getDimensionPixelSize(R.dimen.slider_cursor_size);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(thumbSizePx, thumbSizePx);
        params.leftMargin = thumbPos.x - thumbSizePx / 2;
        params.topMargin = thumbPos.y - thumbSizePx / 2;
        mImageViewSliderCursor.setLayoutParams(params);
    }

    /**
     * Every event moves the thumb, but only move and up events change the level, and a preview is
     * queued only when the level actually differs. A down event alone therefore never renders.
     */
    private View.OnTouchListener mSliderTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d(LOG_TAG, "slider bar touched");

            double selectedAngle = touchPos2Angle(event.getX(), event.getY());
            updateSliderThumb(selectedAngle);

            if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
                mDefocusLevel = angle2DefocusLevel(selectedAngle);
                if (mDefocusLevel != mLastDefocusLevel) {
                    // AsyncTask.execute runs tasks one at a time in order, so a fast drag queues
                    // several renders that run one after another.
                    new UpdatePreviewTask().execute();
                    mLastDefocusLevel = mDefocusLevel;
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
            }
            return true;
        }
    };

    /**
     * Window brightness saved in onCreate and written back when processing ends.
     */
    private float mSystemBrightness;

    /**
     * Set only by SaveInputImageTask, to the private foreground path it copies from.
     */
    private String mInputFilePath;
    /**
     * Chosen once in onCreate. Both SaveImageTask and SaveInputImageTask write to this one path,
     * so a later save replaces an earlier one.
     */
    private String mOutputFilePath;
    private SystemUiVisibilityWrapper mSysUiWrapper;

    /**
     * Returns the slider angle for the current defocus level.
     *
     * @return radians
     */
    private double defocusLevel2Angle() {
        // Linear map from level to angle: level 0 gives 5pi/4, level 8 gives pi, and level 16
        // gives 3pi/4.
        return -TOUCH_AREA_ANGLE / 2d + 3d * Math.PI / 2d - TOUCH_AREA_ANGLE * mDefocusLevel
                / MAX_DEFOCUS_LEVEL;
    }

    /**
     * Maps a touch position to its corresponding angle in the restrictive area.
     *
     * @param x touch x position in pixels
     * @param y touch y position in pixels
     * @return angle in radians, clamped to the restrictive area
     */
    private double touchPos2Angle(float x, float y) {
        // Works in dp: every dimension is divided by the density, and so is the touch position.
        float density = mDensity;
        float rightIconContainerWidth = getResources().getDimension(R.dimen.right_icon_container_width) / density;
        float sliderContainerWidth = getResources().getDimension(R.dimen.slider_container_width) / density;

        float sliderCenterY = getResources().getDimension(R.dimen.slider_container_height) / density / 2;
        float deltaY = sliderCenterY - y / density;

        // The arc's centre lies right of the slider container, in the middle of the right icon
        // column, and half-way down the container.
        float sliderCenterX = sliderContainerWidth + rightIconContainerWidth / 2;
        float deltaX = sliderCenterX - x / density;

        // For a touch left of the centre, atan lies between -pi/2 and pi/2, so the angle falls
        // between pi/2 and 3pi/2. For example, a touch level with the centre gives pi (level 8),
        // and one as far below as it is left gives 5pi/4 (level 0).
        double angle = Math.PI - Math.atan(deltaY / deltaX);

        double ratioAngle = angle;

        // Angles outside the 3pi/4 to 5pi/4 arc snap to the nearer end by vertical side: below the
        // centre gives 5pi/4 (level 0), and above or level gives 3pi/4 (level 16). A touch
        // straight above or below the centre makes deltaX zero, so atan sees an infinity and
        // returns plus or minus pi/2, and the angle is then snapped.
        if (angle > -TOUCH_AREA_ANGLE / 2d + 3d * Math.PI / 2d || angle < TOUCH_AREA_ANGLE / 2d + Math.PI / 2d) {
            if (y / density - sliderCenterY > 0) {
                ratioAngle = -TOUCH_AREA_ANGLE / 2d + 3d * Math.PI / 2d;
            } else {
                ratioAngle = TOUCH_AREA_ANGLE / 2d + Math.PI / 2d;
            }
        }
        return ratioAngle;
    }

    /**
     * Maps an angle to the corresponding touch position on restrictive area.
     *
     * @param angle
     * @return touch position
     */
    private Point angle2ThumbPos(double angle) {
        // Inverse of touchPos2Angle for a point on the arc. The dp result is scaled back to
        // pixels, and sine is subtracted because screen y grows downward.
        float density = mDensity;
        float rightIconContainerWidth = getResources().getDimension(R.dimen.right_icon_container_width) / density;
        float sliderContainerWidth = getResources().getDimension(R.dimen.slider_container_width) / density;
        float sliderContainerHeight = getResources().getDimension(R.dimen.slider_container_height) / density;

        Point pos = new Point();
        // At level 8 the cosine is -1, so the thumb sits TOUCH_AREA_RADIUS dp left of the arc
        // centre.
        pos.x = (int) (density * (sliderContainerWidth + rightIconContainerWidth / 2 + Math.cos(angle)
                * TOUCH_AREA_RADIUS));
        pos.y = (int) (density * (sliderContainerHeight / 2 - Math.sin(angle)
                * TOUCH_AREA_RADIUS));
        return pos;
    }

    /**
     * Maps an angle to the corresponding defocus level.
     *
     * @param angle in radians
     * @return defocus level in range
     */
    private int angle2DefocusLevel(double angle) {
        // (5pi/4 - angle) * 16 / (pi/2), truncated toward zero. 5pi/4 gives 0, pi gives 8 and
        // 3pi/4 gives 16. Angles between steps fall to the lower level, so 16 is reached only at
        // the very end of the arc.
        int defocusLevel = (int) ((-TOUCH_AREA_ANGLE / 2d + 3d * Math.PI / 2d - angle) * MAX_DEFOCUS_LEVEL / TOUCH_AREA_ANGLE);
        return defocusLevel;
    }

    // [END slider bar control]

    private void addFileToGallery(String filePath) {
        // Include the file to gallery
        setExifInformation(filePath);
        // EXIF is written before the scan so the media store indexes the final tags. Callers run
        // this on AsyncTask worker threads.
        scanMediaFile(filePath);
    }

    private void scanMediaFile(String filePath) {
        // On KitKat and later a scan-file broadcast is sent; older versions connect a
        // MediaScannerConnection on a separate thread.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(new File(filePath)));
            sendBroadcast(mediaScanIntent);
        } else {
            new ScanThread(filePath).start();
        }
    }

    private class ScanThread extends Thread {
        String filePath;

        public ScanThread(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public void run() {
            scanFile(filePath);
        }
    }

    /**
     * The client reaches the connection through this shared field: it starts the scan once
     * connected and disconnects when the scan completes.
     */
    private void scanFile(String filePath) {
        mMediaScannerConnection = new MediaScannerConnection(getApplicationContext(),
                new CustMediaScannerConnectionClient(filePath));
        mMediaScannerConnection.connect();
    }

    private class CustMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {
        private String filePath;

        public CustMediaScannerConnectionClient(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public void onMediaScannerConnected() {
            Log.d(LOG_TAG, "onMediaScannerConnected ");
            // A null MIME type lets the scanner infer the type from the file extension.
            mMediaScannerConnection.scanFile(filePath, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            Log.d(LOG_TAG, "onScanCompleted ");
            mMediaScannerConnection.disconnect();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Only the superclass runs; view rotation is handled by ExtendedOrientationEventListener.
        super.onConfigurationChanged(config);
    }

    /**
     * Clears all three buttons and selects the one for mSelectedDefocusMode, so they behave as a
     * radio group. It then queues a preview render at the current level.
     */
    private void updateDefocusMode() {
        mButtonDefocusModeNormal.setSelected(false);
        mButtonDefocusModeHorizontal.setSelected(false);
        mButtonDefocusModeVertical.setSelected(false);

        switch (mSelectedDefocusMode) {
        case DEFOCUS_MODE_NORMAL:
            mButtonDefocusModeNormal.setSelected(true);
            break;
        case DEFOCUS_MODE_HORIZONTAL:
            mButtonDefocusModeHorizontal.setSelected(true);
            break;
        case DEFOCUS_MODE_VERTICAL:
            mButtonDefocusModeVertical.setSelected(true);
            break;
        default:
            break;
        }
        if (!mIsUpdatingPreview) {
            new UpdatePreviewTask().execute();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mCheckButton) {
            mIsSaveButtonClicked = true;

            // If a tap had hidden the controller container, it is shown again before processing
            // starts.
            if (mAutoReviewContainer.getVisibility() == View.INVISIBLE) {
                mAutoReviewContainer.setVisibility(View.VISIBLE);
            }
            mRelativeLayoutSliderContainer.setVisibility(View.INVISIBLE);
            mFrameLayoutCheckButton.setVisibility(View.INVISIBLE);
            mLinearLayoutBokehModeSwitch.setVisibility(View.INVISIBLE);

            // If no processing was made skip saving/processing the image
            if (MAX_DEFOCUS_LEVEL / 2 == mDefocusLevel && mSelectedDefocusMode == DEFOCUS_MODE_NORMAL) {
                mProgressBar.setVisibility(View.VISIBLE);
                new TerminateActivityTask().execute();

            } else {
                // A save with the new settings; SaveImageTask deletes the earlier output first.
                new SaveImageTask().execute();

            }
                
        } else if (v == mButtonDefocusModeNormal) {
            // The mode field is updated even when the native instance is gone, but the buttons and
            // the preview change only when it is present.
            mSelectedDefocusMode = DEFOCUS_MODE_NORMAL;
            if (mDefocusJNI == null) {
                // do nothing
            } else {
                mDefocusJNI.setDefocusModeNormal();
                updateDefocusMode();
            }
        } else if (v == mButtonDefocusModeHorizontal) {
            mSelectedDefocusMode = DEFOCUS_MODE_HORIZONTAL;
            if (mDefocusJNI == null) {
                // do nothing
            } else {
                // For any picture orientation other than landscape the native modes are swapped.
                // For example, a 270-degree picture with the horizontal button pressed gets
                // setDefocusModeVertical.
                if (mPictureOrientation == ORIENTATION_LANDSCAPE) {
                    mDefocusJNI.setDefocusModeHorizontal();
                } else {
                    mDefocusJNI.setDefocusModeVertical();
                }
                updateDefocusMode();
            }
        } else if (v == mButtonDefocusModeVertical) {
            mSelectedDefocusMode = DEFOCUS_MODE_VERTICAL;
            if (mDefocusJNI == null) {
                // do nothing
            } else {
                if (mPictureOrientation == ORIENTATION_LANDSCAPE) {
                    mDefocusJNI.setDefocusModeVertical();
                } else {
                    mDefocusJNI.setDefocusModeHorizontal();
                }
                updateDefocusMode();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(LOG_TAG, "--onBackPressed");
        // Back does nothing while any task runs. Otherwise the native instance is released first
        // and TerminateActivityTask then finishes the activity.
        if (mIsBackgroundProcessing) {
            // disable back button
            return;
        }
        new TerminateActivityTask().execute();
    }

    /**
     * Renders the full-resolution blurred image at the current level to mOutputFilePath, copies
     * EXIF, scans the file and announces it. The first run, started by estimation, then shows the
     * controls; a run from the check button ends the activity.
     */
    private class SaveImageTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            // Hides the controls, dims the screen and shows the progress bar while the native
            // render runs.
            mRelativeLayoutSliderContainer.setVisibility(View.INVISIBLE);
            mFrameLayoutCheckButton.setVisibility(View.INVISIBLE);
            mLinearLayoutBokehModeSwitch.setVisibility(View.INVISIBLE);

            mIsBackgroundProcessing = true;
            // Change screen brightness
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.screenBrightness = 0.35f;
            getWindow().setAttributes(params);

            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(final Integer... params) {
            if (mDefocusJNI == null) {
                return null;
            }
            int result = 0;
            // A save that finds another in progress writes nothing and returns 0, so it takes the
            // success path in onPostExecute.
            if (!mIsSavingImage) {
                mIsSavingImage = true;

                File outputFile = new File(mOutputFilePath);
                // An existing output, such as the automatic save, is removed first. If deletion
                // fails, -1 sends the task into the failure path.
                if (outputFile.exists()) {
                    if (!outputFile.delete()) {
                        return -1;
                    }
                }

                if (mDefocusJNI == null) {
                   return null;
                } else {
                    // Any non-zero native result skips the gallery steps and counts as a failure.
                    result = mDefocusJNI.getImage(mOutputFilePath, mDefocusLevel);
                }
                if (result != 0) {
                    return result;
                }

                addFileToGallery(mOutputFilePath);
                
                // The content Uri comes from a helper. If it exists, the broadcast reaches only
                // receivers holding PERMISSION_AUTO_UPLOAD, grants them read access, and also
                // reaches stopped packages.
                Uri imageUri = RuntimePermissionUtil.getImageContentUri(AutoReviewActivity.this, outputFile.getPath());
                if (imageUri != null) {
                    Intent intent = new Intent(ACTION_CAMERA_NEW_PICTURE, imageUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    sendBroadcast(intent, PERMISSION_AUTO_UPLOAD);
                } else {
                    Log.i("Content Uri", "Content Uri is not found");
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            mIsSavingImage = false;
            mTipsCameraSteadyText.setVisibility(View.INVISIBLE);
            // A failed save takes the blur failure path: the toast, the unchanged capture, the end.
            if (result != null && result != 0) {
                if (null != mRotatableToast) {
                    mRotatableToast.setRotatableToastMessage(getString(R.string.failed_blur_process));
                    mRotatableToast.startRotatableToast(RotatableToast.TOAST_DURATION_SHORT, true,
                            mPictureOrientation);
                }
                new SaveInputImageTask().execute();
                mProgressBar.setVisibility(View.INVISIBLE);
                return;
            }
            // A null result, which follows a released native instance, is not treated as a failure
            // and ends here. The automatic save restores the controls, brightness and flag; a
            // check-button save ends the activity.
            if (!mIsSaveButtonClicked) {
                mFrameLayoutCheckButton.setVisibility(View.VISIBLE);
                mRelativeLayoutSliderContainer.setVisibility(View.VISIBLE);
                mLinearLayoutBokehModeSwitch.setVisibility(View.VISIBLE);
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.screenBrightness = mSystemBrightness;
                getWindow().setAttributes(params);
                mProgressBar.setVisibility(View.INVISIBLE);
                mIsBackgroundProcessing = false;
            } else {
                new TerminateActivityTask().execute();

            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Redraws mBitmapPreview at the current level on a worker thread, then shows it again on the
     * UI thread.
     */
    private class UpdatePreviewTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            mIsBackgroundProcessing = true;
        }

        @Override
        protected Integer doInBackground(final Integer... params) {
            int result = 0;
            try {
                if (mDefocusJNI == null) {
                    return null;
                } else {
                    // mDefocusLevel is read when the task runs, not when it was queued, so queued
                    // renders use the latest slider value.
                    result = mDefocusJNI.getPreviewImage(mBitmapPreview, mDefocusLevel);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "defocusTask Error!");
                // An exception is only logged; the result stays 0 and onPostExecute still shows
                // the bitmap.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            // Setting the same bitmap again wraps it in a new drawable, which makes the view
            // redraw the pixels the native call changed.
            mImageView.setImageBitmap(mBitmapPreview);
            mIsBackgroundProcessing = false;
        }
    }

    /**
     * Initializes the native instance with the input and preview sizes, feeds it both private
     * JPEGs and runs the estimation. It checks for cancellation between steps so that onDestroy
     * can stop it.
     */
    private class ObjectEstimationTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            mIsBackgroundProcessing = true;
        }

        /**
         * The native steps run in a fixed order: initialize, start, setBaseImageJpeg with the
         * foreground, addImageJpeg with the background, run, then getValidationCode. The first
         * non-zero step result is returned at once. Since result is 0 before each OR, it then
         * equals that step's code. An early return leaves mValidationCode at -1, so onPostExecute
         * takes the failure path and saves the unprocessed input.
         */
        @Override
        protected Integer doInBackground(final Integer... params) {

            // Reset first, so any early return leaves the failure value behind.
            mValidationCode = -1;
            int result = 0;
            String foregroundFilePath = getFilesDir().getPath() + File.separator + getResources().getString(R.string.private_filename_foreground);
            String backgroundFilePath = getFilesDir().getPath() + File.separator + getResources().getString(R.string.private_filename_background);
            try {
                // A second run on an already initialized instance returns -1 without doing any
                // work.
                if (mIsDefocusJNIInitialized) {
                    return -1;
                } else {
                    if (mDefocusJNI == null) {
                        return null;
                    }
                    // EXIF is read before any native work so that either save path can copy the
                    // tags later.
                    getExifInformation(foregroundFilePath);
                    if (isCancelled()) {
                        return null;
                    }
                    if (mDefocusJNI == null) {
                        return null;
                    }
                    Log.d(LOG_TAG, "==== object estimation mPreviewImageWidth X mPreviewImageHeight : "
                            + mPreviewImageWidth + " X " + mPreviewImageHeight);
                    result |= mDefocusJNI.initialize(mInputImageWidth, mInputImageHeight,
                            mPreviewImageWidth, mPreviewImageHeight, 2);
                    // Set before the result is checked, so a failed initialize still gets released
                    // by TerminateActivityTask.
                    mIsDefocusJNIInitialized = true;
                    if (result != 0) {
                        return result;
                    }

                    if (isCancelled()) {
                        return null;
                    }

                    if (mDefocusJNI == null) {
                        return null;
                    }
                    result |= mDefocusJNI.start();
                    if (result != 0) {
                        return result;
                    }

                    if (isCancelled()) {
                        return null;
                    }
                    if (mDefocusJNI == null) {
                        return null;
                    }
                    result |= mDefocusJNI.setBaseImageJpeg(foregroundFilePath, 0);
                    if (result != 0) {
                        return result;
                    }

                    if (isCancelled()) {
                        return null;
                    }
                    if (mDefocusJNI == null) {
                        return null;
                    }
                    result |= mDefocusJNI.addImageJpeg(backgroundFilePath, 0);
                    if (result != 0) {
                        return result;
                    }

                    if (isCancelled()) {
                        return null;
                    }
                    if (mDefocusJNI == null) {
                        return null;
                    }
                    result |= mDefocusJNI.run();
                    if (result != 0) {
                        return result;
                    }

                    if (isCancelled()) {
                        return null;
                    }
                    if (mDefocusJNI == null) {
                        return null;
                    }
                    mValidationCode = mDefocusJNI.getValidationCode();
                    Log.d(LOG_TAG, "mValidationCode " + mValidationCode);
                    if (isCancelled()) {
                        return null;
                    }
                }
            } catch (Exception e) {
                // An exception keeps the current result, and mValidationCode stays -1, so
                // onPostExecute takes the failure path.
                Log.e(LOG_TAG, "defocusTask Error!");
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
        }

        @Override
        protected void onPostExecute(final Integer result) {
            try {
                // A null native instance means TerminateActivityTask already ran, so nothing more
                // is done.
                if (mDefocusJNI == null) {
                    return;
                }
                // Any code other than 0 copies the unprocessed foreground to the output path and
                // ends. The controls are never shown, so no blur can be chosen.
                if (mValidationCode != 0) {
                    // No inf map available!
                    if (null != mRotatableToast) {
                        mRotatableToast.setRotatableToastMessage(getString(R.string.failed_blur_process));
                        mRotatableToast.startRotatableToast(RotatableToast.TOAST_DURATION_SHORT, true,
                                mPictureOrientation);
                    }
                    new SaveInputImageTask().execute();

                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.screenBrightness = mSystemBrightness;
                    getWindow().setAttributes(params);

                    mProgressBar.setVisibility(View.INVISIBLE);
                    mTipsCameraSteadyText.setVisibility(View.INVISIBLE);
                } else {

                    if (mDefocusJNI == null) {
                        return;
                    }
                    // The first preview is rendered synchronously on the UI thread at level 8. The
                    // input bitmap is then recycled because the preview has replaced it on screen.
                    mDefocusJNI.getPreviewImage(mBitmapPreview, mDefocusLevel);
                    mImageView.setImageBitmap(mBitmapPreview);

                    if (mBitmapInput != null) {
                        mBitmapInput.recycle();
                        mBitmapInput = null;
                    }

                    // The automatic save; mIsSaveButtonClicked is normally false by now, so this
                    // save ends by showing the controls.
                    new SaveImageTask().execute();
                }
            } catch (RuntimeException e) {
                Log.e(LOG_TAG, "defocusTask Error!");
                e.printStackTrace();
            }

        }

        /**
         * Runs instead of onPostExecute after onDestroy's cancel succeeds, so the native instance
         * is still released.
         */
        @Override
        protected void onCancelled() {
            new TerminateActivityTask().execute();
        }
    }

    /**
     * Releases the native instance off the UI thread, then finishes the activity. Several endings
     * share it, and the guard makes a second run skip the native finish.
     */
    private class TerminateActivityTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(final Void... params) {
            if (mDefocusJNI != null && mIsDefocusJNIInitialized) {
                mDefocusJNI.finish();
                mDefocusJNI = null;
                mIsDefocusJNIInitialized = false;
            }
            // Clears the flag here because the activity is about to end and nothing else will
            // reset it.
            mIsBackgroundProcessing = false;
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

            // When getRotatableToast() returns true, finish is not called here.
            if (null != mRotatableToast) {
                if (!mRotatableToast.getRotatableToast()) {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Copies the private foreground file byte for byte to mOutputFilePath, writes EXIF onto it,
     * scans it, then ends the activity through TerminateActivityTask.
     */
    private class SaveInputImageTask extends AsyncTask<Void, Void, Void> {
        private FileInputStream mFileInputStream;
        private FileOutputStream mFileOutputStream;

        @Override
        protected Void doInBackground(final Void... voids) {

            mInputFilePath = getFilesDir().getPath() + File.separator + getResources().getString(R.string.private_filename_foreground);

            File fileIn = new File(mInputFilePath);
            File fileOut = new File(mOutputFilePath);

            FileChannel inChannel = null;
            FileChannel outChannel = null;

            try {
                mFileInputStream = new FileInputStream(fileIn);
                inChannel = mFileInputStream.getChannel();

                mFileOutputStream = new FileOutputStream(fileOut);
                outChannel = mFileOutputStream.getChannel();

                // A channel-to-channel transfer of the whole file, starting at offset 0.
                inChannel.transferTo(0, inChannel.size(), outChannel);

            } catch (FileNotFoundException e) {
                Log.e(LOG_TAG, "FileNotFoundException: " + e.getMessage());
            } catch (IOException e) {
                Log.e(LOG_TAG, "IOException: " + e.getMessage());
            } finally {
                // Close the channels
                if (null != inChannel) {
                    try {
                        inChannel.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "IOException: " + e.getMessage());
                    }
                }
                if (null != outChannel) {
                    try {
                        outChannel.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "IOException: " + e.getMessage());
                    }
                }
            }

            // Runs even if the copy failed; setExifInformation then logs the IOException from
            // opening the missing file.
            addFileToGallery(mOutputFilePath);
            mIsBackgroundProcessing = false;
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            new TerminateActivityTask().execute();
        }
    }

    /**
     * Copies both private images, background first, into the DCIM subfolder as
     * <date>_<time>_BG.jpg and <date>_<time>_FG.jpg using the shared timestamp. A folder that
     * cannot be created is only logged, and the copies then fail inside doSaveInputImage.
     */
    private void saveInputImage() {
        String inputFilePath = getFilesDir().getPath() + File.separator + getResources().getString(R.string.private_filename_foreground);
        String backgroundFilePath = getFilesDir().getPath() + File.separator + getResources().getString(R.string.private_filename_background);
        String dirName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + File.separator;
        dirName += getString(R.string.folder_base_name).toUpperCase(Locale.US) + File.separator;
        dirName += getString(R.string.folder_mode_name).toUpperCase(Locale.US) + File.separator;

        File path = new File(dirName);
        if (!path.exists()) {
            if (!path.mkdirs()) {
                Log.e(LOG_TAG, "failed to make directory");
            }
        }

        String dateFormatter = "yyyyMMdd";
        String date = new SimpleDateFormat(dateFormatter, Locale.getDefault()).format(now);
        String timeFormatter = "HHmmss";
        String time = new SimpleDateFormat(timeFormatter, Locale.getDefault()).format(now);

        String fgUnchangedFileName = String.format("%s_%s_%s.jpg", date, time, "FG");
        String bgUnchangedFileName = String.format("%s_%s_%s.jpg", date, time, "BG");
        String fgUnchangedFilePath = dirName + fgUnchangedFileName;
        String bgUnchangedFilePath = dirName + bgUnchangedFileName;

        doSaveInputImage(backgroundFilePath, bgUnchangedFilePath);
        doSaveInputImage(inputFilePath, fgUnchangedFilePath);
    }

    /**
     * Copies readPath to writePath and starts a media scan only when the transfer completed
     * without an exception. Channels and streams are all closed, and closing a stream again after
     * its channel is harmless.
     */
    private void doSaveInputImage(String readPath, String writePath) {
        File fileIn = new File(readPath);
        File fileOut = new File(writePath);

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(fileIn);
            inChannel = fis.getChannel();

            fos = new FileOutputStream(fileOut);
            outChannel = fos.getChannel();

            inChannel.transferTo(0, inChannel.size(), outChannel);

            scanMediaFile(writePath);
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "FileNotFoundException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(LOG_TAG, "IOException: " + e.getMessage());
        } finally {
            // Close the channels and streams
            if (null != inChannel) {
                try {
                    inChannel.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "IOException: " + e.getMessage());
                }
            }
            if (null != outChannel) {
                try {
                    outChannel.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "IOException: " + e.getMessage());
                }
            }
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "IOException: " + e.getMessage());
                }
            }
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "IOException: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Maps the Surface rotation constants to degrees; ROTATION_0 and any other value give 0.
     */
    private int getDisplayRotation() {
        int angle = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
        case Surface.ROTATION_90:
            angle = 90;
            break;

        case Surface.ROTATION_180:
            angle = 180;
            break;

        case Surface.ROTATION_270:
            angle = 270;
            break;

        default:
            break;
        }
        return angle;
    }

    /**
     * Turns sensor angles into one of two layouts, rotating the check button, toast and tip text
     * and turning or scaling the image view to match.
     */
    private class ExtendedOrientationEventListener extends OrientationEventListener {
        public ExtendedOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // ORIENTATION_UNKNOWN arrives when the device lies flat, and the last layout is kept.
            if (orientation == ORIENTATION_UNKNOWN) {
                // Ignore unknown cases (when phones screen is flat)
                return;
            }

            // Adds the current display rotation, wrapping at 360. For example, a sensor angle of
            // 350 with a 90-degree display gives 80.
            orientation = (orientation + getDisplayRotation()) % 360;

            // 60 to 119 degrees switch to portrait, and 30 to 59 or 120 to 150 keep the current
            // layout as a dead band against flicker. Every other angle switches to landscape.
            if (orientation >= 30 && orientation <= 150) {
                if (orientation >= 60 && orientation < 120) {
                    int rotationStep = ORIENTATION_PORTRAIT;
                    setViewsRotation(rotationStep);
                    // image
                    int imageViewRotationDegrees = rotationStep - mPictureOrientation;
                    mImageView.setRotation(imageViewRotationDegrees);
                    if (mPictureOrientation == ORIENTATION_LANDSCAPE || mPictureOrientation == 180) {
                        mImageView.setScaleX(1 / mPictureAspectRatio);
                        mImageView.setScaleY(1 / mPictureAspectRatio);
                    } else {
                        mImageView.setScaleX(1);
                        mImageView.setScaleY(1);
                    }
                    //selector
                    mButtonDefocusModeHorizontal.setBackground(getResources()
                            .getDrawable(R.drawable.bokeh_mode_switch_bg_left_port_custom));
                    mButtonDefocusModeNormal.setBackground(getResources()
                            .getDrawable(R.drawable.bokeh_mode_switch_bg_right_port_custom));
                    mButtonDefocusModeVertical.setBackground(getResources()
                            .getDrawable(R.drawable.bokeh_mode_switch_bg_middle_port_custom));
                }
            } else {
                    int rotationStep = ORIENTATION_LANDSCAPE;
                    setViewsRotation(rotationStep);
                    // image
                    int imageViewRotationDegrees = rotationStep - mPictureOrientation;
                    mImageView.setRotation(imageViewRotationDegrees);
                    if (mPictureOrientation == ORIENTATION_LANDSCAPE || mPictureOrientation == 180) {
                        mImageView.setScaleX(1);
                        mImageView.setScaleY(1);
                    } else {
                        mImageView.setScaleX(1 / mPictureAspectRatio);
                        mImageView.setScaleY(1 / mPictureAspectRatio);
                    }
                    //selector
                    mButtonDefocusModeHorizontal.setBackground(getResources().getDrawable(R.drawable.bokeh_mode_switch_bg_left_custom));
                    mButtonDefocusModeNormal.setBackground(getResources().getDrawable(R.drawable.bokeh_mode_switch_bg_right_custom));
                    mButtonDefocusModeVertical.setBackground(getResources().getDrawable(R.drawable.bokeh_mode_switch_bg_middle_custom));
            }
        }

        /**
         * Rotates only the check button, the tip text and the toast, each when present; the slider
         * and the mode buttons stay in place.
         */
        private void setViewsRotation(int degree) {
            if (mCheckButton != null) {
                mCheckButton.setRotation(degree);
            }
            if (mRotatableToast != null) {
                mRotatableToast.toggleRotatableToastVisibility(degree);
            }
            if (mTipsCameraSteadyText != null) {
                mTipsCameraSteadyText.setRotation(degree);
            }
        }
    }

}
