package app.audio;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;

/** The host's part for the audio tests: an AAC codec pair, a microphone, waiting. */
public final class AudioHost {
    public static final String AAC = MediaFormat.MIMETYPE_AUDIO_AAC;

    /** Like a real AAC encoder, the first output buffer is the codec config. */
    @Implements(MediaCodec.class)
    public static class ConfigFirstCodec extends ShadowMediaCodec {
        private boolean encoder;
        private boolean configSent;

        @Implementation
        protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
            // Only encoders mark a config buffer, so the kind is kept.
            this.encoder = encoder;
            super.__constructor__(name, nameIsType, encoder);
        }

        @Implementation
        protected void native_queueInputBuffer(int index, int offset, int size, long timeUs, int flags) {
            // Only an encoder's first queued input is flagged; decoders and later inputs keep
            // their own flags.
            boolean config = encoder && !configSent;
            configSent = true;
            super.native_queueInputBuffer(index, offset, size, timeUs, config ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : flags);
        }
    }

    // Both codecs copy their input, so the PCM played is the PCM recorded; the encoder gives csd-0.
    public static void registerCodecs() {
        // 12000-byte input and output buffers, enough for one 5880-byte frame copied through
        // whole.
        ShadowMediaCodec.addEncoder(AAC, new CodecConfig(12000, 12000, new CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                out.put(in);
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                // The same two bytes that settings() carries as csd.
                format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0x12, 0x10}));
            }
        }));
        ShadowMediaCodec.addDecoder(AAC, new CodecConfig(12000, 12000, (in, out) -> out.put(in)));
    }

    public static byte[] pcm(int size) {
        byte[] pcm = new byte[size];
        for (int i = 0; i < size; i++) {
            // Scaled to ±100 so every value fits a byte. It depends only on the index, so equal
            // sizes give equal arrays.
            pcm[i] = (byte) (100 * Math.sin(i / 20.0));
        }
        return pcm;
    }

    // A microphone giving pcm() at about the real rate (44100 Hz, 16-bit stereo).
    public static void microphone() {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // 44100 Hz × 2 channels × 2 bytes is 176400 bytes a second, about 176 per ms,
                    // so 5880 bytes sleep 33 ms.
                    Thread.sleep(size / 176);
                } catch (InterruptedException e) {
                    // An interrupted read returns an error count instead of data.
                    return -1;
                }
                // Every read restarts the sine at index 0, so each chunk equals pcm(size).
                System.arraycopy(pcm(size), 0, data, offset, size);
                return size;
            }
        });
    }

    public static NibbleReader settings() {
        NibbleReader settings = new NibbleReader();
        settings.sampleRate = 44100;
        settings.channelCount = 2;
        settings.bitrate = 128000;
        // 5880 bytes is 1470 stereo 16-bit frames, 1/30 s at 44100 Hz.
        settings.bufferSize = 5880;
        settings.csd = new byte[]{0x12, 0x10};
        return settings;
    }

    // Polls for up to 20 s, letting the main looper run its messages (and frames) meanwhile.
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Real sleeps give the other threads turns; idleFor advances the main looper's clock and
        // runs what is due.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    // Only in the test script's namespace is 10.77.0.1 (veth v0) the one address with a broadcast.
    public static boolean inTestNamespace() throws SocketException {
        boolean found = false;
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InterfaceAddress address : nif.getInterfaceAddresses()) {
                if (address.getBroadcast() != null) {
                    // Any other broadcast address means another network is reachable, so the hello
                    // could leave the namespace.
                    if (!address.getAddress().getHostAddress().equals("10.77.0.1")) {
                        return false;
                    }
                    found = true;
                }
            }
        }
        // Also false when no interface has a broadcast address at all.
        return found;
    }
}
