package engine;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

/**
 * A scene. The loop calls init once when the scene is loaded, onTick on every pass, update every
 * 200 ms and draw on every frame.
 */
public abstract class GameState {
    public final GameBean game;
    /**
     * Starts at 0 for every new scene.
     */
    public int state;

    public GameState(GameBean game) {
        this.game = game;
    }

    public abstract void init();

    public abstract void update();

    public abstract void onTick(long elapsedMs);

    public abstract void draw(Canvas canvas);

    /**
     * Touch points arrive in design coordinates; a scene without touch targets ignores them.
     */
    public void onTouch(float x, float y, MotionEvent event) {
    }

    /**
     * The default ignores back; scenes override it to react.
     */
    public void onBack() {
    }

    /**
     * The default ignores events.
     */
    public void onEvent(int event) {
    }
}
