/*
 * The start: launches the app as the device's launcher does (ViewFinderActivity with the MAIN /
 * LAUNCHER intent, through Robolectric's real lifecycle) on the host stand-ins, runs the main
 * looper until idle, writes a PNG of the window and prints its path. Not a test: the README's
 * start command runs it with JUnitCore. System properties: start.picture (the PNG's path),
 * start.consented=true (permissions granted and consent given before), camera.frames (see
 * README).
 */
package com.velnenor.host;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.velnenor.backgrounddefocus.R;
import com.velnenor.backgrounddefocus.ViewFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceStart {

    @Test
    public void start() throws Exception {
        Host.setUp();
        if (Boolean.getBoolean("start.consented")) {
            Host.grantPermissions();
            Host.consentGiven();
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<ViewFinderActivity> controller =
                Robolectric.buildActivity(ViewFinderActivity.class, launcher).setup();
        SurfaceView preview = controller.get().findViewById(R.id.surface_view_camera_preview);
        if (preview != null) {
            showSurface(preview);
        }
        Host.turnDevice(false);
        shadowOf(Looper.getMainLooper()).idle();
        File picture = new File(System.getProperty("start.picture", "start.png"));
        writePicture(controller.get().getWindow().getDecorView(), picture);
        System.out.println("Start picture: " + picture.getAbsolutePath());
    }

    /** The preview's surface comes up, as the window system does on a device. */
    public static void showSurface(SurfaceView preview) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, preview.getWidth(), preview.getHeight());
    }

    /** Draws the window into a PNG. */
    static void writePicture(View window, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
