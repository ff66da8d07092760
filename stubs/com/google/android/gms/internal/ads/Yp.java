// Stand-in for the Google Mobile Ads SDK: a byte reader over an array (w() unsigned byte, A() unsigned 16-bit big-endian).
package com.google.android.gms.internal.ads;

public final class Yp {
    public final byte[] a;
    public int b;

    public Yp(byte[] data) {
        a = data;
    }

    public int w() {
        return a[b++] & 255;
    }

    public int A() {
        return (w() << 8) | w();
    }
}
