package com.google.android.gms.internal.ads;

import com.game.core.GameBean;

import java.util.Map;

/**
 * The app's asset cache: its owner and its entries, which depend on the screen scale and are
 * dropped when the metrics change.
 */
public final class AssetCache {
    public GameBean app;
    public Map entries;

    /**
     * The arguments are the ones GameBean passes; app and entries are set right after.
     */
    public AssetCache(int capacity, boolean shared) {
    }
}
