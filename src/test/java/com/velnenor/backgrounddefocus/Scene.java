package com.velnenor.backgrounddefocus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Test pictures: an 800 x 600 scene with a striped subject in the middle on a checked background,
 * shot focused on the subject (near.jpg: sharp subject, soft low-contrast background) and at
 * infinity (far.jpg: blurred subject, sharp background). The camera stand-in reads them from the
 * folder that camera.frames names.
 */
final class Scene {

    /** The subject's place, as a share of the frame. */
    static final float LEFT = 300 / 800f;
    static final float TOP = 200 / 600f;
    static final float RIGHT = 500 / 800f;
    static final float BOTTOM = 400 / 600f;

    private Scene() {
    }

    /** Puts the scene in a new frames folder; with sameFocus both shots are focused alike. */
    static void shoot(boolean sameFocus) throws IOException {
        File folder = Files.createTempDirectory("frames").toFile();
        write(new File(folder, "near.jpg"), true);
        write(new File(folder, "far.jpg"), sameFocus);
        System.setProperty("camera.frames", folder.getPath());
    }

    private static void write(File file, boolean near) throws IOException {
        int width = 800;
        int height = 600;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean subject = x >= 300 && x < 500 && y >= 200 && y < 400;
                boolean stripe = (x / 8) % 2 == 0;
                boolean check = ((x / 8) + (y / 8)) % 2 == 0;
                int v;
                if (subject) {
                    v = near ? (stripe ? 30 : 220) : 125;
                } else {
                    v = near ? (check ? 110 : 150) : (check ? 30 : 230);
                }
                pixels[y * width + x] = 0xff000000 | (v << 16) | (v << 8) | v;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** Standard deviation of the luma inside the part of the picture (shares of the frame). */
    static double contrast(File picture, float left, float top, float right, float bottom) {
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Rect part = new Rect((int) (left * w) + 8, (int) (top * h) + 8,
                (int) (right * w) - 8, (int) (bottom * h) - 8);
        double sum = 0;
        double squares = 0;
        int n = 0;
        for (int y = part.top; y < part.bottom; y += 2) {
            for (int x = part.left; x < part.right; x += 2) {
                int v = bitmap.getPixel(x, y) & 0xff;
                sum += v;
                squares += v * v;
                n++;
            }
        }
        double mean = sum / n;
        return Math.sqrt(squares / n - mean * mean);
    }

    static double subjectContrast(File picture) {
        return contrast(picture, LEFT, TOP, RIGHT, BOTTOM);
    }

    /** The strip of background above the subject. */
    static double backgroundContrast(File picture) {
        return contrast(picture, 0.05f, 0.05f, 0.95f, TOP - 0.05f);
    }
}
