/*
 * Robolectric tests that drive the viewfinder through the Screen helpers and judge it by the views
 * it shows, the ResolutionPrefs preferences and the ShadowDeviceCamera parameters and auto-focus
 * count. Each test gets a new activity from the field initializers, started as a returning user
 * with permissions and consent, so the first-start dialogs stay out of the way. Taps and list
 * picks idle the main looper afterwards, so the work they schedule has run before anything is
 * asserted.
 */
package com.velnenor.backgrounddefocus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.velnenor.host.Host;
import com.velnenor.host.ShadowDeviceCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.velnenor.backgrounddefocus.Screen.idle;
import static com.velnenor.backgrounddefocus.Screen.shown;
import static com.velnenor.backgrounddefocus.Screen.tap;
import static com.velnenor.backgrounddefocus.Screen.text;
import static com.velnenor.backgrounddefocus.Screen.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The viewfinder: focus, resolution, settings, tips, mode selector, orientation and multi-window. */
@RunWith(RobolectricTestRunner.class)
public class ViewFinderTest {

    /**
     * JUnit builds a new instance for each test method, so this runs Host.setUp again each time,
     * which also resets the ShadowDeviceCamera counts.
     */
    private final ActivityController<ViewFinderActivity> controller = Screen.startViewFinder();
    private final ViewFinderActivity activity = controller.get();

    @Test
    public void tapMovesBracketAndFocusesThere() {
        View area = activity.findViewById(R.id.touch_focus_guide_area);
        View bracket = activity.findViewById(R.id.image_view_focus_bracket);
        View preview = activity.findViewById(R.id.surface_view_camera_preview);
        float x = area.getWidth() / 4f;
        float y = area.getHeight() / 4f;
        touch(area, MotionEvent.ACTION_DOWN, x, y);
        assertEquals(View.VISIBLE, bracket.getVisibility());
        // The bracket's offset from the centre of the area is the touch point minus half the area.
        // For example, an area 800 wide touched at x 200 gives -200. The tolerance of 1 covers the
        // int cast.
        assertEquals((int) x - area.getWidth() / 2, bracket.getTranslationX(), 1);
        assertEquals((int) y - area.getHeight() / 2, bracket.getTranslationY(), 1);
        // The window lies below a status bar, so the finger's screen coordinates are lower.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y + 72, 0);
        // The raw screen y stays 72 lower while getY gives y again. Because the expected focus
        // area below is worked out from y, the test passes only if the touch point in view
        // coordinates is used.
        up.offsetLocation(0, -72);
        area.dispatchTouchEvent(up);
        // Runs what the lift scheduled on the main looper before the camera parameters are read.
        idle();

        Camera.Area focus = ShadowDeviceCamera.parameters().getFocusAreas().get(0);
        // Camera.Area coordinates run from -1000 to 1000 across the preview. For example, x at a
        // quarter of the preview width gives (0.5 - 1) * 1000 = -500, so the expected rect runs
        // from -600 to -400, a square 200 on a side.
        int centerX = (int) ((x * 2f / preview.getWidth() - 1f) * 1000f);
        int centerY = (int) ((y * 2f / preview.getHeight() - 1f) * 1000f);
        assertEquals(new Rect(centerX - 100, centerY - 100, centerX + 100, centerY + 100), focus.rect);
        // The down and the lift together start exactly one auto-focus.
        assertEquals(1, ShadowDeviceCamera.autoFocusCount());

        // The hardware focus key starts a second auto-focus without any touch.
        activity.onKeyDown(KeyEvent.KEYCODE_FOCUS, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FOCUS));
        idle();
        assertEquals(2, ShadowDeviceCamera.autoFocusCount());
    }

    /**
     * Reads each row's label through Item.getString, in adapter order.
     */
    private List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((Item) list.getAdapter().getItem(i)).getString());
        }
        return rows;
    }

    private void pick(ListView list, int position) {
        // A row view is built fresh from the adapter, and the position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void resolutionListPicksAndKeepsTheSize() {
        tap(activity, R.id.image_button_resolution);
        assertTrue(shown(activity, R.id.list_body));
        ListView list = activity.findViewById(R.id.list_item_view);
        // On a fresh device the last of the five rows, 2MP 4:3, is the selected one.
        assertEquals(List.of("8MP 16:9", "8MP 4:3", "5MP 4:3", "2MP 16:9", "2MP 4:3"), rows(list));
        assertTrue(((Item) list.getAdapter().getItem(4)).getIsSelected());
        assertEquals(1600, ShadowDeviceCamera.parameters().getPictureSize().width);
        View preview = activity.findViewById(R.id.surface_view_camera_preview);
        // Both preview widths fit a height of 1080: 1080 * 4/3 = 1440 here, and 1080 * 16/9 = 1920
        // after the 16:9 pick.
        assertEquals(1440, preview.getLayoutParams().width);

        // Row 0 is 8MP 16:9. Picking it sets a 3840 x 2160 picture and a 1920 x 1080 preview, and
        // it closes the list.
        pick(list, 0);
        Camera.Parameters camera = ShadowDeviceCamera.parameters();
        assertEquals(3840, camera.getPictureSize().width);
        assertEquals(2160, camera.getPictureSize().height);
        assertEquals(1920, camera.getPreviewSize().width);
        assertEquals(1080, camera.getPreviewSize().height);
        assertEquals(1920, preview.getLayoutParams().width);
        assertFalse(shown(activity, R.id.list_body));
        ImageButton button = activity.findViewById(R.id.image_button_resolution);
        assertEquals(0f, button.getRotation(), 0);
        // The icon is checked through ImageView's mResource field, the resource id that the button
        // was last given.
        assertEquals(R.drawable.cam_resolution_setting_8mp_16_9_icn,
                (int) ReflectionHelpers.getField(button, "mResource"));
        // The choice is stored as a row index. The default of -1 tells a missing key apart from
        // row 0.
        assertEquals(0, activity.getSharedPreferences("ResolutionPrefs", Context.MODE_PRIVATE)
                .getInt("resolution", -1));

        // Screen.launch does not call Host.setUp again, so the stored preferences survive. The new
        // activity must select row 0 and set the 3840 picture size on its own.
        controller.pause().stop().destroy();
        ViewFinderActivity again = Screen.launch().get();
        ListView newList = again.findViewById(R.id.list_item_view);
        assertTrue(((Item) newList.getAdapter().getItem(0)).getIsSelected());
        assertFalse(((Item) newList.getAdapter().getItem(4)).getIsSelected());
        assertEquals(3840, ShadowDeviceCamera.parameters().getPictureSize().width);
    }

    @Test
    public void settingsOpenTermsAndLicencesClosedWithOk() {
        // The list is fetched before the panel opens. The landscape dialog views are checked
        // because this test never reports a turn.
        ListView list = activity.findViewById(R.id.settings_item_view);
        tap(activity, R.id.image_button_settings);
        assertTrue(shown(activity, R.id.settings_body));
        pick(list, 0);
        assertTrue(shown(activity, R.id.custom_dialog_container_landscape));
        assertEquals("Terms and conditions", text(activity, R.id.custom_dialog_title_text_landscape));
        assertEquals("OK", text(activity, R.id.custom_dialog_button2_landscape));
        activity.findViewById(R.id.custom_dialog_button2_landscape).performClick();
        assertFalse(shown(activity, R.id.custom_dialog_container_landscape));

        // Settings is opened again before the second pick, since choosing a row closes the panel.
        tap(activity, R.id.image_button_settings);
        pick(list, 1);
        assertEquals("Open source licences", text(activity, R.id.custom_dialog_title_text_landscape));
        activity.findViewById(R.id.custom_dialog_button2_landscape).performClick();
        assertFalse(shown(activity, R.id.custom_dialog_container_landscape));
        assertTrue(shown(activity, R.id.image_button_settings));
    }

    @Test
    public void tipsButtonOpensTipsClosedWithOk() {
        tap(activity, R.id.image_button_tips);
        assertTrue(shown(activity, R.id.dialog_tips_container_landscape));
        // The tips button is hidden while its dialog is open and shown again once the dialog
        // closes.
        assertFalse(shown(activity, R.id.image_button_tips));
        activity.findViewById(R.id.dialog_tips_button_landscape).performClick();
        assertFalse(shown(activity, R.id.dialog_tips_container_landscape));
        assertTrue(shown(activity, R.id.image_button_tips));
    }

    @Test
    public void modeSelectorReturnsClosesOrLeaves() {
        ViewGroup container = activity.findViewById(R.id.modeselector_container);
        tap(activity, R.id.image_button_modeselector);
        // An open selector hides the other controls.
        assertFalse(shown(activity, R.id.image_button_resolution));
        ((ViewGroup) container.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(0, container.getChildCount());
        assertTrue(shown(activity, R.id.image_button_resolution));

        tap(activity, R.id.image_button_modeselector);
        // Back closes the selector but keeps the activity running.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, container.getChildCount());
        assertFalse(activity.isFinishing());

        tap(activity, R.id.image_button_modeselector);
        ((ViewGroup) container.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void controlsAndOpenDialogTurnWithTheDevice() {
        tap(activity, R.id.image_button_tips);
        // Host.turnDevice at display rotation 0 sends (-g, 0, 0) for portrait and roughly (0, g,
        // 0) for landscape. The controls then turn to 270 degrees, and the open tips dialog moves
        // to its portrait container.
        Host.turnDevice(true);
        assertEquals(270f, activity.findViewById(R.id.image_button_resolution).getRotation(), 0);
        assertEquals(270f, activity.findViewById(R.id.image_button_modeselector).getRotation(), 0);
        assertTrue(shown(activity, R.id.dialog_tips_container_portrait));
        assertFalse(shown(activity, R.id.dialog_tips_container_landscape));
        Host.turnDevice(false);
        assertEquals(0f, activity.findViewById(R.id.image_button_resolution).getRotation(), 0);
        assertTrue(shown(activity, R.id.dialog_tips_container_landscape));
        assertFalse(shown(activity, R.id.dialog_tips_container_portrait));
    }

    @Test
    public void multiWindowHandsOverAndLeavingStartsTheViewFinderAgain() {
        // The flag is set before the callback so that isInMultiWindowMode agrees with what the
        // callback is told.
        shadowOf(activity).setInMultiWindowMode(true);
        activity.onMultiWindowModeChanged(true);
        Intent handover = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiWindowActivity.class.getName(), handover.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        ActivityController<MultiWindowActivity> placeholder =
                Robolectric.buildActivity(MultiWindowActivity.class, handover).create();
        shadowOf(placeholder.get()).setInMultiWindowMode(true);
        placeholder.start().resume().visible();
        assertEquals("Background Defocus does not work in multi-window mode.",
                text(placeholder.get(), R.id.multi_window_mode_cover_text));
        shadowOf(placeholder.get()).setInMultiWindowMode(false);
        // Leaving multi-window starts the viewfinder again through an explicit intent and finishes
        // the placeholder.
        placeholder.get().onMultiWindowModeChanged(false);
        assertEquals(ViewFinderActivity.class.getName(),
                shadowOf(placeholder.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(placeholder.get().isFinishing());
    }
}
