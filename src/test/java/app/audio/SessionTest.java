package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import app.audio.stream.AudioChannel;
import app.audio.stream.PlayerManager;
import app.audio.stream.StreamServer;

import com.game.core.GameBean;
import com.game.window.TalkieService;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The session's loop from a given state, with encoder and recorder set up as states 0 and 1 do.
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private TalkieService service;
    private AudioEncoderTask task;
    private final List<Integer> messages = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        AudioHost.registerCodecs();
        service = Robolectric.buildService(TalkieService.class).get();
        // Records every message the loop sends the service; they run on the main looper, which
        // waitFor drives.
        service.handler = new Handler(Looper.getMainLooper(), message -> messages.add(message.what));
        task = new AudioEncoderTask();
        task.service = service;
        task.bean = new GameBean();
        task.players = new ConcurrentSkipListMap<>();
        task.config = AudioHost.settings();
        task.bean.audio = task.config;
        task.configure2(task.config);
        task.recorder.startRecording();
        task.encoder = MediaCodec.createEncoderByType(AudioHost.AAC);
        task.encoder.configure(MediaFormat.createAudioFormat(AudioHost.AAC, 44100, 2), null, null,
                MediaCodec.CONFIGURE_FLAG_ENCODE);
        task.encoder.start();
        task.bufferInfo = new MediaCodec.BufferInfo();
    }

    // Gives the loop's CPU time until the condition held; the loop must not end with an exception.
    private long runUntil(int state, BooleanSupplier condition) throws Exception {
        task.state = state;
        task.running = true;
        Thread thread = new Thread(task);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        thread.setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        thread.start();
        boolean reached = AudioHost.waitFor(condition);
        // Read before stopping, so the CPU time covers only the wait.
        long cpuNanos = ManagementFactory.getThreadMXBean().getThreadCpuTime(thread.getId());
        // The loop must end within the 10 s join once running is cleared; a thread still alive
        // fails the test.
        task.running = false;
        thread.join(10000);
        assertFalse(thread.isAlive());
        assertTrue(reached);
        // Exceptions on the loop thread would otherwise go unseen, so they are collected and must
        // be none.
        assertEquals(List.of(), crashes);
        return cpuNanos;
    }

    @Test
    public void aQueueOver100MarksTheChannelLagging() throws Exception {
        AudioChannel channel = new AudioChannel();
        channel.active = true;
        StreamServer server = new StreamServer();
        server.channel = channel;
        server.ready = new ConcurrentSkipListMap<>();
        server.pending = new ConcurrentSkipListMap<>();
        // Fills entries until pendingCount passes 100.
        for (; server.pendingCount <= 100; server.pendingCount++) {
            server.pending.put(server.pendingCount, new PacketSerializer());
        }
        server.running = true; // a server thread that can't keep up
        channel.server = server;
        task.players.put("10.77.0.2", channel);

        runUntil(5, () -> messages.contains(14));
        assertEquals(2, channel.state);
        assertTrue(server.resetRequested);
    }

    @Test
    public void noBroadcastAddressGivesServiceState5AndTheSessionKeepsChecking() throws Exception {
        task.playerManager = new PlayerManager(); // its initBroadcast found no address

        long start = System.currentTimeMillis();
        // Runs for at least 1 s, so the CPU check covers a stretch of waiting and not just the
        // start.
        long cpuNanos = runUntil(3, () -> service.serviceState == 5 && System.currentTimeMillis() - start > 1000);
        // 250 ms of CPU in over a second; a loop polling without pause would use nearly all of it.
        assertTrue("waits without keeping a core busy: " + cpuNanos, cpuNanos < 250_000_000L);
        assertEquals(3, task.state);
        assertNull(task.playerManager.acceptor);
        // Message 2 must not be sent while there is no broadcast address.
        assertFalse(messages.contains(2));
    }

    @Test
    public void anEncoderThatWasNotCreatedEndsTheSessionAndReleasesTheMicrophone() throws Exception {
        task.encoder = null; // createEncoderByType threw

        // A released AudioRecord reports STATE_UNINITIALIZED, which shows the loop let the
        // microphone go.
        runUntil(1, () -> task.recorder.getState() == AudioRecord.STATE_UNINITIALIZED); // the loop ended by itself
        // Session state 4 and service state 2 are where the loop must end.
        assertEquals(List.of(4, 2), List.of(task.state, service.serviceState));
    }

    @Test
    public void aStopRequestRestartsTheRecorderWithTheCurrentSource() throws Exception {
        AudioRecord before = task.recorder;
        // Source 1 is MediaRecorder.AudioSource.MIC, as the last assertion checks.
        task.audioSource = 1;
        task.stopRequested = true;

        // the new recorder has started once the request is cleared
        runUntil(5, () -> task.recorder != before && !task.stopRequested);
        // After the restart the loop stays in state 5.
        assertEquals(5, task.state);
        assertEquals(MediaRecorder.AudioSource.MIC, task.recorder.getAudioSource());
    }
}
