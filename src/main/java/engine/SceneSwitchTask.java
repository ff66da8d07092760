package engine;

import com.game.core.CoreController;

/**
 * Runs on the main thread: mode 0 lets the view draw again, mode 1 stops it drawing so the loop
 * can replace the scene. Either way the loop's switch ends here.
 */
public final class SceneSwitchTask implements Runnable {
    public final CoreController core;
    public final int mode;

    public SceneSwitchTask(CoreController core, int mode) {
        this.core = core;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // true stops the view's drawing while the loop replaces the scene; false lets it draw
        // again.
        core.setWillNotDraw(mode == 1);
        core.switching = false;
    }
}
