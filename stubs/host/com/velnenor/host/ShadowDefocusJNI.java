/*
 * Replacement for the native defocus library that DefocusJNI loads (outside code that can't be
 * had here), as a Robolectric shadow: the natives of DefocusJNI are routed to these methods. One
 * engine per handle. The base shot is focused on the subject and the added shot at infinity; run()
 * compares local sharpness between the two to find the subject (sharp in the base shot, not in
 * the other) and sets the validation code from its flags: 1 nothing in focus, 2 the focus did not
 * change between the shots, 4 the subject fills too much of the frame (summed; 0 is usable). The
 * renders blur everything but the subject, stronger as the level (0 to 16) rises: in both
 * directions for normal mode, along x for horizontal and along y for vertical. A failing step
 * returns non-zero.
 */
package com.velnenor.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.velnenor.backgrounddefocus.DefocusJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@Implements(DefocusJNI.class)
public class ShadowDefocusJNI {

    private static final int OK = 0;
    private static final int ERROR = 1;
    private static final int NO_FOCUS = 1;
    private static final int SAME_FOCUS = 2;
    private static final int LARGE_HOST = 4;
    /** Longest side of the sharpness analysis. */
    private static final int ANALYSIS_SIZE = 512;
    /** Local sharpness below this (mean absolute Laplacian, 0..255 scale) is out of focus. */
    private static final float IN_FOCUS = 6f;

    private static final Map<Integer, Engine> sEngines = new HashMap<>();
    private static int sNextHandle;

    private static final class Engine {
        boolean initialized;
        int mode;
        Bitmap base;
        Bitmap second;
        float[] mask;
        int maskWidth;
        int maskHeight;
        int validationCode = -1;
    }

    @Resetter
    public static void reset() {
        sEngines.clear();
        sNextHandle = 0;
    }

    private static Engine engine(int handle) {
        Engine engine = sEngines.get(handle);
        return engine != null && engine.initialized ? engine : null;
    }

    @Implementation
    protected int createNativeObject() {
        sEngines.put(++sNextHandle, new Engine());
        return sNextHandle;
    }

    @Implementation
    protected void deleteNativeObject(int handle) {
        sEngines.remove(handle);
    }

    @Implementation
    protected int initializeJNI(int handle, int inputWidth, int inputHeight, int previewWidth,
            int previewHeight, int imageCount) {
        Engine engine = sEngines.get(handle);
        if (engine == null || inputWidth <= 0 || inputHeight <= 0 || imageCount != 2) {
            return ERROR;
        }
        engine.initialized = true;
        return OK;
    }

    @Implementation
    protected int finishJNI(int handle) {
        if (startJNI(handle) != OK) {
            return ERROR;
        }
        sEngines.get(handle).initialized = false;
        return OK;
    }

    private int setMode(int handle, int mode) {
        Engine engine = engine(handle);
        if (engine == null) {
            return ERROR;
        }
        engine.mode = mode;
        return OK;
    }

    @Implementation
    protected int setDefocusModeNormalJNI(int handle) {
        return setMode(handle, 0);
    }

    @Implementation
    protected int setDefocusModeHorizontalJNI(int handle) {
        return setMode(handle, 1);
    }

    @Implementation
    protected int setDefocusModeVerticalJNI(int handle) {
        return setMode(handle, 2);
    }

    @Implementation
    protected int startJNI(int handle) {
        Engine engine = engine(handle);
        if (engine == null) {
            return ERROR;
        }
        engine.base = null;
        engine.second = null;
        engine.mask = null;
        engine.validationCode = -1;
        return OK;
    }

    /** Reads a JPEG file turned by the rotate code (0, 90, 180, 270 degrees). */
    private static Bitmap read(String filename, int rotateCode) {
        Bitmap bitmap = BitmapFactory.decodeFile(filename);
        if (bitmap == null || rotateCode == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(90 * rotateCode);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Implementation
    protected int setBaseImageJpegJNI(int handle, String filename, int rotateCode) {
        Engine engine = engine(handle);
        Bitmap image = engine == null ? null : read(filename, rotateCode);
        if (image == null) {
            return ERROR;
        }
        engine.base = image;
        return OK;
    }

    @Implementation
    protected int addImageJpegJNI(int handle, String filename, int rotateCode) {
        Engine engine = engine(handle);
        Bitmap image = engine == null || engine.base == null ? null : read(filename, rotateCode);
        if (image == null) {
            return ERROR;
        }
        engine.second = image;
        return OK;
    }

    /** Local sharpness: mean absolute Laplacian of the luma around each pixel. */
    private static float[] sharpness(Bitmap image, int width, int height) {
        Bitmap small = Bitmap.createScaledBitmap(image, width, height, true);
        int[] argb = new int[width * height];
        small.getPixels(argb, 0, width, 0, 0, width, height);
        float[] luma = new float[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            luma[i] = 0.299f * ((c >> 16) & 0xff) + 0.587f * ((c >> 8) & 0xff) + 0.114f * (c & 0xff);
        }
        float[] edges = new float[luma.length];
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x;
                edges[i] = Math.abs(4 * luma[i] - luma[i - 1] - luma[i + 1] - luma[i - width]
                        - luma[i + width]);
            }
        }
        return boxBlur(edges, width, height, 3, true, true);
    }

    @Implementation
    protected int runJNI(int handle) {
        Engine engine = engine(handle);
        if (engine == null || engine.base == null || engine.second == null) {
            return ERROR;
        }
        float scale = (float) ANALYSIS_SIZE
                / Math.max(engine.base.getWidth(), engine.base.getHeight());
        int width = Math.max(3, Math.round(engine.base.getWidth() * scale));
        int height = Math.max(3, Math.round(engine.base.getHeight() * scale));
        float[] near = sharpness(engine.base, width, height);
        float[] far = sharpness(engine.second, width, height);
        float[] mask = new float[near.length];
        int inFocus = 0;
        int changed = 0;
        int subject = 0;
        for (int i = 0; i < near.length; i++) {
            boolean sharpNear = near[i] > IN_FOCUS;
            boolean sharpFar = far[i] > IN_FOCUS;
            if (sharpNear || sharpFar) {
                inFocus++;
            }
            if (Math.abs(near[i] - far[i]) > 0.5f * Math.max(near[i], far[i])
                    && (sharpNear || sharpFar)) {
                changed++;
            }
            if (sharpNear && near[i] > 1.5f * far[i]) {
                mask[i] = 1f;
                subject++;
            }
        }
        int pixels = near.length;
        int code = 0;
        if (inFocus < pixels / 100) {
            code |= NO_FOCUS;
        }
        if (changed < pixels / 100) {
            code |= SAME_FOCUS;
        }
        if (subject > pixels * 6 / 10) {
            code |= LARGE_HOST;
        }
        engine.mask = boxBlur(mask, width, height, 2, true, true);
        engine.maskWidth = width;
        engine.maskHeight = height;
        engine.validationCode = code;
        return OK;
    }

    @Implementation
    protected int getValidationCodeJNI(int handle) {
        Engine engine = engine(handle);
        return engine == null ? -1 : engine.validationCode;
    }

    @Implementation
    protected int getPreviewImageJNI(int handle, Bitmap bitmap, int level) {
        Engine engine = engine(handle);
        if (engine == null || engine.mask == null || bitmap == null || !bitmap.isMutable()) {
            return ERROR;
        }
        int[] result = render(engine, bitmap.getWidth(), bitmap.getHeight(), level);
        bitmap.setPixels(result, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return OK;
    }

    @Implementation
    protected int getImageJNI(int handle, String filename, int level) {
        Engine engine = engine(handle);
        if (engine == null || engine.mask == null) {
            return ERROR;
        }
        int width = engine.base.getWidth();
        int height = engine.base.getHeight();
        Bitmap output = Bitmap.createBitmap(render(engine, width, height, level), width, height,
                Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(filename)) {
            return output.compress(Bitmap.CompressFormat.JPEG, 95, out) ? OK : ERROR;
        } catch (IOException e) {
            return ERROR;
        }
    }

    /** The base shot at the size with all but the subject blurred by the level. */
    private static int[] render(Engine engine, int width, int height, int level) {
        Bitmap base = Bitmap.createScaledBitmap(engine.base, width, height, true);
        int[] argb = new int[width * height];
        base.getPixels(argb, 0, width, 0, 0, width, height);
        int radius = Math.max(0, Math.min(level, 16)) * Math.max(width, height) / 640;
        boolean alongX = engine.mode != 2;
        boolean alongY = engine.mode != 1;
        float[][] channels = new float[3][argb.length];
        for (int i = 0; i < argb.length; i++) {
            channels[0][i] = (argb[i] >> 16) & 0xff;
            channels[1][i] = (argb[i] >> 8) & 0xff;
            channels[2][i] = argb[i] & 0xff;
        }
        float[][] blurred = new float[3][];
        for (int c = 0; c < 3; c++) {
            blurred[c] = channels[c];
            for (int pass = 0; pass < 3 && radius > 0; pass++) {
                blurred[c] = boxBlur(blurred[c], width, height, radius, alongX, alongY);
            }
        }
        int[] result = new int[argb.length];
        for (int y = 0; y < height; y++) {
            int my = Math.min(engine.maskHeight - 1, y * engine.maskHeight / height);
            for (int x = 0; x < width; x++) {
                int mx = Math.min(engine.maskWidth - 1, x * engine.maskWidth / width);
                float keep = Math.min(1f, engine.mask[my * engine.maskWidth + mx] * 1.5f);
                int i = y * width + x;
                int r = Math.round(keep * channels[0][i] + (1 - keep) * blurred[0][i]);
                int g = Math.round(keep * channels[1][i] + (1 - keep) * blurred[1][i]);
                int b = Math.round(keep * channels[2][i] + (1 - keep) * blurred[2][i]);
                result[i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return result;
    }

    /** Mean over a (2 * radius + 1) window along x and / or y, edges clamped. */
    private static float[] boxBlur(float[] in, int width, int height, int radius, boolean alongX,
            boolean alongY) {
        float[] out = in;
        if (alongX) {
            out = blurLines(out, width, height, radius, 1, width);
        }
        if (alongY) {
            out = blurLines(out, height, width, radius, width, 1);
        }
        return out;
    }

    private static float[] blurLines(float[] in, int length, int lines, int radius, int step,
            int lineStep) {
        float[] out = new float[in.length];
        float window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            float sum = 0;
            for (int k = -radius; k <= radius; k++) {
                sum += in[start + Math.max(0, Math.min(length - 1, k)) * step];
            }
            for (int p = 0; p < length; p++) {
                out[start + p * step] = sum / window;
                sum += in[start + Math.min(length - 1, p + radius + 1) * step]
                        - in[start + Math.max(0, p - radius) * step];
            }
        }
        return out;
    }
}
