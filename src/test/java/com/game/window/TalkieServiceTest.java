package com.game.window;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.view.MotionEvent.*;
import static android.view.View.MeasureSpec.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.StreamAcceptor;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.NibbleReader;
import app.audio.stream.*;
import app.talkie.ui.OverlayParams;
import app.talkie.ui.SlideOutView;
import com.game.core.GameBean;
import com.game.wifitalkie2.MainActivity;
import com.game.wifitalkie2.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.*;
import java.util.concurrent.*;

/** Issue 4: TalkieService, its overlay windows and the peers dialog. */
@RunWith(RobolectricTestRunner.class)
public class TalkieServiceTest {
    GameBean app;
    ServiceController<TalkieService> controller;
    TalkieService s;
    int w, h;
    final List<Integer> mainMessages = new ArrayList<>();
    /**
     * Written on the players thread and read on the test thread, so the list has to be safe to use
     * from both.
     */
    final List<Integer> playerMessages = new CopyOnWriteArrayList<>();
    /**
     * Started in start() and quit in end(). The service's own destroy has to end it too, as job1
     * checks.
     */
    HandlerThread players = new HandlerThread("players");
    /**
     * The tests expect the first recording at item 1 of this URI and the second at item 2.
     */
    static Uri media = MediaStore.Audio.Media.getContentUri("external_primary");

    @Before
    public void start() {
        app = (GameBean) RuntimeEnvironment.getApplication();
        app.appContext = app;
        app.init();
        // Records each message the service sends to the app by its what, without handling it. job6
        // reads 16 from here.
        app.mainHandler = new Handler(Looper.getMainLooper(), m -> mainMessages.add(m.what));
        // Start flags 0 and start id 1.
        controller = Robolectric.buildService(TalkieService.class).create().startCommand(0, 1);
        s = controller.get();
        // The player manager as the session sets it up, without its network part.
        PlayerManager manager = new PlayerManager();
        players.start();
        // Records message codes instead of sending anything. job4 expects 1 here.
        manager.handler = new Handler(players.getLooper(), m -> playerMessages.add(m.what));
        // Shares the session's map, so the manager sees peers that peer() adds later.
        manager.channels = s.chatSession.players;
        manager.acceptor = new StreamAcceptor();
        s.chatSession.playerManager = manager;
        // Fills screenWidth and screenHeight, which every expected window position below is
        // derived from.
        s.updateScreenSize();
        w = s.windowLayouts.screenWidth;
        h = s.windowLayouts.screenHeight;
    }

    @After
    public void end() {
        players.quit();
    }

    /**
     * The main looper only runs what is posted to it when it is idled, so each step below ends
     * with this.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void send(int what) {
        s.handler.sendEmptyMessage(what);
        idle();
    }

    /**
     * The event is not offset, so its raw and view coordinates are both (x, y).
     */
    static void touch(View v, int action, int x, int y) {
        v.dispatchTouchEvent(obtain(0, 0, action, x, y, 0));
        idle();
    }

    /**
     * Each draw is one animation frame. Idling afterwards runs whatever the frames posted.
     */
    static void frames(View v, int n) {
        for (int i = 0; i < n; i++) v.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        idle();
    }

    /**
     * The colour goes in userId. Relay mode 0 shows as a local row and 1 as a remote one.
     */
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

    /** The main icon, idle after its first frame. */
    void showIcon() {
        send(2);
        frames(s.iconView, 1);
    }

    /** Drags v from raw (100, 100), lets the panel slide in, then moves v dy further. */
    void drag(View v, int dy) {
        touch(v, ACTION_DOWN, 100, 100);
        touch(v, ACTION_MOVE, 90, 110);
        frames(s.panelView, 6);
        // Measured from the down point: drag(v, 40) ends 10 left of and 50 below where v started.
        move(v, 90, 110 + dy);
    }

    /** The window moves on the next layout pass: a second event sees it there. */
    static void move(View v, int x, int y) {
        touch(v, ACTION_MOVE, x, y);
        touch(v, ACTION_MOVE, x, y);
    }

    /** How far down v has to move to lie on the remove panel. */
    int toPanel(View v) {
        // Only the vertical distance counts, since the panel spans the screen's centre.
        int[] a = new int[2], b = new int[2];
        v.getLocationOnScreen(a);
        s.panelView.getLocationOnScreen(b);
        return b[1] - a[1];
    }

    @Test
    public void job1_startsInForegroundAndStopCleansUp() throws Exception {
        // startForeground must already have run by the time create() and startCommand() return.
        Notification n = shadowOf(s).getLastForegroundNotification();
        assertEquals(List.of(app.getText(R.string.notification_ticker), app.getText(R.string.notification_title),
                app.getText(R.string.notification_text)), List.of(n.tickerText, n.extras.get(Notification.EXTRA_TITLE),
                n.extras.get(Notification.EXTRA_TEXT)));
        assertEquals(R.drawable.notification_icon, n.getSmallIcon().getResId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_CONFIGURATION_CHANGED))
                .contains(s.configReceiver));
        assertEquals(1, s.serviceState);

        AudioChannel c = peer("b", "Bo", 0, 1, 0);
        c.client = new StreamClient();
        c.client.running = true;
        c.server = new StreamServer();
        c.server.running = true;
        c.audioTrack = new AudioTrack(3, 44100, 12, 2, 4096, 1); // music, stereo, 16-bit, stream
        c.active = true;
        ServerSocket accept = new ServerSocket(); // never bound: no network
        StreamAcceptor server = s.chatSession.playerManager.acceptor;
        server.serverSocket = accept;
        server.running = true;
        showIcon();
        send(1);
        assertTrue(shadowOf(s).isStoppedBySelf());
        // stopSelf only records the request here. destroy() runs onDestroy, which has to stop the
        // client, server, track, acceptor and player thread.
        controller.destroy();
        assertFalse(s.iconView.isAttachedToWindow() || c.client.running || c.server.running || c.active);
        assertEquals(AudioTrack.STATE_UNINITIALIZED, c.audioTrack.getState());
        // The thread ends from its own looper, so this waits up to 5 seconds for it.
        players.join(5000);
        assertFalse(players.isAlive());
        assertTrue(!server.running && accept.isClosed());
        assertEquals(4, s.serviceState);
    }

    @Test
    public void job2_iconAtRightEdgeCentred() {
        send(2);
        LayoutParams p = s.windowLayouts.bubbleParams;
        // The icon window is square, with the intrinsic width of drawable 13.
        int size = app.resourceCache.getDrawable(13).getIntrinsicWidth();
        assertTrue(s.iconView.isAttachedToWindow());
        assertEquals(53, p.gravity); // TOP|RIGHT
        // (h - size) / 2 centres it: with h 800 and size 100, y is 350.
        assertEquals(List.of(0, (h - size) / 2, size, size), List.of(p.x, p.y, p.width, p.height));
    }

    @Test
    public void job3_dragPanelDropAndTap() {
        showIcon();
        LayoutParams p = s.windowLayouts.bubbleParams;
        int y0 = p.y;
        // Down at (100, 100), then moves to x 90 and y 150, so the window goes 10 left and 50
        // down.
        drag(s.iconView, 40);
        assertEquals(List.of(10, y0 + 50), List.of(p.x, p.y)); // TOP|RIGHT: a move to the left grows x
        assertTrue(s.panelView.isAttachedToWindow()); // BOTTOM|CENTER, slid up to a fifth
        assertEquals(List.of(81, h / 5), List.of(s.windowLayouts.slideParams.gravity, s.windowLayouts.slideParams.y));
        // Below the panel it stays dark; level with it, it lights up.
        int dy = toPanel(s.iconView);
        // The finger is at 150 after drag(40). 150 + dy puts the icon's top on the panel's top,
        // and one past the panel's height leaves it just below.
        move(s.iconView, 90, 151 + dy + s.windowLayouts.slideParams.height);
        assertEquals(2, s.panelView.renderer.mode);
        move(s.iconView, 90, 150 + dy);
        assertEquals(3, s.panelView.renderer.mode);
        move(s.iconView, 90, 151 + dy + s.windowLayouts.slideParams.height);
        // Dropped there in the right half, it slides back to the right edge and the panel goes.
        touch(s.iconView, ACTION_UP, w - 30, 0);
        // Ten frames bring it back to x 0. One panel frame then lets the panel remove itself.
        frames(s.iconView, 10);
        frames(s.panelView, 1);
        assertEquals(List.of(0, 1), List.of(p.x, s.iconView.state));
        assertFalse(s.panelView.isAttachedToWindow());
        // A tap opens the peers dialog.
        touch(s.iconView, ACTION_DOWN, 5, 5);
        touch(s.iconView, ACTION_UP, 5, 5);
        assertTrue(s.dialog.isShowing());
        // Dropped on the panel, it stops the service.
        drag(s.iconView, 0);
        // With drag(0) the finger is at 110, so adding toPanel puts the icon's top on the panel's.
        move(s.iconView, 90, 110 + toPanel(s.iconView));
        touch(s.iconView, ACTION_UP, 0, 0);
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    RecyclerView openPeers() {
        send(4);
        RecyclerView list = s.dialog.findViewById(R.id.peer_list);
        // The rows only exist as children once the list is laid out, so it is measured and laid
        // out by hand at 600 by 600.
        list.measure(makeMeasureSpec(600, EXACTLY), makeMeasureSpec(600, EXACTLY));
        list.layout(0, 0, 600, 600);
        return list;
    }

    static int image(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /** Clicks a peers dialog button; gives the image it shows then. */
    int click(int id) {
        View v = s.dialog.findViewById(id);
        v.performClick();
        idle();
        return image(v);
    }

    @Test
    public void job4_peersDialogRowsTogglesAndToolbar() {
        AudioChannel me = peer("a", "Me", 0, 0, 0);
        AudioChannel bo = peer("b", "Bo", 0xff0000ff, 1, 2);
        RecyclerView list = openPeers();
        // Runs what opening the dialog posted to the player thread before playerMessages is read.
        shadowOf(players.getLooper()).idle();
        assertEquals(List.of(1), playerMessages); // a discovery broadcast
        // Rows follow the address order, so "a" is row 0.
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("Bo", ((TextView) row.findViewById(R.id.row_name)).getText().toString());
        assertEquals(R.drawable.row_remote, image(row.findViewById(R.id.row_icon_kind)));
        assertEquals(R.drawable.row_lag, image(row.findViewById(R.id.row_icon_state)));
        assertEquals(R.drawable.row_local, image(list.getChildAt(0).findViewById(R.id.row_icon_kind)));
        // The row's background is the peer's userId colour.
        assertEquals(0xff0000ff, ((ColorDrawable) row.getBackground()).getColor());
        row.findViewById(R.id.check_active).performClick();
        assertTrue(bo.active && !me.active);

        int image = click(R.id.btn_sequence);
        // Mode 3 is MODE_IN_COMMUNICATION.
        assertEquals(List.of(1, R.drawable.earpiece, 3), List.of(s.chatSession.sequence, image, s.audioManager.getMode()));
        // Cleared so the next check shows that the source click set it.
        s.chatSession.stopRequested = false;
        image = click(R.id.btn_source);
        assertEquals(List.of(1, R.drawable.source_mic, true), List.of(s.chatSession.audioSource, image,
                s.chatSession.stopRequested)); // the recorder restarts
        image = click(R.id.btn_flag);
        assertEquals(List.of(1, R.drawable.sound_off), List.of(s.chatSession.flag, image));
        s.dialog.findViewById(R.id.btn_volume).performClick();
        assertTrue(s.handler.hasMessages(8)); // the volume control
        s.dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(s.dialog.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void job5_newPeerSlidesInAndIconFollowsState() {
        showIcon();
        peer("e", "zed", 0xff123456, 1, 0);
        send(5);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(s.windowManager)).getViews();
        // The newest window added is the peer's slide-out.
        SlideOutView slide = (SlideOutView) views.get(views.size() - 1);
        // The label is the first letter of the name "zed".
        assertEquals(List.of(4, "z"), List.of(slide.renderer.mode, slide.renderer.label));
        Bitmap icon = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        slide.renderer.draw(new Canvas(icon));
        assertEquals(0xff123456, icon.getPixel(60, 5)); // a circle in the peer's colour
        int ink = 0; // the initial, filled black
        for (int i = 0; i < 120 * 120; i++) ink += icon.getPixel(i % 120, i / 120) == 0xff000000 ? 1 : 0;
        assertTrue(ink > 0);
        LayoutParams p = s.windowLayouts.hiddenParams;
        // After 22 frames it stands at the screen centre. Twenty more and it has removed itself.
        frames(slide, 22);
        assertEquals(List.of((w - p.width) / 2, (h - p.height) / 2), List.of(p.x, p.y)); // screen centre
        assertTrue(slide.isAttachedToWindow());
        frames(slide, 20);
        assertFalse(slide.isAttachedToWindow());

        // Message 14 puts the icon in mode 9. A release alone then opens the dialog and sets mode
        // 1 again.
        send(14);
        assertEquals(9, s.iconView.renderer.mode);
        touch(s.iconView, ACTION_UP, 5, 5);
        assertTrue(s.dialog.isShowing());
        assertEquals(1, s.iconView.renderer.mode);
        send(13);
        assertEquals(1, s.iconView.state);
    }

    /** The recording's MediaStore item, closed once the WAV is out. */
    static class Out extends ByteArrayOutputStream {
        final CountDownLatch closed = new CountDownLatch(1);
        @Override public void close() { closed.countDown(); }
    }

    void recordInto(Out out) {
        app.audio = new NibbleReader();
        app.audio.sampleRate = 44100;
        app.audio.channelCount = 2;
        app.audio.bitrate = 128000; // AAC's, not the WAV's byte rate
        // The recording's first insert gets this stream.
        shadowOf(app.getContentResolver()).registerOutputStreamSupplier(ContentUris.withAppendedId(media, 1), () -> out);
    }

    static byte[] pcm(int a, int b) {
        // One stereo 16-bit frame, little-endian: left a, then right b.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort((short) a).putShort((short) b).array();
    }

    @Test
    public void job6_recordsMixedWavAndOpensIt() throws Exception {
        Out out = new Out();
        recordInto(out);
        showIcon();
        send(4);
        // Frame 0 of both peers is mixed: left 20000 and 30000 give 25000, right -4 and 2 give -1.
        peer("a", "A", 0, 0, 0).frames.put(0, pcm(20000, -4));
        peer("b", "B", 0, 1, 0).frames.put(0, pcm(30000, 2));
        assertEquals(R.drawable.record_stop, click(R.id.btn_record)); // message 9
        assertTrue(s.recorderView.isAttachedToWindow() && s.chatSession.count == 1);
        LayoutParams rec = s.windowLayouts.panelParams;
        LayoutParams icon = s.windowLayouts.bubbleParams;
        assertEquals(icon.y + icon.height, rec.y); // below the icon while it fits
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // the clock the recorder reads
        while (!"1".equals(s.recorderView.renderer.text)) Thread.sleep(20); // the seconds count
        touch(s.recorderView, ACTION_DOWN, 5, 5); // message 10
        assertTrue(out.closed.await(5, TimeUnit.SECONDS));
        assertEquals(List.of(0, R.drawable.record), List.of(s.chatSession.count, image(s.modeButton)));
        byte[] wav = out.toByteArray();
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // The tags sit at offsets 0, 8 and 36 of the 44-byte header.
        assertEquals("RIFFWAVEfmt data", new String(wav, 0, 4) + new String(wav, 8, 8) + new String(wav, 36, 4));
        // sizes, PCM, channels, rate, byte rate, block align, bits, then the samples: each the
        // average of the two channels
        assertEquals(List.of(wav.length - 8, 16, 1, 2, 44100, 176400, 4, 16, wav.length - 44, 25000, -1),
                List.of(b.getInt(4), b.getInt(16), (int) b.getShort(20), (int) b.getShort(22), b.getInt(24),
                        b.getInt(28), (int) b.getShort(32), (int) b.getShort(34), b.getInt(40),
                        (int) b.getShort(44), (int) b.getShort(46)));
        assertNotNull(app.uri);
        assertTrue(s.miniIconView.isAttachedToWindow());
        assertEquals(rec.y, s.windowLayouts.mainParams.y); // where the recorder was

        frames(s.miniIconView, 1);
        touch(s.miniIconView, ACTION_DOWN, 5, 5);
        touch(s.miniIconView, ACTION_UP, 5, 5);
        // Tapping the mini icon offers the recording to any audio app.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("audio/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertEquals(List.of(1, 8), List.of(s.chatSession.flag, s.iconView.renderer.mode)); // muted, playing
        s.chatSession.state = 3;
        touch(s.iconView, ACTION_DOWN, 5, 5); // the press ends the playback: unmuted, idle, session goes on
        assertEquals(List.of(0, 1, 1, 3), List.of(s.chatSession.flag, s.iconView.renderer.mode,
                s.iconView.state, s.chatSession.state));

        drag(s.miniIconView, 0);
        move(s.miniIconView, 90, 110 + toPanel(s.miniIconView));
        touch(s.miniIconView, ACTION_UP, 0, 0);
        // Dropping the mini icon on the panel removes both windows.
        assertFalse(s.miniIconView.isAttachedToWindow() || s.panelView.isAttachedToWindow());

        // The second recording's insert gets a stream that fails with a SecurityException.
        shadowOf(app.getContentResolver()).registerOutputStreamSupplier(ContentUris.withAppendedId(media, 2),
                () -> { throw new SecurityException("no storage"); });
        send(9);
        // The failure reaches the app as message 16 alone, and the recorder window is never shown.
        assertEquals(List.of(16), mainMessages);
        assertFalse(s.recorderView.isAttachedToWindow());
    }

    @Test
    public void job7_audioRouteAndRotation() {
        send(7); // earpiece
        // Changing the route also asks the recorder to restart.
        assertEquals(List.of(3, false, true), List.of(s.audioManager.getMode(), s.audioManager.isSpeakerphoneOn(),
                s.chatSession.stopRequested));
        s.chatSession.stopRequested = false;
        send(6); // speaker
        assertEquals(List.of(0, true, true), List.of(s.audioManager.getMode(), s.audioManager.isSpeakerphoneOn(),
                s.chatSession.stopRequested));
        // Landscape swaps the screen's sides. The broadcast makes configReceiver read the size
        // again.
        RuntimeEnvironment.setQualifiers("+land");
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        assertEquals(List.of(h, w), List.of(s.windowLayouts.screenWidth, s.windowLayouts.screenHeight));
    }

    @Test
    public void overlapsNeedsSharedAreaNotTouchingEdges() {
        View a = new View(app), b = new View(app);
        // Window a is 10 by 10 at (0, 0), and b is 10 by 10 at (10, 5), both TOP|LEFT.
        s.windowManager.addView(a, OverlayParams.createLayoutParams(0, 0, 51, 10, 10, 296));
        s.windowManager.addView(b, OverlayParams.createLayoutParams(10, 5, 51, 10, 10, 296));
        idle();
        // Width 10 ends where b starts, so they only touch.
        assertFalse(TalkieService.overlaps(a, 10, 10, b, 10, 10));
        // Width 11 shares column 10 with b, over rows 5 to 9.
        assertTrue(TalkieService.overlaps(a, 11, 10, b, 10, 10));
        // Height 5 ends at row 4, just above b.
        assertFalse(TalkieService.overlaps(a, 11, 5, b, 10, 10));
    }

    /** Drops the dragged icon (window x, finger x); gives gravity, x, slide step. */
    List<Integer> drop(int x, int rawX) {
        LayoutParams p = s.windowLayouts.bubbleParams;
        // State 2 is the dragging state that a release ends.
        s.iconView.state = 2;
        p.x = x;
        touch(s.iconView, ACTION_UP, rawX, 300);
        return List.of(p.gravity, p.x, s.iconView.dragOffset);
    }

    @Test
    public void snapSideUnderBothGravities() {
        showIcon();
        // TOP|RIGHT, window centre in the left half: to TOP|LEFT at the finger less a third.
        assertEquals(List.of(51, 60, 30), drop(w - 100, 90));
        // TOP|LEFT, centre in the right half: back to TOP|RIGHT, x counted from the right edge.
        assertEquals(List.of(53, 40, 20), drop(w - 100, w - 60));
        // TOP|RIGHT near the right edge keeps its side and x, then slides out a third a frame.
        assertEquals(List.of(53, 10, 10), drop(10, w - 30));
        // State 3 is the slide to the edge.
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
        // "a" sorts before the known keys, so it is inserted at 0 and the known rows, now at 1 and
        // 2, change.
        send(15);
        assertEquals(List.of("insert 0", "change 1", "change 2"), events);
    }

    /** A button of the given width and height 10, with no extra gap. */
    View button(int width) {
        View v = new View(app) {
            // Takes this size whatever the spec allows.
            @Override protected void onMeasure(int ws, int hs) { setMeasuredDimension(width, 10); }
        };
        v.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        return v;
    }

    @Test
    public void buttonRowsShareOneOffsetThatKeepsEachInsideAndTheHeightIsTheGivenOne() {
        ButtonLayout layout = new ButtonLayout(app, null);
        layout.setPadding(0, 8, 0, 0);
        for (int width : new int[]{90, 40, 20, 60, 50, 48}) layout.addView(button(width));
        // Four rows of 10 plus the padding of 8 need 48, so AT_MOST 30 gives 30.
        layout.measure(makeMeasureSpec(100, EXACTLY), makeMeasureSpec(30, AT_MOST));
        assertEquals(30, layout.getMeasuredHeight());
        layout.measure(makeMeasureSpec(100, EXACTLY), makeMeasureSpec(50, EXACTLY));
        assertEquals(50, layout.getMeasuredHeight());
        layout.layout(0, 0, 100, 50);
        // rows 90 | 40 20 | 60 | 50 48: the fullest, the last, leaves 2, so all move 1 right
        List<Integer> lefts = new ArrayList<>();
        for (int i = 0; i < 6; i++) lefts.add(layout.getChildAt(i).getLeft());
        assertEquals(List.of(1, 1, 41, 1, 1, 51), lefts);
    }

    @Test
    public void recorderGoesAboveTheIconNearTheBottom() throws Exception {
        Out out = new Out();
        recordInto(out);
        showIcon();
        send(4);
        LayoutParams icon = s.windowLayouts.bubbleParams;
        // Leaves 10 pixels below the icon, too little for the recorder there.
        icon.y = h - icon.height - 10;
        send(9);
        LayoutParams rec = s.windowLayouts.panelParams;
        // Above the icon by twice the intrinsic height of drawable 14, with the icon's x and
        // gravity.
        assertEquals(List.of(icon.x, icon.y - 2 * app.resourceCache.getDrawable(14).getIntrinsicHeight(), icon.gravity),
                List.of(rec.x, rec.y, rec.gravity));
        // Stopping lets the WAV be written and closed before the test ends.
        click(R.id.btn_record); // message 10
        assertTrue(out.closed.await(5, TimeUnit.SECONDS));
    }
}
