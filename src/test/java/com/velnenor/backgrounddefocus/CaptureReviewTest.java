/*
 * Drives capture, review and saving end to end under Robolectric. Each test starts a fresh view
 * finder in setUp, capture() focuses and presses the shutter, and review() opens
 * AutoReviewActivity with the intent the shutter started. The two shots land as foreground.jpg and
 * background.jpg in the app's files directory, and the result lands in the DCIM folder that
 * saved() lists. Assertions compare contrast, pixels, bytes and EXIF between those files and the
 * bitmap on screen. AsyncTask work runs inline on the calling thread, so each assertion sees the
 * result of the call just before it.
 */
package com.velnenor.backgrounddefocus;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static com.velnenor.backgrounddefocus.Screen.idle;
import static com.velnenor.backgrounddefocus.Screen.passes;
import static com.velnenor.backgrounddefocus.Screen.shown;
import static com.velnenor.backgrounddefocus.Screen.tap;
import static com.velnenor.backgrounddefocus.Screen.text;
import static com.velnenor.backgrounddefocus.Screen.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Capture, review and automatic save, adjust and save, blur failure, thumbnail. */
@RunWith(RobolectricTestRunner.class)
public class CaptureReviewTest {

    /**
     * The view finder of the current test; capture() and shot() both read from it.
     */
    private ViewFinderActivity viewFinder;

    @Before
    public void setUp() throws Exception {
        // AsyncTask bodies run synchronously on the caller, so blur, render and save work finishes
        // before the next assertion instead of on a background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Called with false before the view finder starts; the tests that expect the blur failure
        // toast call it again with true before capturing.
        Scene.shoot(false);
        viewFinder = Screen.startViewFinder().get();
    }

    /** Focuses on the middle of the preview and presses the shutter. */
    private Intent capture() {
        View area = viewFinder.findViewById(R.id.touch_focus_guide_area);
        touch(area, MotionEvent.ACTION_DOWN, area.getWidth() / 2f, area.getHeight() / 2f);
        touch(area, MotionEvent.ACTION_UP, area.getWidth() / 2f, area.getHeight() / 2f);
        idle();
        tap(viewFinder, R.id.image_button_capture);
        idle();
        // Null when the shutter started no activity, which
        // underSixtyMegabytesShowsMemoryFullAndTakesNothing relies on.
        return shadowOf(viewFinder).getNextStartedActivity();
    }

    private AutoReviewActivity review(Intent intent) {
        // setup() takes the review through create, start and resume with the capture intent, and
        // the idle() after it lets the automatic save finish, so callers can read saved()[0] at
        // once.
        AutoReviewActivity review = Robolectric.buildActivity(AutoReviewActivity.class, intent)
                .setup().get();
        idle();
        return review;
    }

    /**
     * Shots are looked up by name in the app's private files directory: foreground.jpg for the
     * near shot and background.jpg for the far one.
     */
    private File shot(String name) {
        return new File(viewFinder.getFilesDir(), name);
    }

    private static File[] saved() {
        // Saved pictures go to DCIM/VELNENOR/DEFOCUS on public external storage.
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "VELNENOR/DEFOCUS");
        File[] files = folder.listFiles();
        // listFiles returns null when the folder does not exist, as before the first save or after
        // failedSaveShowsFailureAndCloses deletes it; the empty array keeps length checks and
        // loops working.
        return files == null ? new File[0] : files;
    }

    private static int[] pixels(ImageView view) {
        // The cast holds only while the review image shows a BitmapDrawable; any other drawable
        // throws ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies every pixel with a stride equal to the width, so two renders compare equal only
        // when every ARGB value matches; a 1920 by 1080 bitmap gives 2,073,600 ints.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void shutterTakesNearThenFarShotsAndOpensReview() {
        Intent intent = capture();
        File foreground = shot("foreground.jpg");
        File background = shot("background.jpg");
        // Contrast tells the shots apart: the near shot has a sharp subject (above 60), while the
        // far shot has a soft subject (below 10) and a sharp background (above 60).
        assertTrue(Scene.subjectContrast(foreground) > 60);
        assertTrue(Scene.subjectContrast(background) < 10);
        assertTrue(Scene.backgroundContrast(background) > 60);
        assertEquals(new ComponentName(viewFinder, AutoReviewActivity.class), intent.getComponent());
        // The default of -1 makes a missing extra fail rather than pass as 0.
        assertEquals(0, intent.getIntExtra("picture_orientation", -1));
        // The aspect extra carries the enum's ordinal, not its name.
        assertEquals(CameraTask.CameraAspectRatio.ASPECT_RATIO_16_9.ordinal(),
                intent.getIntExtra("device_aspect_ratio", -1));
    }

    @Test
    public void underSixtyMegabytesShowsMemoryFullAndTakesNothing() {
        // The terms, read from the settings first, hide the dialog's message while they show.
        tap(viewFinder, R.id.image_button_settings);
        ListView settings = viewFinder.findViewById(R.id.settings_item_view);
        // Item 0 of the settings list opens the terms, and button2 then closes them, leaving the
        // dialog free for the memory error.
        settings.performItemClick(settings.getAdapter().getView(0, null, settings), 0, 0);
        viewFinder.findViewById(R.id.custom_dialog_button2_landscape).performClick();
        // 50L << 20 is 52,428,800 bytes, below the 60 MiB limit that RulesTest pins for
        // ErrorCaseHandler.
        Host.mountStorage(50L << 20);
        // With too little storage the shutter starts no review.
        assertNull(capture());
        assertTrue(shown(viewFinder, R.id.custom_dialog_container_landscape));
        assertEquals("Memory full", text(viewFinder, R.id.custom_dialog_title_text_landscape));
        assertTrue(shown(viewFinder, R.id.custom_dialog_message_text_landscape));
        assertEquals(viewFinder.getString(R.string.cam_strings_error_memory_ims_full_txt),
                text(viewFinder, R.id.custom_dialog_message_text_landscape));
        // No near shot is written either, so the check runs before any capture.
        assertFalse(shot("foreground.jpg").exists());
    }

    @Test
    public void reviewSavesBlurredPictureWithExifThenShowsControls() throws Exception {
        AutoReviewActivity review = review(capture());
        File[] saved = saved();
        assertEquals(1, saved.length);
        // Exactly one output, named as eight digits, an underscore, six digits and .jpg.
        assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));
        File foreground = shot("foreground.jpg");
        // The blur must keep the subject at least 80% as crisp as in the near shot while the
        // background drops below 30% of its contrast.
        assertTrue(Scene.subjectContrast(saved[0]) > 0.8 * Scene.subjectContrast(foreground));
        assertTrue(Scene.backgroundContrast(saved[0]) < 0.3 * Scene.backgroundContrast(foreground));
        ExifInterface exif = new ExifInterface(saved[0].getPath());
        assertEquals("Velnenor", exif.getAttribute(ExifInterface.TAG_MAKE));
        // The capture time is copied from the near shot's EXIF, not taken at save time.
        assertEquals(new ExifInterface(foreground.getPath()).getAttribute(ExifInterface.TAG_DATETIME),
                exif.getAttribute(ExifInterface.TAG_DATETIME));
        // Slider, check button and mode switch are expected on screen once the automatic save has
        // run.
        assertTrue(shown(review, R.id.relative_layout_slider_container));
        assertTrue(shown(review, R.id.frame_layout_check_button));
        assertTrue(shown(review, R.id.linear_layout_bokeh_mode_switch));
    }

    @Test
    public void sliderAndModeRerenderAndCheckSavesThatResult() throws Exception {
        AutoReviewActivity review = review(capture());
        ImageView image = review.findViewById(R.id.image_view_auto_review);
        File output = saved()[0];
        // The automatic save's bytes and first render are kept so the later edits can be shown to
        // change both.
        byte[] automatic = Files.readAllBytes(output.toPath());
        int[] first = pixels(image);

        View slider = review.findViewById(R.id.relative_layout_slider_container);
        // A move at the slider's left bottom edge sets a weaker level, and the displayed bitmap
        // must change.
        touch(slider, MotionEvent.ACTION_MOVE, 0, slider.getHeight());
        idle();
        int[] weaker = pixels(image);
        assertFalse(Arrays.equals(first, weaker));
        // Switching the mode must render again and mark the left button selected.
        review.findViewById(R.id.image_button_bokeh_mode_switch_left).performClick();
        idle();
        assertTrue(review.findViewById(R.id.image_button_bokeh_mode_switch_left).isSelected());
        assertFalse(Arrays.equals(weaker, pixels(image)));

        review.findViewById(R.id.image_button_check).performClick();
        idle();
        // Check overwrites the same file, so there is still one output, but its bytes now differ
        // from the automatic save.
        assertEquals(1, saved().length);
        assertFalse(Arrays.equals(automatic, Files.readAllBytes(output.toPath())));
        assertTrue(review.isFinishing());
    }

    @Test
    public void checkWithNothingChangedClosesWithoutSavingAgain() throws Exception {
        AutoReviewActivity review = review(capture());
        File output = saved()[0];
        long modified = output.lastModified();
        byte[] automatic = Files.readAllBytes(output.toPath());
        review.findViewById(R.id.image_button_check).performClick();
        idle();
        // Neither the bytes nor the modification time change: with no setting moved, check closes
        // without writing.
        assertArrayEquals(automatic, Files.readAllBytes(output.toPath()));
        assertEquals(modified, output.lastModified());
        assertTrue(review.isFinishing());
    }

    @Test
    public void failedSaveShowsFailureAndCloses() {
        AutoReviewActivity review = review(capture());
        // The folder is removed, as from a file manager, while the review is open.
        File folder = saved()[0].getParentFile();
        // The files go first because File.delete removes a folder only when it is empty.
        for (File file : saved()) {
            file.delete();
        }
        folder.delete();
        View slider = review.findViewById(R.id.relative_layout_slider_container);
        // A slider change is needed; without it check closes without saving and no failure would
        // show.
        touch(slider, MotionEvent.ACTION_MOVE, 0, slider.getHeight());
        idle();
        review.findViewById(R.id.image_button_check).performClick();
        idle();
        assertTrue(shown(review, R.id.rotatable_toast_container_landscape));
        assertEquals(review.getString(R.string.failed_blur_process), text(review,
                R.id.text_view_rotatable_toast_landscape));
        // After three seconds of simulated time the review is finishing.
        passes(Duration.ofSeconds(3));
        assertTrue(review.isFinishing());
    }

    @Test
    public void sameFocusShowsFailureAndKeepsTheForegroundShot() throws Exception {
        // true gives a scene where the blur fails.
        Scene.shoot(true);
        AutoReviewActivity review = review(capture());
        TextView toast = review.findViewById(R.id.text_view_rotatable_toast_landscape);
        assertTrue(shown(review, R.id.rotatable_toast_container_landscape));
        assertEquals(review.getString(R.string.failed_blur_process), toast.getText().toString());
        File[] saved = saved();
        assertEquals(1, saved.length);
        Bitmap copy = BitmapFactory.decodeFile(saved[0].getPath());
        Bitmap foreground = BitmapFactory.decodeFile(shot("foreground.jpg").getPath());
        // Bitmap.sameAs compares size, config and pixels, so on failure the saved file holds the
        // near shot unblurred.
        assertTrue(copy.sameAs(foreground));
        passes(Duration.ofSeconds(3));
        assertTrue(review.isFinishing());
    }

    @Test
    public void thumbnailShowsTheSavedPictureAndOpensIt() {
        // Registers a gallery viewer that accepts ACTION_VIEW for content image URIs, so the
        // thumbnail's open intent has an activity to resolve to.
        shadowOf(viewFinder.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("org.example.gallery", "org.example.gallery.Viewer"));
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType throws a checked exception for a bad MIME type; rethrowing it as
            // AssertionError fails the test at this point.
            throw new AssertionError(e);
        }
        shadowOf(viewFinder.getPackageManager()).addIntentFilterForActivity(
                new ComponentName("org.example.gallery", "org.example.gallery.Viewer"), filter);

        review(capture());
        // After a capture and automatic save, a second view finder must pick up the saved picture
        // for its thumbnail.
        ViewFinderActivity next = Screen.launch().get();
        idle();
        ImageView thumbnail = next.findViewById(R.id.thumbnail_button);
        assertTrue(shown(next, R.id.thumbnail_button_pressed));
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);

        next.findViewById(R.id.thumbnail_button_pressed).performClick();
        Intent opened = shadowOf(next).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The opened URI is the external images collection plus an id, the same form
        // getImageContentUri builds with Uri.withAppendedPath.
        assertTrue(opened.getData().toString().startsWith(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/"));
    }

    @Test
    public void reviewTurnsCheckButtonToastAndImageWithTheDevice() throws Exception {
        // The blur failure puts a rotatable toast on screen whose container can be checked.
        Scene.shoot(true);
        AutoReviewActivity review = review(capture());
        Host.turnDevice(true);
        // Turning with true rotates the check button and image by exactly 270 degrees and moves
        // the toast to its portrait container; false brings them back to 0 and landscape.
        assertEquals(270f, review.findViewById(R.id.image_button_check).getRotation(), 0);
        assertEquals(270f, review.findViewById(R.id.image_view_auto_review).getRotation(), 0);
        assertTrue(shown(review, R.id.rotatable_toast_container_portrait));
        Host.turnDevice(false);
        assertEquals(0f, review.findViewById(R.id.image_button_check).getRotation(), 0);
        assertEquals(0f, review.findViewById(R.id.image_view_auto_review).getRotation(), 0);
        assertTrue(shown(review, R.id.rotatable_toast_container_landscape));
    }

    @Test
    public void reviewHandsOverInMultiWindow() {
        // The controller is kept so the test can drive pause, stop and destroy after the
        // hand-over.
        ActivityController<AutoReviewActivity> controller =
                Robolectric.buildActivity(AutoReviewActivity.class, capture()).setup();
        idle();
        AutoReviewActivity review = controller.get();
        // The shadow flag is set first so isInMultiWindowMode agrees, and then the callback is
        // called directly, as the system would call it.
        shadowOf(review).setInMultiWindowMode(true);
        review.onMultiWindowModeChanged(true);
        assertEquals(MultiWindowActivity.class.getName(),
                shadowOf(review).getNextStartedActivity().getComponent().getClassName());
        assertTrue(review.isFinishing());
        controller.pause().stop().destroy();
        idle();
        // Once the review is destroyed, mDefocusJNI must be cleared.
        assertNull(ReflectionHelpers.getField(review, "mDefocusJNI"));
    }

    @Test
    public void sliderTouchesBeyondTheArcGiveTheEndLevels() {
        AutoReviewActivity review = review(capture());
        View slider = review.findViewById(R.id.relative_layout_slider_container);
        // Touches past the arc clamp: a point below the slider (twice its height) gives level 0,
        // and one above it (negative height) gives 16, the two end levels.
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth(), slider.getHeight() * 2);
        idle();
        assertEquals(0, (int) ReflectionHelpers.getField(review, "mDefocusLevel"));
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth(), -slider.getHeight());
        idle();
        assertEquals(16, (int) ReflectionHelpers.getField(review, "mDefocusLevel"));
    }
}
