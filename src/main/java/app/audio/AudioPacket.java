package app.audio;

/**
 * One encoded frame; timestamp is microseconds from System.nanoTime.
 */
public final class AudioPacket {
    public int flags;
    public long timestamp;
    public byte[] data;
}
