package app.audio;

import com.google.android.gms.internal.ads.B1_2;
import com.google.android.gms.internal.ads.Yp;

/**
 * In h() the fields double as reader state: csd holds the Yp source, bitrate the sample width,
 * channelCount a nibble counter and bufferSize the last byte read.
 */
public final class NibbleReader implements B1_2 {
    public int bitrate;
    public int bufferSize;
    public int sampleRate;
    public Object csd;
    public int channelCount;
    @Override
    public int a() {
        return -1;
    }
    @Override
    public int f() {
        return this.sampleRate;
    }

    // Reads one sample; 4-bit samples are taken from a byte, high nibble first.
    @Override
    public int h() {
        int value;
        Yp reader = (Yp) this.csd;
        int bits = this.bitrate;
        if (bits == 8) {
            value = reader.w();
        } else if (bits == 16) {
            value = reader.A();
        } else {
            int index = this.channelCount;
            this.channelCount = index + 1;
            if (index % 2 == 0) {
                value = reader.w();
                this.bufferSize = value;
                // Byte 171 yields 10 on this call and 11 on the next.
                value = (value & 240) >> 4;
            } else {
                value = this.bufferSize & 15;
            }
        }
        return value;
    }
}
