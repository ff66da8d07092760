package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import app.audio.stream.AudioChannel;

import com.game.core.GameBean;
import com.game.window.TalkieService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSettings;

// One app instance in the test script's network namespace: its hello loops back, so it finds itself.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioHost.ConfigFirstCodec.class)
public class TalkieLoopbackTest {
    @Test
    public void ownVoiceGoesOutOverTcpAndIsPlayed() throws Exception {
        // Fails instead of skipping outside the namespace, so a missing setup never counts as a
        // pass.
        assertTrue("runs only in the namespace of .ci/test", AudioHost.inTestNamespace());
        AudioHost.registerCodecs();
        AudioHost.microphone();
        List<byte[]> played = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
        // The service's overlay windows need this permission granted.
        ShadowSettings.setCanDrawOverlays(true);
        GameBean game = (GameBean) RuntimeEnvironment.getApplication();
        game.appContext = game;
        game.init();
        game.userName = "Me";
        // Threads that exist now are left out of the final join check.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());

        // Flags 0, start id 1.
        ServiceController<TalkieService> controller = Robolectric.buildService(TalkieService.class).create().startCommand(0, 1);
        TalkieService service = controller.get();
        // as the talkie screen starts the session once the service is in state 1
        AudioEncoderTask session = service.chatSession;
        assertEquals(1, service.serviceState);
        session.state = 0;
        session.running = true;
        new Thread(session).start();
        assertTrue(AudioHost.waitFor(() -> session.state == 5));
        assertEquals(3, service.serviceState);

        service.handler.sendEmptyMessage(4); // the peers dialog
        // The own hello loops back, so the own address shows up as a peer.
        assertTrue(AudioHost.waitFor(() -> session.players.containsKey("10.77.0.1")));
        AudioChannel own = (AudioChannel) session.players.get("10.77.0.1");
        assertEquals(0, own.relayMode);
        assertEquals("Me", own.userName);
        RecyclerView list = service.dialog.findViewById(2131165263);
        assertTrue(AudioHost.waitFor(() -> list.getChildCount() == 1));
        ((CheckBox) list.getChildAt(0).findViewById(2131165233)).performClick();
        // Ticking the peer's box activates its channel, which starts the stream to it.
        assertTrue(own.active);

        // Three plays rule out a one-off. Each must equal one 5880-byte read, since both codecs
        // copy their input.
        assertTrue(AudioHost.waitFor(() -> played.size() >= 3));
        for (byte[] pcm : played) {
            assertArrayEquals(AudioHost.pcm(5880), pcm);
        }

        controller.destroy();
        session.playerManager.socket.close(); // onDestroy leaves the receive thread in receive()
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only new threads with default names, the ones the session started, must finish.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                // Each remaining thread gets up to 10 s to end.
                thread.join(10000);
                assertFalse(thread + " still runs", thread.isAlive());
            }
        }
    }
}
