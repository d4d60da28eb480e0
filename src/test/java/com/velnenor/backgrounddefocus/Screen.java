package com.velnenor.backgrounddefocus;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.velnenor.host.DeviceStart;
import com.velnenor.host.Host;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the viewfinder started as a returning user starts it, and a finger on views. */
final class Screen {

    private Screen() {
    }

    /** Starts the viewfinder with permissions granted and consent given; the preview is live. */
    static ActivityController<ViewFinderActivity> startViewFinder() {
        prepare();
        return launch();
    }

    /** The device of a returning user, before the launch. */
    static void prepare() {
        Host.setUp();
        Host.grantPermissions();
        Host.consentGiven();
    }

    /** Launches the viewfinder again on the same device. */
    static ActivityController<ViewFinderActivity> launch() {
        ActivityController<ViewFinderActivity> controller = Robolectric.buildActivity(
                ViewFinderActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        idle();
        DeviceStart.showSurface((SurfaceView) controller.get()
                .findViewById(R.id.surface_view_camera_preview));
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The time passes on the main looper, running what falls due. */
    static void passes(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger pressed and lifted inside the view. */
    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
        idle();
    }

    static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
