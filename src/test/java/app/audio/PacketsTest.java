package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import talkie.TalkiePacket;
import util.ByteUtils;

public class PacketsTest {
    @Test
    public void talkiePacketDecodesFromALongerReceiveBuffer() {
        TalkiePacket sent = new TalkiePacket();
        sent.type = 2;
        sent.category = 1;
        // "é" takes two UTF-8 bytes, so 5 characters give a name length of 6.
        sent.userName = "Ann é";
        // Top bit set: a negative int must survive the big-endian round trip.
        sent.userId = 0xff336699;
        sent.config = AudioHost.settings();
        byte[] bytes = sent.encode();
        // Trailing bytes filled with 7 stand where a receive buffer has leftovers; decode must
        // stop at the packet's end.
        byte[] buffer = new byte[10000];
        Arrays.fill(buffer, (byte) 7);
        System.arraycopy(bytes, 0, buffer, 0, bytes.length);

        TalkiePacket got = new TalkiePacket();
        got.decode(buffer);
        NibbleReader settings = (NibbleReader) got.config;
        assertEquals(2, got.type);
        assertEquals(1, got.category);
        assertEquals("Ann é", got.userName);
        assertEquals(0xff336699, got.userId);
        assertEquals(44100, settings.sampleRate);
        assertEquals(2, settings.channelCount);
        assertEquals(128000, settings.bitrate);
        assertEquals(5880, settings.bufferSize);
        assertArrayEquals(new byte[]{0x12, 0x10}, (byte[]) settings.csd);
    }

    @Test
    public void serializedFramesAreLengthPrefixedAndComeBack() {
        PacketSerializer sent = new PacketSerializer();
        for (int i = 0; i < 3; i++) {
            AudioPacket frame = new AudioPacket();
            frame.flags = i;
            frame.timestamp = 1_000_000_000_000L + i;
            // Frame 0 has empty data, so a zero-length frame is covered too.
            frame.data = AudioHost.pcm(100 * i);
            sent.frames.add(frame);
        }
        byte[] bytes = sent.serialize();
        // ByteBuilder's count, as StreamClient reads it, then the frame count
        assertEquals(bytes.length - 4, ByteUtils.bytesToInt(0, bytes));
        assertEquals(3, ByteUtils.readInt(4, bytes));

        PacketSerializer got = new PacketSerializer();
        // The 4-byte count prefix is stripped first, as the stream reader does.
        got.deserialize(Arrays.copyOfRange(bytes, 4, bytes.length));
        assertEquals(3, got.frames.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(i, got.frames.get(i).flags);
            assertEquals(1_000_000_000_000L + i, got.frames.get(i).timestamp);
            assertArrayEquals(AudioHost.pcm(100 * i), got.frames.get(i).data);
        }
    }
}
