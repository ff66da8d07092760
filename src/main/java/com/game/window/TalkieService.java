/*
 * Runs a foreground Android service that shows floating windows over other apps and drives an
 * audio session whose remote channels live in a sorted, concurrent players map. onStartCommand
 * posts the ongoing notification, then builds the message handler, the overlay views and the
 * session. All the overlay views share one OverlayParams object and one WindowManager, so sizes
 * and positions written by one are read by the others. Other code sends numbered messages to the
 * handler; handleMessage runs them on the starting thread's looper to add, move or remove
 * overlays, open dialogs, refresh the player list and switch audio routing. onDestroy detaches
 * every overlay and dialog and stops the session's channels, player thread and listening socket,
 * so onStartCommand must have run first.
 */
package com.game.window;

import receiver.ConfigChangeReceiver;

import foreground.ForegroundNotifier;

import notification.NotificationChannelHelper;

import app.audio.AudioEncoderTask;

import app.audio.stream.AudioChannel;
import app.audio.stream.PlayerManager;
import app.audio.stream.StreamClient;

import app.ui.NoOpClickListener;

import engine.ProfileImage;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.game.core.GameBean;
import com.game.wifitalkie2.MainActivity;
import com.google.android.gms.internal.ads.TalkieState;

import app.talkie.ui.FloatingButtonView;
import app.talkie.ui.OverlayParams;
import app.talkie.ui.ItemAdapter;
import app.talkie.ui.SlideOutView;
import app.talkie.ui.AudioRecordView;
import app.talkie.ui.StatefulOverlayView;
import app.talkie.ui.ButtonClickListener;
import app.talkie.ui.DialogClickListener;
import app.talkie.ui.ToolbarClickListener;
import app.talkie.ui.CharIconPainter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Acts as its own Handler.Callback, so every message posted to the handler field ends up in
 * handleMessage on the looper captured in onStartCommand.
 */
public class TalkieService extends Service implements Handler.Callback {
    /**
     * Application object, reached by casting getApplicationContext(); its resourceCache supplies
     * the drawables whose intrinsic sizes set each overlay's size.
     */
    public GameBean game;
    public WindowManager windowManager;
    /**
     * Shared geometry: screen size, item sizes and the layout params of each overlay window,
     * passed by reference to every view built in onStartCommand.
     */
    public OverlayParams windowLayouts;
    public FloatingButtonView miniIconView;
    public FloatingButtonView iconView;
    public StatefulOverlayView panelView;
    public AudioRecordView recorderView;
    public AudioManager audioManager;
    /**
     * Created in onStartCommand on Looper.myLooper(), so handleMessage runs on the thread that
     * started the service.
     */
    public Handler handler;

    /**
     * Audio session state: players map, playerManager, and the audioSource, flag, sequence and
     * count values that pick button images.
     */
    public AudioEncoderTask chatSession;
    public static final int idleState = 0;
    /**
     * Set to 1 when onStartCommand finishes setup and to 4 after message 1 or onDestroy.
     */
    public int serviceState;
    /**
     * Stays null until message 4 opens the player dialog; syncListAdapter does nothing while it is
     * null.
     */
    public ItemAdapter listAdapter;
    public ConfigChangeReceiver configReceiver;
    public ImageButton modeButton;
    /**
     * Holds whichever dialog was shown last (message 4 or 12); onDestroy dismisses it if set.
     */
    public AlertDialog dialog;

    /**
     * Tests two on-screen rectangles for intersection, each placed at its view's screen location
     * with the given width and height.
     */
    public static boolean overlaps(View a, int aWidth, int aHeight, View b, int bWidth, int bHeight) {
        int[] aLoc = new int[2];
        int[] bLoc = new int[2];
        a.getLocationOnScreen(aLoc);
        b.getLocationOnScreen(bLoc);
        int aX = aLoc[0];
        int bX = bLoc[0];
        int aY = aLoc[1];
        int bY = bLoc[1];
        int aX2 = aX + aWidth;
        int bX2 = bX + bWidth;
        int aY2 = aY + aHeight;
        int bY2 = bY + bHeight;
        // Edges are half-open, so rectangles that only touch do not overlap: a at x 0 with width
        // 100 ends at 100, and b starting at x 100 fails bX < aX2.
        boolean xOverlap = aX < bX2 && bX < aX2;
        boolean yOverlap = aY < bY2 && bY < aY2;
        return xOverlap && yOverlap;
    }

    /**
     * Adds the panel overlay, sized from drawable 15's intrinsic size, with screen metrics
     * refreshed first.
     */
    public final void showPanel()
    {
        updateScreenSize();

        Drawable icon = game.resourceCache.getDrawable(15);

        int width = icon.getIntrinsicWidth();
        int height = icon.getIntrinsicHeight();

        OverlayParams params = windowLayouts;
        // A new slideParams object replaces the old one on each call, so later overlap checks read
        // this size.
        params.slideParams = OverlayParams.createLayoutParams(0, 0, 81, width, height, 296);
        // Resets the panel's sub-state before it is attached; the overlap checks below only act
        // when the sub-state is 2.
        panelView.setSubState(0);
        windowManager.addView(panelView, windowLayouts.slideParams);
    }

    /**
     * Stores the full display size in the shared params; getRealMetrics reports the whole display
     * without subtracting system bars, and calling it before each placement picks up rotations.
     */
    public final void updateScreenSize() {
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        this.windowLayouts.screenWidth = width;
        this.windowLayouts.screenHeight = height;
    }

    /**
     * True only while the panel's sub-state is 2 and the large icon's on-screen box meets the
     * panel's box.
     */
    public final boolean isOverlappingIcon() {
        boolean isshown = panelView.getSubState() == 2;

        if (!isshown) {
            return false;
        }

        OverlayParams mainParams = this.windowLayouts;
        WindowManager.LayoutParams bubbleLayout = mainParams.bubbleParams;
        int iconWidth = bubbleLayout.width;
        int iconHeight = bubbleLayout.height;

        OverlayParams slideParams = this.windowLayouts;
        WindowManager.LayoutParams slideLayout = slideParams.slideParams;
        int panelWidth = slideLayout.width;
        int panelHeight = slideLayout.height;

        // Width and height come from the stored layout params, while positions come from the live
        // views on screen.
        return TalkieService.overlaps(iconView, iconWidth, iconHeight, panelView, panelWidth, panelHeight);
    }

    /**
     * Same test as isOverlappingIcon, but for the mini icon, sized by mainParams, which message 10
     * builds.
     */
    public final boolean isOverlappingMiniIcon() {
        if (panelView.getSubState() != 2) {
            return false;
        }

        OverlayParams mainParams = this.windowLayouts;
        WindowManager.LayoutParams mainContainerParams = mainParams.mainParams;
        int frameWidth = mainContainerParams.width;
        int frameHeight = mainContainerParams.height;

        WindowManager.LayoutParams panelLayout = this.windowLayouts.slideParams;
        int panelWidth = panelLayout.width;
        int panelHeight = panelLayout.height;

        return TalkieService.overlaps(miniIconView, frameWidth, frameHeight, panelView, panelWidth, panelHeight);
    }

    /**
     * Detaches the mini icon; WindowManager throws IllegalArgumentException when the view is not
     * attached, which is caught and logged, so calling this when nothing is shown is harmless.
     */
    public final void removeMiniIcon() {
        try {
            this.windowManager.removeView(this.miniIconView);
        } catch (IllegalArgumentException whatever) {
            Log.v("TEST", "removeRemoveView e:" + whatever.toString());
        }

    }

    /**
     * Clears the recorder's recording flag before detaching its window, so the flag is cleared
     * even when the view was never added and removeView throws.
     */
    public final void removeRecorderView() {
        AudioRecordView recorderView = this.recorderView;
        recorderView.recording = false;
        try {
            this.windowManager.removeView(recorderView);
        } catch (IllegalArgumentException whatever) {
            Log.v("TEST", "removeRemoveView e:" + whatever.toString());
        }

    }

    /**
     * Detaches the panel, ignoring the exception thrown when it is not attached.
     */
    public final void removePanel() {
        try {
            this.windowManager.removeView(panelView);
        } catch (IllegalArgumentException whatever) {
            Log.v("TEST", "removeRemoveView e:" + whatever.toString());
        }

    }

    /**
     * Dispatches on message.what. Cases 6 and 7 break out of the switch and reach the
     * stopRequested line below; every other case returns true directly, and unknown codes are
     * ignored.
     */
    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            // Stops the service and marks the state as 4; onDestroy will then run the teardown.
            case 1:
                stopSelf();
                serviceState = 4;
                return true;
            // Adds the large floating icon at the right-hand edge area given by gravity 53,
            // vertically centred: with screenHeight 2000 and itemHeight 150, y is (2000 - 150) / 2
            // = 925.
            case 2: {
                Drawable icon = game.resourceCache.getDrawable(13);

                // Getting the width and height of the icon's Drawable object
                int width = icon.getIntrinsicWidth();
                int height = icon.getIntrinsicHeight();

                // Setting the width and height of the mainParams object
                OverlayParams mainParams = windowLayouts;
                mainParams.itemWidth = width;
                mainParams.itemHeight = height;

                // Refresh after storing the item size, so the centring below uses the current
                // display height.
                updateScreenSize();

                OverlayParams params = windowLayouts;
                int screenHeight = params.screenHeight;
                int itemHeight = params.itemHeight;
                params.bubbleParams = OverlayParams.createLayoutParams(0, (screenHeight - itemHeight) / 2, 53,
                        params.itemWidth, itemHeight, 16777512);

                // Adding the icon view using the updated bubbleParams
                windowManager.addView(iconView, windowLayouts.bubbleParams);
                return true;
            }
            // Builds and shows the player list dialog with its toolbar buttons; it also creates
            // listAdapter and modeButton, which other cases read later.
            case 4: {
                // Sends message 1 to the player manager's own handler before the dialog is built.
                chatSession.playerManager.handler.sendEmptyMessage(1);

                View view = LayoutInflater.from(this).inflate(2131296268, null); // Inflating the layout resource

                RecyclerView recyclerView = (RecyclerView) view.findViewById(2131165263); // Finding the RecyclerView by ID

                // Get references to the necessary objects
                ConcurrentSkipListMap concurrentSkipListMap = chatSession.players;

                // Create the ListAdapter with a copy of the players map
                ItemAdapter adapter = new ItemAdapter();
                // The adapter gets a snapshot copy of the players map; syncListAdapter later
                // copies live entries into it and notifies inserts or changes.
                adapter.items = new ConcurrentSkipListMap<>(concurrentSkipListMap);
                listAdapter = adapter;

                // Unlike the adapter's items, this object is given the live players map, not the
                // copy.
                adapter.talkieState = new TalkieState(this, concurrentSkipListMap, 19, false);

                // Create and set the LayoutManager
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(1);
                recyclerView.setLayoutManager(layoutManager);

                // Set the ListAdapter to the RecyclerView
                recyclerView.setAdapter(listAdapter);

                // Get the ImageButton with id 2131165291
                ImageButton imageButton = (ImageButton) view.findViewById(2131165291);

                // Update the imageButton resource based on the audio source value
                int audioSource = chatSession.audioSource;
                // Only values 0 and 1 choose an image; any other value leaves the layout's default
                // image. The flag and sequence buttons below follow the same rule.
                if (audioSource == 0) {
                    imageButton.setImageResource(2131099701);
                } else if (audioSource == 1) {
                    imageButton.setImageResource(2131099700);
                }
                ButtonClickListener clickListener = new ButtonClickListener(this, imageButton, 1);
                // Set the click listener on imageButton
                imageButton.setOnClickListener(clickListener);

                ImageButton imageButton_flag = (ImageButton) view.findViewById(2131165238);

                // Update the imageButton resource based on the flag value
                int flag = chatSession.flag;
                if (flag == 0) {
                    imageButton_flag.setImageResource(2131099674);
                } else if (flag == 1) {
                    imageButton_flag.setImageResource(2131099673);
                }

                ButtonClickListener clickListener_flag = new ButtonClickListener(this, imageButton_flag, 2);
                // Set the click listener on imageButton
                imageButton_flag.setOnClickListener(clickListener_flag);

                ImageButton sequenceButton = (ImageButton) view.findViewById(2131165266);

                // Update the imageButton resource based on the sequence value
                int sequence = chatSession.sequence;
                if (sequence == 0) {
                    sequenceButton.setImageResource(2131099697);
                } else if (sequence == 1) {
                    sequenceButton.setImageResource(2131099696);
                }

                // Create a ButtonClickListener with a specific identifier
                ButtonClickListener sequenceClickListener = new ButtonClickListener(this, sequenceButton, 0);

                // Set the click listener on sequenceButton
                sequenceButton.setOnClickListener(sequenceClickListener);

                // Get the ImageButton with id 2131165292
                ImageButton volumeButton = (ImageButton) view.findViewById(2131165292);

                // Create a ToolbarClickListener with a specific identifier
                ToolbarClickListener volumeListener = new ToolbarClickListener(0, this);
                // Set the click listener on imageButton
                volumeButton.setOnClickListener(volumeListener);

                // Get the ImageButton with id 2131165240
                ImageButton closeButton = (ImageButton) view.findViewById(2131165240);

                // Create a ToolbarClickListener with a specific identifier
                ToolbarClickListener closeListener = new ToolbarClickListener(1, this);
                // Set the click listener on imageButton
                closeButton.setOnClickListener(closeListener);

                // Get the ImageButton with id 2131165262 and store it as modeButton
                ImageButton modeButton = (ImageButton) view.findViewById(2131165262);
                // Kept in a field so messages 9 and 10 can swap its image through updateModeButton
                // after the dialog is built.
                this.modeButton = modeButton;

                // Update the button resource based on chatSession.count
                updateModeButton(modeButton);

                // Create a ToolbarClickListener with a specific identifier
                ToolbarClickListener recordListener = new ToolbarClickListener(2, this);
                // Set the click listener on imageButton
                this.modeButton.setOnClickListener(recordListener);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(view);
                this.dialog = builder.create();
                // A service has no activity window, so the dialog must use an overlay window type:
                // TYPE_APPLICATION_OVERLAY on Android 8.0 and later, TYPE_SYSTEM_ALERT before
                // that.
                int sdkVersion = Build.VERSION.SDK_INT;
                Window window = this.dialog.getWindow();
                if (sdkVersion >= Build.VERSION_CODES.O) {
                    window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }

                this.dialog.show();
                return true;
            }
            // Refreshes the list, then, if the large icon is showing, animates a new slide-out
            // overlay from the icon's position toward the screen centre, labelled with the first
            // letter of the player whose key sorts last.
            case 5: {
                syncListAdapter();
                ConcurrentSkipListMap players = chatSession.players;
                // lastKey throws NoSuchElementException on an empty map, so this case expects at
                // least one player in the map.
                AudioChannel channel = (AudioChannel) players.get(players.lastKey());
                String userName = channel.userName;
                int userId = channel.userId;
                // With the icon not shown, only the list refresh above happens.
                if (iconView != null && iconView.isShown()) {
                    updateScreenSize();
                    OverlayParams overlayParams = windowLayouts;
                    WindowManager.LayoutParams bubbleParams = overlayParams.bubbleParams;
                    // The hidden window starts exactly where the bubble is, with the bubble's
                    // gravity and the shared item size.
                    overlayParams.hiddenParams = OverlayParams.createLayoutParams(bubbleParams.x, bubbleParams.y,
                            bubbleParams.gravity, overlayParams.itemWidth, overlayParams.itemHeight, 296);
                    WindowManager.LayoutParams hiddenParams = windowLayouts.hiddenParams;
                    GameBean gameBean = game;
                    SlideOutView slideView = new SlideOutView(this);
                    slideView.params = windowLayouts;
                    slideView.windowManager = windowManager;
                    int iconWidth = hiddenParams.width;
                    int iconHeight = hiddenParams.height;
                    ProfileImage profileImage = new ProfileImage(userId);
                    CharIconPainter iconPainter = new CharIconPainter(gameBean);
                    slideView.renderer = iconPainter;
                    // Takes one character as the label; an empty user name stays empty, since
                    // substring(0, 1) would throw on it.
                    iconPainter.label = userName.length() > 0 ? userName.substring(0, 1) : userName;
                    iconPainter.width = iconWidth;
                    iconPainter.height = iconHeight;
                    iconPainter.avatar = profileImage;
                    Paint fillPaint = new Paint();
                    iconPainter.fillPaint = fillPaint;
                    fillPaint.setARGB(255, 0, 0, 0);
                    // Text size equals the icon width in pixels, so a letter roughly fills the
                    // icon.
                    float fontSize = iconWidth;
                    iconPainter.fillPaint.setTextSize(fontSize);
                    iconPainter.fillPaint.setAntiAlias(true);
                    iconPainter.fillPaint.setTextAlign(Paint.Align.CENTER);
                    Paint strokePaint = new Paint();
                    iconPainter.strokePaint = strokePaint;
                    strokePaint.setARGB(255, 255, 255, 255);
                    iconPainter.strokePaint.setTextSize(fontSize);
                    iconPainter.strokePaint.setAntiAlias(true);
                    iconPainter.strokePaint.setTextAlign(Paint.Align.CENTER);
                    iconPainter.strokePaint.setStyle(Paint.Style.STROKE);
                    // Both paints draw the same centred text; the white 5-pixel stroke is drawn as
                    // an outline around the black fill.
                    iconPainter.strokePaint.setStrokeWidth(5.0F);
                    Paint.FontMetrics fontMetrics = iconPainter.fillPaint.getFontMetrics();
                    // Baseline is half of the font size minus the descent: with size 120 and
                    // descent 25, it is (120 - 25) / 2 = 47.5.
                    iconPainter.baseline = (fontSize - fontMetrics.descent) / 2.0F;
                    slideView.renderer.setMode(4);
                    OverlayParams screenParams = windowLayouts;
                    int screenWidth = screenParams.screenWidth;
                    int screenHeight = screenParams.screenHeight;

                    // Target is the top-left point that centres the window: screen width 1080 and
                    // width 120 give targetX 480.
                    int targetX = (screenWidth - hiddenParams.width) / 2;
                    int targetY = (screenHeight - hiddenParams.height) / 2;
                    int startX = hiddenParams.x;
                    int startY = hiddenParams.y;
                    // The distance is split into 20 integer steps; starting at x 0 toward 480
                    // gives stepX 24. Division truncates toward zero, so a short distance can give
                    // step 0.
                    slideView.stepX = (targetX - startX) / 20;
                    slideView.stepY = (targetY - startY) / 20;
                    slideView.targetX = targetX;
                    slideView.targetY = targetY;
                    slideView.state = 0;
                    // Added with hiddenParams, the same object the view's own params field reaches
                    // through windowLayouts.
                    windowManager.addView(slideView, screenParams.hiddenParams);
                }

                return true;
            }
            // Routes audio to the loudspeaker in normal mode, then falls through to set
            // stopRequested.
            case 6:
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);
                break;
            // Switches to communication mode with the speakerphone off, then also reaches the
            // stopRequested line.
            case 7:
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(false);
                break;
            // ADJUST_SAME with FLAG_SHOW_UI only brings up the system volume panel for the
            // voice-call stream, leaving the volume level unchanged.
            case 8: {
                audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                return true;
            }
            // Replaces the mini icon with the recorder overlay next to the large icon and starts
            // the recorder thread, but only when startRecording() succeeds; otherwise the mini
            // icon is simply removed.
            case 9: {
                removeMiniIcon();

                AudioRecordView recorder = recorderView;
                if (recorder.startRecording()) {
                    Drawable audioIcon = game.resourceCache.getDrawable(14);
                    int iconWidth = audioIcon.getIntrinsicWidth();
                    int iconHeight = audioIcon.getIntrinsicHeight();

                    OverlayParams audioParams = windowLayouts;
                    audioParams.recorderWidth = iconWidth;
                    // The recorder window is as wide as drawable 14 and twice its height.
                    audioParams.recorderHeight = iconHeight * 2;

                    updateScreenSize();
                    OverlayParams updatedAudioParams = windowLayouts;
                    WindowManager.LayoutParams bubbleParams = updatedAudioParams.bubbleParams;
                    int bubblePosX = bubbleParams.x;
                    int bubblePosY = bubbleParams.y;

                    int bubbleHeight = updatedAudioParams.itemHeight;
                    int bubbleBottom = bubblePosY + bubbleHeight;
                    int screenHeight = updatedAudioParams.screenHeight;
                    int margin = updatedAudioParams.recorderHeight;

                    // place the recorder above the icon when it does not fit below it
                    if (bubbleBottom + margin > screenHeight) {
                        bubbleBottom = bubblePosY - margin;
                    }

                    // Recorder goes just below the bubble unless it would run off the bottom, then
                    // just above it: screenHeight 2000, bubble y 1800, item height 150 and
                    // recorder height 200 give 1950 + 200 > 2000, so y becomes 1600.
                    updatedAudioParams.panelParams = OverlayParams.createLayoutParams(
                            bubblePosX, bubbleBottom, bubbleParams.gravity,
                            updatedAudioParams.recorderWidth, margin, 296);

                    windowManager.addView(recorderView, windowLayouts.panelParams);

                    WindowManager.LayoutParams panelParams = windowLayouts.panelParams;
                    AudioRecordView recorderView = this.recorderView;
                    int recorderWidth = panelParams.width;
                    int recorderHeight = panelParams.height;
                    ConcurrentSkipListMap playerMap = chatSession.players;
                    // Resets the recorder's per-take state (elapsed-second counter, player map,
                    // fresh PCM buffer, start time) before its thread starts.
                    recorderView.lastSecond = 0;
                    recorderView.channels = playerMap;
                    recorderView.pcmBuffer = new ByteArrayOutputStream();
                    recorderView.startTime = System.currentTimeMillis();
                    CharIconPainter painter = recorderView.renderer;
                    painter.text = "0";
                    painter.width = recorderWidth;
                    painter.height = recorderHeight;
                    int halfWidth = recorderWidth / 2;
                    Paint fillPaint = new Paint();
                    painter.fillPaint = fillPaint;
                    fillPaint.setARGB(255, 0, 0, 0);
                    float fontSize = halfWidth;
                    painter.fillPaint.setTextSize(fontSize);
                    painter.fillPaint.setAntiAlias(true);
                    painter.fillPaint.setTextAlign(Paint.Align.CENTER);
                    Paint strokePaint = new Paint();
                    painter.strokePaint = strokePaint;
                    strokePaint.setARGB(255, 255, 255, 255);
                    painter.strokePaint.setTextSize(fontSize);
                    painter.strokePaint.setAntiAlias(true);
                    painter.strokePaint.setTextAlign(Paint.Align.CENTER);
                    painter.strokePaint.setStyle(Paint.Style.STROKE);
                    painter.strokePaint.setStrokeWidth(5.0F);
                    // Same half-size baseline rule as the slide-out label, but the text size here
                    // is half the recorder width.
                    painter.baseline = (fontSize - painter.fillPaint.getFontMetrics().descent) / 2.0F;
                    painter.mode = 5;
                    // The flag is set before the thread starts, so the run loop sees recording as
                    // true from its first check.
                    recorderView.recording = true;
                    new Thread(recorderView).start();
                    recorderView.recordState = 1;

                    // count 1 switches the mode button to its second image.
                    chatSession.count = 1;
                    updateModeButton(modeButton);

                }
                return true;
            }
            // Ends a recording: resets count and the mode button, detaches the recorder, then puts
            // the mini icon where the recorder was, using the recorder's x, y and gravity with
            // drawable 16's size.
            case 10: {
                chatSession.count = 0;
                updateModeButton(modeButton);
                removeRecorderView();

                Drawable doneButtonIcon = game.resourceCache.getDrawable(16);
                int doneButtonWidth = doneButtonIcon.getIntrinsicWidth();
                int doneButtonHeight = doneButtonIcon.getIntrinsicHeight();

                windowLayouts.miniIconWidth = doneButtonWidth;
                windowLayouts.miniIconHeight = doneButtonHeight;

                updateScreenSize();
                WindowManager.LayoutParams panelParams = windowLayouts.panelParams;
                // mainParams is replaced here; isOverlappingMiniIcon takes the mini icon's size
                // from it.
                windowLayouts.mainParams = OverlayParams.createLayoutParams(
                        panelParams.x, panelParams.y, panelParams.gravity,
                        windowLayouts.miniIconWidth, windowLayouts.miniIconHeight, 296);

                windowManager.addView(miniIconView, windowLayouts.mainParams);
                return true;
            }
            // Offers the stored audio URI to any app that can play audio through a chooser; a null
            // URI leaves everything unchanged.
            case 11: {
                Uri selectedAudioUri = game.uri;
                if (selectedAudioUri != null) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(selectedAudioUri, "audio/*");

                    // NEW_TASK is needed because a service has no task of its own, and the read
                    // grant is what lets the chosen app open the URI.
                    Intent chooserIntent = Intent.createChooser(intent, getString(2131492921));
                    // NEW_TASK is required to start an activity from a service; the grant gives the
                    // chosen app read access to the URI.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(chooserIntent);

                    // After the chooser starts, the large icon switches to mode 8 and state 4, and
                    // the session flag becomes 1, which selects the flag button's second image the
                    // next time the dialog opens.
                    iconView.renderer.setMode(8);
                    iconView.state = 4;

                    chatSession.flag = 1;
                }
                return true;
            }
            // Shows a confirmation dialog as an overlay window; the positive button gets a
            // DialogClickListener with id 0, and the negative button's listener is built with id
            // 2.
            case 12: {
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                View dialogLayout = layoutInflater.inflate(2131296273, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(2131361792);
                builder.setTitle(2131492864);

                builder.setView(dialogLayout);

                DialogClickListener dialogOkListener = new DialogClickListener(0, this);
                builder.setPositiveButton(2131492898, dialogOkListener);

                NoOpClickListener noOpListener = new NoOpClickListener(2);
                builder.setNegativeButton(2131492896, noOpListener);

                // Overwrites the dialog field, so onDestroy dismisses only this latest dialog.
                this.dialog = builder.create();

                int sdkVersion = Build.VERSION.SDK_INT;

                Window window = this.dialog.getWindow();
                if (sdkVersion >= Build.VERSION_CODES.O) {
                    window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }

                this.dialog.show();
                return true;
            }
            // Messages 13 and 14 both refresh the list; they differ only in the icon's drawing
            // mode and state (1 and 1, or 9 and 5).
            case 13: {
                syncListAdapter();
                iconView.renderer.setMode(1);
                iconView.state = 1;

                return true;
            }
            case 14: {
                syncListAdapter();

                iconView.renderer.setMode(9);
                iconView.state = 5;

                return true;
            }
            // Refreshes the player list only.
            case 15:
                syncListAdapter();
                return true;
            // Removes the mini icon and the panel; each removal tolerates a view that is not
            // attached.
            case 16:
                removeMiniIcon();
                removePanel();
                return true;
            default:
                return true;
        }
        // Reached only from cases 6 and 7, so every audio routing change also sets the session's
        // stop request.
        chatSession.stopRequested = true;
        return true;
    }

    // Method to update the modeButton resource based on the count value
    public final void updateModeButton(ImageButton modeButton) {
        int count = this.chatSession.count;
        int resId;

        // count 0 and 1 each map to an image; any other count returns early and leaves the
        // button's image unchanged.
        if (count == 0) {
            resId = 2131099693;
        } else {
            if (count != 1) {
                return;
            }
            resId = 2131099694;
        }
        modeButton.setImageResource(resId);
    }

    /**
     * Copies each live player into the adapter's items map and tells the RecyclerView which row
     * changed.
     */
    public final void syncListAdapter() {
        ConcurrentSkipListMap players = this.chatSession.players;
        ItemAdapter listAdapter = this.listAdapter;
        if (listAdapter != null) {
            int i = 0;
            // ConcurrentSkipListMap iterates in key order, so the running index i is the entry's
            // position in the live map, which is the row index passed to the adapter.
            for (Map.Entry entry : (Set<Map.Entry>) players.entrySet()) {
                String key = (String) entry.getKey();
                AudioChannel value = (AudioChannel) entry.getValue();
                ConcurrentSkipListMap items = listAdapter.items;
                AudioChannel existing = (AudioChannel) items.get(key);
                ItemAdapter notifier = listAdapter;
                // A key missing from the adapter map counts as an insertion at i; a key already
                // present replaces the entry and refreshes row i.
                if (existing == null) {
                    items.put(key, value);
                    notifier.notifyItemInserted(i);
                } else {
                    items.put(key, value);
                    notifier.notifyItemChanged(i);
                }

                ++i;
            }
        }

    }

    /**
     * Tears down in order: config receiver, all overlay windows, dialog, then the audio session's
     * channels, player looper and listening socket.
     */
    @Override
    public final void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this needs onStartCommand to have run.
        this.unregisterReceiver(this.configReceiver);

        try {
            this.windowManager.removeView(this.iconView);
        } catch (IllegalArgumentException e) {
            Log.v("TEST", "removeIconView e:" + e.toString());
        }

        // Each helper catches the exception thrown for a view that was never attached, so teardown
        // continues whatever is showing.
        this.removePanel();
        this.removeRecorderView();
        this.removeMiniIcon();
        if (this.dialog != null) {
            this.dialog.dismiss();
        }

        AudioEncoderTask chatSession = this.chatSession;
        if (chatSession != null) {
            PlayerManager playerManager = chatSession.playerManager;
            if (playerManager != null) {
                // For each channel: stop its stream client, flush, stop and release the
                // AudioTrack, then mark the channel inactive and stop its server.
                for (AudioChannel channel : (Collection<AudioChannel>) playerManager.channels.values()) {
                    StreamClient client = channel.client;
                    if (client != null) {
                        client.running = false;
                    }

                    AudioTrack track = channel.audioTrack;
                    if (track != null) {
                        // Flushing first discards queued audio, so stop() does not play out what
                        // is left in the buffer.
                        track.flush();
                        channel.audioTrack.stop();
                        channel.audioTrack.release();
                    }

                    channel.active = false;
                    channel.server.running = false;
                }

                // Quitting the player handler's looper lets the thread running that loop return.
                Handler playerHandler = playerManager.handler;
                if (playerHandler != null) {
                    Looper looper = playerHandler.getLooper();
                    looper.quit();
                }

                playerManager.running = false;
                androidx.lifecycle.StreamAcceptor server = playerManager.acceptor;
                if (server != null) {
                    server.running = false;
                    ServerSocket socket = server.serverSocket;
                    if (socket != null) {
                        // Closing the server socket makes any thread blocked in accept() on it
                        // fail with a SocketException, which is how the running flag gets noticed
                        // there.
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            chatSession.running = false;
        }

        // The same terminal state value that message 1 sets.
        this.serviceState = 4;
    }

    /**
     * Sets up the whole service on each start command: audio manager, notification channel and
     * foreground notification, handler, overlay views, session and config receiver.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        this.audioManager = audioManager;
        // On Android 8.0 and later the channel must be registered before a notification that names
        // it is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = NotificationChannelHelper.createChannel();
            NotificationChannelHelper.setDescription(notificationChannel);
            NotificationChannelHelper.enableLights(notificationChannel);
            NotificationChannelHelper.enableVibration(notificationChannel);
            NotificationChannelHelper.setShowBadge(notificationChannel);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent mainIntent = new Intent(this, MainActivity.class);
        int mainFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        mainIntent.setFlags(mainFlags);

        // Android 12 and later require a PendingIntent to declare mutability; UPDATE_CURRENT
        // replaces extras of a matching earlier intent.
        int mode = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent content = PendingIntent.getActivity(getApplication(), 0, mainIntent, mode);
        int ticker = 2131492870;
        int title = 2131492909;
        CharSequence talkieServiceText = getText(2131492908);

        Notification.Builder builder = new Notification.Builder(this);
        int smallIcon = 2131099695;
        Notification.Builder iconBuilder
                = builder.setAutoCancel(true).setSmallIcon(smallIcon);
        CharSequence tickerText = getText(ticker);
        Notification.Builder chain = iconBuilder.setTicker(tickerText).setContentTitle(getText(title));
        chain = chain.setContentText(talkieServiceText).setWhen(System.currentTimeMillis());
        chain.setContentIntent(content);

        // Attaches the channel id on Android 8.0 and later, where a notification without a
        // registered channel is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelHelper.setChannelId(builder);
        }

        // Build the Notification object
        Notification notification = builder.build();

        // Check the Android version and call the appropriate method to start the foreground service
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) { // Android Tiramisu
            // Below Android 13 the service promotes itself directly with notification id 1, which
            // is nonzero as startForeground requires; from 13 on a helper does it, and a failure
            // is only logged, so setup continues.
            startForeground(1, notification);
        } else {
            try {
                ForegroundNotifier.startForeground(this, notification);
            } catch (Exception e) {
                Log.v("TEST", "TalkieService startNotification Fail:" + e);
            }
        }

        // The handler must exist before the views are built, since the views hold this service and
        // reach it through its fields.
        this.handler = new Handler(Looper.myLooper(), this);
        // The cast needs the application class to be GameBean; storing this service on it lets
        // other code reach the service.
        GameBean gameBean = (GameBean) this.getApplicationContext();
        this.game = gameBean;
        gameBean.talkieService = this;
        this.windowLayouts = new OverlayParams();
        this.windowManager = (WindowManager) this.getSystemService("window");
        // Large and mini icons, panel and renderers all share windowLayouts and windowManager, so
        // a position one view writes is what the others read.
        FloatingButtonView view = new FloatingButtonView(this, 1);
        view.renderer = new CharIconPainter(this.game);
        view.service = this;
        view.params = this.windowLayouts;
        view.windowManager = windowManager;

        this.iconView = view;
        GameBean panelBean = this.game;
        StatefulOverlayView panel = new StatefulOverlayView(this);
        panel.service = this;
        panel.params = this.windowLayouts;
        panel.windowManager = this.windowManager;
        panel.renderer = new CharIconPainter(panelBean);
        panel.renderer.setMode(2);
        this.panelView = panel;
        // Recorder view is built once here and reused each time message 9 adds it.
        this.recorderView = new AudioRecordView(this, this.game, this);
        GameBean miniBean = this.game;
        FloatingButtonView miniView = new FloatingButtonView(this, 0);
        miniView.renderer = new CharIconPainter(miniBean);
        miniView.service = this;
        miniView.params = this.windowLayouts;
        miniView.windowManager = this.windowManager;
        this.miniIconView = miniView;
        GameBean sessionBean = this.game;
        // New session starting with an empty concurrent players map, which messages 4, 5, 9 and
        // syncListAdapter read.
        AudioEncoderTask session = new AudioEncoderTask();
        session.service = this;
        session.bean = sessionBean;
        session.players = new ConcurrentSkipListMap<>();
        this.chatSession = session;
        this.serviceState = 1;
        // Registered for configuration changes; onDestroy unregisters this same instance.
        this.configReceiver = new ConfigChangeReceiver(6, this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        this.registerReceiver(this.configReceiver, filter);
        // Returns the Service default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns null, so the service cannot be bound and is used only in started mode.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
