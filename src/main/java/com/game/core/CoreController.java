/*
 * Runs the game on a SurfaceView, using a loop thread that starts when the surface is created and
 * stops when it is destroyed. About every 16 ms the loop reads currentScene and nextScene from the
 * shared GameBean. It then either ticks the current scene or posts a SceneSwitchTask to the main
 * thread, setting switching so the loop idles meanwhile. onDraw measures the screen and derives
 * scale factors after each surface change, then draws the current scene on every later pass. Touch
 * input is rescaled into a 1280x752 design space before reaching the scene.
 */
package com.game.core;

import cache.ResourceCache;

import scene.SceneManager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;


import engine.GameState;

import engine.ScreenSize;

import engine.SceneSwitchTask;

import res.DrawableLoader;

public class CoreController extends SurfaceView
        implements SurfaceHolder.Callback, Runnable {

    /**
     * The application context must be a GameBean, or the cast throws.
     */
    public final GameBean game;
    public final SurfaceHolder holder;
    public final SceneManager sceneManager;
    public final ResourceCache resourceCache;
    /**
     * surfaceChanged sets 1 so the next onDraw remeasures the screen; 3 means measured and ready
     * to draw scenes.
     */
    public int state;
    public volatile boolean running;
    /**
     * Volatile because the loop thread reads it and other threads may change it; while true the
     * loop only sleeps.
     */
    public volatile boolean switching;
    /**
     * Zero means no frame has run yet, so the first tick receives a dt of 0.
     */
    public long lastFrameTime;
    public long lastUpdateTime;

    public CoreController(Context context, AttributeSet attrs) {
        super(context, attrs);
        game = (GameBean)context.getApplicationContext();
        holder = this.getHolder();
        holder.addCallback(this);
        sceneManager = game.sceneManager;
        resourceCache = game.resourceCache;
        running = false;
    }

    @Override
    public final void run() {
        while (running) {
            if (!switching) {
                // This branch acts on a pending request stored in nextScene.
                if (this.willNotDraw()) {
                    final int nextScene = game.nextScene;
                    // These two codes make the request current, finish the activity and break out
                    // of the loop, ending the thread.
                    if (nextScene == -2 ||
                        nextScene == -4) {
                        game.currentScene = nextScene;
                        ((Activity) game.appContext).finish();
                        break;
                    }
                    // Code -3 resets nextScene to the current scene, cancelling the request, and
                    // still posts a switch task.
                    if (nextScene == -3) {
                        sceneManager.getScene(game.nextScene = game.currentScene);

                        switching = true;
                        final Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new SceneSwitchTask(this, 0));
                    } else {
                        // Any other code clears the scene and resource caches so the target scene
                        // is built fresh, then initialises it before marking it current.
                        sceneManager.scenes.clear();
                        resourceCache.entries.clear();

                        final GameState scene = sceneManager.getScene(game.nextScene);
                        scene.init();
                        game.currentScene = game.nextScene;

                        switching = true;
                        final Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new SceneSwitchTask(this, 0));
                    }
                } else if (game.currentScene == -1) {
                    switching = true;
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new SceneSwitchTask(this, 1));
                } else if (game.currentScene == -2) {
                    ((Activity) this.getContext()).finish();
                } else if (game.currentScene == game.nextScene) {
                    // Steady state: onTick gets the milliseconds since the previous pass, while
                    // update runs at most once per 200 ms. With 16 ms passes, update fires on
                    // about every 13th pass (13 × 16 = 208).
                    final GameState scene = sceneManager.getScene(game.currentScene);
                    final long now = System.currentTimeMillis();
                    if (lastFrameTime == 0) {
                        lastFrameTime = now;
                        lastUpdateTime = now;
                    }
                    final long dt = now - lastFrameTime;
                    scene.onTick(dt);
                    lastFrameTime = now;
                    if (now - lastUpdateTime >= 200) {
                        scene.update();
                        lastUpdateTime = now;
                    }
                } else {
                    switching = true;
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new SceneSwitchTask(this, 1));
                }
            }
            try {
                // The sleep caps the loop at roughly 62 passes per second, including passes where
                // switching skips all work.
                Thread.sleep(16);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public final void onDraw(Canvas canvas) {
        if (state == 1) {
            final ScreenSize screen = game.screen;
            final Context context = getContext();
            // Real display size in pixels
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Android R and later report window bounds; older versions read the real display
            // metrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Rect bounds = windowManager.getCurrentWindowMetrics().getBounds();
                screen.width = bounds.width();
                screen.height = bounds.height();
            } else {
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getRealMetrics(metrics);
                screen.width = metrics.widthPixels;
                screen.height = metrics.heightPixels;
            }
            Drawable drawable = DrawableLoader.getDrawable(context, 2131099677);
            int dw = drawable.getIntrinsicWidth();
            int dh = drawable.getIntrinsicHeight();
            // 1 = landscape, 2 = portrait
            int imageOrientation = (dw > dh) ? 1 : 2;
            int screenOrientation = (screen.width > screen.height) ?
                1 : 2;
            // Width and height are swapped to the reference image's orientation before the scale
            // factors are computed.
            if (imageOrientation != screenOrientation) {
                int tmp = screen.width;
                screen.width = screen.height;
                screen.height = tmp;
            }
            // scaleX/Y map image pixels to the screen, and baseScaleX/Y map the 1280x752 design
            // space. For example, at 2560x1504 both base scales are 2 and unit is 40.
            screen.scaleX = (float)screen.width / dw;
            screen.scaleY = (float)screen.height / dh;
            screen.baseScaleX = (float)screen.width / 1280;
            screen.baseScaleY = (float)screen.height / 752;
            // This block swaps the scales back and restores the original dimensions. For a
            // 1080x2400 portrait screen with a landscape image, baseScaleX = 1080/752 ≈ 1.436 and
            // baseScaleY = 2400/1280 = 1.875.
            if (imageOrientation != screenOrientation) {
                float tmp = screen.scaleX;
                screen.scaleX = screen.scaleY;
                screen.scaleY = tmp;
                screen.baseScaleX = screen.height / 752f;
                screen.baseScaleY = screen.width / 1280f;
                int tmpWidth = screen.width;
                screen.width = screen.height;
                screen.height = tmpWidth;
            }
            screen.unit = 20 * screen.baseScaleX;
            // Cached entries were sized for the old scale, so both caches are emptied to force a
            // rebuild.
            if (game.assetCache != null) {
                game.assetCache.entries.clear();
            }
            if (game.resourceCache != null) {
                game.resourceCache.entries.clear();
            }
            game.getCurrentScene();
            state = 3;
        } else if (state == 3) {
            GameState gameState = sceneManager.getScene(game.currentScene);
            // lockCanvas can return null while the surface is unavailable, in which case this
            // frame is skipped.
            Canvas surfaceCanvas = holder.lockCanvas();
            if (surfaceCanvas != null) {
                gameState.draw(surfaceCanvas);
                holder.unlockCanvasAndPost(surfaceCanvas);
            }
        }
        // Invalidating on every pass keeps onDraw running continuously.
        invalidate();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scene is looked up only when no switch is pending; the event itself falls through to
        // default handling.
        if (game.currentScene == game.nextScene) {
            sceneManager.getScene(game.currentScene);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (game.currentScene == game.nextScene) {
            sceneManager.getScene(game.currentScene);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (game.currentScene == game.nextScene) {
            GameState gameState = sceneManager.getScene(game.currentScene);
            // Dividing by the base scales turns screen pixels into design coordinates. Returning
            // true consumes every touch event, even during a switch.
            gameState.onTouch(event.getX() / game.screen.baseScaleX,
                event.getY() / game.screen.baseScaleY, event);
        }
        return true;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        setFocusable(true);
        // This guard prevents a second loop thread from starting if the surface is recreated while
        // the first is still running.
        if (!running) {
            running = true;
            Thread thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // The loop leaves at its next check of running; the thread is not joined.
        running = false;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        state = 1;
    }
}
