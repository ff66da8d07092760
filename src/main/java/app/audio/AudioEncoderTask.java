package app.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;

import androidx.lifecycle.StreamAcceptor;

import app.audio.stream.AudioChannel;
import app.audio.stream.PlayerManager;
import app.audio.stream.StreamServer;
import task.ControlTask;

import com.game.core.GameBean;
import com.game.window.TalkieService;

import java.io.IOException;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Runs on its own thread: records stereo PCM, encodes it to AAC and queues each batch of frames to
 * every connected player channel.
 */
public final class AudioEncoderTask implements Runnable {
    public long lastRateTime;
    public volatile boolean running;
    public TalkieService service;
    public GameBean bean;
    public int state;

    public MediaCodec encoder;
    public MediaCodec.BufferInfo bufferInfo;
    public AudioRecord recorder;
    public byte[] pcmBuffer;
    public int audioSource;
    public int bytesInWindow;
    public int sequence;
    public int flag;
    public int frameCount;
    public long frameIntervalMs;
    public int count;
    public NibbleReader config;
    public PlayerManager playerManager;
    public ConcurrentSkipListMap players;
    public volatile boolean stopRequested;
    /**
     * Builds a fresh recorder on each call. audioSource 1 selects MIC, 0 selects
     * VOICE_COMMUNICATION, and anything else selects DEFAULT.
     */
    public final void configure2(NibbleReader config) {
        int type;
        if (audioSource == 1) type = AudioSource.MIC;
        else if (audioSource == 0) type = AudioSource.VOICE_COMMUNICATION;
        else type = AudioSource.DEFAULT;
        recorder = new AudioRecord(type, config.sampleRate, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, config.bufferSize);
        pcmBuffer = new byte[config.bufferSize];
    }
    /**
     * Returns false only when the read fails. If no input buffer frees up within 1 ms, the chunk
     * just read is dropped. The frames found replace those in packetSerializer.
     */
    public final boolean readAndEncode(MediaCodec.BufferInfo bufferInfo, PacketSerializer packetSerializer) {
        int len = recorder.read(pcmBuffer, 0, pcmBuffer.length);
        if (len < 0) return false;
        int inputBufferIndex = encoder.dequeueInputBuffer(1000);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = encoder.getInputBuffer(inputBufferIndex);
            ((Buffer) inputBuffer).clear();
            inputBuffer.put(pcmBuffer, 0, len);
            long timestampUs = System.nanoTime() / 1000;
            encoder.queueInputBuffer(inputBufferIndex, 0, len, timestampUs, 0);
        }
        // Waits up to 1 ms for the first output, then drains whatever else is ready without
        // blocking.
        int outputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, 1000);
        Vector<AudioPacket> packets = new Vector<>();
        while (outputBufferIndex >= 0) {
            ByteBuffer outputBuffer = encoder.getOutputBuffer(outputBufferIndex);
            int flags = bufferInfo.flags;
            long timestampUs = System.nanoTime() / 1000;
            // Flags are compared exactly, so a buffer with any other flag combination is released
            // without being kept. The config is read from the output format's "csd-0", and setting
            // csd is what lets state 2 move on.
            if (flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                MediaFormat outputFormat = encoder.getOutputFormat();
                ByteBuffer spsPps = outputFormat.getByteBuffer("csd-0");
                byte[] temp = new byte[spsPps.limit()];
                spsPps.get(temp);
                bean.audio.csd = temp;
            } else if (flags == 0) {
                byte[] data = new byte[bufferInfo.size];
                outputBuffer.get(data);
                AudioPacket frame = new AudioPacket();
                frame.flags = flags;
                frame.timestamp = timestampUs;
                frame.data = data;
                packets.add(frame);
                bytesInWindow += data.length;
            }
            encoder.releaseOutputBuffer(outputBufferIndex, false);
            outputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, 0);
        }
        long now = System.currentTimeMillis();
        frameCount++;
        // The first call only opens the window, and its bytes are not counted. Once more than a
        // second has passed, for example 1050 ms over 42 calls, frameIntervalMs becomes 25.
        // bitrate is then set to the bytes encoded in that window, not bits per second.
        if (lastRateTime == 0L) {
            lastRateTime = now;
            bytesInWindow = 0;
        } else {
            long elapsedMs = now - lastRateTime;
            if (elapsedMs > 1000L) {
                frameIntervalMs = elapsedMs / frameCount;
                bean.audio.bitrate = bytesInWindow;
                lastRateTime = now;
                bytesInWindow = 0;
                frameCount = 0;
            }
        }
        packetSerializer.frames = packets;
        return true;
    }
    // States: 0 set up encoder and recorder, 1 start recording, 2 wait for the codec config,
    // 3 start networking, 4 failed (the loop ends), 5 stream to players, 6 restart the recorder.
    @Override
    public void run() {
        while (running) {
            PacketSerializer packetSerializer;
            if (state == 0) {
                NibbleReader config = new NibbleReader();
                // 5880 bytes of 16-bit stereo is 1470 frames, about 33 ms at 44100 Hz.
                config.bufferSize = 5880;
                config.sampleRate = 44100;
                config.channelCount = 2;
                config.bitrate = 128000;
                this.config = config;
                MediaFormat format = MediaFormat.createAudioFormat(
                        MediaFormat.MIMETYPE_AUDIO_AAC,
                        config.sampleRate,
                        config.channelCount
                );
                format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate);
                format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                        MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                // Twice one read: 5880 * 2 = 11760 bytes.
                format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,
                        config.bufferSize * config.channelCount);
                // Only IOException is caught. If the encoder is left null, encoder.start() in
                // state 1 throws and the loop ends through state 4.
                try {
                    encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                    encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                configure2(config);
                // The task's config is shared. readAndEncode stores csd and the measured byte
                // count into it, overwriting the 128000 set above.
                bean.audio = config;
                state = 1;
            } else if (state == 1) {
                try {
                    recorder.startRecording();
                    encoder.start();
                    bufferInfo = new MediaCodec.BufferInfo();
                    state = 2;
                } catch (Exception e) {
                    Log.v("TEST", "TalkieControl startRecording e:" + e);
                    service.serviceState = 2;
                    state = 4;
                    running = false;
                }
            } else if (state == 2) {
                // Frames encoded before csd exists are dropped, because this serializer is never
                // queued.
                packetSerializer = new PacketSerializer();
                readAndEncode(bufferInfo, packetSerializer);
                byte[] csd = (byte[]) bean.audio.csd;
                if (csd != null) {
                    PlayerManager manager = new PlayerManager();
                    manager.channels = players;
                    manager.game = bean;
                    manager.service = service;
                    manager.settings = this;
                    playerManager = manager;
                    manager.initBroadcast();
                    state = 3;
                }
            } else if (state == 3) {
                if (playerManager.localAddress == null) {
                    service.serviceState = 5;
                    // The talkie screen looks for the address; check again a little later.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    StreamAcceptor acceptor = new StreamAcceptor();
                    playerManager.acceptor = acceptor;
                    acceptor.channels = playerManager.channels;
                    acceptor.running = true;
                    new Thread(acceptor).start();
                    try {
                        // Socket failures are only logged, and startup continues without a new
                        // socket.
                        playerManager.socket = new MulticastSocket(9921);
                        playerManager.socket.setReuseAddress(true);
                        playerManager.socket.setBroadcast(true);
                    } catch (SocketException e) {
                        Log.v("TEST", "PlayerManager initUdpSocket SocketException:" + e.toString());
                        e.printStackTrace();
                    } catch (IOException e2) {
                        Log.v("TEST", "PlayerManager initUdpSocket IOException:" + e2.toString());
                        e2.printStackTrace();
                    }
                    playerManager.running = true;
                    new Thread(playerManager).start();
                    new Thread(new ControlTask(7, playerManager, playerManager)).start();
                    service.handler.sendEmptyMessage(2);
                    service.serviceState = 3;
                    state = 5;
                }
            } else if (state == 5) {
                // One serializer per batch is queued by reference to every eligible channel.
                packetSerializer = new PacketSerializer();
                if (readAndEncode(bufferInfo, packetSerializer)) {
                    for (AudioChannel channel : (Collection<AudioChannel>) players.values()) {
                        StreamServer server = channel.server;
                        AudioChannel target = server.channel;
                        // Only channels that are active and in state 0 receive packets.
                        if (target.active && target.state == 0) {
                            ConcurrentSkipListMap queue = server.pending;
                            // Too many pending packets: mark the channel as lagging
                            if (queue.size() > 100) {
                                // The packet is still queued this round. The next loop moves the
                                // channel to state 2 and sends message 14 once.
                                target.state = 1;
                                server.resetRequested = true;
                            }
                            // Zero until the first rate window closes.
                            server.sleepMs = frameIntervalMs;
                            // Keys rise with pendingCount, so the map keeps packets in queue
                            // order.
                            queue.put(server.pendingCount, packetSerializer);
                            server.pendingCount++;
                        }
                    }
                }
                // Starts a server thread for active channels in state 0 or 2 that are not running,
                // and clears running for inactive channels.
                for (AudioChannel channel : (Collection<AudioChannel>) players.values()) {
                    StreamServer server = channel.server;
                    if (channel.active) {
                        if (channel.state == 0) {
                            if (!server.running) {
                                server.resetRequested = true;
                                server.running = true;
                                new Thread(server).start();
                            }
                        } else if (channel.state == 1) {
                            channel.state = 2;
                            service.handler.sendEmptyMessage(14);
                        } else if (channel.state == 2) {
                            if (!server.running) {
                                server.resetRequested = true;
                                server.running = true;
                                new Thread(server).start();
                            }
                        }
                    } else if (server.running) {
                        server.running = false;
                    }
                }
                // Only the recorder is rebuilt. The encoder keeps running, and state 6 brings
                // recording back through configure2.
                if (stopRequested) {
                    recorder.stop();
                    recorder.release();
                    state = 6;
                }
            } else if (state == 6) {
                configure2(config);
                recorder.startRecording();
                stopRequested = false;
                state = 5;
            }
        }
        // encoder.stop() throws IllegalStateException when the encoder never started, but release
        // still runs.
        if (recorder != null && recorder.getState() == AudioRecord.STATE_INITIALIZED) {
            recorder.stop();
            recorder.release();
        }
        if (encoder != null) {
            try {
                encoder.stop();
            } catch (IllegalStateException e) {
                Log.v("TEST", "TalkieControl encoder stop e:" + e);
            }
            encoder.release();
        }
    }
}
