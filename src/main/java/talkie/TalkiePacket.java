package talkie;

import app.audio.NibbleReader;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Discovery datagram: type 1 hello, 2 answer. Carries the sender's name, colour (userId) and the
 * audio settings its stream is decoded with. Layout (big-endian ints): type, category, userId,
 * sampleRate, channelCount, bitrate, bufferSize, name length, name (UTF-8), csd length, csd.
 */
public final class TalkiePacket {
    public int type;
    public int category;
    public Object userName;
    public int userId;
    public Object config;

    public final byte[] encode() {
        NibbleReader settings = (NibbleReader) config;
        // The length field counts UTF-8 bytes, not characters: "é" adds 2.
        byte[] name = ((String) userName).getBytes(StandardCharsets.UTF_8);
        byte[] csd = (byte[]) settings.csd;
        // 36 is the nine fixed ints of 4 bytes each; for example, name "Me" and a 2-byte csd give
        // 40 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(36 + name.length + csd.length);
        buffer.putInt(type).putInt(category).putInt(userId);
        buffer.putInt(settings.sampleRate).putInt(settings.channelCount);
        buffer.putInt(settings.bitrate).putInt(settings.bufferSize);
        buffer.putInt(name.length).put(name);
        buffer.putInt(csd.length).put(csd);
        return buffer.array();
    }

    // Reads from the start of data; bytes after the packet are ignored.
    public final void decode(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // Fields are read in encode's order; changing the layout on one side only breaks every
        // peer.
        type = buffer.getInt();
        category = buffer.getInt();
        userId = buffer.getInt();
        NibbleReader settings = new NibbleReader();
        settings.sampleRate = buffer.getInt();
        settings.channelCount = buffer.getInt();
        settings.bitrate = buffer.getInt();
        settings.bufferSize = buffer.getInt();
        // A length beyond the bytes left throws BufferUnderflowException; a negative one throws
        // NegativeArraySizeException.
        byte[] name = new byte[buffer.getInt()];
        buffer.get(name);
        userName = new String(name, StandardCharsets.UTF_8);
        byte[] csd = new byte[buffer.getInt()];
        buffer.get(csd);
        settings.csd = csd;
        config = settings;
    }
}
