/*
 * Wraps a native background-defocus library behind a Java object that owns one native instance.
 * initialize creates that instance and keeps its int handle, and every later instance method
 * except rotateJpeg passes the handle to a matching native function. Each method returns the
 * native int result unchanged. Orientation arguments arrive in degrees and are turned into
 * rotate-mode indices before they reach native code. finish ends the instance's use by finishing
 * and then deleting the native object.
 */
package com.velnenor.backgrounddefocus;

import android.graphics.Bitmap;
import android.util.Log;

public class DefocusJNI {

    public static final String TAG = "DefocusJNI";

    /**
     * Rotate-mode indices passed to native code in place of degrees: 0, 90, 180 and 270 degrees
     * map to 0, 1, 2 and 3.
     */
    public static final int MORPHO_JPEGIO_ROTATEMODE_0 = 0;
    public static final int MORPHO_JPEGIO_ROTATEMODE_90 = 1;
    public static final int MORPHO_JPEGIO_ROTATEMODE_180 = 2;
    public static final int MORPHO_JPEGIO_ROTATEMODE_270 = 3;

    /**
     * Native object handle, assigned only in initialize; until then it holds 0, so initialize must
     * run before any handle-based call.
     */
    private int mHandle;
    private final native int createNativeObject();
    private final native void deleteNativeObject(int handle);
    private final native int initializeJNI(int handle, int inputWidth, int inputHeight, int previewWidth,
            int previewHeight, int maxJpegNum);

    private final native int finishJNI(int handle);

    private final native int setDefocusModeNormalJNI(int handle);
    private final native int setDefocusModeHorizontalJNI(int handle);
    private final native int setDefocusModeVerticalJNI(int handle);

    private final native int setLevelJNI(int handle, int level);

    private final native int startJNI(int handle);
    private final native int setBaseImageJpegJNI(int handle, String filename, int orientation);
    private final native int setBaseImageJNI(int handle, byte[] yuvData);
    private final native int addImageJpegJNI(int handle, String filename, int orientation);
    private final native int addImageJNI(int handle, byte[] yuvData);
    private final native int runJNI(int handle);
    private final native int getValidationCodeJNI(int handle);
    private final native int getPreviewImageJNI(int handle, Bitmap bitmap, int level);
    private final native int getImageJNI(int handle, String filename, int level);

    private final native int rotateJpegJNI(String filename, int orientation);

    static {
        // A load failure is only logged, so the class still loads, but any later native call then
        // throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("morpho_defocus_jni");
            Log.d(TAG, "load libmorpho_defocus_jni.so");

        }
        catch (java.lang.UnsatisfiedLinkError e) {
            Log.d(TAG, e.getMessage());
            Log.d(TAG,"can't loadLibrary");
        }
    }

    public DefocusJNI() {

    }

    public int initialize(int inputWidth, int inputHeight, int previewWidth, int previewHeight,
            int maxJpegNum) {
        // Each initialize call creates a new native object and overwrites the stored handle with
        // it.
        mHandle = createNativeObject();
        return initializeJNI(mHandle, inputWidth, inputHeight, previewWidth, previewHeight,
                maxJpegNum);
    }

    public int finish() {
        int ret = finishJNI(mHandle);
        // Deletion comes after finishJNI so the native finish step still runs against a live
        // object; the finish result is returned either way.
        deleteNativeObject(mHandle);
        return ret;
    }

    public int setDefocusModeNormal() {
        return setDefocusModeNormalJNI(mHandle);
    }

    public int setDefocusModeHorizontal() {
        return setDefocusModeHorizontalJNI(mHandle);
    }

    public int setDefocusModeVertical() {
        return setDefocusModeVerticalJNI(mHandle);
    }

    public int start() {
        return startJNI(mHandle);
    }

    public int setBaseImageJpeg(String filename, int orientation) {
        // The orientation is given in degrees and converted first, e.g. 180 becomes mode 2.
        return setBaseImageJpegJNI(mHandle, filename, degree2RotateMode(orientation));
    }

    public int setBaseImage(byte[] yuvData) {
        return setBaseImageJNI(mHandle, yuvData);
    }

    public int addImageJpeg(String filename, int orientation) {
        return addImageJpegJNI(mHandle, filename, degree2RotateMode(orientation));
    }

    public int addImage(byte[] yuvData) {
        return addImageJNI(mHandle, yuvData);
    }

    public int run() {
        return runJNI(mHandle);
    }

    public int getValidationCode() {
        return getValidationCodeJNI(mHandle);
    }

    public int getPreviewImage(Bitmap bitmap, int level) {
        return getPreviewImageJNI(mHandle, bitmap, level);
    }

    public int getImage(String filename, int level) {
        return getImageJNI(mHandle, filename, level);
    }

    /**
     * Takes no handle, so it works whether or not initialize has been called.
     */
    public int rotateJpeg(String filename, int orientation) {
        return rotateJpegJNI(filename, degree2RotateMode(orientation));
    }

    /**
     * Values other than 0, 90, 180 and 270 fall through the switch and keep the default of 0, so
     * 45 or -90 are treated as no rotation.
     */
    private int degree2RotateMode(int orientation) {
        int mode = 0;

        switch (orientation) {
        case 0:
            mode = MORPHO_JPEGIO_ROTATEMODE_0;
            break;
        case 90:
            mode = MORPHO_JPEGIO_ROTATEMODE_90;
            break;
        case 180:
            mode = MORPHO_JPEGIO_ROTATEMODE_180;
            break;
        case 270:
            mode = MORPHO_JPEGIO_ROTATEMODE_270;
            break;
        }
        return mode;
    }
}
