package com.game.wifitalkie2;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric (README): MainActivity through its lifecycle, the scene loop for
 * a few seconds, then prints the scene and writes what the screen shows to target/screen.png. Not a
 * test: run it with main().
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        // The exit status is 0 only when the run succeeded.
        System.exit(new JUnitCore().run(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        // Three seconds of frames about 16 ms apart, about 60 per second, while the scene loop
        // runs on its own thread.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            app.frame();
            Thread.sleep(16);
        }
        System.out.println("current scene: " + app.game.currentScene + " ("
                + app.game.getCurrentScene().getClass().getSimpleName() + ")");
        // The path is relative to the working directory. FileOutputStream throws if target/ does
        // not exist.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality 100 has no effect.
            app.draw().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        app.stop();
    }
}
