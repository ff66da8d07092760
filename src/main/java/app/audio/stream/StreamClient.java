/*
 * Reads framed packets of AAC audio from one peer's input stream on its own thread and decodes
 * them with a MediaCodec. It writes the PCM to the channel's AudioTrack and, when recording, into
 * the channel's frames map. On the wire, each frame is the int 1111, a byte length, that many
 * payload bytes and the int 3333. run reads one frame, hands the payload to
 * PacketSerializer.deserialize and passes the result to decodeAndPlay. AudioChannel.startStream
 * sets input, output, decoder, bufferInfo and running before starting the thread; when the loop
 * ends, the decoder and any non-null streams are closed.
 */
package app.audio.stream;

import android.media.MediaCodec;
import android.util.Log;

import app.audio.AudioPacket;
import app.audio.PacketSerializer;

import util.ByteUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class StreamClient implements Runnable
{
    public AudioChannel channel;
    public BufferedInputStream input;
    public BufferedOutputStream output;
    public MediaCodec decoder;
    public MediaCodec.BufferInfo bufferInfo;
    /**
     * Four-byte scratch buffer that readInt reuses on every call, so readInt must only be used
     * from one thread.
     */
    public byte[] header;
    public volatile boolean running;

    /**
     * @param stream BufferedInputStream opened in an external class
     * @return Integer read from stream or -1 at end of stream
     */
    public final int readInt(BufferedInputStream stream) throws IOException
    {
        // read may return fewer bytes than asked, so it loops until all four are in. A partial int
        // cut off by end of stream is dropped and -1 returned.
        for (int i = 0; i < 4; )
        {
            int readCount = stream.read(header, i, 4 - i);
            if (readCount == -1)
            {
                return -1;
            }
            i += readCount;
        }
        // A value of -1 cannot be told apart from end of stream here; run treats it as a bad
        // header and stops.
        final int result = ByteUtils.bytesToInt(0, header);
        return result;
    }

    public final void decodeAndPlay(PacketSerializer mediaPacket)
    {
        // Decode audio data
        try
        {
            // Each AudioPacket is queued as one input buffer, with its timestamp as the
            // presentation time. If no input buffer frees up within 1000 microseconds, that frame
            // is skipped.
            for (AudioPacket frame : mediaPacket.frames)
            {
                long time = frame.timestamp;
                byte[] audioBuffer = frame.data;
                int inputIndex = decoder.dequeueInputBuffer(1000);
                if (inputIndex >= 0)
                {
                    ByteBuffer inputBuffer = decoder.getInputBuffer(inputIndex);
                    inputBuffer.clear();
                    inputBuffer.put(audioBuffer, 0, audioBuffer.length);
                    decoder.queueInputBuffer(inputIndex, 0, audioBuffer.length, time, 0);
                }
                // Output is drained after each input. The first wait is 1000 microseconds and
                // later ones are 0, so the loop ends as soon as no decoded buffer is ready;
                // negative status codes also end it.
                int outputIndex = decoder.dequeueOutputBuffer(bufferInfo, 1000);

                ByteBuffer outputBuffer;
                while (outputIndex >= 0)
                {
                    outputBuffer = decoder.getOutputBuffer(outputIndex);
                    // Copies size bytes from offset out of the codec's buffer so the buffer can be
                    // released before the data is used.
                    byte[] pcmData = new byte[bufferInfo.size];
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.get(pcmData, 0, bufferInfo.size);

                    // Play unless the settings route the stream elsewhere
                    if (channel.settings.flag != 1)
                    {
                        channel.audioTrack.write(pcmData, 0, pcmData.length);
                    }
                    // Keep the decoded frame when recording
                    if (channel.settings.count == 1)
                    {
                        // frameIndex gives each stored chunk a rising key, so frames iterates in
                        // decode order.
                        channel.frames.put(channel.frameIndex, pcmData);
                        channel.frameIndex++;
                    }
                    // Returns the buffer to the codec; render is false because playback goes
                    // through AudioTrack, not a surface.
                    decoder.releaseOutputBuffer(outputIndex, false);
                    outputIndex = decoder.dequeueOutputBuffer(bufferInfo, 0);
                }
            }
        }
        catch (IllegalStateException e)
        {
            // The exception is logged and the rest of this packet's frames are dropped; the read
            // loop continues.
            Log.v("TEST", "StreamClient IllegalStateException e:" + e);
        }
    }

    @Override
    public final void run()
    {
        //noinspection WhileCanBeDoWhile
        while (running)
        {
            try
            {
                String error;
                int byteSize;
                int header = readInt(input);
                // 1111 is the start marker StreamServer writes. Any other value, including -1 at
                // end of stream, stops the loop.
                if (header == 1111)
                {
                    byteSize = readInt(input);
                    // A zero or negative length is logged, and the next int read is then taken as
                    // a header.
                    if (byteSize > 0)
                    {
                        // Grow the buffer as data arrives instead of trusting the announced size up front
                        byte[] chunk = new byte[Math.min(byteSize, 8192)];
                        ByteArrayOutputStream received = new ByteArrayOutputStream(chunk.length);
                        // Reads at most 8192 bytes per call; for example, byteSize 20000 takes at
                        // least three reads of 8192, 8192 and 3616.
                        for (int i = 0; i < byteSize; )
                        {
                            int readSize = input.read(chunk, 0, Math.min(chunk.length, byteSize - i));
                            // At end of stream the partial payload is kept, but the following
                            // readInt returns -1, so the end check fails and the packet is
                            // dropped.
                            if (readSize == -1)
                            {
                                Log.v("TEST", "StreamClient readSize==-1 len:" + i + " size:" + byteSize);
                                break;
                            }
                            received.write(chunk, 0, readSize);
                            i += readSize;
                        }
                        byte[] readBuffer = received.toByteArray();
                        int end = readInt(input);
                        // Only a packet closed by 3333 is decoded. A wrong end marker is logged
                        // and nothing is skipped, so the next int read is taken as a header.
                        if (end == 3333)
                        {
                            // Commit Client decoder
                            PacketSerializer mediaPacket = new PacketSerializer();
                            mediaPacket.deserialize(readBuffer);
                            decodeAndPlay(mediaPacket);
                            continue;
                        }
                        error = "StreamClient end:" + end;
                    }
                    else
                    {
                        error = "StreamClient size<0:" + byteSize;
                    }
                }
                else
                {
                    // A bad header ends the loop and leads straight to the cleanup below.
                    running = false;
                    error = "StreamClient header error:" + header;
                }
                Log.v("TEST", error);
            }
            catch (IOException error)
            {
                // Any read failure, including a closed stream, also ends the loop.
                running = false;
                Log.v("TEST", "StreamClient IO:" + error.toString());
            }
        }
        try
        {
            // This runs after the loop on the same thread, so no decode is in progress when the
            // codec is stopped and released.
            decoder.stop();
            decoder.release();
            if (output != null)
            {
                output.close();
            }
            if (input != null)
            {
                input.close();
            }
        }
        catch (IOException error)
        {
            error.printStackTrace();
        }
    }
}
