/*
 * Stand-in for the device's camera (a host part) under Robolectric: a phone's back camera with
 * its parameters (picture and preview sizes in 4:3, 16:9 and 18:9, zoom, focus modes, one focus
 * area), autofocus that succeeds through the looper, and takePicture that delivers, through the
 * looper, the JPEG of the scene at the current focus. The scene's two frames come from the folder
 * that the system property camera.frames names: near.jpg, focused on the subject, and far.jpg,
 * focused at infinity (served while the focus mode is infinity), scaled to the picture size. With
 * no folder the picture is null.
 */
package com.velnenor.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {

    private static final String PHONE = "picture-size-values=3840x2160,3264x2448,2592x1944,"
            + "4000x3000,1920x1080,1600x1200;picture-size=3264x2448;picture-format=jpeg;"
            + "preview-size-values=1920x1080,1440x1080,2160x1080,1280x720,640x480;"
            + "preview-size=1920x1080;preview-format=yuv420sp;zoom-supported=true;max-zoom=4;"
            + "zoom-ratios=100,110,120,130,150;zoom=0;focus-mode-values=continuous-picture,auto,"
            + "infinity;focus-mode=auto;max-num-focus-areas=1;focus-areas=(0,0,0,0,0)";

    private static boolean sUnavailable;
    private static ShadowDeviceCamera sOpened;
    private static int sAutoFocusCount;

    @RealObject
    private Camera camera;
    private String mParameters = PHONE;

    /** Another process holds the camera: open() fails. */
    public static void setUnavailable(boolean unavailable) {
        sUnavailable = unavailable;
    }

    /** The parameters that the app last set on the open camera. */
    public static Camera.Parameters parameters() {
        return sOpened.getParameters();
    }

    /** How many autofocus runs the app has started. */
    public static int autoFocusCount() {
        return sAutoFocusCount;
    }

    @Resetter
    public static void reset() {
        sUnavailable = false;
        sOpened = null;
        sAutoFocusCount = 0;
    }

    @Implementation
    protected static Camera open() {
        return open(0);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (sUnavailable) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        Camera camera = ShadowCamera.open(cameraId);
        sOpened = (ShadowDeviceCamera) org.robolectric.shadow.api.Shadow.extract(camera);
        return camera;
    }

    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                ClassParameter.from(Camera.class, camera));
        parameters.unflatten(mParameters);
        return parameters;
    }

    @Override
    @Implementation
    protected void setParameters(Camera.Parameters parameters) {
        mParameters = parameters.flatten();
    }

    @Override
    @Implementation
    protected void autoFocus(final Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        sAutoFocusCount++;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAutoFocus(true, camera);
            }
        });
    }

    @Override
    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter,
            Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
        final byte[] picture = frame(getParameters());
        super.stopPreview();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(picture, camera);
                }
            }
        });
    }

    /** The scene's frame at the current focus as a JPEG of the picture size, with its EXIF. */
    private static byte[] frame(Camera.Parameters parameters) {
        String folder = System.getProperty("camera.frames", "");
        if (folder.isEmpty()) {
            return null;
        }
        boolean infinity = Camera.Parameters.FOCUS_MODE_INFINITY.equals(parameters.getFocusMode());
        File source = new File(folder, infinity ? "far.jpg" : "near.jpg");
        Bitmap scene = BitmapFactory.decodeFile(source.getPath());
        if (scene == null) {
            return null;
        }
        Camera.Size size = parameters.getPictureSize();
        Bitmap picture = Bitmap.createScaledBitmap(scene, size.width, size.height, true);
        try {
            File file = File.createTempFile("frame", ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_MAKE, "Velnenor");
            exif.setAttribute(ExifInterface.TAG_MODEL, "Host camera");
            exif.setAttribute(ExifInterface.TAG_DATETIME,
                    new java.text.SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new java.util.Date()));
            exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, infinity ? "4000/1000" : "4200/1000");
            exif.saveAttributes();
            byte[] bytes = Files.readAllBytes(file.toPath());
            file.delete();
            return bytes;
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
