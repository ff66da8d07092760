package com.google.android.gms.internal.ads;

import com.game.window.TalkieService;

import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The peers list's link to the service: ItemCheckListener finds a row's channel in the players map.
 */
public final class TalkieState {
    public final TalkieService service;
    public final ConcurrentSkipListMap players;

    /**
     * The number and flag are the holder's type in the first build; the list uses one type (19).
     */
    public TalkieState(TalkieService service, ConcurrentSkipListMap players, int type, boolean flag) {
        this.service = service;
        this.players = players;
    }
}
