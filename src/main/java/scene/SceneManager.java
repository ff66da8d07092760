package scene;

import app.ui.FadeScreen;
import app.ui.GameScreen;
import app.ui.OverlayScreen;

import com.game.core.GameBean;

import engine.GameState;

import java.util.Map;

/**
 * Creates each scene on first use and keeps it until the loop clears the map on a switch.
 */
public final class SceneManager {
    public GameBean owner;
    public Map<Integer, GameState> scenes;

    /**
     * The arguments are the ones GameBean passes; owner and scenes are set right after.
     */
    public SceneManager(int capacity, boolean shared) {
    }

    /**
     * Scenes 1 to 3 are the logo, the menu and the talkie screen; any other id has no scene.
     */
    public final GameState getScene(int id) {
        // scenes and owner must be set before the first call, or this throws NullPointerException.
        GameState scene = scenes.get(id);
        if (scene == null) {
            if (id == 1) {
                scene = new FadeScreen(owner);
            } else if (id == 2) {
                scene = new GameScreen(owner);
            } else if (id == 3) {
                scene = new OverlayScreen(owner);
            } else {
                return null;
            }
            // Cached so a later return to the same id reuses the scene and its state; unknown ids
            // are never stored.
            scenes.put(id, scene);
        }
        return scene;
    }
}
