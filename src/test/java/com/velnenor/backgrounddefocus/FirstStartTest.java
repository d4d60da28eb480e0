/*
 * Walks a fresh install through consent. The launcher intent opens the view finder on the terms
 * dialog, accepting leads to a permissions explanation, Continue requests camera and storage, and
 * granted results lead to the tips dialog over a live preview. The permission answer is delivered
 * by hand between pause and resume, the order in which the system delivers it. The other tests
 * cover permissions granted early, the terms checkbox after a mode switch, and declining.
 */
package com.velnenor.backgrounddefocus;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;

import com.velnenor.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.velnenor.backgrounddefocus.Screen.idle;
import static com.velnenor.backgrounddefocus.Screen.shown;
import static com.velnenor.backgrounddefocus.Screen.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First start and consent. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /**
     * Kept so tests can pause and resume the activity around the permission result.
     */
    private ActivityController<ViewFinderActivity> controller;
    private ViewFinderActivity activity;

    @Before
    public void launch() {
        Host.setUp();
        // A launcher intent, as when the app is opened from the home screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(ViewFinderActivity.class, launcher).setup();
        activity = controller.get();
    }

    @Test
    public void termsThenPermissionsThenLiveViewFinderWithTips() {
        assertTrue(shown(activity, R.id.custom_dialog_container_landscape));
        assertEquals("Terms and conditions", text(activity, R.id.custom_dialog_title_text_landscape));
        Button accept = activity.findViewById(R.id.custom_dialog_button2_landscape);
        // Accept stays disabled until the checkbox is ticked.
        assertFalse(accept.isEnabled());

        activity.findViewById(R.id.custom_dialog_checkbox_landscape).performClick();
        assertTrue(accept.isEnabled());
        accept.performClick();

        assertEquals("Background Defocus needs permissions",
                text(activity, R.id.custom_dialog_title_text_landscape));
        // The same button2 now reads Continue and triggers the request.
        assertEquals("Continue", text(activity, R.id.custom_dialog_button2_landscape));
        activity.findViewById(R.id.custom_dialog_button2_landscape).performClick();

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Both permissions are asked in one request, camera first, the same order as
        // RuntimePermissionUtil.PERMISSIONS_CAMERA_STORAGE.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        // The system's dialog pauses the activity; its answer comes before onResume.
        controller.pause();
        // The grant is made before the result arrives, so permission checks after resume see both
        // as granted.
        Host.grantPermissions();
        // Request code 0 and one grant result for each asked permission.
        activity.onRequestPermissionsResult(0, asked, new int[] {
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.resume();
        // false is the orientation in which CaptureReviewTest expects rotation 0 and the landscape
        // containers.
        Host.turnDevice(false);
        idle();

        assertFalse(shown(activity, R.id.custom_dialog_container_landscape));
        assertTrue(shown(activity, R.id.dialog_tips_container_landscape));
        // The tips' own button dismisses them.
        activity.findViewById(R.id.dialog_tips_button_landscape).performClick();
        assertFalse(shown(activity, R.id.dialog_tips_container_landscape));
        // With the tips gone, the resolution button, touch-focus guide and preview surface show
        // that the camera started.
        assertTrue(shown(activity, R.id.image_button_resolution));
        assertTrue(shown(activity, R.id.touch_focus_guide_sub));
        assertTrue(shown(activity, R.id.surface_view_camera_preview));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void permissionsGrantedBeforeTheExplanationStillStartTheCamera() {
        // Permissions granted before the explanation: the explanation still asks, and the result
        // still leads to the tips.
        Host.grantPermissions();
        activity.findViewById(R.id.custom_dialog_checkbox_landscape).performClick();
        activity.findViewById(R.id.custom_dialog_button2_landscape).performClick();
        // The first button2 click accepts the terms; the second is Continue on the permissions
        // explanation.
        activity.findViewById(R.id.custom_dialog_button2_landscape).performClick();

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        controller.pause();
        activity.onRequestPermissionsResult(0, asked, new int[] {
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.resume();
        idle();
        assertTrue(shown(activity, R.id.dialog_tips_container_landscape));
    }

    @Test
    public void termsAfterAnotherModeShowTheCheckboxAgain() {
        // The dialog is built directly, apart from the activity's own flow.
        CustomDialog dialog = new CustomDialog(activity);
        for (String terms : new String[] {CustomDialog.CustomDialogMode.CUSTOM_DIALOG_MODE_TERMS,
                CustomDialog.CustomDialogMode.CUSTOM_DIALOG_MODE_TERMS_DATA_CHARGE}) {
            // Going through the licenses mode first proves that each terms mode restores the
            // checkbox and disables accept again.
            dialog.setCustomDialogMode(
                    CustomDialog.CustomDialogMode.CUSTOM_DIALOG_MODE_LICENSES_BUTTON);
            dialog.setCustomDialogMode(terms);
            View box = dialog.findViewById(R.id.custom_dialog_checkbox_landscape);
            assertEquals(View.VISIBLE, box.getVisibility());
            assertFalse(dialog.findViewById(R.id.custom_dialog_button2_landscape).isEnabled());
        }
    }

    @Test
    public void declineFinishes() {
        // button1 declines the terms, which finishes the activity.
        activity.findViewById(R.id.custom_dialog_button1_landscape).performClick();
        assertTrue(activity.isFinishing());
    }
}
