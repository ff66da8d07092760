package util;

/**
 * Big-endian 4-byte integers, as the stream markers and packet lengths are written.
 */
public final class ByteUtils {
    public static int bytesToInt(int offset, byte[] bytes) {
        // Masking with 255 stops sign extension, so byte 0xFF adds 255, not -1. Four bytes must
        // follow offset.
        return (bytes[offset] & 255) << 24 | (bytes[offset + 1] & 255) << 16
                | (bytes[offset + 2] & 255) << 8 | bytes[offset + 3] & 255;
    }

    public static int readInt(int offset, byte[] bytes) {
        return bytesToInt(offset, bytes);
    }

    public static byte[] intToBytes(int value) {
        // For example, 258 gives the bytes 0, 0, 1, 2.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
