/*
 * Pins the numeric rules under the camera flow by calling the classes directly, with no activity:
 * aspect-ratio classes, preview size for each resolution, how a touch maps to a focus area,
 * storage states by free space, and the storage and voice-call checks. Host.setUp prepares the
 * device before each test. The camera assertions read the parameters through
 * ShadowDeviceCamera.parameters after CameraTask acts.
 */
package com.velnenor.backgrounddefocus;

import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.backgrounddefocus.CameraStorageManager.DetailStorageState;
import com.velnenor.backgrounddefocus.CameraTask.CameraAspectRatio;
import com.velnenor.host.Host;
import com.velnenor.host.ShadowDeviceCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules that the viewfinder, capture and review rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        Host.setUp();
    }

    @Test
    public void aspectClassesSplitAtOneAndAHalfAndTwo() {
        CameraTask task = new CameraTask(app);
        // The ratio width / height picks the class: 1499/1000 = 1.499 is 4:3, 1.5 up to 1.999 is
        // 16:9, and 2.0 is 18:9, so each class's lower bound is inclusive.
        assertEquals(CameraAspectRatio.ASPECT_RATIO_4_3, task.getAspectRatio(1499, 1000));
        assertEquals(CameraAspectRatio.ASPECT_RATIO_16_9, task.getAspectRatio(1500, 1000));
        assertEquals(CameraAspectRatio.ASPECT_RATIO_16_9, task.getAspectRatio(1999, 1000));
        assertEquals(CameraAspectRatio.ASPECT_RATIO_18_9, task.getAspectRatio(2000, 1000));
    }

    @Test
    public void resolutionChangeKeepsPreviewWithinTheSameAspect() {
        CameraTask task = new CameraTask(app);
        // setup must succeed before setResolution can change any parameters.
        assertTrue(task.setup(app));
        task.setResolution(3);
        // Index 3 gives a 1920-wide preview.
        assertEquals(1920, ShadowDeviceCamera.parameters().getPreviewSize().width);
        task.setResolution(0);
        // Index 0 gives a 3840-wide picture but keeps the 1920 preview, since both are 16:9.
        assertEquals(3840, ShadowDeviceCamera.parameters().getPictureSize().width);
        assertEquals(1920, ShadowDeviceCamera.parameters().getPreviewSize().width);
        assertEquals(CameraAspectRatio.ASPECT_RATIO_16_9, task.getAspectRatio());
        task.setResolution(2);
        // Index 2 is 4:3, and the preview drops to 1440 wide to stay in that aspect.
        assertEquals(1440, ShadowDeviceCamera.parameters().getPreviewSize().width);
        assertEquals(CameraAspectRatio.ASPECT_RATIO_4_3, task.getAspectRatio());
    }

    private static Rect focusAfterTouch(CameraTask task, float x, float y) {
        View view = new View(RuntimeEnvironment.getApplication());
        // A 1000 by 500 view keeps the mapping easy to trace; only an ACTION_UP is sent.
        view.layout(0, 0, 1000, 500);
        long now = SystemClock.uptimeMillis();
        task.touchFocus(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Reads the first focus area that the task set on the camera.
        return ShadowDeviceCamera.parameters().getFocusAreas().get(0).rect;
    }

    @Test
    public void touchMapsToTheFocusAreaClampedInsideTheFrame() {
        CameraTask task = new CameraTask(app);
        assertTrue(task.setup(app));
        // Touches scale to -1000..1000 on each axis, with a 200-wide square centred there:
        // (500,250) maps to (0,0), giving (-100,-100,100,100); (600,125) maps to x =
        // 600/1000*2000-1000 = 200 and y = 125/500*2000-1000 = -500, giving (100,-600,300,-400).
        assertEquals(new Rect(-100, -100, 100, 100), focusAfterTouch(task, 500, 250));
        assertEquals(new Rect(100, -600, 300, -400), focusAfterTouch(task, 600, 125));
        // Corners are clamped so the square stays inside: (0,0) maps to (-1000,-1000) and the
        // square is shifted to (-1000,-1000,-800,-800); (1000,500) likewise gives
        // (800,800,1000,1000).
        assertEquals(new Rect(-1000, -1000, -800, -800), focusAfterTouch(task, 0, 0));
        assertEquals(new Rect(800, 800, 1000, 1000), focusAfterTouch(task, 1000, 500));
    }

    private static DetailStorageState storageWith(long freeBytes) {
        Host.mountStorage(freeBytes);
        // Reads the state for the external storage root once the free space is set.
        return CameraStorageManager.getInstance().updateStorageState(
                Environment.getExternalStorageDirectory().getAbsolutePath(),
                RuntimeEnvironment.getApplication());
    }

    @Test
    public void storageStatesAndThresholds() {
        // Both bounds are exclusive: exactly 150 MiB (157,286,400 bytes) is already LOW while 4096
        // bytes more is READY, and exactly 60 MiB is FULL while 4096 bytes more is LOW.
        assertEquals(DetailStorageState.MEMORY_READY, storageWith((150L << 20) + 4096));
        assertEquals(DetailStorageState.MEMORY_READY_LOW, storageWith(150L << 20));
        assertEquals(DetailStorageState.MEMORY_READY_LOW, storageWith((60L << 20) + 4096));
        assertEquals(DetailStorageState.MEMORY_ERR_FULL, storageWith(60L << 20));
        // With media removed, or mounted read-only, the state reports that case, here for the path
        // "/".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(DetailStorageState.MEMORY_ERR_NO_MEMORY_CARD, CameraStorageManager
                .getInstance().updateStorageState("/", app));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertEquals(DetailStorageState.MEMORY_ERR_READ_ONLY, CameraStorageManager
                .getInstance().updateStorageState("/", app));
    }

    @Test
    public void errorCaseStorageAndCallChecks() {
        Host.mountStorage(61L << 20);
        // 61 MiB counts as over 60 MiB; exactly 60 MiB does not.
        assertTrue(ErrorCaseHandler.isInternalStorageRemainOver60MB());
        Host.mountStorage(60L << 20);
        assertFalse(ErrorCaseHandler.isInternalStorageRemainOver60MB());
        // A fresh handler reports the under-60 MiB code at that level.
        assertEquals(ErrorCaseHandler.ErrorCode.STATUS_MEMORY_UNDER_60MB, new ErrorCaseHandler().getStatus());

        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // RINGING counts as during a call, just as OFFHOOK does in GuardsTest.
        assertTrue(ErrorCaseHandler.duringVoiceCall(app));
        assertEquals(ErrorCaseHandler.ErrorCode.STATUS_DURING_VOICE_CALL, new ErrorCaseHandler().getStatus());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // IDLE is not a call.
        assertFalse(ErrorCaseHandler.duringVoiceCall(app));
        assertEquals(ErrorCaseHandler.ErrorCode.STATUS_OK, new ErrorCaseHandler().getStatus());
    }
}
