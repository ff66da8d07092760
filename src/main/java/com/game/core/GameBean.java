/*
 * Holds application-wide state shared between the UI thread and CoreController's loop thread:
 * scene indices, screen metrics, the scene manager and the caches. appContext must be set before
 * init, which reads resources through it. init must also run before a CoreController is built,
 * because the controller copies sceneManager and resourceCache into final fields.
 */
package com.game.core;

import cache.ResourceCache;

import scene.SceneManager;

import app.audio.NibbleReader;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;

import com.game.window.TalkieService;
import com.google.android.gms.internal.ads.AssetCache;

import app.ui.layout.LayoutConstants;

import engine.GameState;

import engine.ScreenSize;

import java.util.concurrent.ConcurrentSkipListMap;

public class GameBean extends Application {

    public Context appContext;
    public SceneManager sceneManager;
    public ResourceCache resourceCache;
    public AssetCache assetCache;
    /**
     * -1 marks that no scene is active yet; CoreController treats it as a cue to post an initial
     * switch.
     */
    public int currentScene = -1;
    public int nextScene;
    public int userColor;
    public ScreenSize screen;
    public String userName = "";
    public Handler mainHandler;
    public NibbleReader audio;
    public TalkieService talkieService;
    public Uri uri;

    public final GameState getCurrentScene() {
        return sceneManager.getScene(currentScene);
    }

    public final void init() {
        currentScene = -1;
        // nextScene starts at 2 with currentScene at -1, so the first loop pass sees a mismatch
        // and starts a switch.
        nextScene = 2;
        screen = new ScreenSize();
        sceneManager = new SceneManager(8, false);
        sceneManager.owner = this;
        // Concurrent maps are used because the loop thread and the UI thread both read and clear
        // these collections.
        sceneManager.scenes = new ConcurrentSkipListMap<>();
        resourceCache = new ResourceCache();
        resourceCache.app = this;
        resourceCache.screen = screen;
        resourceCache.entries = new ConcurrentSkipListMap<>();
        assetCache = new AssetCache(9, false);
        assetCache.app = this;
        assetCache.entries = new ConcurrentSkipListMap<>();
        final Resources res = appContext.getResources();
        // UI strings are loaded once into static fields of LayoutConstants.
        LayoutConstants.labelO = res.getString(2131492904);
        LayoutConstants.labelY = res.getString(2131492900);
        LayoutConstants.labelB = res.getString(2131492930);
        LayoutConstants.keyNames = res.getStringArray(2130771968);
        LayoutConstants.labelM = res.getString(2131492933);
        LayoutConstants.labelQ = res.getString(2131492922);
    }
}
