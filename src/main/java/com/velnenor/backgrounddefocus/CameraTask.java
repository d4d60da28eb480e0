/*
 * Wraps the single camera opened by Camera.open() and captures two JPEG shots in a row, each saved
 * to the app's private storage. setup() must run first: it opens the camera and creates the
 * handler. It also builds the resolution list from a fixed size table crossed with the device's
 * supported sizes, then sets the preview size, zoom and focus mode and starts preview.
 * startCapture() posts a message to CameraHandler, which takes a foreground shot with the current
 * focus. That shot's JPEG callback posts the next message, which switches to infinity focus and
 * takes a background shot, and the listener then gets onCaptureFinish(). Auto focus and touch
 * focus go through the same handler and report to the listener through onAutoFocus().
 */
package com.velnenor.backgrounddefocus;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventListener;
import java.util.List;

/**
 * Object wrapper for camera.
 */
public class CameraTask implements SurfaceHolder.Callback {

    /**
     * Candidate picture sizes as width and height pairs that share a name suffix.
     * setResolutionArray() copies them into rows of mResolutionArray, largest first. setup()
     * checks all RESOLUTION_NUM rows against the sizes the camera supports.
     */
    private static final int WIDTH_9M_18_9       = 4320;
    private static final int WIDTH_9M_16_9       = 3920;
    private static final int WIDTH_9M_16_9_2     = 3920;
    private static final int WIDTH_8M_16_9       = 3840;
    private static final int WIDTH_8M_4_3        = 3264;
    private static final int WIDTH_5M_18_9       = 3164;
    private static final int WIDTH_5M_16_9       = 3160;
    private static final int WIDTH_5M_4_3        = 2592;
    private static final int WIDTH_5M_4_3_2      = 2592;
    private static final int WIDTH_2M_18_9       = 2160;
    private static final int WIDTH_2M_16_9       = 1920;
    private static final int WIDTH_2M_4_3        = 1600;
    private static final int HEIGHT_9M_16_9      = 2204;
    private static final int HEIGHT_9M_16_9_2    = 2208;
    private static final int HEIGHT_9M_18_9      = 2160;
    private static final int HEIGHT_8M_16_9      = 2160;
    private static final int HEIGHT_8M_4_3       = 2448;
    private static final int HEIGHT_5M_18_9      = 1582;
    private static final int HEIGHT_5M_16_9      = 1582;
    private static final int HEIGHT_5M_4_3       = 1944;
    private static final int HEIGHT_5M_4_3_2     = 1952;
    private static final int HEIGHT_2M_18_9      = 1080;
    private static final int HEIGHT_2M_16_9      = 1080;
    private static final int HEIGHT_2M_4_3       = 1200;
    private static final int RESOLUTION_NUM      = 16;

    /**
     * Constants for camera state.
     */
    public static class CameraState {
        /**
         * Values stored in mCameraState or returned by startCapture(). The auto focus path sets
         * AUTO_FOCUSING, then AUTO_FOCUS_SUCCESS or AUTO_FOCUS_FAILED.
         */
        public static final int CAMERA_STATE_OK                = 0;
        public static final int REMAINING_MEMORY_UNDER_60MB    = 1;
        public static final int AUTO_FOCUSING                  = 3;
        public static final int AUTO_FOCUS_SUCCESS             = 4;
        public static final int AUTO_FOCUS_FAILED              = 5;
        public static final int TAKING_PICTURE                 = 6;
        public static final int CAMERA_IS_EVICTED              = 8;
    }

    /**
     * Upper bounds on width divided by height used by getAspectRatio(). A ratio below 1.5 counts
     * as 4:3, a ratio below 2.0 as 16:9, and anything higher as 18:9.
     */
    protected static final float ASPECT_RATIO_THRES_16_9 = 1.5f;
    protected static final float ASPECT_RATIO_THRES_18_9 = 2.0f;

    private static final String TAG = CameraTask.class.getSimpleName();
    /**
     * Message codes that CameraHandler.handleMessage() switches on.
     */
    private static final int HANDLER_MSG_TAKE_PICTURE_BACKGROUND = 0;
    private static final int HANDLER_MSG_TAKE_PICTURE_FOREGROUND = 1;
    private static final int HANDLER_MSG_START_AUTO_FOCUS = 2;
    /**
     * getCameraInstance() makes up to this many open attempts, sleeping INTERVAL_OPEN_CAMERA
     * milliseconds after each failure.
     */
    private static final int OPEN_CAMERA_RETRY_MAX = 5;
    private static final int INTERVAL_OPEN_CAMERA = 500;
    /**
     * Milliseconds the handler thread sleeps after switching to infinity focus, before the
     * background shot is taken.
     */
    private static final int INFINITY_FOCUS_INTERVAL = 200;
    /**
     * Lowest zoom ratio setup() accepts. Camera zoom ratios are in hundredths, so 125 means 1.25x.
     */
    private static final int IMAGE_CROPPING_RATIO = 125;

    public static final String DEVICE_ASPECT_RATIO = "device_aspect_ratio";

    private Context mContext = null;
    private Camera mCamera = null;
    private Handler mHandler = null;
    private CameraTaskInterface mCameraTaskListener = null;
    /**
     * Single-area list built by touchFocus() and handed to the camera parameters.
     */
    private List<Area> mFocusAreas = null;
    /**
     * When true, surfaceChanged() restarts preview after attaching the new surface.
     */
    private boolean mSetPreviewCallbackAreaFlg = false;
    private CameraAspectRatio mAspectRatio = CameraAspectRatio.ASPECT_RATIO_16_9;
    /**
     * Set by autoFocus() and its callback. autoFocus() and cancelAutoFocus() read it.
     */
    private int mCameraState = CameraState.CAMERA_STATE_OK;
    /**
     * Table rows whose size the camera supports, in table order. It is only used during setup()
     * and is nulled at the end.
     */
    private int[] mListIndex;
    /**
     * Supported and current sizes read from the camera parameters. iPictureSize is also used as a
     * probe object in setup() and is overwritten with the chosen size.
     */
    private List<Size> listPictureSize;
    private List<Size> listPreviewSize;
    private Size iPictureSize;
    private Size iPreviewSize;
    /**
     * Selectable resolutions built by setup(), in table order. setResolution() uses positions in
     * this array as indexes.
     */
    private Item[] mListItem;
    /**
     * Size, name and icon tables that share row numbers. setResolutionArray() fills them and
     * setup() nulls them once mListItem is built.
     */
    private int[][] mResolutionArray;
    private String[] mResolutionName;
    private int[] mResolutionIconId;
    private SharedPreferences mSharedPreferences;

    /**
     * Callback for capture finished.
     */
    public interface CameraTaskInterface extends EventListener {

        /**
         * Callback for capture finished.
         */
        void onCaptureFinish();
        /**
         * Called from the auto focus callback with the camera's result, after mCameraState has
         * been updated.
         */
        void onAutoFocus(boolean success);
    }

    /**
     * Runs capture and auto focus calls on the Looper of the thread that called setup(). It holds
     * CameraTask weakly, so queued messages do not keep the task alive. Each case checks mCamera,
     * because release() may have run after the message was posted.
     */
    private static class CameraHandler extends Handler {

        private final WeakReference<CameraTask> mCameraTask;

        /**
         * CameraHandler Constructor.
         * Create weak reference to CameraTask.
         * @see WeakReference
         *
         * @param cameraTask  instance reference
         */
        public CameraHandler(CameraTask cameraTask) {
            mCameraTask = new WeakReference<>(cameraTask);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The referent is gone once CameraTask has been collected, and pending messages are
            // then ignored.
            final CameraTask cameraTask = mCameraTask.get();
            if (cameraTask == null) {
                return;
            }

            switch (msg.what) {
                // First shot of a capture, taken with whatever focus is current. Its JPEG callback
                // queues the background shot.
                case HANDLER_MSG_TAKE_PICTURE_FOREGROUND:
                    Log.d(TAG, "takePicture()");
                    if (cameraTask.mCamera != null) {
                        try {
                            cameraTask.mCamera.takePicture(sShutterListener,
                                                    null, cameraTask.jpegCallbackForeground);
                        } catch (RuntimeException e) {
                            Log.e(TAG, "takePicture failed: " + e);
                        }
                    }
                    break;
                // Second shot. The preview stops after a picture is taken, and focusInfinity()
                // restarts it with infinity focus. This blocks the handler thread for
                // INFINITY_FOCUS_INTERVAL ms to give the focus change time before takePicture().
                case HANDLER_MSG_TAKE_PICTURE_BACKGROUND:
                    Log.d(TAG, "focusInfinity()");
                    if (cameraTask.mCamera == null) {
                        break;
                    }
                    cameraTask.focusInfinity();
                    try {
                      Thread.sleep(INFINITY_FOCUS_INTERVAL);
                    } catch (InterruptedException e) {
                      e.printStackTrace();
                    }
                    // The camera may have been released during the sleep, so it is checked again.
                    if (cameraTask.mCamera == null) {
                        break;
                    }
                    Log.d(TAG, "takePicture(jpegCallbackBackground)");
                    try {
                        cameraTask.mCamera.takePicture(sShutterListener,
                              null, cameraTask.jpegCallbackBackground);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "takePicture failed: " + e);
                    }
                    break;
                // The camera's autoFocus() runs asynchronously. Its callback records the result in
                // mCameraState and passes it to the listener.
                case HANDLER_MSG_START_AUTO_FOCUS:
                    if (cameraTask.mCamera == null) {
                        break;
                    }
                    try {
                        cameraTask.mCamera.autoFocus(new AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                Log.d(TAG, "onAutoFocus()");
                                // The camera may have been released between the start of focusing
                                // and this callback, so the result is dropped in that case.
                                if (cameraTask.mCamera == null) {
                                    return;
                                }
                                if (success) {
                                    Log.d(TAG, "onAutoFocus() success");
                                    cameraTask.mCameraState = CameraState.AUTO_FOCUS_SUCCESS;
                                    cameraTask.mCameraTaskListener.onAutoFocus(success);
                                } else {
                                    Log.d(TAG, "onAutoFocus() fail");
                                    cameraTask.mCameraState = CameraState.AUTO_FOCUS_FAILED;
                                    cameraTask.mCameraTaskListener.onAutoFocus(false);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shutter callback with an empty body, passed to both takePicture() calls.
     */
    static private ShutterCallback sShutterListener = new ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };

    /** jpegCallback for foreground*/
    Camera.PictureCallback jpegCallbackForeground = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.d(TAG, "jpegCallbackForeground: onPictureTaken");
            String filename = mContext.getResources()
                              .getString(R.string.private_filename_foreground);
            // Invalid data returns early, so no background shot is queued and onCaptureFinish() is
            // never called for this capture.
            if (!ErrorCaseHandler.isPictureDataCheck(data)) {
                return;
            }
            // The foreground image is written before the next message is sent, so the background
            // shot always follows a completed save attempt.
            saveJpegPrivate(data, filename);
            // Chains the background shot through the handler instead of calling takePicture() from
            // inside this callback.
            mHandler.sendEmptyMessage(HANDLER_MSG_TAKE_PICTURE_BACKGROUND);
        }
    };

    /** jpegCallback for background*/
    Camera.PictureCallback jpegCallbackBackground = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.d(TAG, "jpegCallbackBackground: onPictureTaken");
            String filename = mContext.getResources()
                              .getString(R.string.private_filename_background);

            if (!ErrorCaseHandler.isPictureDataCheck(data)) {
                return;
            }
            // The same private-file save as the foreground shot, under the background file name. A
            // failed write is only logged, and the listener is still notified.
            saveJpegPrivate(data, filename);
            if (mCameraTaskListener != null) {
                mCameraTaskListener.onCaptureFinish();
            }
        }
    };

    /**
     * Constructor.
     * @param context
     * The context
     */
    public CameraTask(Context context) {
        // Keeps the application context, which outlives the passed one. Preferences are read from
        // the passed context.
        mContext = context.getApplicationContext();
        mSharedPreferences = context.getSharedPreferences(ViewFinderActivity.PREF_NAME,Context.MODE_PRIVATE);
    }

    /**
     * This API release resources.
     */
    public void release() {
        Log.d(TAG, "release");

        // Preview stops before release. Exceptions are swallowed so that the fields below are
        // cleared anyway.
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.release();
            } catch (RuntimeException e) {
            }
            // Handler messages already queued see mCamera as null and do nothing.
            mHandler = null;
            mCamera = null;
        }
        if (mListItem != null) {
            mListItem = null;
        }
        if (mResolutionArray!=null){
            mResolutionArray=null;
        }
        if (mResolutionName != null) {
            mResolutionName = null;
        }
        if (mResolutionIconId != null) {
            mResolutionIconId = null;
        }
    }

    /**
     * This API return aspect ratio of Camera device
     * @return device aspect ratio
     */
    public CameraAspectRatio getAspectRatio() {
       return mAspectRatio;
    }

    /**
     * This API return camera state.
     * @return mCameraState.
     */
    @SuppressWarnings("unused")
    public int getCameraState() {
        return mCameraState;
    }

    /**
     * This API instantiates the camera and starts framing.
     * initialize resources, parameters and preview
     */
    public boolean setup(Context context) {
        // Returns false if the camera cannot be opened, its parameters or picture sizes are
        // unavailable, or applying parameters or starting preview throws.
        Log.d(TAG, "setup");
        mCamera = getCameraInstance();
        if (mCamera == null) {
            return false;
        }
        Camera.Parameters params = null;
        try {
             params = mCamera.getParameters();
        }
        catch(RuntimeException e) {
            return false;
        }

        if (params != null) {
            // Continuous picture focus is set here, so autoFocus() accepts the mode until
            // focusInfinity() changes it.
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        // The tables must be filled before the loop below, which reads mResolutionArray.
        setResolutionArray(context);

        if (params != null) {
            listPictureSize = params.getSupportedPictureSizes();
            iPictureSize = params.getPictureSize();
            listPreviewSize = params.getSupportedPreviewSizes();
            iPreviewSize = params.getPreviewSize();
        }

        if (null == listPictureSize) {
            return false;
        }
        if (null == iPictureSize) {
            return false;
        }
        // Orders supported sizes largest first, by width and then height, using the comparator
        // below.
        Collections.sort(listPictureSize, sort);
        int[] supportedRows=new int[RESOLUTION_NUM];
        int nCount=0;
        // The camera-owned iPictureSize is reused as a probe. Size.equals compares width and
        // height, so contains() matches exact sizes only. For example, if the camera supports only
        // rows 3 and 10, mListIndex becomes {3, 10}.
        for (int i=0;i<RESOLUTION_NUM;i++){
            iPictureSize.width=mResolutionArray[i][0];
            iPictureSize.height=mResolutionArray[i][1];
            if (listPictureSize.contains(iPictureSize)){
                supportedRows[nCount] = i;
                nCount++;
            }
          }

        mListIndex =new int[nCount];
        for (int i=0;i<nCount;i++){
            mListIndex[i] = supportedRows[i];
        }
        final int NO_STORED_RESOLUTION = -1;
        // The stored value is a position in mListItem, as passed to setResolution(), and not a
        // table row.
        int stored = mSharedPreferences.getInt(ViewFinderActivity.KEY_RESOLUTION,NO_STORED_RESOLUTION);
        mListItem = new Item[mListIndex.length];
        for (int i = 0; i < mListIndex.length; i++) {
            String title = mResolutionName[mListIndex[i]];
            int resolutionIcon = mResolutionIconId[mListIndex[i]];
            int width = mResolutionArray[mListIndex[i]][0];
            int height = mResolutionArray[mListIndex[i]][1];
            // With no stored value, the last supported row is chosen, which is the smallest size
            // in table order. With rows {3, 10}, that is row 10. A stored 0 picks row 3 instead.
            int index = (NO_STORED_RESOLUTION == stored)? mListIndex.length-1 : stored;
            if (i == index) {
                mListItem[i] = new Item(resolutionIcon, title, width, height, true);
                // The chosen item's size becomes the picture size that is applied to the
                // parameters below.
                iPictureSize.width=width;
                iPictureSize.height=height;
            } else {
                mListItem[i] = new Item(resolutionIcon, title, width, height, false);
            }
        }
        // The tables are only needed to build mListItem and are dropped afterwards.
        mListIndex=null;
        mResolutionName=null;
        mResolutionIconId=null;
        mResolutionArray=null;

        // The aspect class of the chosen picture size decides which preview sizes qualify below.
        mAspectRatio = getAspectRatio(iPictureSize.width, iPictureSize.height);

        // Preview sizes are sorted largest first, so the first size with the same aspect class as
        // the picture is the largest match. If none matches, the camera's current preview size
        // stays.
        if (null != listPreviewSize && null != iPreviewSize) {
                Collections.sort(listPreviewSize, sort);
                for (int i=0;i<listPreviewSize.size();i++){
                    Size size=listPreviewSize.get(i);
                    CameraAspectRatio ratio = getAspectRatio(size.width, size.height);
                    switch (mAspectRatio) {
                    case ASPECT_RATIO_4_3:
                        if (CameraAspectRatio.ASPECT_RATIO_4_3 == ratio ) {
                            iPreviewSize = listPreviewSize.get(i);
                            // Setting i to the list size ends the loop after the first match.
                            i=listPreviewSize.size();
                           }
                        break;
                    case ASPECT_RATIO_16_9:
                        if (CameraAspectRatio.ASPECT_RATIO_16_9 == ratio ) {
                            iPreviewSize = listPreviewSize.get(i);
                            i=listPreviewSize.size();
                        }
                        break;
                    case ASPECT_RATIO_18_9:
                        if (CameraAspectRatio.ASPECT_RATIO_18_9 == ratio) {
                            iPreviewSize = listPreviewSize.get(i);
                            i=listPreviewSize.size();
                        }
                        break;
                    default:
                        break;
                    }
                }
        }

        if (params != null) {
            params.setPreviewSize(iPreviewSize.width, iPreviewSize.height);
            params.setPictureSize(this.iPictureSize.width, this.iPictureSize.height);
        }

        if (params != null) {
            // Picks the index of the first zoom ratio of at least 1.25x. For ratios {100, 110,
            // 125, 150}, index 2 is chosen. If no ratio qualifies or the list is null, zoom stays
            // at index 0.
            if (params.isZoomSupported()) {
                List<Integer> listZoomRatios = params.getZoomRatios();
                int index = 0;
                if(listZoomRatios != null) {
                  for (int i = index; i < listZoomRatios.size(); i++) {
                    int validZoomValue = listZoomRatios.get(i);
                    if (validZoomValue >= IMAGE_CROPPING_RATIO) {
                        index = i;
                        break;
                    }
                  }
                }
                params.setZoom(index);
            }
        }

        // The handler is created here, so startCapture() and autoFocus() need a successful setup()
        // first.
        mHandler = new CameraHandler(this);

        try {
            if (mCamera != null) {
                // Parameters are applied in a single call, and preview starts before any surface
                // is attached. surfaceChanged() attaches the surface later.
                mCamera.setParameters(params);
                mCamera.setDisplayOrientation(0);
                mCamera.startPreview();
            }
        } catch (RuntimeException e) {
            return false;
        }

    return true;
    }
    /**
     * Fills rows 0 to 11 of the size, name and icon tables. The rows line up by index, so a change
     * to one table needs the same row changed in the other two.
     */
    private void setResolutionArray(Context context) {

      mResolutionArray = new int[RESOLUTION_NUM][2];
      mResolutionName = new String[RESOLUTION_NUM];
      mResolutionIconId = new int[RESOLUTION_NUM];

      // Rows run from largest to smallest by name. Within each group the order is 18:9, then 16:9,
      // then 4:3.
      mResolutionArray[0][0] = WIDTH_9M_18_9;
      mResolutionArray[0][1] = HEIGHT_9M_18_9;
      mResolutionArray[1][0] = WIDTH_9M_16_9;
      mResolutionArray[1][1] = HEIGHT_9M_16_9;
      mResolutionArray[2][0] = WIDTH_9M_16_9_2;
      mResolutionArray[2][1] = HEIGHT_9M_16_9_2;
      mResolutionArray[3][0] = WIDTH_8M_16_9;
      mResolutionArray[3][1] = HEIGHT_8M_16_9;
      mResolutionArray[4][0] = WIDTH_8M_4_3;
      mResolutionArray[4][1] = HEIGHT_8M_4_3;
      mResolutionArray[5][0] = WIDTH_5M_18_9;
      mResolutionArray[5][1] = HEIGHT_5M_18_9;
      mResolutionArray[6][0] = WIDTH_5M_16_9;
      mResolutionArray[6][1] = HEIGHT_5M_16_9;
      mResolutionArray[7][0] = WIDTH_5M_4_3;
      mResolutionArray[7][1] = HEIGHT_5M_4_3;
      mResolutionArray[8][0] = WIDTH_5M_4_3_2;
      mResolutionArray[8][1] = HEIGHT_5M_4_3_2;
      mResolutionArray[9][0] = WIDTH_2M_18_9;
      mResolutionArray[9][1] = HEIGHT_2M_18_9;
      mResolutionArray[10][0] = WIDTH_2M_16_9;
      mResolutionArray[10][1] = HEIGHT_2M_16_9;
      mResolutionArray[11][0] = WIDTH_2M_4_3;
      mResolutionArray[11][1] = HEIGHT_2M_4_3;

      // Some rows share one name string because they differ only slightly in size.
      mResolutionName[0] = context.getString(R.string.picture_9M_18_9_name);
      mResolutionName[1] = context.getString(R.string.picture_9M_16_9_name);
      mResolutionName[2] = context.getString(R.string.picture_9M_16_9_name);
      mResolutionName[3] = context.getString(R.string.picture_8M_16_9_name);
      mResolutionName[4] = context.getString(R.string.picture_8M_4_3_name);
      mResolutionName[5] = context.getString(R.string.picture_5M_18_9_name);
      mResolutionName[6] = context.getString(R.string.picture_5M_16_9_name);
      mResolutionName[7] = context.getString(R.string.picture_5M_4_3_name);
      mResolutionName[8] = context.getString(R.string.picture_5M_4_3_name);
      mResolutionName[9] = context.getString(R.string.picture_2M_18_9_name);
      mResolutionName[10] = context.getString(R.string.picture_2M_16_9_name);
      mResolutionName[11] = context.getString(R.string.picture_2M_4_3_name);

      // Icons are shared more broadly than names. For example, the 18:9 rows use the 16:9 icons.
      mResolutionIconId[0] = R.drawable.cam_resolution_setting_9mp_16_9_icn;
      mResolutionIconId[1] = R.drawable.cam_resolution_setting_9mp_16_9_icn;
      mResolutionIconId[2] = R.drawable.cam_resolution_setting_9mp_16_9_icn;
      mResolutionIconId[3] = R.drawable.cam_resolution_setting_8mp_16_9_icn;
      mResolutionIconId[4] = R.drawable.cam_resolution_setting_8mp_4_3_icn;
      mResolutionIconId[5] = R.drawable.cam_resolution_setting_5mp_16_9_icn;
      mResolutionIconId[6] = R.drawable.cam_resolution_setting_5mp_16_9_icn;
      mResolutionIconId[7] = R.drawable.cam_resolution_setting_5mp_4_3_icn;
      mResolutionIconId[8] = R.drawable.cam_resolution_setting_5mp_4_3_icn;
      mResolutionIconId[9] = R.drawable.cam_resolution_setting_2mp_16_9_icn;
      mResolutionIconId[10] = R.drawable.cam_resolution_setting_2mp_16_9_icn;
      mResolutionIconId[11] = R.drawable.cam_resolution_setting_2mp_4_3_icn;
    }

    /**
     * Get aspect ratio of a size.
     * @param width : width.
     * @param height : height.
     */
    protected CameraAspectRatio getAspectRatio(int width, int height) {
        CameraAspectRatio ratio;
        // Classifies by width divided by height. 4320x2160 gives 2.0, which is 18:9. 3840x2160
        // gives about 1.78, which is 16:9. 3264x2448 gives about 1.33, which is 4:3.
        float aspectRatio = (float) width / (float) height;

        if (aspectRatio < ASPECT_RATIO_THRES_16_9) {
            ratio = CameraAspectRatio.ASPECT_RATIO_4_3;
        } else if (aspectRatio < ASPECT_RATIO_THRES_18_9) {
            ratio = CameraAspectRatio.ASPECT_RATIO_16_9;
        } else {
            ratio = CameraAspectRatio.ASPECT_RATIO_18_9;
        }
        return ratio;
    }

    /**
     * Sorts in descending order by width, then by height when widths are equal. For example,
     * 1920x1080 comes before 1920x960, and both come before 1280x720.
     */
    private static Comparator<Size> sort = new Comparator<Camera.Size>() {
        @Override
        public int compare(Size lhs, Size rhs) {
            int width = rhs.width - lhs.width;
            return 0 == width ? rhs.height - lhs.height : width;
        }
    };

    /**
     * Returns true when the picture's width-to-height ratio differs from the preview's by at least
     * 0.2. For example, preview 1920x1080 is about 1.78 and picture 3264x2448 is about 1.33, so it
     * returns true. Picture 3840x2160 gives false.
     */
    private boolean checkChangePreviewSize(Camera.Size iPreviewSize, Camera.Size iPictureSize) {
        float cameraAspectRatio = (float)(iPreviewSize.width) / (float)(iPreviewSize.height);
        float aspectRatio = (float) iPictureSize.width / (float) iPictureSize.height;
        float ratio = 0.2f;
        if (( aspectRatio < cameraAspectRatio + ratio) && ( aspectRatio > cameraAspectRatio - ratio)) {
            return false;
        }
        return true;
    }

    /**
     * Tries Camera.open() up to OPEN_CAMERA_RETRY_MAX times. A success breaks out before the
     * sleep. After five failures null is returned, after about 2.5 seconds of sleeping.
     */
    private Camera getCameraInstance() {
        Camera camera = null;
        for (int i = 0; i < OPEN_CAMERA_RETRY_MAX; i++) {
            try {
                camera = Camera.open();
                break;
            } catch (RuntimeException e) {
                Log.w(TAG, "Camera is used by another process.");
            }
            try {
                Thread.sleep(INTERVAL_OPEN_CAMERA);
            } catch (InterruptedException e) {
                Log.d(TAG, "Retry to open the camera device.");
            }
        }
        return camera;
    }

    /**
     * This API starts capturing one picture.
     * @return int : ERROR_CODE
     */
    public int startCapture() {
        Log.d(TAG, "startCapture");
        // Refuses to start when internal storage is low, because each capture writes two JPEG
        // files. Otherwise it only queues the foreground shot and returns at once. Completion
        // arrives through onCaptureFinish().
        if (!ErrorCaseHandler.isInternalStorageRemainOver60MB()) {
            return CameraState.REMAINING_MEMORY_UNDER_60MB;
        }
        mHandler.sendEmptyMessage(HANDLER_MSG_TAKE_PICTURE_FOREGROUND);
        return CameraState.CAMERA_STATE_OK;
    }

    /**
     * This API focuses the camera.
     */
    public void autoFocus() {
        if (mCamera == null) {
            return;
        }

        try {
            Log.d(TAG, "autoFocus()");
            // A focus pass still running is cancelled before a new one starts. The state is set
            // before the focus mode is checked, so it reads AUTO_FOCUSING even when no focus call
            // is made.
            if (mCameraState == CameraState.AUTO_FOCUSING) {
                mCamera.cancelAutoFocus();
            }
            mCameraState = CameraState.AUTO_FOCUSING;

            Camera.Parameters params = mCamera.getParameters();

            Log.d(TAG, "params.getFocusMode() in autoFocus: " + params.getFocusMode());
            // Auto focus is only requested in continuous picture, auto or macro mode. After
            // focusInfinity() the mode is infinity, so calls here are logged and skipped.
            if (params.getFocusMode().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                    || params.getFocusMode().contains(Camera.Parameters.FOCUS_MODE_AUTO)
                    || params.getFocusMode().contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                mHandler.sendEmptyMessage(HANDLER_MSG_START_AUTO_FOCUS);
            } else {
                Log.d(TAG, " AutoFocus didn't get called as FOCUS_MODE is not "
                           + "CONTINUOUS_PICTURE/AUTO/MACRO ");
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "autoFocus failed: " + e);
        }

    }

    /**
     * This API cancels focusing.
     */
    public void cancelAutoFocus() {
        if (mCamera == null) {
            return;
        }
        // No cancel is sent while the state is TAKING_PICTURE.
        if (mCameraState == CameraState.TAKING_PICTURE) {
            return;
        }
        try {
          mCamera.cancelAutoFocus();
        } catch (RuntimeException e) {
        }
    }

    /**
     * This API performs the touch focus
     * @param view  view which is getting touched
     * @param motionEvent motion event performed on the view
     */
    public void touchFocus(View view, MotionEvent motionEvent) {
        // Assumes the touched view spans the whole preview, since coordinates are scaled by the
        // view's own width and height.
        int width = view.getWidth();
        int height = view.getHeight();

        float touchX = motionEvent.getX();
        float touchY = motionEvent.getY();

        // The event's coordinates in the touched view, which covers the preview, are mapped into
        // the camera's -1000 to 1000 area space. For example, in a 1080-wide view, x = 540 gives 0
        // and x = 1080 gives 1000.
        float focusX = (touchX * 2f / width - 1f);
        float focusY = (touchY * 2f / height - 1f);

        int intfocusX = (int) (focusX * 1000f);
        int intfocusY = (int) (focusY * 1000f);

        // The focus square is 200 units wide. Its center is clamped so the square stays within
        // -1000 to 1000. For example, a touch at the right edge maps to 1000, is clamped to 900,
        // and gives a rectangle from 800 to 1000.
        final int focusShapeWidth = 100;
        if (intfocusX + focusShapeWidth > 1000) {
            intfocusX = 1000 - focusShapeWidth;
        }
        if (intfocusX - focusShapeWidth < -1000) {
            intfocusX = -1000 + focusShapeWidth;
        }
        if (intfocusY + focusShapeWidth > 1000) {
            intfocusY = 1000 - focusShapeWidth;
        }
        if (intfocusY - focusShapeWidth < -1000) {
            intfocusY = -1000 + focusShapeWidth;
        }
        Rect focusRect = new Rect(intfocusX - focusShapeWidth, intfocusY - focusShapeWidth,
                intfocusX + focusShapeWidth, intfocusY + focusShapeWidth);
        // The weight 1000 is the top of the camera area weight range.
        Area area = new Area(focusRect, 1000);
        // The area list is rebuilt even when there is no camera, and in that case nothing else
        // happens.
        mFocusAreas = new ArrayList<Area>();
        mFocusAreas.add(area);
        if (mCamera == null) {
            return;
        }
        try {
            // Any focus pass still running is cancelled before the focus areas change. If
            // cancelling throws, touch focus is abandoned.
            mCamera.cancelAutoFocus();
        } catch (RuntimeException e) {
            return;
        }
        Camera.Parameters params;
        try {
            params = mCamera.getParameters();
        }
        catch(RuntimeException e) {
            return;
        }
        // Cameras reporting no focus area support are left untouched.
        if (params.getMaxNumFocusAreas() <= 0) {
            Log.d(TAG, "params.getMaxNumFocusAreas() <= 0 ");
            return;
        }
        params.setFocusAreas(null);
        params.setFocusAreas(mFocusAreas);
        try {
            mCamera.setParameters(params);
        } catch (RuntimeException e) {
            Log.d(TAG, "TouchFocus(): Runtime Exception at setParameters");
        }
        // Starts focusing on the new area. A failed setParameters is only logged, so focusing then
        // uses the previous areas.
        autoFocus();
    }

    /**
     * This API focuses at infinity.
     */
    public void focusInfinity() {
        // Switches the focus mode to infinity and restarts preview. The handler relies on the
        // restart because preview stops after takePicture(). The mode stays infinity afterwards,
        // and this code never sets it back to continuous picture.
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = null;
        try {
          params = mCamera.getParameters();
        }
        catch(RuntimeException e) {
            return;
        }
        // The parameters are re-read from the camera, so changes made earlier, such as the picture
        // size, carry over.
        params.setFocusMode(Parameters.FOCUS_MODE_INFINITY);
        Log.d(TAG, "setParameters start");
        try {
            mCamera.setParameters(params);
        } catch (RuntimeException e) {
            Log.d(TAG, "FocusInfinity(): Runtime Exception at setParameters");
        }
        Log.d(TAG, "setParameters finish");
        if (mCamera != null) {
            try {
                mCamera.startPreview();
            } catch (RuntimeException e) {
                Log.d(TAG, "FocusInfinity(): Runtime Exception at startPreview");
            }
        }
    }

    /**
     * This API stops the camera preview.
     */
    public void stopPreview() {
        // Exceptions from stopping preview are swallowed, so this can be called in any camera
        // state once the camera is set.
        if (mCamera == null) {
            return;
        }
        try {
          mCamera.stopPreview();
        } catch (RuntimeException e) {
        }
    }

    /** SurfaceHolder.Callback function
     * This API is called immediately after a surface is created.
     * @param holder  : holder of surface
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface is attached to the camera in surfaceChanged() instead.
        Log.d(TAG, "----surfaceCreated");
    }

    /** SurfaceHolder.Callback function
     * This API is called immediately after any structural changes
     * (format or size) have been made to the surface.
     * @param holder : holder of surface
     * @param format : format
     * @param width  : width of surface
     * @param height : height of surface
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "----surfaceChanged..width: " + width + "  height: " + height);
        if (mCamera != null) {
            try {
                // Every size or format change reattaches the holder. Preview is only restarted
                // when the flag set through setPreviewCallbackAreaFlg() is true.
                mCamera.setPreviewDisplay(holder);
                if (mSetPreviewCallbackAreaFlg) {
                    mCamera.startPreview();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (RuntimeException e) {
                Log.d(TAG, "Runtime Exception at StartPreview");
            }
        }
    }

    /** SurfaceHolder.Callback function
     * This API is called immediately before a surface is being destroyed.
     * @param holder : holder of surface
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (mCamera != null) {
                // Preview must stop before its surface goes away. The camera itself stays open
                // until release().
                mCamera.stopPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "surfaceDestroyed");
    }

    /**
     * This API saves jpeg picture.
     * @param jpegPicture : byte array of jpeg picture
     * @param sFileName   : file name for saving
     */
    private void saveJpegPrivate(byte[] jpegPicture, String sFileName) {
        // MODE_PRIVATE replaces any earlier file with the same name, so each capture
        // overwrites the previous one. The stream is closed even when the write fails.
        try (FileOutputStream fileOutputStream =
                     mContext.openFileOutput(sFileName, Context.MODE_PRIVATE)) {
            fileOutputStream.write(jpegPicture);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set capture finish listener.
     * @param camerateTaskListener : capture finish listener.
     */
    public void setListener(CameraTaskInterface camerateTaskListener) {
        // A single listener is kept, and a new call replaces the old one.
        mCameraTaskListener = camerateTaskListener;
    }

    /**
     *Remove capture finish listener.
     */
    public void removeListener() {
        // After removal, capture and focus results are no longer delivered.
        if (mCameraTaskListener != null) {
            mCameraTaskListener = null;
        }
    }

    /**
     *Returns a list of available resolution.
     */
    public final Item[] returnResolutionList() {
        // Returns the array built by setup(), or null before setup() or after release().
        return mListItem;
    }

    /**
     *Sets the user selected resolution.
     *@param selectedIndex
     *User selected resolution.
     */
    public void setResolution(int selectedIndex) {
        // selectedIndex is a position in the array returned by returnResolutionList(). The same
        // positions are stored under KEY_RESOLUTION and read back by setup().
        if (mCamera == null) {
            return;
        }


        Camera.Parameters params;
        try {
            params = mCamera.getParameters();
        }
        catch(RuntimeException e) {
            return;
        }
        iPictureSize = params.getPictureSize();
        if (null == iPictureSize) {
            return;
        }
        // The selected item's size is written into the Size object read from the camera and then
        // applied to the parameters.
        iPictureSize.width=mListItem[selectedIndex].getSelectedResolutionWidth();
        iPictureSize.height=mListItem[selectedIndex].getSelectedResolutionHeight();
        params.setPictureSize(iPictureSize.width, iPictureSize.height);
        listPreviewSize = params.getSupportedPreviewSizes();
        iPreviewSize = params.getPreviewSize();
        if(null != iPreviewSize && null != listPreviewSize) {
            // The preview size is only replaced when its aspect ratio differs from the new
            // picture's by at least 0.2. Otherwise the current preview size is kept and
            // mAspectRatio is not updated.
            if (checkChangePreviewSize(iPreviewSize, iPictureSize)) {
                Collections.sort(listPreviewSize, sort);
                for (int i = 0; i < listPreviewSize.size(); i++) {
                    Size size = listPreviewSize.get(i);
                    CameraAspectRatio ratio = getAspectRatio(size.width, size.height);
                    // As in setup(), the largest preview size whose aspect class matches the
                    // picture wins. mAspectRatio is updated only when such a match is found.
                    switch (getAspectRatio(iPictureSize.width, iPictureSize.height)) {
                        case ASPECT_RATIO_4_3:
                            if (CameraAspectRatio.ASPECT_RATIO_4_3 == ratio) {
                                iPreviewSize = listPreviewSize.get(i);
                                mAspectRatio = CameraAspectRatio.ASPECT_RATIO_4_3;
                                i = listPreviewSize.size();
                            }
                            break;
                        case ASPECT_RATIO_16_9:
                            if (CameraAspectRatio.ASPECT_RATIO_16_9 == ratio) {
                                iPreviewSize = listPreviewSize.get(i);
                                mAspectRatio = CameraAspectRatio.ASPECT_RATIO_16_9;
                                i = listPreviewSize.size();
                            }
                            break;
                        case ASPECT_RATIO_18_9:
                            if (CameraAspectRatio.ASPECT_RATIO_18_9 == ratio) {
                                iPreviewSize = listPreviewSize.get(i);
                                mAspectRatio = CameraAspectRatio.ASPECT_RATIO_18_9;
                                i = listPreviewSize.size();
                            }
                            break;
                        default:
                            break;
                    }
                }
                params.setPreviewSize(iPreviewSize.width, iPreviewSize.height);
                Log.d(TAG, ">>>>>>>iPreviewSize..w: " + iPreviewSize.width +
                        " h: " + iPreviewSize.height);
                Log.d(TAG, ">>>>>>>iPictureSize..w: " + iPictureSize.width +
                        " h: " + iPictureSize.height);
                // preview size changed, so the preview is stopped before applying it
                if (mCamera != null) {
                    try {
                        mCamera.stopPreview();
                    } catch (RuntimeException e) {
                        // If preview cannot be stopped, the new sizes are not applied at all.
                        return;
                    }
                }
            }
        }
        // The new parameters are applied. This method does not restart preview after stopping it.
        if (mCamera != null) {
          try {
            mCamera.setParameters(params);
          } catch (RuntimeException e) {
            Log.d(TAG, " setResolution(): RuntimeException at setParameters");
          }

        }
    }


    /**
     *Sets whether real-time viewing flag has been set.
     *@param previewCallbackAreaFlg
     *Whether real-time viewing is enabled.
     */
    public void setPreviewCallbackAreaFlg(boolean previewCallbackAreaFlg) {
        // Read by surfaceChanged() to decide whether preview restarts after the surface changes.
        mSetPreviewCallbackAreaFlg = previewCallbackAreaFlg;
    }

    /**
     * Aspect classes produced by getAspectRatio() from the thresholds above.
     */
    public enum CameraAspectRatio {
        ASPECT_RATIO_4_3,
        ASPECT_RATIO_16_9,
        ASPECT_RATIO_18_9
    }

}
