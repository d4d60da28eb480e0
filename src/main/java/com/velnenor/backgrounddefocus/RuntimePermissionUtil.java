package com.velnenor.backgrounddefocus;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks of the camera and storage permissions, and the media store lookup of
 * a saved picture.
 */
public class RuntimePermissionUtil {

    public static final String[] PERMISSIONS_CAMERA_STORAGE = {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] PERMISSION_CAMERA = {Manifest.permission.CAMERA};
    public static final String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * @return true when every one of the permissions is granted.
     */
    public static boolean checkPermissionGrant(String[] permissions, Context context) {
        return getPermissionNotGranted(permissions, context).isEmpty();
    }

    /**
     * @return the permissions that are not granted, in the given order.
     */
    public static List<String> getPermissionNotGranted(String[] permissions, Context context) {
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        return notGranted;
    }

    /**
     * @return true when the system would explain one of the permissions again, that is the user
     * declined it before without choosing not to be asked again.
     */
    public static boolean determineDialogType(List<String> notGranted, Activity activity) {
        for (String permission : notGranted) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true when every result of a permission request is granted.
     */
    public static boolean checkPermissionsResult(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the content URI of the media store image whose file is at the path. A file that the
     * store does not hold yet is entered; without a file the result is null.
     */
    public static Uri getImageContentUri(Context context, String filePath) {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(images,
                new String[] {MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ", new String[] {filePath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                return Uri.withAppendedPath(images, String.valueOf(id));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!new File(filePath).exists()) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, filePath);
        return context.getContentResolver().insert(images, values);
    }
}
