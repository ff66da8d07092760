package com.google.android.gms.internal.ads;

import java.util.Vector;

import util.ByteUtils;

/**
 * Byte builder: c holds the parts in order, a counts their bytes.
 */
public final class D1 {
    public int a;
    public final Vector<byte[]> c;

    // capacity: the number of parts expected; the flag is the shared constructor's marker and is not read.
    public D1(int capacity, boolean flag) {
        this.c = new Vector<>(capacity);
    }

    public final void c(int value) {
        c.add(ByteUtils.intToBytes(value));
        a += 4;
    }

    // The byte count (4 bytes), then every part.
    public final byte[] a() {
        byte[] out = new byte[4 + a];
        System.arraycopy(ByteUtils.intToBytes(a), 0, out, 0, 4);
        int offset = 4;
        for (byte[] part : c) {
            System.arraycopy(part, 0, out, offset, part.length);
            offset += part.length;
        }
        return out;
    }
}
