/*
 * Hosts the walkie-talkie game and turns its requests into Android actions. onCreate attaches the
 * application-wide GameBean, picks the scene to resume, sets up full-screen windowing and starts
 * ads initialization once per process. Requests from the game arrive as Handler messages, and
 * handleMessage maps each code to an intent, dialog, ad, permission request or service start. The
 * core loop runs on its own thread: onResume starts it when core.running is false, and onPause
 * clears that flag. The user's name and color are written to a private file on pause and read back
 * on resume, with a random color and the device model as defaults.
 */
package com.game.wifitalkie2;

import support.ColorPickerHandler;

import compat.LayoutParamsUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.EditText;

import com.facebook.ads.AdSettings;
import com.game.core.CoreController;
import com.game.core.GameBean;
import com.game.window.TalkieService;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.internal.ads.M7;
import com.google.android.gms.internal.ads.Ua;
import com.google.android.gms.internal.ads.j8;
import com.google.android.gms.internal.ads.on;

import app.ui.AdLoadCallback;
import app.ui.ColorPickerDialog;
import app.ui.DialogClickListener;
import app.ui.DisplayCutoutInsetsListener;
import app.ui.ImmersiveModeListener;
import app.ui.NoOpClickListener;
import app.ui.OnColorSelectedListener;
import app.ui.layout.LayoutConstants;
import permission.PermissionRequester;
import insets.InsetsHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import adrequest.AdLoadListener;
import adrequest.TestDeviceConfig;

import adinit.BackgroundInitializer;
import adinit.ConfigRegistry;
import adinit.InitTask;

import adutil.Logger;
import adutil.ThreadPools;

import interstitial.AdLoadedResult;

public class MainActivity extends Activity implements Handler.Callback, OnColorSelectedListener {

    /**
     * Assigned 0 in the static block at the end of the class.
     */
    public static final int defaultValue;

    /**
     * Built in onCreate on the current looper with this activity as callback, so every message
     * sent to it, including through gameBean.mainHandler, is handled by handleMessage on that
     * thread.
     */
    public Handler mHandler;
    /**
     * The application object, cast to GameBean; it carries scene state, the user's name and color,
     * and handlers shared with the core view and the service.
     */
    public GameBean gameBean;

    /**
     * Message codes 4 and 5 treat null as "no ad ready". Showing an ad resets the field to null,
     * so this class shows each loaded ad at most once.
     */
    public AdLoadedResult interstitialAd;

    /**
     * Must be found after setContentView. Its running flag, set in onResume and cleared in
     * onPause, governs the thread that runs it.
     */
    public CoreController core;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // onCreate runs on the main thread, so this handler delivers messages on the UI thread.
        mHandler = new Handler(Looper.myLooper(), this);
        gameBean = (GameBean) getApplicationContext();
        gameBean.appContext = this;
        int currentScene = gameBean.currentScene;
        // Scenes -1 and -2 mean a fresh start and call init(). Any other scene keeps the existing
        // state: -4 sets nextScene to 2, and every other value sets it to -3. For example,
        // currentScene 5 gives nextScene -3.
        if (currentScene != -1 && currentScene != -2) {
            byte nextScene;
            if (currentScene == -4) {
                nextScene = 2;
            } else {
                nextScene = -3;
            }

            gameBean.nextScene = nextScene;
        } else {
            gameBean.init();
        }

        // Set on every create, so messages posted through the bean reach the current activity
        // instance.
        gameBean.mainHandler = mHandler;
        // Must come before findViewById below, or the core lookup finds no view.
        this.setContentView(2131296272);
        View decorView = getWindow().getDecorView();
        // API 30 and later use the insets controller plus a cutout-aware insets listener. Older
        // versions instead register a listener for system UI visibility changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30+ prefer using WindowInsetsController where available
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                InsetsHelper.configure(controller);
            }

            decorView.setOnApplyWindowInsetsListener(new DisplayCutoutInsetsListener(this, 0));
        } else {
            decorView.setOnSystemUiVisibilityChangeListener(new ImmersiveModeListener(this));

        }
        hideSystemUi();
        core = findViewById(2131165235);
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Facebook Ads SDK
        AdSettings.addTestDevice("3fe2983f-f0fb-4b29-bfee-5f95cd9cb8c0");
        AdSettings.addTestDevice("06cea527-a73d-4b56-8ce8-eb7ccaa28ed4");
        AdSettings.addTestDevice("3c438fc4-a30f-4a21-aa69-281a66b12cc9");
        AdSettings.addTestDevice("2497b49c-46ce-4646-94be-c50e4c28285e");
        AdSettings.addTestDevice("3b976317-d7ed-4aa5-8bad-565230f9d8e2");
        InitTask initTask = InitTask.getInstance();
        // Start the ads initialization only once
        boolean alreadyStarted;
        // The check and the set happen under one lock, so exactly one caller moves from idle to
        // initializing. A recreated activity sees initializing or initialized and skips the whole
        // block.
        synchronized (initTask.initLock) {
            alreadyStarted = initTask.initializing || initTask.initialized;
            if (!alreadyStarted) {
                initTask.initializing = true;
            }
        }
        if (!alreadyStarted) {
            // Two flag checks decide where initialize runs: the background executor with mode 0,
            // the sequential executor with mode 1, or inline on this thread.
            synchronized (initTask.settingManagerLock) {
                try {
                    initTask.prepare(this);
                    initTask.settingManager.registerListener(new on(1, initTask));
                    initTask.settingManager.setAdapterFactory(new Ua());
                } catch (RemoteException e) {
                    Logger.warn("MobileAdsSettingManager initialization failed", e);
                }
                M7.a(this);
                if ((Boolean) j8.a.s() && (Boolean) ConfigRegistry.instance.flags.get(M7.ya)) {
                    Logger.info("Initializing on bg thread");
                    ThreadPools.backgroundExecutor.execute(new BackgroundInitializer(initTask, this, 0));
                } else if ((Boolean) j8.b.s() && (Boolean) ConfigRegistry.instance.flags.get(M7.ya)) {
                    ThreadPools.sequentialExecutor.execute(new BackgroundInitializer(initTask, this, 1));
                } else {
                    Logger.info("Initializing on calling thread");
                    initTask.initialize(this);
                }
            }
        }
        // The fixed id strings are copied into a new mutable list, which is wrapped in a
        // TestDeviceConfig and handed to MobileAds.a.
        List<String> arrayList = Arrays.asList("94000E8AD573060C806100047195BF2A", "D26EDDCC4B51EEFCC410942D90FF8FAD", "AEF7953C9AB0AAF48243B33A6EB813BE", "4BB46284FC0A3139ECBDD18041A1DF54", "F55E7D5D45280C614CF36C4C78925EB7", "93BC2D077FFE012094BEEBFEE3B49006", "1CD86A9183E6D7303BEE8A527B30951F", "156336D0C78180F51969B4F0B0730EBA", "22ECBC52DAAC3C51003068E2C7D89EA3", "76BCEADEC06DF544C39EBC88BF725EB5");
        ArrayList<String> list = new ArrayList<>();
        list.clear();
        if (arrayList != null) {
            list.addAll(arrayList);
        }
        TestDeviceConfig config = new TestDeviceConfig(list);
        MobileAds.a(config);
    }

    @Override
    public final boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Back is always consumed (returns true), so it never finishes the activity. The scene's
        // onBack runs only when no transition is pending: currentScene 3 with nextScene 3 calls
        // onBack, but nextScene 2 ignores the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GameBean bean = core.game;
            int scene = bean.currentScene;
            if (scene == bean.nextScene) {
                core.sceneManager.getScene(scene).onBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        // Cleared before saving so the core thread started in onResume is flagged to stop while
        // the activity is paused.
        core.running = false;
        FileOutputStream stream = null;
        try {
            // Mode 0 replaces the whole file on each pause. The write order here, a UTF name
            // then an int, must match the read order in onResume.
            stream = gameBean.appContext.openFileOutput("WIFI_TALKIE_2", MODE_PRIVATE);
            DataOutputStream dataOut = new DataOutputStream(stream);
            // writeUTF fails for a null name or one longer than 65535 encoded bytes. The
            // IOException case below catches the length failure.
            dataOut.writeUTF(gameBean.userName);
            dataOut.writeInt(gameBean.userColor);
        } catch (FileNotFoundException e) {
            Log.v("TEST", "FileNotFoundException:" + e);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // DataOutputStream keeps no buffer of its own, so closing the file stream alone does
            // not lose the bytes already written.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        // Guarded so repeated resumes without a pause do not start a second thread on the same
        // core.
        if (!core.running) {
            core.running = true;
            (new Thread(core)).start();
        }
        FileInputStream stream = null;
        try {
            // Reads in the same order onPause writes: a UTF name, then an int color.
            stream = gameBean.appContext.openFileInput("WIFI_TALKIE_2");
            DataInputStream dataIn = new DataInputStream(stream);
            gameBean.userName = dataIn.readUTF();
            gameBean.userColor = dataIn.readInt();
        } catch (FileNotFoundException e) {
            Log.v("TEST", "FileNotFoundException:" + e);
            // With no saved file, userColor gets a random picker color and userName gets the device
            // model. The same values cover a read failure.
            gameBean.userColor = ColorPickerDialog.hueToColor(new Random().nextFloat());
            gameBean.userName = Build.MODEL;
        } catch (IOException e) {
            // Also covers a truncated file. If readUTF succeeded but readInt failed, the name
            // already read is replaced by the model name.
            Log.v("TEST", "restoreGameBean IOException:" + e);
            gameBean.userColor = ColorPickerDialog.hueToColor(new Random().nextFloat());
            gameBean.userName = Build.MODEL;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean handleMessage(Message msg) {
        Intent intent;
        Intent facebookIntent;
        // Unknown codes fall to default. Every code returns true, so no message is passed on.
        switch (msg.what) {
            case 1:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"));
                startActivity(intent);
                break;
            case 2:
                try {
                    PackageManager packageManager = getPackageManager();
                    // Throws when that package is absent, which leads to the catch and the web
                    // address.
                    packageManager.getPackageInfo("com.facebook.katana", 0);
                    facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
                    // Even with the package present, a page URI that no activity resolves is
                    // swapped for the web address before starting.
                    if (facebookIntent.resolveActivity(getPackageManager()) == null) {
                        facebookIntent.setData(Uri.parse("https://www.facebook.com/ExampleStudio"));
                    }
                } catch (Exception e) {
                    Log.v("TEST", "getFacebookIntent e:" + e.toString());
                    facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleStudio"));
                }
                startActivity(facebookIntent);
                break;
            case 3:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/CHANNEL_ID"));
                startActivity(intent);
                break;
            case 4:
                // Load an ad unless one is already loaded
                if (interstitialAd == null) {
                    final String unitId = "ca-app-pub-0000000000000000/0000000000";
                    // Runs only while no ad is held; repeated code-4 messages while a load is
                    // pending still issue new loads. adCallback receives the outcome.
                    AdLoadListener request = new AdLoadListener(new ColorPickerHandler(17));
                    AdLoadedResult.load(this, unitId, request, adCallback);
                }
                break;
            case 5:
                // Show the loaded ad, otherwise request one
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                    interstitialAd = null;
                } else {
                    // A show request with no ad ready displays nothing this time; it queues a load
                    // so a later code-5 message can show the ad.
                    mHandler.sendEmptyMessage(4);
                }
                break;
            case 6:
                showAppDialog(6);
                break;
            case 7:
                // The picker opens on the user's color, set by onColorSelected or the onResume defaults.
                int color = gameBean.userColor;
                ColorPickerDialog dialog = new ColorPickerDialog(this);
                // With this activity as listener, a confirmed pick reaches onColorSelected.
                dialog.listener = this;
                dialog.initialColor = color;
                dialog.show();
                break;
            case 8:
                showAppDialog(8);
                break;
            case 9:
                showAppDialog(9);
                break;
            case 12:
                // Opens the system screen where the user can allow this package to draw over other
                // apps.
                intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                break;
            case 13:
                startService(new Intent(MainActivity.this, TalkieService.class));
                break;
            case 14:
                intent = new Intent(this, MainActivity.class);
                // NEW_TASK with CLEAR_TOP brings an existing instance of this activity to the
                // front and removes activities above it, instead of stacking a copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case 15:
                // Passes scene event 15 for use when permission is already held, and request code
                // 1 for the result callback.
                requestPermission("android.permission.RECORD_AUDIO", 15, 1);
                break;
            case 16:
                requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 16, 2);
                break;
            case 17:
                intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                break;
            case 18:
                hideSystemUi();
                break;
            case 20:
                intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                break;
            default:
                break;
        }
        return true;
    }

    public final void requestPermission(String permission, int event, int requestCode) {
        // Already granted: the scene receives the event at once. Destroyed activity: message 12
        // goes to the service's handler instead of showing a prompt. Otherwise the system prompt
        // is requested. For example, RECORD_AUDIO already granted sends event 15 directly.
        if (checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            gameBean.getCurrentScene().onEvent(event);
        } else if (isDestroyed()) {
            gameBean.talkieService.handler.sendEmptyMessage(12);
        } else {
            String[] permissions = {permission};
            // Rejects a null or empty permission name before asking the system, by throwing
            // IllegalArgumentException.
            if (TextUtils.isEmpty(permissions[0])) {
                StringBuilder permissionListBuilder = new StringBuilder("Permission request for permissions ");
                String msg = permissionListBuilder.append(Arrays.toString(permissions)).append(" must not contain null or empty values").toString();
                throw new IllegalArgumentException(msg);
            }
            // Requests only on API 23 and later; on older versions this branch returns without
            // calling the scene.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionRequester.requestPermissions(this, permissions, requestCode);
            }
        }
    }

    @Override
    public final void onColorSelected(int hueColor) {
        // The chosen color is stored before event 7 fires, so the scene can read it from
        // userColor.
        gameBean.userColor = hueColor;
        gameBean.getCurrentScene().onEvent(7);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not read, so event 15 reaches the scene after request code 1 whether or
        // not access was granted. Request code 2 triggers no event.
        if (requestCode == 1) {
            gameBean.getCurrentScene().onEvent(15);
        }

    }

    /**
     * Set each time dialog type 6 is built and prefilled with userName. It is public so code
     * outside showAppDialog can read the typed name.
     */
    public EditText nameInput;

    /**
     * Builds one of three dialogs: 6 for name editing, 8 with a view and no buttons, and 9 with
     * positive and negative buttons. Any other type returns before a builder is touched. The click
     * listeners carry mode 0 for type 6 and mode 1 for type 9.
     */
    public final void showAppDialog(final int dialogType) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView2;
        AlertDialog.Builder builder2;
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;
        // The default branch sits before case 8 but returns only for unmatched values; 8 and 9
        // still reach their own cases.
        switch (dialogType) {
            case 6:
                dialogView2 = inflater.inflate(2131296260, null);
                this.nameInput = dialogView2.findViewById(2131165287);
                nameInput.setText(gameBean.userName);
                builder2 = new AlertDialog.Builder(this);
                builder2.setIcon(2131361792);
                builder2.setTitle(LayoutConstants.labelO);
                builder2.setView(dialogView2);
                positiveListener = new DialogClickListener(this, 0);
                builder2.setPositiveButton(2131492898, positiveListener);
                negativeListener = new NoOpClickListener(0);
                builder2.setNegativeButton(2131492896, negativeListener);
                break;
            default:
                return;
            case 8:
                dialogView2 = inflater.inflate(2131296270, null);
                builder2 = new AlertDialog.Builder(this);
                builder2.setIcon(2131361792);
                builder2.setTitle(2131492897);
                builder2.setView(dialogView2);
                break;
            case 9:
                dialogView2 = inflater.inflate(2131296271, null);
                builder2 = new AlertDialog.Builder(this);
                builder2.setIcon(2131361792);
                builder2.setTitle(2131492865);
                builder2.setView(dialogView2);
                positiveListener = new DialogClickListener(this, 1);
                builder2.setPositiveButton(2131492898, positiveListener);
                negativeListener = new NoOpClickListener(1);
                builder2.setNegativeButton(2131492896, negativeListener);
                break;
        }
        builder2.create();
        builder2.show();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus)

    {
        super.onWindowFocusChanged(hasFocus);
        // Hiding again on regained focus puts the bars away after dialogs, the color picker or
        // other activities have shown them.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    // Interstitial loading callbacks
    public final AdLoadCallback adCallback = new AdLoadCallback(this);

    /**
     * On API 28 and later, sets translucent navigation and the layout's cutout mode. On API 30 and
     * later, hides the status and navigation bars through the insets controller. Older versions
     * apply the legacy flags instead. Code 18, focus regain and onCreate all call this method.
     */
    public final void hideSystemUi() {

        Window window = getWindow();
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.P) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            WindowManager.LayoutParams attrs = window.getAttributes();
            LayoutParamsUtil.applyCutoutMode(attrs);
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            }
        } else {
            View decor = getWindow().getDecorView();
            // IMMERSIVE without STICKY keeps revealed bars on screen after a swipe until these
            // flags are applied again.
            int sysUiFlags =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decor.setSystemUiVisibility(sysUiFlags);
        }
    }

    static { defaultValue = 0; }
}
