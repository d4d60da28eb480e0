/*
 * The device side that the app runs on under Robolectric: mounted storage with free space, an
 * orientation sensor that reports how the device is held, its media store, and the host's answers that a user or the system gives on a device (granted permissions, consent
 * already given). Used by the start and the tests.
 */
package com.velnenor.host;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

    private Host() {
    }

    /** A device held in landscape with a gigabyte free, an accelerometer and its media store. */
    public static void setUp() {
        ShadowDeviceCamera.reset();
        ShadowDefocusJNI.reset();
        mountStorage(1L << 30);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MediaStoreProvider.registerScanner(RuntimeEnvironment.getApplication());
        shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    private static SensorManager sensorManager() {
        return RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
    }

    /**
     * The accelerometer reports the device turned to portrait or held in landscape, as the
     * orientation listeners see it on a display at its current rotation.
     */
    public static void turnDevice(boolean portrait) {
        int displayDegrees = 90 * RuntimeEnvironment.getApplication()
                .getSystemService(WindowManager.class).getDefaultDisplay().getRotation();
        int sensorDegrees = ((portrait ? 90 : 0) - displayDegrees + 360) % 360;
        double angle = Math.toRadians(90 - sensorDegrees);
        float g = SensorManager.STANDARD_GRAVITY;
        Sensor accelerometer = sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer)
                .setValues(new float[] {(float) (-g * Math.cos(angle)), (float) (g * Math.sin(angle)), 0f})
                .setTimestamp(System.nanoTime())
                .build());
    }

    /** Mounts the external storage with the given free space on it. */
    public static void mountStorage(long freeBytes) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int blocks = (int) (freeBytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
        ShadowStatFs.registerStats(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), blocks * 2, blocks, blocks);
    }

    /** The user has granted the camera and storage permissions. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The user went through the first start before: terms accepted, permissions explained and
     * confirmed, tips seen.
     */
    public static void consentGiven() {
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("ResolutionPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("Should Check Terms and Conditions", true)
                .putBoolean("Should show CTA dialog", true)
                .putBoolean("permission_double_check", true)
                .putBoolean("First Launch", true)
                .putBoolean("Should Show Tips", true)
                .commit();
    }
}
