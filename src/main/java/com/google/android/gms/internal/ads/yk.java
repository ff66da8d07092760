package com.google.android.gms.internal.ads;

import com.game.core.GameBean;

import java.util.Map;

/**
 * The app's asset cache: its owner and its entries, which depend on the screen scale and are
 * dropped when the metrics change.
 */
public final class yk {
    public GameBean g;
    public Map h;

    /**
     * The arguments are the ones GameBean passes; g and h are set right after.
     */
    public yk(int capacity, boolean shared) {
    }
}
