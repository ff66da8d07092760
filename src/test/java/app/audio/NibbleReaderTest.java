package app.audio;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.internal.ads.Yp;

import org.junit.Test;

public class NibbleReaderTest {
    @Test
    public void readsEightSixteenAndFourBitSamples() {
        NibbleReader reader = new NibbleReader();
        reader.sampleRate = 16000;
        reader.csd = new Yp(new byte[]{(byte) 0xAB, 0x01, 0x02, (byte) 0xC3});
        assertEquals(-1, reader.a());
        assertEquals(16000, reader.f());
        reader.bitrate = 8;
        assertEquals(0xAB, reader.h());
        reader.bitrate = 16;
        assertEquals(0x0102, reader.h());
        // The byte 0xC3 is expected back as 0xC and then 0x3, high half first.
        reader.bitrate = 4;
        assertEquals(0xC, reader.h());
        assertEquals(0x3, reader.h());
    }
}
