/*
 * Holds the per-peer state of one audio stream: the peer's address and identity, the AudioTrack
 * that plays it, the decoded frames kept for recording, and the StreamClient and StreamServer that
 * move its packets. startStream attaches a pair of streams to the receiving side. It creates the
 * StreamClient on first use. While that client is not running, it builds an AAC decoder from
 * config, marks the client running and starts it on its own thread.
 */
package app.audio.stream;

import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import app.audio.AudioEncoderTask;
import app.audio.NibbleReader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentSkipListMap;

public final class AudioChannel
{
    public StreamClient client;
    public StreamServer server;
    public AudioTrack audioTrack;
    public AudioEncoderTask settings;
    public NibbleReader config;
    public String userName;
    public boolean active;
    public int userId;
    /**
     * 1 for channels of other hosts and 0 for the local one, as chosen in
     * PlayerManager.registerChannel.
     */
    public int relayMode;
    /**
     * StreamServer sets this to 1 when its connection fails or its ready queue overflows, and back
     * to 0 after each pass of its send loop.
     */
    public int state;
    public String address;
    /**
     * Next key for frames; StreamClient increments it after each stored chunk.
     */
    public int frameIndex;
    /**
     * Decoded PCM chunks keyed by frameIndex, filled by StreamClient while settings.count is 1.
     */
    public ConcurrentSkipListMap frames;

    public final void startStream(BufferedInputStream input, BufferedOutputStream output)
    {
        if (client == null)
        {
            StreamClient streamClient = new StreamClient();
            streamClient.header = new byte[4];
            streamClient.input = null;
            streamClient.output = null;
            streamClient.channel = this;
            client = streamClient;
        }
        // A running client keeps its streams and decoder, so a call made while it runs ignores the
        // new streams.
        if (!client.running)
        {
            StreamClient streamClient = client;
            streamClient.input = input;
            streamClient.output = output;
            // Create MediaFormat
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                    config.sampleRate, config.channelCount);
            format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            // Max input size scales with channel count; for example, bufferSize 4096 with 2
            // channels allows 8192-byte input buffers.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,
                    config.bufferSize * config.channelCount);
            // csd-0 is the codec-specific data the AAC decoder needs before it can decode the
            // stream's frames.
            format.setByteBuffer("csd-0", ByteBuffer.wrap((byte[]) config.csd));

            // Decoder
            try
            {
                streamClient.decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                streamClient.decoder.configure(format, null, null, 0);
            }
            catch (IOException e)
            {
                Log.v("TEST", "StreamClient initAudioDecoder e:" + e.toString());
                e.printStackTrace();
                // On failure the client stays not running, so a later call retries the whole
                // setup.
                return;
            }
            client.decoder.start();
            client.bufferInfo = new MediaCodec.BufferInfo();
            // running must be true before the thread starts, since StreamClient.run loops only
            // while it is set.
            client.running = true;
            Thread thread = new Thread(client);
            thread.start();
        }
    }
}
