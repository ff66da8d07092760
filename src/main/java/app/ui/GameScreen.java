/*
 * Title scene: it builds its buttons, an animated sprite, a version label and a fade overlay from
 * LayoutConstants, animates the sprite on each tick and draws everything in a fixed back-to-front
 * order. A touch on start or option only records the choice, by clicking the button and setting
 * the overlay to state 1, and update acts on it once the overlay reports state 2, by setting
 * game.nextScene. The sprite and the two remaining image buttons instead post message codes to
 * game.mainHandler at once.
 */
package app.ui;

import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.view.MotionEvent;

import app.ui.layout.LayoutConstants;
import com.game.core.GameBean;
import com.game.window.TalkieService;
import engine.GameState;
import engine.ScreenSize;
import widget.FadeOverlay;
import widget.GameButton;
import widget.GameSprite;
import widget.ImageButton2;
import widget.TextLabel;

public final class GameScreen extends GameState {
    public GameButton startButton;
    public ImageButton2 titleImage;
    public GameSprite animatedSprite;
    public GameButton optionButton;
    public ImageButton2 facebookButton;
    public ImageButton2 youtubeButton;
    public ImageButton2 background;
    public TextLabel infoLabel;
    public FadeOverlay fadeOverlay;

    public GameScreen(GameBean bean) {
        super(bean);
    }

    @Override
    public final void init() {
        startButton = new GameButton(game);
        startButton.setPosition(LayoutConstants.pointF);
        startButton.setBounds(LayoutConstants.clipRectG);
        startButton.setState(3);

        animatedSprite = new GameSprite(game);
        animatedSprite.setPosition(LayoutConstants.screenPointB);
        animatedSprite.setBounds(LayoutConstants.clipRectC);
        animatedSprite.setState(1);
        // Scroll length of twelve cell widths, so the 13-cell row drawn in draw can slide until
        // its last cell sits where the first began.
        animatedSprite.duration = 12 * LayoutConstants.rectD[2];

        optionButton = new GameButton(game);
        optionButton.setPosition(LayoutConstants.pointH);
        optionButton.setBounds(LayoutConstants.clipRectI);
        optionButton.setState(1);

        facebookButton = new ImageButton2(game, 1);
        facebookButton.setPosition(LayoutConstants.pointJ);
        facebookButton.setBounds(LayoutConstants.clipRectK);
        facebookButton.setState(1);

        youtubeButton = new ImageButton2(game, 1);
        youtubeButton.setPosition(LayoutConstants.pointL);
        youtubeButton.setBounds(LayoutConstants.clipRectM);
        youtubeButton.setState(2);

        background = new ImageButton2(game, 0);
        background.setState(0);

        infoLabel = new TextLabel(game);
        StringBuilder sb = new StringBuilder("v");
        String versionName;
        try {
            versionName = game.getPackageManager().getPackageInfo(game.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // On lookup failure the label reads "vnull".
            versionName = "null";
        }
        infoLabel.text = sb.append(versionName).toString();
        infoLabel.setPosition(LayoutConstants.pointN);
        infoLabel.setState(1);

        titleImage = new ImageButton2(game, 0);
        titleImage.setPosition(LayoutConstants.screenPointA);
        titleImage.setState(1);

        fadeOverlay = new FadeOverlay(game);
        fadeOverlay.setState(3);
    }

    @Override
    public final void onBack() {
        game.nextScene = -2;
    }

    @Override
    public final void onTick(long elapsedTime) {
        fadeOverlay.onTick(elapsedTime);

        // Step the sprite through its frame and scroll phases.
        if (animatedSprite.state == 1) {
            int frame = animatedSprite.frame;
            if (frame < LayoutConstants.rectD[3]) {
                animatedSprite.frame = frame + 1;
            } else {
                animatedSprite.state = 2;
            }
        } else if (animatedSprite.state == 2) {
            int counter = animatedSprite.counter + 1;
            animatedSprite.counter = counter;
            // counter passes duration by one before it is clamped, so the row never scrolls past
            // twelve cells; frame is reset for the next phase.
            if (counter > animatedSprite.duration) {
                animatedSprite.counter = animatedSprite.duration;
                animatedSprite.frame = 0;
                animatedSprite.state = 3;
            }
        } else if (animatedSprite.state == 3) {
            int frame = animatedSprite.frame;
            if (frame < LayoutConstants.rectD[3]) {
                animatedSprite.frame = frame + 1;
            } else {
                animatedSprite.state = 4;
            }
        } else if (animatedSprite.state == 4) {
            int counter = animatedSprite.counter - 1;
            animatedSprite.counter = counter;
            if (counter < 0) {
                animatedSprite.counter = 0;
                animatedSprite.frame = 0;
                animatedSprite.state = 1;
            }
        }
    }

    @Override
    public final void update() {
        if (state == 0) {
            // Runs once on the first update; if game.talkieService already reports state 3 the
            // scene jumps straight to scene 3.
            game.mainHandler.sendEmptyMessage(5);

            TalkieService service = game.talkieService;
            if (service != null && service.serviceState == 3) {
                game.nextScene = 3;
            }

            state = 1;
        } else if (state == 1 && fadeOverlay.state == 2) {
            if (startButton.clicked) {
                game.nextScene = 3;

                // The start flag is cleared directly, while the option button goes through click()
                // again.
                startButton.clicked = false;
            } else if (optionButton.clicked) {
                game.nextScene = 1;

                optionButton.click();
            }
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        background.draw(canvas);
        startButton.drawButton(canvas);

        animatedSprite.draw(canvas, 18, animatedSprite.x, animatedSprite.y);
        // Draw the scrolling row of frames inside the clip area.
        int x = animatedSprite.x + LayoutConstants.rectE[0];
        int y = animatedSprite.y + LayoutConstants.rectE[1];
        int width = LayoutConstants.rectE[2];
        int height = LayoutConstants.rectE[3];
        ScreenSize screen = animatedSprite.screen;
        float left = x * screen.scaleX;
        float top = y * screen.scaleY;
        canvas.save();
        canvas.clipRect(left, top,
                width * screen.scaleX + left,
                height * screen.scaleY + top);
        // Cell i is drawn at i times rectD[2] minus counter: with rectD[2] = 40, duration is 480,
        // and at counter 480 cell 12 lands on offset 0 where cell 0 started.
        for (int i = 0; i < 13; i++) {
            animatedSprite.draw(canvas,
                    LayoutConstants.keyCodeTable[i],
                    LayoutConstants.rectD[2] * i + animatedSprite.x + LayoutConstants.rectD[0]
                            - animatedSprite.counter,
                    animatedSprite.y + LayoutConstants.rectD[1]);
        }
        canvas.restore();

        optionButton.drawButton(canvas);
        youtubeButton.draw(canvas);
        facebookButton.draw(canvas);
        titleImage.draw(canvas);

        infoLabel.draw(canvas);

        // Drawn last so the overlay covers the whole scene.
        fadeOverlay.draw(canvas);
    }

    @Override
    public final void onTouch(float touchX, float touchY, MotionEvent event) {
        int x = (int) touchX;
        int y = (int) touchY;
        if (state == 1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Touches act only while the overlay is in state 0, and only the first matching
                // element in this order reacts.
                if (fadeOverlay.state == 0) {
                    if (startButton.contains(x, y)) {
                        fadeOverlay.setState(1);

                        startButton.click();
                    } else if (optionButton.contains(x, y)) {
                        fadeOverlay.setState(1);

                        optionButton.click();
                    } else if (animatedSprite.contains(x, y)) {
                        game.mainHandler.sendEmptyMessage(1);
                    } else if (facebookButton.contains(x, y)) {
                        game.mainHandler.sendEmptyMessage(2);
                    } else if (youtubeButton.contains(x, y)) {
                        game.mainHandler.sendEmptyMessage(3);
                    }
                }
            }
        }
    }
}
