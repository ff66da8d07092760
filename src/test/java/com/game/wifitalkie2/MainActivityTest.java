package com.game.wifitalkie2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaCodec;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.EditText;

import app.audio.AudioHost;
import app.audio.stream.AudioChannel;
import app.ui.ColorPickerDialog;
import app.ui.ColorWheelView;
import app.ui.DisplayCutoutInsetsListener;
import app.ui.FadeScreen;
import app.ui.GameScreen;
import app.ui.ImmersiveModeListener;
import app.ui.OverlayScreen;

import com.game.window.TalkieService;

import interstitial.AdLoadedResult;

import java.io.FileOutputStream;

import services.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi", shadows = AudioHost.ConfigFirstCodec.class)
public class MainActivityTest {
    AppDriver app;
    ServiceController<TalkieService> service;

    @Before
    public void setUp() throws Exception {
        assertTrue("runs only in the namespace of .ci/test", AudioHost.inTestNamespace());
        AudioHost.registerCodecs();
        AudioHost.microphone();
    }

    @After
    public void tearDown() throws Exception {
        // Some tests already destroy the activity, so app.stop() runs only when it has not.
        if (!app.activity.isDestroyed()) {
            app.stop();
        }
        if (service != null) {
            service.destroy(); // Android ends a stopped service; Robolectric leaves that to the host
        }
        // The player manager's socket is closed after the service is destroyed, whenever a session
        // made one.
        if (service != null && service.get().chatSession.playerManager != null) {
            service.get().chatSession.playerManager.socket.close();
        }
    }

    /**
     * The cast holds only while the talkie scene is current.
     */
    OverlayScreen talkie() {
        return (OverlayScreen) app.game.getCurrentScene();
    }

    Intent nextActivity() throws Exception {
        // A one-element array lets the lambda keep the intent it found.
        Intent[] started = new Intent[1];
        assertTrue(app.waitFor(() -> (started[0] = shadowOf(app.activity).getNextStartedActivity()) != null));
        return started[0];
    }

    void menu() throws Exception {
        app = new AppDriver();
        assertTrue(app.waitForScene(2));
        // Tests tap only after the menu's fadeOverlay reaches state 0.
        assertTrue(app.waitFor(() -> ((GameScreen) app.game.getCurrentScene()).fadeOverlay.state == 0));
    }

    // Start on the menu, then on to the talkie screen with its permissions and service.
    void talkieScreen() throws Exception {
        menu();
        // Both permissions are granted before the tap, so the talkie screen goes on without a
        // request or the overlay settings.
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        app.tap(635, 500);
        startService();
    }

    // The talkie screen's controls, with the audio session running.
    void controls() throws Exception {
        talkieScreen();
        assertTrue(app.waitFor(() -> talkie().state == 6));
    }

    // The host's part: Android creates the service that message 13 started.
    void startService() throws Exception {
        // Robolectric only records startService, so the service is built here from the recorded
        // intent, with flags 0 and startId 1.
        assertTrue(app.waitFor(() -> shadowOf(app.activity).peekNextStartedService() != null));
        service = Robolectric.buildService(TalkieService.class, shadowOf(app.activity).getNextStartedService())
                .create().startCommand(0, 1);
    }

    /**
     * Runs "ip" with the given arguments and needs exit status 0; for example ip("addr", "del",
     * ...) runs "ip addr del ...".
     */
    static void ip(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "ip";
        System.arraycopy(args, 0, command, 1, args.length);
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    @Test
    public void startsOnTheMenuAndFollowsTheLifecycle() throws Exception {
        menu();
        GameScreen menu = (GameScreen) app.game.getCurrentScene();
        assertEquals(1280, app.game.screen.width);
        assertEquals(1f, app.game.screen.baseScaleX, 0.001f);
        assertEquals(3, app.core.state); // drawing frames
        app.controller.pause();
        assertFalse(app.core.running);
        app.controller.resume();
        assertTrue(app.core.running);
        // A new activity over a live scene keeps it (-3): no new scene, no reload.
        app.controller.pause().stop().destroy();
        app = new AppDriver();
        assertTrue(app.waitForScene(2));
        assertSame(menu, app.game.getCurrentScene());
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(app.waitFor(() -> app.activity.isFinishing()));
        assertEquals(-2, app.game.currentScene);
    }

    @Test
    public void menuLinksAnimateAndOpen() throws Exception {
        AdLoadedResult.answer = 1; // the ad network has an interstitial
        try {
            menu();
            assertTrue(app.waitFor(() -> app.activity.interstitialAd != null));
        } finally {
            // Reset in finally, so a failed wait does not leave ads on for later tests.
            AdLoadedResult.answer = 0;
        }
        GameScreen menu = (GameScreen) app.game.getCurrentScene();
        assertEquals("v1.0", menu.infoLabel.text);
        assertTrue(app.waitFor(() -> menu.animatedSprite.state == 2 && menu.animatedSprite.counter > 0));
        app.tap(200, 510);
        assertTrue(nextActivity().getDataString().startsWith("https://play.google.com/"));
        app.tap(1090, 550);
        assertEquals("https://www.facebook.com/ExampleStudio", nextActivity().getDataString());
        app.tap(1090, 410);
        assertTrue(nextActivity().getDataString().startsWith("https://www.youtube.com/"));
    }

    @Test
    public void optionShowsTheLogoThenTheMenu() throws Exception {
        menu();
        app.tap(1090, 677);
        assertTrue(app.waitForScene(1));
        FadeScreen logo = (FadeScreen) app.game.getCurrentScene();
        assertTrue(app.waitForScene(2));
        // Checked after the menu is back: the logo ran 5 frames and its fade ended in state 4.
        assertEquals(5, logo.frameCount);
        assertEquals(4, logo.fadeOverlay.state);
    }

    @Test
    public void talkieScreenAsksPermissionsStartsTheSessionAndShowsControls() throws Exception {
        menu();
        app.tap(635, 500);
        assertTrue(app.waitFor(() -> shadowOf(app.activity).getLastRequestedPermission() != null));
        assertEquals(1, shadowOf(app.activity).getLastRequestedPermission().requestCode);
        shadowOf(app.activity).clearNextStartedActivities();
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Request code 1 matches the request above; 0 in the results is
        // PackageManager.PERMISSION_GRANTED.
        app.activity.onRequestPermissionsResult(1, new String[0], new int[]{0});
        // Without the overlay permission the screen waits in state 2, and the tap opens the
        // overlay settings.
        assertTrue(app.waitFor(() -> talkie().state == 2));
        assertEquals(3, talkie().label2.state);
        app.tap(640, 435);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        startService();
        assertTrue(app.waitFor(() -> talkie().state == 6));
        assertEquals(3, service.get().serviceState);
        assertEquals(app.game.userName, talkie().label1.text);

        app.tap(490, 240);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextActivity().getAction());
        app.tap(230, 240);
        assertTrue(app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // Reset so the wait below sees only the dialog that Back opens.
        ShadowAlertDialog.reset();
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // The negative button keeps the session at state 6. The positive one below leaves to the
        // menu and takes the service to state 4.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(6, talkie().state);
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(app.waitForScene(2));
        assertEquals(4, service.get().serviceState);
    }

    @Test
    public void hideLeavesTheServiceRunningAndStopEndsIt() throws Exception {
        controls();
        app.tap(950, 595);
        assertTrue(app.waitFor(() -> app.activity.isFinishing()));
        // Hiding finishes the activity with scene -4, while the service stays in state 3.
        assertEquals(-4, app.game.currentScene);
        assertEquals(3, service.get().serviceState);
        app.stop();
        // The next start goes on at the menu, which sees the running service and moves on.
        app = new AppDriver();
        assertTrue(app.waitForScene(3));
        assertTrue(app.waitFor(() -> talkie().state == 6));
        app.tap(370, 595);
        assertTrue(app.waitForScene(2));
        assertEquals(4, service.get().serviceState);
    }

    @Test
    public void withoutWifiTheScreenWaitsForANetwork() throws Exception {
        // Removing the address leaves no network. It is added back in finally even on failure,
        // since the other tests expect it.
        ip("addr", "del", "10.77.0.1/24", "dev", "v0");
        try {
            talkieScreen();
            assertTrue(app.waitFor(() -> talkie().state == 8));
            assertEquals(6, talkie().label2.state);
            app.tap(640, 435);
            assertEquals(Settings.ACTION_WIFI_SETTINGS, nextActivity().getAction());
            // Leaving before a network was found: the service stops and Android destroys it.
            app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(app.waitForScene(2));
            service.destroy(); // runs to its end (the session thread may still write its own state after it)
            assertFalse(service.get().chatSession.running);
            assertTrue(app.waitFor(() -> ((GameScreen) app.game.getCurrentScene()).fadeOverlay.state == 0));
            app.tap(635, 500);
            startService();
        } finally {
            ip("addr", "add", "10.77.0.1/24", "brd", "+", "dev", "v0");
        }
        // Once the address is back, the same session reaches state 6.
        assertTrue(app.waitFor(() -> talkie().state == 6));
    }

    // A device whose recording does not start.
    @Implements(MediaCodec.class)
    public static class DeadEncoder extends AudioHost.ConfigFirstCodec {
        @Implementation
        protected void native_start() {
            // Extends ConfigFirstCodec, so only the start of a codec fails for this test.
            throw new IllegalStateException("no encoder");
        }
    }

    @Test
    @Config(shadows = DeadEncoder.class)
    public void aRecorderFailureShowsThePanelUntilATap() throws Exception {
        talkieScreen();
        // On a recorder failure the service is in state 2 and the screen shows the panel in state
        // 5. A tap anywhere, here (10, 10), returns to the menu.
        assertTrue(app.waitFor(() -> talkie().state == 5));
        assertEquals(2, service.get().serviceState);
        assertEquals(2, talkie().spinner1.state);
        app.tap(10, 10);
        assertTrue(app.waitForScene(2));
    }

    @Test
    public void nameDialogStoresTheNameAndRefreshesTheOwnRow() throws Exception {
        controls();
        service.get().handler.sendEmptyMessage(4);
        assertTrue(app.waitFor(() -> service.get().chatSession.players.containsKey("10.77.0.1")));
        ShadowAlertDialog.reset();
        app.tap(485, 85);
        assertTrue(app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = dialog.findViewById(2131165287);
        assertEquals(app.game.userName, input.getText().toString());
        input.setText("Zed");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One frame lets the updates posted to the main looper land before the checks.
        app.frame();
        assertEquals("Zed", app.game.userName);
        assertEquals("Zed", talkie().label1.text);
        assertEquals("Zed", ((AudioChannel) service.get().chatSession.players.get("10.77.0.1")).userName);
        ShadowAlertDialog.reset();
        app.tap(485, 85);
        assertTrue(app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(2131165287)).setText("Other");
        // Cancelling discards "Other"; the stored name stays "Zed".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        app.frame();
        assertEquals("Zed", app.game.userName);
    }

    @Test
    public void colourPickerStoresTheReleasedKnobColour() throws Exception {
        controls();
        app.tap(215, 85);
        assertTrue(app.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ColorPickerDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ColorWheelView wheel = (ColorWheelView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // 1 << 30 is MeasureSpec.EXACTLY, so the wheel is 300 x 300 with its centre at (150, 150).
        // (150, 20) then lies 130 px above the centre.
        wheel.measure(300 | 1 << 30, 300 | 1 << 30);
        touch(wheel, MotionEvent.ACTION_DOWN, 150, 20); // on the ring: picks a hue
        touch(wheel, MotionEvent.ACTION_DOWN, 150, 150); // the knob
        touch(wheel, MotionEvent.ACTION_UP, 150, 150);
        int colour = wheel.knobPaint.getColor();
        assertEquals(ColorPickerDialog.hueToColor(0.75f), colour);
        // Releasing on the knob closes the dialog and stores its colour.
        assertFalse(dialog.isShowing());
        assertEquals(colour, app.game.userColor);
        assertEquals(colour, talkie().colorPaint.getColor());
    }

    static void touch(ColorWheelView wheel, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void settingsAreSavedOnPauseAndDefaultWithoutAFile() throws Exception {
        menu();
        assertEquals(Build.MODEL, app.game.userName);
        // The default colour is opaque: the top byte is 0xFF.
        assertEquals(0xFF, app.game.userColor >>> 24);
        app.game.userName = "Ann";
        app.game.userColor = 0xFF00FF00;
        app.controller.pause();
        // Clearing the name in memory shows that resume reloads it from the file that pause wrote.
        app.game.userName = "";
        app.controller.resume();
        assertEquals("Ann", app.game.userName);
        assertEquals(0xFF00FF00, app.game.userColor);
        app.controller.pause();
        // Mode 0 is Context.MODE_PRIVATE and replaces the saved file with one byte.
        try (FileOutputStream out = app.activity.openFileOutput("WIFI_TALKIE_2", 0)) {
            out.write(0); // too short for the name's length
        }
        app.controller.resume();
        assertEquals(Build.MODEL, app.game.userName);
    }

    @Test
    public void shownSystemBarsAreHiddenAgainAndTheCutoutIsStoredOnce() throws Exception {
        menu();
        View decor = app.activity.getWindow().getDecorView();
        new DisplayCutoutInsetsListener(app.activity, 0).onApplyWindowInsets(decor,
                new WindowInsets.Builder().setVisible(WindowInsets.Type.statusBars(), true).build());
        new ImmersiveModeListener(app.activity).onSystemUiVisibilityChange(0);
        // Waits 3.3 s of real time before checking that message 18 is queued.
        Thread.sleep(3300);
        assertTrue(app.activity.mHandler.hasMessages(18));

        // Cleared so that the first cutout is stored; the second, different one must not replace
        // it.
        AppState.instance.storeProvider.d().cutoutRects = null;
        DisplayCutoutInsetsListener cutouts = new DisplayCutoutInsetsListener(app.activity, 1);
        cutouts.onApplyWindowInsets(decor, cutout(new Rect(600, 0, 680, 40)));
        cutouts.onApplyWindowInsets(decor, cutout(new Rect(0, 0, 10, 10)));
        assertEquals("600,0,680,40", AppState.instance.storeProvider.d().getCutoutRects());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER,
                app.activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    static WindowInsets cutout(Rect top) {
        // The top inset of 40 matches the 40 px height of the cutout rect.
        return new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 40, 0, 0), null, top, null, null)).build();
    }

    @Test
    public void storagePermissionIsAskedOrTheServiceBringsTheAppBack() throws Exception {
        menu();
        app.activity.mHandler.sendEmptyMessage(16);
        app.frame();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(app.activity).getLastRequestedPermission().requestedPermissions[0]);
        // The service is running while the activity is destroyed; the positive button then starts
        // MainActivity again.
        service = Robolectric.buildService(TalkieService.class).create().startCommand(0, 1);
        app.controller.pause().stop().destroy();
        // Earlier started activities are cleared so nextActivity() sees only the new one.
        shadowOf(app.activity).clearNextStartedActivities();
        app.activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 16, 2);
        app.frame();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
    }
}
