package com.game.window;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.j_2;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.NibbleReader;
import app.audio.stream.AudioChannel;
import app.audio.stream.PlayerManager;
import app.audio.stream.StreamClient;
import app.audio.stream.StreamServer;
import app.talkie.ui.SlideOutView;
import com.game.core.GameBean;
import com.game.wifitalkie2.MainActivity;
import com.game.wifitalkie2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Issue 4: TalkieService, its overlay windows and the peers dialog, as the talkie screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class TalkieServiceTest {
    GameBean app;
    ServiceController<TalkieService> controller;
    TalkieService s;
    int w, h;
    final List<Integer> mainMessages = new ArrayList<>();
    final List<Integer> playerMessages = new CopyOnWriteArrayList<>();
    HandlerThread players = new HandlerThread("players");

    @Before
    public void start() {
        app = (GameBean) RuntimeEnvironment.getApplication();
        app.appContext = app;
        app.init();
        app.mainHandler = new Handler(Looper.getMainLooper(), m -> mainMessages.add(m.what));
        controller = Robolectric.buildService(TalkieService.class).create().startCommand(0, 1);
        s = controller.get();
        // The player manager as the session would set it up, without its network part.
        PlayerManager manager = new PlayerManager();
        players.start();
        manager.handler = new Handler(players.getLooper(), m -> playerMessages.add(m.what));
        manager.channels = s.chatSession.players;
        manager.owner = new j_2();
        s.chatSession.playerManager = manager;
        s.updateScreenSize();
        w = s.windowLayouts.screenWidth;
        h = s.windowLayouts.screenHeight;
    }

    @After
    public void end() {
        players.quit();
    }

    void send(int what) {
        s.handler.sendEmptyMessage(what);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View v, int action, int x, int y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void frames(View v, int n) {
        for (int i = 0; i < n; i++) v.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
    }

    AudioChannel peer(String address, String name, int colour, int relayMode, int state) {
        AudioChannel c = new AudioChannel();
        c.userName = name;
        c.userId = colour;
        c.relayMode = relayMode;
        c.state = state;
        c.frames = new ConcurrentSkipListMap<>();
        s.chatSession.players.put(address, c);
        return c;
    }

    /** Shows the main icon and lets its first frame put it in the idle state. */
    void showIcon() {
        send(2);
        frames(s.iconView, 1);
    }

    /** Drags a TOP|RIGHT window from raw (100, 100) until it lies on the remove panel. */
    void dragOntoPanel(View v, WindowManager.LayoutParams p) {
        touch(v, MotionEvent.ACTION_DOWN, 100, 100);
        touch(v, MotionEvent.ACTION_MOVE, 90, 110);
        frames(s.panelView, 6);
        WindowManager.LayoutParams panel = s.windowLayouts.slideParams;
        int x = w - (w - panel.width) / 2 - p.width, y = h - panel.y - panel.height;
        touch(v, MotionEvent.ACTION_MOVE, 90 - (x - p.x), 110 + (y - p.y));
    }

    @Test
    public void job1_startsInForegroundAndStopCleansUp() throws Exception {
        Notification n = shadowOf(s).getLastForegroundNotification();
        assertEquals(app.getText(R.string.notification_ticker), n.tickerText);
        assertEquals(app.getText(R.string.notification_title), shadowOf(n).getContentTitle());
        assertEquals(app.getText(R.string.notification_text), shadowOf(n).getContentText());
        assertEquals(R.drawable.notification_icon, n.getSmallIcon().getResId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertNotNull(s.handler);
        assertEquals(2, s.panelView.renderer.mode);
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_CONFIGURATION_CHANGED))
                .contains(s.configReceiver));
        assertEquals(1, s.serviceState);
        assertSame(s, app.talkieService);

        AudioChannel c = peer("10.77.0.2", "Bo", 0xff00ff00, 1, 0);
        c.client = new StreamClient();
        c.client.running = true;
        c.server = new StreamServer();
        c.server.running = true;
        c.audioTrack = new AudioTrack(3, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                4096, AudioTrack.MODE_STREAM);
        c.active = true;
        ServerSocket accept = new ServerSocket(); // never bound: no network
        s.chatSession.playerManager.owner.h = accept;
        s.chatSession.playerManager.owner.g = true;
        showIcon();
        send(1);
        assertTrue(shadowOf(s).isStoppedBySelf());
        controller.destroy();
        assertFalse(s.iconView.isAttachedToWindow());
        assertFalse(c.client.running || c.server.running || c.active);
        assertEquals(AudioTrack.STATE_UNINITIALIZED, c.audioTrack.getState());
        players.join(5000);
        assertFalse(players.isAlive());
        assertFalse(s.chatSession.playerManager.owner.g);
        assertTrue(accept.isClosed());
        assertEquals(4, s.serviceState);
    }

    @Test
    public void job2_iconAtRightEdgeCentred() {
        send(2);
        WindowManager.LayoutParams p = s.windowLayouts.bubbleParams;
        int size = app.resourceCache.getDrawable(13).getIntrinsicWidth();
        assertTrue(s.iconView.isAttachedToWindow());
        assertEquals(53, p.gravity);
        assertEquals(0, p.x);
        assertEquals((h - size) / 2, p.y);
        assertEquals(size, p.width);
        assertEquals(size, p.height);
    }

    @Test
    public void job3_dragPanelDropAndTap() {
        showIcon();
        WindowManager.LayoutParams p = s.windowLayouts.bubbleParams;
        int y0 = p.y;
        touch(s.iconView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(s.iconView, MotionEvent.ACTION_MOVE, 90, 150);
        assertEquals(10, p.x); // right gravity: moving left grows x
        assertEquals(y0 + 50, p.y);
        assertTrue(s.panelView.isAttachedToWindow());
        assertEquals(81, s.windowLayouts.slideParams.gravity);
        frames(s.panelView, 6);
        assertEquals(h / 5, s.windowLayouts.slideParams.y);
        assertEquals(2, s.panelView.subState);
        // Over the panel the panel lights up; away from it, it does not.
        WindowManager.LayoutParams panel = s.windowLayouts.slideParams;
        int px = w - (w - panel.width) / 2 - p.width, py = h - panel.y - panel.height;
        touch(s.iconView, MotionEvent.ACTION_MOVE, 90 - (px - p.x), 150 + (py - p.y));
        assertEquals(3, s.panelView.renderer.mode);
        touch(s.iconView, MotionEvent.ACTION_MOVE, 90, 150);
        assertEquals(2, s.panelView.renderer.mode);
        // Dropped elsewhere (right half): it slides back to the right edge, and the panel goes.
        touch(s.iconView, MotionEvent.ACTION_UP, w - 30, 0);
        assertEquals(3, s.iconView.state);
        frames(s.iconView, 10);
        frames(s.panelView, 1);
        assertEquals(0, p.x);
        assertEquals(1, s.iconView.state);
        assertFalse(s.panelView.isAttachedToWindow());
        // A tap opens the peers dialog.
        touch(s.iconView, MotionEvent.ACTION_DOWN, 5, 5);
        touch(s.iconView, MotionEvent.ACTION_UP, 5, 5);
        assertTrue(s.dialog.isShowing());

        // A drop on the panel stops the service.
        dragOntoPanel(s.iconView, p);
        touch(s.iconView, MotionEvent.ACTION_UP, 0, 0);
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    RecyclerView openPeers() {
        send(4);
        RecyclerView list = s.dialog.findViewById(R.id.peer_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 600);
        return list;
    }

    static int image(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void job4_peersDialogRowsTogglesAndToolbar() throws Exception {
        AudioChannel me = peer("10.77.0.1", "Me", 0xffff0000, 0, 0);
        AudioChannel bo = peer("10.77.0.9", "Bo", 0xff0000ff, 1, 2);
        RecyclerView list = openPeers();
        shadowOf(players.getLooper()).idle();
        assertEquals(List.of(1), playerMessages);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("Bo", ((TextView) row.findViewById(R.id.row_name)).getText().toString());
        assertEquals(R.drawable.row_remote, image(row.findViewById(R.id.row_icon_kind)));
        assertEquals(R.drawable.row_lag, image(row.findViewById(R.id.row_icon_state)));
        assertEquals(R.drawable.row_local, image(list.getChildAt(0).findViewById(R.id.row_icon_kind)));
        CheckBox check = row.findViewById(R.id.check_active);
        check.performClick();
        assertTrue(bo.active && !me.active);

        ImageButton seq = s.dialog.findViewById(R.id.btn_sequence);
        seq.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, s.chatSession.sequence);
        assertEquals(R.drawable.earpiece, image(seq));
        assertEquals(3, s.audioManager.getMode());
        ImageButton source = s.dialog.findViewById(R.id.btn_source);
        s.chatSession.stopRequested = false;
        source.performClick();
        assertEquals(1, s.chatSession.audioSource);
        assertEquals(R.drawable.source_mic, image(source));
        assertTrue(s.chatSession.stopRequested);
        ImageButton flag = s.dialog.findViewById(R.id.btn_flag);
        flag.performClick();
        assertEquals(1, s.chatSession.flag);
        assertEquals(R.drawable.sound_off, image(flag));

        recordInto(new Out());
        showIcon();
        ImageButton record = s.dialog.findViewById(R.id.btn_record);
        assertEquals(R.drawable.record, image(record));
        record.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, s.chatSession.count);
        assertEquals(R.drawable.record_stop, image(record));
        record.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, s.chatSession.count);
        assertEquals(R.drawable.record, image(record));
        s.dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(s.dialog.isShowing());
    }

    @Test
    public void job5_newPeerSlidesInAndIconFollowsState() {
        showIcon();
        peer("10.77.0.5", "zed", 0xff123456, 1, 0);
        send(5);
        SlideOutView slide = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(s.windowManager)).getViews()) {
            if (v instanceof SlideOutView) slide = (SlideOutView) v;
        }
        assertNotNull(slide);
        assertEquals(4, slide.renderer.mode);
        assertEquals("z", slide.renderer.label);
        assertEquals(0xff123456, slide.renderer.avatar.getColor());
        WindowManager.LayoutParams p = s.windowLayouts.hiddenParams;
        frames(slide, 22);
        assertEquals((w - p.width) / 2, p.x);
        assertEquals((h - p.height) / 2, p.y);
        assertTrue(slide.isAttachedToWindow());
        frames(slide, 20);
        assertFalse(slide.isAttachedToWindow());

        send(14);
        assertEquals(9, s.iconView.renderer.mode);
        touch(s.iconView, MotionEvent.ACTION_UP, 5, 5);
        assertTrue(s.dialog.isShowing());
        assertEquals(1, s.iconView.renderer.mode);
        send(13);
        assertEquals(1, s.iconView.state);
    }

    /** The recording's MediaStore item; closed once the WAV is written. */
    static class Out extends ByteArrayOutputStream {
        final CountDownLatch closed = new CountDownLatch(1);
        @Override public void close() { closed.countDown(); }
    }

    void recordInto(Out out) {
        app.audio = new NibbleReader();
        app.audio.sampleRate = 44100;
        app.audio.channelCount = 2;
        app.audio.bitrate = 176400;
        shadowOf(app.getContentResolver()).setNextDatabaseIdForInserts(7);
        shadowOf(app.getContentResolver()).registerOutputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri("external_primary"), 7), () -> out);
    }

    @Test
    public void job6_recordsMixedWavAndOpensIt() throws Exception {
        Out out = new Out();
        recordInto(out);
        showIcon();
        byte[] frame = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 20000).putShort((short) -4).array();
        peer("a", "A", 0, 0, 0).frames.put(0, frame);
        peer("b", "B", 0, 1, 0).frames.put(0, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 30000).putShort((short) 2).array());
        send(9);
        assertTrue(s.recorderView.isAttachedToWindow());
        WindowManager.LayoutParams rec = s.windowLayouts.panelParams;
        WindowManager.LayoutParams icon = s.windowLayouts.bubbleParams;
        assertEquals(icon.y + icon.height, rec.y); // below the icon while it fits
        while (!"1".equals(s.recorderView.renderer.text)) Thread.sleep(20); // the seconds count
        send(10);
        assertTrue(out.closed.await(5, TimeUnit.SECONDS));
        byte[] wav = out.toByteArray();
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals(wav.length - 8, b.getInt(4));
        assertEquals(1, b.getShort(20));
        assertEquals(2, b.getShort(22));
        assertEquals(44100, b.getInt(24));
        assertEquals(176400, b.getInt(28));
        assertEquals(4, b.getShort(32));
        assertEquals(wav.length - 44, b.getInt(40));
        assertEquals(25000, b.getShort(44)); // the average of the two channels
        assertEquals(-1, b.getShort(46));
        assertNotNull(app.uri);
        assertTrue(s.miniIconView.isAttachedToWindow());
        assertEquals(rec.y, s.windowLayouts.mainParams.y);

        frames(s.miniIconView, 1);
        touch(s.miniIconView, MotionEvent.ACTION_DOWN, 5, 5);
        touch(s.miniIconView, MotionEvent.ACTION_UP, 5, 5);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("audio/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertEquals(1, s.chatSession.flag);
        assertEquals(8, s.iconView.renderer.mode);
        s.chatSession.state = 2;
        touch(s.iconView, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(0, s.chatSession.state);

        dragOntoPanel(s.miniIconView, s.windowLayouts.mainParams);
        touch(s.miniIconView, MotionEvent.ACTION_UP, 0, 0);
        assertFalse(s.miniIconView.isAttachedToWindow() || s.panelView.isAttachedToWindow());

        shadowOf(app.getContentResolver()).registerOutputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri("external_primary"), 8),
                () -> { throw new SecurityException("no storage"); });
        send(9);
        assertEquals(List.of(16), mainMessages);
        assertFalse(s.recorderView.isAttachedToWindow());
    }

    @Test
    public void job7_audioRouteVolumeAndRotation() {
        send(7);
        assertEquals(3, s.audioManager.getMode());
        assertFalse(s.audioManager.isSpeakerphoneOn());
        assertTrue(s.chatSession.stopRequested);
        s.chatSession.stopRequested = false;
        send(6);
        assertEquals(0, s.audioManager.getMode());
        assertTrue(s.audioManager.isSpeakerphoneOn());
        assertTrue(s.chatSession.stopRequested);
        send(8);
        RuntimeEnvironment.setQualifiers("+land");
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(h, s.windowLayouts.screenWidth);
        assertEquals(w, s.windowLayouts.screenHeight);
    }

    @Test
    public void overlapsNeedsSharedAreaNotTouchingEdges() {
        View a = new View(app), b = new View(app);
        a.layout(0, 0, 10, 10);
        b.layout(10, 5, 20, 15);
        assertFalse(TalkieService.overlaps(a, 10, 10, b, 10, 10));
        assertTrue(TalkieService.overlaps(a, 11, 10, b, 10, 10));
        assertFalse(TalkieService.overlaps(a, 11, 5, b, 10, 10));
        assertTrue(TalkieService.overlaps(b, 10, 10, a, 11, 6));
    }

    @Test
    public void snapSideUnderBothGravities() {
        showIcon();
        WindowManager.LayoutParams p = s.windowLayouts.bubbleParams;
        // TOP|RIGHT, window centre in the left half: flips to TOP|LEFT, a third of the way in.
        s.iconView.state = 2;
        p.x = w - 100;
        touch(s.iconView, MotionEvent.ACTION_UP, 90, 300);
        assertEquals(51, p.gravity);
        assertEquals(60, p.x);
        assertEquals(30, s.iconView.dragOffset);
        // TOP|LEFT, centre in the right half: flips back, x counted from the right edge.
        s.iconView.state = 2;
        p.x = w - 100;
        touch(s.iconView, MotionEvent.ACTION_UP, w - 60, 300);
        assertEquals(53, p.gravity);
        assertEquals(40, p.x);
        // TOP|RIGHT near the right edge stays where it is and slides out from there.
        s.iconView.state = 2;
        p.x = 10;
        touch(s.iconView, MotionEvent.ACTION_UP, w - 30, 300);
        assertEquals(53, p.gravity);
        assertEquals(10, p.x);
        assertEquals(10, s.iconView.dragOffset);
        assertEquals(3, s.iconView.state);
    }

    @Test
    public void listSyncInsertsNewKeysAndChangesKnownOnes() {
        peer("b", "B", 0, 1, 0);
        peer("d", "D", 0, 1, 0);
        openPeers();
        List<String> events = new ArrayList<>();
        s.listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int at, int n) { events.add("insert " + at); }
            @Override public void onItemRangeChanged(int at, int n) { events.add("change " + at); }
        });
        peer("a", "A", 0, 1, 0);
        send(15);
        assertEquals(List.of("insert 0", "change 1", "change 2"), events);
        assertEquals(3, s.listAdapter.getItemCount());
    }

    @Test
    public void recorderGoesAboveTheIconNearTheBottom() throws Exception {
        Out out = new Out();
        recordInto(out);
        showIcon();
        WindowManager.LayoutParams icon = s.windowLayouts.bubbleParams;
        icon.y = h - icon.height - 10;
        send(9);
        WindowManager.LayoutParams rec = s.windowLayouts.panelParams;
        assertEquals(icon.y - 2 * app.resourceCache.getDrawable(14).getIntrinsicHeight(), rec.y);
        assertEquals(icon.x, rec.x);
        assertEquals(icon.gravity, rec.gravity);
        send(10);
        assertTrue(out.closed.await(5, TimeUnit.SECONDS));
    }
}
