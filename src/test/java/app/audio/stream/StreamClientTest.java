package app.audio.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;

import app.audio.AudioEncoderTask;
import app.audio.AudioHost;
import app.audio.AudioPacket;
import app.audio.PacketSerializer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import util.ByteUtils;

// StreamClient reads 1111, length, payload, 3333 from an accepted socket; here from a pipe.
@RunWith(RobolectricTestRunner.class)
public class StreamClientTest {
    /**
     * Counted down by the output stream's close(), which the client calls last, when its thread
     * ends.
     */
    private final CountDownLatch ended = new CountDownLatch(1);
    private PipedOutputStream sender;
    private AudioChannel channel;

    @Before
    public void start() throws IOException {
        AudioHost.registerCodecs();
        sender = new PipedOutputStream();
        // The 64 KiB pipe buffer holds a whole test's packets, so send() does not block waiting
        // for the client thread to read.
        PipedInputStream received = new PipedInputStream(sender, 65536);
        channel = new AudioChannel();
        channel.config = AudioHost.settings();
        channel.frames = new ConcurrentSkipListMap<>();
        channel.settings = new AudioEncoderTask();
        channel.settings.flag = 1; // muted
        channel.settings.count = 1; // recording: decoded frames are kept
        // the client closes its output last, when its thread ends
        channel.startStream(new BufferedInputStream(received), new BufferedOutputStream(new ByteArrayOutputStream() {
            @Override
            public void close() {
                ended.countDown();
            }
        }));
    }

    @After
    public void stop() throws Exception {
        // Closing the sender gives the client end of stream, so its thread must end within 10 s
        // even when a test left it running.
        sender.close();
        assertTrue(ended.await(10, TimeUnit.SECONDS));
    }

    /**
     * Writes one packet: the header marker, the serialized frames, then the end marker. The flush
     * makes the pipe's reader see it at once.
     */
    private void send(int header, int end, byte[]... frames) throws IOException {
        PacketSerializer packet = new PacketSerializer();
        for (byte[] data : frames) {
            AudioPacket frame = new AudioPacket();
            frame.data = data;
            packet.frames.add(frame);
        }
        sender.write(ByteUtils.intToBytes(header));
        sender.write(packet.serialize());
        sender.write(ByteUtils.intToBytes(end));
        sender.flush();
    }

    @Test
    public void badHeaderEndsTheClient() throws Exception {
        // 2222 is not the 1111 header, so the client stops without decoding and keeps no frame.
        send(2222, 3333, new byte[]{1, 2});
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        assertFalse(channel.client.running);
        assertTrue(channel.frames.isEmpty());
    }

    @Test
    public void wrongEndMarkerDropsThePacketAndReadingGoesOn() throws Exception {
        // The first packet has a wrong end marker. Its {9, 9, 9} must not show up, and the next
        // packet's three frames must take keys 0, 1 and 2.
        send(1111, 4444, new byte[]{9, 9, 9});
        send(1111, 3333, new byte[]{1}, new byte[]{2, 2}, new byte[]{3, 3, 3});
        assertTrue(AudioHost.waitFor(() -> channel.frames.size() == 3));
        assertTrue(channel.client.running);
        assertArrayEquals(new byte[]{1}, (byte[]) channel.frames.get(0));
        assertArrayEquals(new byte[]{2, 2}, (byte[]) channel.frames.get(1));
        assertArrayEquals(new byte[]{3, 3, 3}, (byte[]) channel.frames.get(2));
    }

    // A decoder whose output starts two bytes into its buffer, as a real decoder's may.
    @Implements(MediaCodec.class)
    public static class OffsetDecoder extends ShadowMediaCodec {
        @Implementation
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            // Moves each decoded frame two bytes on and raises info.offset to match. For example,
            // offset 0 and size 3 become bytes 2..4 with offset 2, so a reader that ignores the
            // offset reads two stale bytes first.
            int index = super.native_dequeueOutputBuffer(info, timeoutUs);
            if (index >= 0) {
                ByteBuffer buffer = getBuffer(false, index);
                byte[] data = new byte[info.size];
                buffer.get(info.offset, data);
                // The limit is raised before the absolute put, which throws if index plus length
                // is past the limit.
                buffer.limit(info.offset + 2 + info.size);
                buffer.put(info.offset + 2, data);
                info.offset += 2;
            }
            return index;
        }
    }

    @Test
    @Config(shadows = OffsetDecoder.class)
    public void decodedFramesAreReadFromTheOutputOffset() throws Exception {
        send(1111, 3333, new byte[]{4, 5, 6}, new byte[]{7});
        assertTrue(AudioHost.waitFor(() -> channel.frames.size() == 2));
        assertArrayEquals(new byte[]{4, 5, 6}, (byte[]) channel.frames.get(0));
        assertArrayEquals(new byte[]{7}, (byte[]) channel.frames.get(1));
    }

    @Test
    public void shortReadDecodesNothingAndTheClientEnds() throws Exception {
        // Announces 100 payload bytes but sends 40 and closes, so the read meets end of stream
        // inside the payload.
        sender.write(ByteUtils.intToBytes(1111));
        sender.write(ByteUtils.intToBytes(100));
        sender.write(new byte[40]);
        sender.close();
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        assertFalse(channel.client.running);
        assertEquals(0, channel.frames.size());
    }
}
