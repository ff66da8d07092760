package widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.core.GameBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    static GameBean game() {
        GameBean game = (GameBean) RuntimeEnvironment.getApplication();
        game.appContext = game;
        game.init();
        return game;
    }

    @Test
    public void aShownButtonTakesTouchesInsideItsBoundsAndEachClickFlips() {
        GameButton button = new GameButton(game());
        button.setPosition(new int[]{100, 200});
        button.setBounds(new int[]{0, 0, 50, 40});
        // In its initial state, before setState(1), the button takes no touches.
        assertFalse(button.contains(120, 220));
        button.setState(1);
        assertTrue(button.contains(100, 200));
        // The bounds cover x 100 to 149 and y 200 to 239. The right and bottom edges are outside.
        assertTrue(button.contains(149, 239));
        assertFalse(button.contains(150, 220));
        assertFalse(button.contains(120, 240));
        button.click();
        assertTrue(button.clicked);
        button.click();
        assertFalse(button.clicked);
    }

    @Test
    public void theFadeUncoversToState0AndCoversToState2() {
        FadeOverlay fade = new FadeOverlay(game());
        fade.setState(3);
        fade.onTick(200);
        assertEquals(155, fade.alpha);
        fade.onTick(400);
        assertEquals(0, fade.alpha);
        // Reaching alpha 0 in state 3 ends in state 0.
        assertEquals(0, fade.state);
        fade.setState(1);
        fade.onTick(600);
        assertEquals(255, fade.alpha);
        // Reaching alpha 255 in state 1 ends in state 2.
        assertEquals(2, fade.state);
    }
}
