package com.game.wifitalkie2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.audio.AudioHost;

import com.game.core.CoreController;
import com.game.core.GameBean;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's part for MainActivity: the lifecycle, the surface callbacks, frames and the main
 * looper, with the scene loop running on its own thread.
 */
public final class AppDriver {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final GameBean game;
    public final CoreController core;
    /**
     * The same 1280 x 752 as the surfaceChanged size below, so a whole frame fits the bitmap.
     */
    public final Bitmap screen = Bitmap.createBitmap(1280, 752, Bitmap.Config.ARGB_8888);

    public AppDriver() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        game = activity.gameBean;
        core = activity.core;
        // Robolectric creates no surface, so the surface callbacks are called here with the design
        // size.
        core.surfaceCreated(core.holder);
        core.surfaceChanged(core.holder, 0, 1280, 752);
    }

    /** One frame: the main looper's messages, then the view's draw while it draws. */
    public void frame() {
        shadowOf(Looper.getMainLooper()).idle();
        // onDraw is only called while the view draws; willNotDraw() is true before the scene loop
        // is ready.
        if (!core.willNotDraw()) {
            core.onDraw(new Canvas(screen));
        }
    }

    /**
     * Runs a frame before every check, so main-looper work and drawing go on while waiting.
     */
    public boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return AudioHost.waitFor(() -> {
            frame();
            return condition.getAsBoolean();
        });
    }

    /** Waits until the scene is loaded and drawing, with no switch pending. */
    public boolean waitForScene(int scene) throws InterruptedException {
        // currentScene and nextScene must both match, so a switch that has started but not
        // finished does not count.
        return waitFor(() -> game.currentScene == scene && game.nextScene == scene && !core.switching
                && !core.willNotDraw());
    }

    /** A press at a point of the 1280 x 752 design space. */
    public void tap(int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Design coordinates are scaled to view pixels by baseScaleX and baseScaleY. At scale 1,
        // (635, 500) stays (635, 500).
        core.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                x * game.screen.baseScaleX, y * game.screen.baseScaleY, 0));
    }

    /** Draws the current scene into the screen bitmap. */
    public Bitmap draw() {
        game.getCurrentScene().draw(new Canvas(screen));
        return screen;
    }

    public void stop() {
        // The lifecycle is ended in Android's order: pause, then stop, then destroy.
        controller.pause().stop().destroy();
    }
}
