/*
 * Checks each guard that stops or limits the view finder: camera disabled by policy, a voice call,
 * a camera that cannot open, low storage, high temperature at start or during use, three minutes
 * without input, and the volume keys. Most tests set the condition on a system service shadow or
 * on Host first and then launch through Screen. The temperature-reached case raises the status
 * after launch, and then sends the camera-heated broadcast to a second launch. Timed finishes are
 * checked by advancing simulated time with passes.
 */
package com.velnenor.backgrounddefocus;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.velnenor.host.Host;
import com.velnenor.host.ShadowDeviceCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import static com.velnenor.backgrounddefocus.Screen.idle;
import static com.velnenor.backgrounddefocus.Screen.passes;
import static com.velnenor.backgrounddefocus.Screen.shown;
import static com.velnenor.backgrounddefocus.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guards. */
@RunWith(RobolectricTestRunner.class)
public class GuardsTest {

    @Before
    public void device() {
        // AsyncTask bodies run inline on the caller, so any background work finishes before the
        // assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Screen.prepare();
    }

    private <T> T service(Class<T> type) {
        // System services of the Robolectric application, whose shadows carry each test's
        // condition.
        return RuntimeEnvironment.getApplication().getSystemService(type);
    }

    private static void back(ViewFinderActivity activity) {
        // A single ACTION_DOWN is all that is sent, and it is enough for the activity to finish.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void cameraDisabledByPolicyShowsErrorAndBackFinishes() {
        ComponentName admin = new ComponentName("org.example.admin", "org.example.admin.Admin");
        shadowOf(service(DevicePolicyManager.class)).setActiveAdmin(admin);
        // setCameraDisabled needs the component to be an active admin, so it is registered first.
        service(DevicePolicyManager.class).setCameraDisabled(admin, true);
        ViewFinderActivity activity = Screen.launch().get();
        assertTrue(shown(activity, R.id.custom_dialog_container_landscape));
        assertEquals("Error", text(activity, R.id.custom_dialog_title_text_landscape));
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void voiceCallShowsAlert() {
        // OFFHOOK, a call in progress, is set before launch.
        shadowOf(service(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        ViewFinderActivity activity = Screen.launch().get();
        assertTrue(shown(activity, R.id.custom_dialog_container_landscape));
        assertEquals("Voice call", text(activity, R.id.custom_dialog_title_text_landscape));
    }

    @Test
    public void cameraThatCannotOpenShowsError() {
        // The device camera shadow refuses to open.
        ShadowDeviceCamera.setUnavailable(true);
        ViewFinderActivity activity = Screen.launch().get();
        assertTrue(shown(activity, R.id.custom_dialog_container_landscape));
        assertEquals(activity.getString(R.string.cam_strings_error_device_not_available_txt),
                text(activity, R.id.custom_dialog_message_text_landscape));
        // The resolution button stays hidden because the camera controls never come up.
        assertFalse(shown(activity, R.id.image_button_resolution));
    }

    @Test
    public void lowStorageShowsTheIcon() {
        // 100L << 20 is 104,857,600 bytes, between the 60 MiB and 150 MiB bounds that RulesTest
        // pins for MEMORY_READY_LOW.
        Host.mountStorage(100L << 20);
        ViewFinderActivity activity = Screen.launch().get();
        idle();
        assertTrue(shown(activity, R.id.storage_low_icon));
    }

    @Test
    public void temperatureAlreadyHighShowsToastAndFinishes() {
        // Set before launch, so the first reading is already CRITICAL and the already-high message
        // shows instead of the shutting-down one.
        shadowOf(service(PowerManager.class)).setCurrentThermalStatus(
                PowerManager.THERMAL_STATUS_CRITICAL);
        ViewFinderActivity activity = Screen.launch().get();
        assertTrue(shown(activity, R.id.rotatable_toast_container_landscape));
        assertEquals(activity.getString(R.string.cam_strings_error_high_temp_already_high_txt),
                text(activity, R.id.text_view_rotatable_toast_landscape));
        // After 3600 ms of simulated time the activity is finishing.
        passes(Duration.ofMillis(3600));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void temperatureReachingHighShowsToastAndFinishes() {
        ViewFinderActivity activity = Screen.launch().get();
        // EMERGENCY ranks above CRITICAL, the threshold that ThermalAlertReceiver's status
        // listener compares against, so the change counts as reaching high.
        shadowOf(service(PowerManager.class)).setCurrentThermalStatus(
                PowerManager.THERMAL_STATUS_EMERGENCY);
        idle();
        assertTrue(shown(activity, R.id.rotatable_toast_container_landscape));
        // This path finishes sooner, within 2100 ms.
        passes(Duration.ofMillis(2100));
        assertTrue(activity.isFinishing());

        ViewFinderActivity again = Screen.launch().get();
        // The action is taken from the filter a ThermalAlertReceiver was registered with, so the
        // test does not hard-code it.
        IntentFilter thermal = shadowOf(RuntimeEnvironment.getApplication())
                .getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof ThermalAlertReceiver)
                .findFirst().get().intentFilter;
        // onReceive reports reaching high without inspecting the intent, which gives the
        // shutting-down message.
        again.sendBroadcast(new Intent(thermal.getAction(0)));
        idle();
        assertEquals(again.getString(R.string.cam_strings_error_high_temp_shutting_down_txt),
                text(again, R.id.text_view_rotatable_toast_landscape));
        passes(Duration.ofMillis(2100));
        assertTrue(again.isFinishing());
    }

    @Test
    public void threeMinutesWithoutInputFinish() {
        ViewFinderActivity activity = Screen.launch().get();
        // 179 s is not enough and 181 s is, so the timeout falls between them, at three minutes.
        passes(Duration.ofSeconds(179));
        assertFalse(activity.isFinishing());
        passes(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void volumeKeysAreSwallowed() {
        ViewFinderActivity activity = Screen.launch().get();
        // dispatchKeyEvent returns true, meaning consumed, for both a volume-up press and a
        // volume-down release, and nothing closes.
        assertTrue(activity.dispatchKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(activity.dispatchKeyEvent(
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertFalse(activity.isFinishing());
    }
}
