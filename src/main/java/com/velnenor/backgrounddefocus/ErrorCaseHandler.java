/*
 * Runs precondition checks before and during capture and records the reason for a failed check in
 * a static status code shared across the process. The voice-call check and the storage check each
 * return a boolean and update that status as a side effect. The picture-data check does the same
 * for a null frame. getStatus reads back whichever check last wrote the status. A separate static
 * flag tells whether a back press should finish the activity.
 */
package com.velnenor.backgrounddefocus;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.File;

public class ErrorCaseHandler {

    /**
     * Status codes stored in sStatus; the checks below write STATUS_OK, STATUS_MEMORY_UNDER_60MB,
     * STATUS_DURING_VOICE_CALL and STATUS_GENERAL_ERROR.
     */
    public static class ErrorCode {
        public static final int STATUS_OK = 0;
        public static final int STATUS_TEMPERATURE_ALREADY_HIGH = 1;
        public static final int STATUS_TEMPERATURE_REACHED_HIGH = 2;
        public static final int STATUS_CAMERA_UNAVAILABLE = 3;
        public static final int STATUS_MEMORY_UNDER_60MB = 4;
        public static final int STATUS_DURING_VOICE_CALL = 5;
        public static final int STATUS_GENERAL_ERROR = 6;
        public static final int STATUS_FINISH_VOICE_CALL = 7;
    }

    /**
     * Negative marker returned in place of a size; it cannot clash with a real size, which is
     * never below zero.
     */
    private static final int FILE_PATH_ERROR = -1;

    // Error status
    private static int sStatus;

    /**
     * Get the state of this application
     */
    public int getStatus() {
        // Although this is an instance method, it reads the static field, so every instance sees
        // the same value.
        return sStatus;
    }

    /**
     * Set the state of this application
     */
    public static void setStatus(int status) {
        sStatus = status;
    }

    private static boolean finishActivityOnBackPress;

    public static boolean isFinishActivityOnBackPress() {
        return finishActivityOnBackPress;
    }

    public static void setFinishActivityOnBackPress(boolean finishActivityOnBackPress) {
        ErrorCaseHandler.finishActivityOnBackPress = finishActivityOnBackPress;
    }

    /**
     * Check about during voice call
     */
    public static boolean duringVoiceCall(Context context) {

        TelephonyManager telephony
                = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        boolean isDuringVoiceCall = false;

        // Order matters: an idle state resets the status to STATUS_OK and erases any earlier
        // error, while an unlisted state leaves the status untouched.
        switch (telephony.getCallState()) {
        case TelephonyManager.CALL_STATE_RINGING:
        case TelephonyManager.CALL_STATE_OFFHOOK:
            isDuringVoiceCall = true;
            sStatus = ErrorCode.STATUS_DURING_VOICE_CALL;
            break;
        case TelephonyManager.CALL_STATE_IDLE:
            sStatus = ErrorCode.STATUS_OK;
            break;
        default:
            break;
        }
        return isDuringVoiceCall;
    }

    /**
     * Check about internal storage remain
     */
    public static boolean isInternalStorageRemainOver60MB() {

        long remainSize = getAvailableInternalStorageSize();
        boolean isOver60MB = false;

        // The limit is in MB and the comparison is strict, so exactly 60 MB counts as too low. A
        // true result leaves the status unchanged.
        if (remainSize > 60) {
            isOver60MB = true;
        } else if (remainSize == FILE_PATH_ERROR) {
            sStatus = ErrorCode.STATUS_GENERAL_ERROR;
            isOver60MB = false;
        } else {
            sStatus = ErrorCode.STATUS_MEMORY_UNDER_60MB;
            isOver60MB = false;
        }

        return isOver60MB;
    }

    /**
     * Check about internal storage remain
     */
    @SuppressWarnings("deprecation")
    private static long getAvailableInternalStorageSize() {

        StatFs statFs;
        long blockSize = 0;
        long availableBlocks = 0;
        try {
            // Despite the method name, the size measured is that of the shared DCIM directory,
            // which is created if it is missing.
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (!path.exists()) {
                if (!path.mkdirs()) { return FILE_PATH_ERROR; }
            }
            statFs = new StatFs(path.getPath());
            // The int getters are used up to API 17 and the long getters from API 18 on.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                blockSize = statFs.getBlockSize();
                availableBlocks = statFs.getAvailableBlocks();
            } else {
                blockSize = statFs.getBlockSizeLong();
                availableBlocks = statFs.getAvailableBlocksLong();
            }
        } catch (IllegalArgumentException e) {
            return FILE_PATH_ERROR;
        }

        /**
         * result size is to be changed to MB unit.
         */
        long result = availableBlocks * blockSize / 1024;
        // Bytes become KB and then MB through two integer divisions, e.g. 4096-byte blocks × 20000
        // free blocks = 81,920,000 bytes → 80,000 KB → 78 MB.
        return result / 1024;
    }

    /**
     * This method verify about the fetched picture data.
     *
     * @return true : the data is correct, false : incorrect
     */
    public static boolean isPictureDataCheck(byte[] data) {
        // Only null is rejected; an empty array passes as valid.
        if (data == null) {
            sStatus = ErrorCode.STATUS_GENERAL_ERROR;
            return false;
        }
        return true;
    }
}
