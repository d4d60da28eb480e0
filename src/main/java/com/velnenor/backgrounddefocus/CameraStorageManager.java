package com.velnenor.backgrounddefocus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Maps the external storage state and free space to a DetailStorageState. One shared instance is
 * created on first use.
 */
public class CameraStorageManager {

    private static final String TAG = CameraStorageManager.class.getSimpleName();

    /*
     * self instance
     */
    private static CameraStorageManager sInstance;

    /**
     * This enum stores the detail storage state.
     */
    public enum DetailStorageState {
        MEMORY_READY,
        MEMORY_ERR_NO_MEMORY_CARD,
        MEMORY_ERR_READ_ONLY,
        MEMORY_ERR_ACCESS,
        MEMORY_ERR_FORMAT,
        MEMORY_ERR_FULL,
        MEMORY_ERR_SHARED,
        MEMORY_READY_LOW,
        MEMORY_CHECKING,
    }

    /**
     * Both thresholds are in KB, the unit updateAvailableStorageSize returns: 153600 = 150 * 1024
     * and 61440 = 60 * 1024.
     */
    private static final long STORAGE_REMAIN_ENOUGH = 153600; // 150MB
    private static final long STORAGE_REMAIN_MIN = 61440; // 60MB

    private CameraStorageManager() {
    }

    /**
     * Singleton method to be used to obtain an instance of this class.
     *
     * @return an instance of this class.
     */
    public synchronized static CameraStorageManager getInstance() {
        // getInstance is synchronized on the class, so concurrent first calls still create only
        // one instance.
        if (sInstance == null) {
            sInstance = new CameraStorageManager();
        }
        return sInstance;
    }

    /**
     * This method checks the current state of the storage and returns the detail error state.
     * For example this can return the error 'no memory card' or 'file system broken' etc.
     *
     * @param path the storage path
     * @return {@link DetailStorageState}
     */
    public DetailStorageState updateStorageState(String path, Context context) {
        // Every branch below assigns detailState. The initial value matches the final else.
        DetailStorageState detailState = DetailStorageState.MEMORY_ERR_ACCESS;
        // This is the state of the primary external storage, not of path. Only the MEDIA_MOUNTED
        // branch looks at path itself.
        String volumeState = Environment.getExternalStorageState();
        Log.d(TAG, "updateStorageState() storage = " + path + " , volume state = " + volumeState);

        if (Environment.MEDIA_BAD_REMOVAL.equals(volumeState)) {
            // storage been removed before it was unmounted
            detailState = DetailStorageState.MEMORY_ERR_NO_MEMORY_CARD;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(volumeState)) {
            // storage is present and mounted, but mounted read only
            detailState = DetailStorageState.MEMORY_ERR_READ_ONLY;
        } else if (Environment.MEDIA_REMOVED.equals(volumeState)) {
            // storage does not exist (appears empty)
            detailState = DetailStorageState.MEMORY_ERR_NO_MEMORY_CARD;
        } else if (Environment.MEDIA_SHARED.equals(volumeState)) {
            // storage exists and is connected to usb, but not mounted within Android
            detailState = DetailStorageState.MEMORY_ERR_SHARED;
        } else if (Environment.MEDIA_UNMOUNTABLE.equals(volumeState)) {
            // storage exists but cannot be mounted
            detailState = DetailStorageState.MEMORY_ERR_FORMAT;
        } else if (Environment.MEDIA_UNMOUNTED.equals(volumeState)) {
            // storage exists but is not mounted
            detailState = DetailStorageState.MEMORY_ERR_SHARED;
        } else if (Environment.MEDIA_CHECKING.equals(volumeState)) {
            // storage exists and is currently being checked for errors
            detailState = DetailStorageState.MEMORY_CHECKING;
        } else if (Environment.MEDIA_MOUNTED.equals(volumeState)) {
            // storage exists and is mounted with read/write access
            if (checkFsWritable(path)) {
                // The size is in KB. It is 0 when StatFs fails or times out, which ends in
                // MEMORY_ERR_FULL.
                long storage_space = updateAvailableStorageSize(path);
                // The comparisons are strict: exactly 150MB free gives MEMORY_READY_LOW, and
                // exactly 60MB gives MEMORY_ERR_FULL.
                if (storage_space > STORAGE_REMAIN_ENOUGH) {
                    // several more pictures are available
                    detailState = DetailStorageState.MEMORY_READY;
                } else if (storage_space > STORAGE_REMAIN_MIN) {
                    // storage is running low
                    detailState = DetailStorageState.MEMORY_READY_LOW;
                } else {
                    // memory is full
                    detailState = DetailStorageState.MEMORY_ERR_FULL;
                }
            } else {
                // (Read only)
                detailState = DetailStorageState.MEMORY_ERR_READ_ONLY;
            }
        } else {
            // (Access error)
            detailState = DetailStorageState.MEMORY_ERR_ACCESS;
        }
        Log.d(TAG, "updateStorageState() storage = " + path + " , detail state = " + detailState);

        return detailState;
    }

    /**
     * Creates the directory if it is missing. Returns false when path is not a directory and
     * cannot be created, for example when it names an existing file.
     */
    private boolean checkFsWritable(String path) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            if (!dir.mkdirs()) {
                return false;
            }
        }
        return dir.canWrite();
    }

    // Thread of GetStatFsTask
    public static class GetStatFsTask implements Callable<StatFs> {

        private final String mPath;

        /**
         * A null path is rejected here, in the caller's thread at submit time, rather than inside
         * the future.
         */
        public GetStatFsTask(String path) {
            if (path == null) {
                throw new IllegalArgumentException("Target path is null.");
            }
            mPath = path;
        }

        @Override
        public StatFs call() {
            // The StatFs constructor throws IllegalArgumentException for a path it cannot query.
            // It is mapped to null so the caller gets null instead of an ExecutionException.
            StatFs statFs;
            try {
                statFs = new StatFs(mPath);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "Create StatFs failed.");
                statFs = null;
            }
            return statFs;
        }
    }

    public static final int TIMEOUT_GET_STATFS = 3000; // msec

    /**
     * Queries StatFs on a separate thread so a stalled filesystem blocks the caller for at most
     * TIMEOUT_GET_STATFS ms. Returns null on timeout, interruption or failure. A null path throws
     * before the try.
     */
    public StatFs getStatFs(String path) {
        Log.d(TAG, "getStatFs: " + path);

        // Run with timeout under multi-threaded
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // A new single-thread executor is made per call and is always shut down in finally.
        Future<StatFs> future = executor.submit(new GetStatFsTask(path));
        StatFs result = null;
        try {
            // Timeout
            result = future.get(TIMEOUT_GET_STATFS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.d(TAG, "GetStatFsTask has been interrupted.");
        } catch (ExecutionException e) {
            Log.d(TAG, "GetStatFsTask failed. ExecutionException.");
        } catch (TimeoutException e) {
            Log.d(TAG, "GetStatFsTask failed. TimeoutException.");
        } finally {
            // cancel(true) interrupts the worker if it is still running after a timeout. It has no
            // effect on a finished task.
            future.cancel(true);
            executor.shutdown();
        }
        return result;
    }

    @SuppressLint("NewApi")
    /**
     * This method returns the remaining size of the storage in KB.
     *
     * @param path the storage path
     */
    private long updateAvailableStorageSize(String path) {
        long availableSize = 0;
        long blockSize = 0;
        long availableBlocks = 0;
        StatFs statfs = getStatFs(path);

        // Returning 0 makes updateStorageState report MEMORY_ERR_FULL.
        if (statfs == null) {
            Log.d(TAG, "Failed to get StatFs: " + path);
            return 0;
        }

        // The long getters exist only from API 18, so API 17 and below use the int versions.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            blockSize = statfs.getBlockSize();
            availableBlocks = statfs.getAvailableBlocks();
        } else {
            blockSize = statfs.getBlockSizeLong();
            availableBlocks = statfs.getAvailableBlocksLong();
        }

        Log.d(TAG, "getAvailableSize size: " + Long.toString(blockSize));
        Log.d(TAG, "getAvailableSize num: " + Long.toString(availableBlocks));

        // Bytes are converted to KB. For example, 4096-byte blocks * 38400 available = 157286400
        // bytes, / 1024 = 153600 KB. Math.max keeps the result from going below 0.
        availableSize = Math.max(0, blockSize * availableBlocks / 1024);
        Log.d(TAG, "getAvailableSize total[KB]: " + Long.toString(availableSize));
        return availableSize;
    }
}
