package com.google.android.gms.internal.ads;

import java.util.Vector;

import util.ByteUtils;

/**
 * Byte builder: parts holds the parts in order, byteCount counts their bytes.
 */
public final class ByteBuilder {
    public int byteCount;
    public final Vector<byte[]> parts;

    // capacity: the number of parts expected; the flag is the shared constructor's marker and is not read.
    public ByteBuilder(int capacity, boolean flag) {
        this.parts = new Vector<>(capacity);
    }

    public final void appendInt(int value) {
        parts.add(ByteUtils.intToBytes(value));
        // byteCount must equal the total length of parts or toByteArray's array is the wrong size.
        // Three ints give 4 + 12 = 16 bytes.
        byteCount += 4;
    }

    // The byte count (4 bytes), then every part.
    public final byte[] toByteArray() {
        byte[] out = new byte[4 + byteCount];
        // The prefix counts only the parts' bytes, not its own 4.
        System.arraycopy(ByteUtils.intToBytes(byteCount), 0, out, 0, 4);
        int offset = 4;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, out, offset, part.length);
            offset += part.length;
        }
        return out;
    }
}
