package app.audio;

import com.google.android.gms.internal.ads.ByteBuilder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Vector;

import util.ByteUtils;

/**
 * Layout is the frame count, then for each frame its flags, an 8-byte big-endian timestamp, the
 * data length and the data. One 100-byte frame takes 4 + 4 + 8 + 4 + 100 = 120 bytes.
 */
public final class PacketSerializer {
    public byte[] serialize() {
        ByteBuilder builder = new ByteBuilder(4, false);
        int frameCount = this.frames.size();
        builder.appendInt(frameCount);
        for (int i = 0; i < frameCount; i++) {
            int flags = frames.get(i).flags;
            builder.appendInt(flags);

            long timestamp = frames.get(i).timestamp;
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.putLong(timestamp);
            builder.parts.add(buffer.array());
            // byteCount is kept in step by hand because the part is added directly.
            builder.byteCount += 8;

            byte[] data = frames.get(i).data;
            int dataLength = data.length;
            builder.appendInt(dataLength);
            builder.parts.add(data);
            builder.byteCount += dataLength;
        }
        return builder.toByteArray();
    }

    /**
     * There are no length checks: a short or inconsistent packet throws, leaving frames partly
     * filled.
     */
    public void deserialize(byte[] pkt) {
        int offset = 0;
        int vectorSize = ByteUtils.readInt(offset, pkt);
        frames = new Vector<>();
        offset += 4;
        for (int i = 0; i < vectorSize; i++) {
            AudioPacket frame = new AudioPacket();

            frame.flags = ByteUtils.readInt(offset, pkt);
            offset += 4;

            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.put(pkt, offset, 8);
            offset += 8;
            ((Buffer) buffer).flip();
            frame.timestamp = buffer.getLong();
            int dataLength = ByteUtils.readInt(offset, pkt);
            offset += 4;
            byte[] data = new byte[dataLength];
            System.arraycopy(pkt, offset, data, 0, dataLength);
            offset += dataLength;
            frame.data = data;

            frames.add(frame);
        }
    }

    public Vector<AudioPacket> frames = new Vector<AudioPacket>();
}
