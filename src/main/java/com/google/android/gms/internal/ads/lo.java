package com.google.android.gms.internal.ads;

import com.game.window.TalkieService;

import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The peers list's link to the service: ItemCheckListener finds a row's channel in the players map g.
 */
public final class lo {
    public final TalkieService f;
    public final ConcurrentSkipListMap g;

    /**
     * The number and flag are the holder's type in the first build; the list uses one type (19).
     */
    public lo(TalkieService service, ConcurrentSkipListMap players, int type, boolean flag) {
        this.f = service;
        this.g = players;
    }
}
