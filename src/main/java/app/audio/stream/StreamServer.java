/*
 * Sends one channel's queued packets to the peer's TCP port 9920, reconnecting after a 2000 ms
 * pause whenever the connection fails. Packets wait in pending and move in key order into ready
 * under rising readyIndex keys. They are then sent in sendIndex order, each wrapped in the 1111
 * and 3333 markers that StreamClient checks. The channel's state goes to 1 when the connection
 * fails, or when ready grows past 100 entries (which also clears both queues), and back to 0 at
 * the end of each pass of the send loop.
 */
package app.audio.stream;

import android.util.Log;

import app.audio.PacketSerializer;

import util.ByteUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public final class StreamServer implements Runnable
{
    // Markers written before and after each serialized packet
    public static final byte[] startMarker = ByteUtils.intToBytes(1111);
    public static final byte[] endMarker = ByteUtils.intToBytes(3333);
    public AudioChannel channel;
    /**
     * Packets ready to send, keyed from 0 by readyIndex; sendIndex is the key of the next one to
     * send.
     */
    public ConcurrentSkipListMap ready;
    /**
     * Packets waiting to be renumbered into ready; their own keys only matter for ordering and
     * removal.
     */
    public ConcurrentSkipListMap pending;
    /**
     * Set after an overflow or a connection failure; the next pass of the send loop clears both
     * maps and the counters before anything else.
     */
    public volatile boolean resetRequested;
    /**
     * Pause in milliseconds when nothing is ready or fewer than two packets remain; 0 by default.
     */
    public long sleepMs;
    public int readyIndex;
    public int sendIndex;
    public int pendingCount;
    public volatile boolean running;

    // Move Frames into the Ready map
    public final void moveToReady()
    {
        // Walks pending in ascending key order, so packets keep their order when renumbered. For
        // example, pending keys 7 and 9 become ready keys 0 and 1 when readyIndex starts at 0.
        Iterator iterator = pending.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            int key = (Integer) entry.getKey();
            PacketSerializer frame = (PacketSerializer) entry.getValue();
            ready.put(readyIndex, frame);
            readyIndex++;
            // Removing while iterating is allowed because ConcurrentSkipListMap iterators are
            // weakly consistent; an entry added meanwhile may move in this pass or a later one.
            pending.remove(key);
        }
    }

    @Override
    public final void run()
    {
        AudioChannel audioChannel = channel;
        // noinspection WhileCanBeDoWhile
        while (running)
        {
            BufferedInputStream bufferedInputStream = null;
            BufferedOutputStream out = null;
            Socket client = null;
            String error;
            try
            {
                client = new Socket();
                // bind(null) picks an ephemeral local port; the connect and each read time out
                // after 2000 ms.
                client.bind(null);
                client.setTcpNoDelay(true);
                client.setSoTimeout(2000);
                client.connect(new InetSocketAddress(audioChannel.address, 9920), 2000);
                out = new BufferedOutputStream(client.getOutputStream());
                bufferedInputStream = new BufferedInputStream(client.getInputStream());
                while (running)
                {
                    // A reset starts the ready keys and sendIndex at 0 together, so
                    // ready.get(sendIndex) keeps pointing at the oldest packet.
                    if (resetRequested)
                    {
                        pending.clear();
                        ready.clear();
                        readyIndex = 0;
                        pendingCount = 0;
                        sendIndex = 0;
                        resetRequested = false;
                    }
                    else if (ready.size() == 0)
                    {
                        // Pending packets are only pulled in once ready is empty, when readyIndex
                        // equals sendIndex, so ready keys stay contiguous from sendIndex.
                        moveToReady();
                    }
                    else if (ready.size() > 100)
                    {
                        // More than 100 unsent packets marks the channel and drops the whole
                        // backlog on the next pass instead of sending it late.
                        audioChannel.state = 1;
                        resetRequested = true;
                        Log.v("TEST", "StreamServer MEDIA_OVER_SIZE:" + ready.size());
                    }
                    // When moveToReady ran on this pass, the first packet goes out at once.
                    PacketSerializer packet = (PacketSerializer) ready.get(sendIndex);
                    if (packet != null)
                    {
                        out.write(startMarker);
                        byte[] byteBuffer = packet.serialize();
                        out.write(byteBuffer);
                        out.write(endMarker);
                        out.flush();
                        ready.remove(sendIndex);
                        sendIndex++;
                        // With two or more packets waiting, sends go back to back to catch up;
                        // otherwise it waits sleepMs.
                        if (ready.size() < 2)
                        {
                            Thread.sleep(sleepMs);
                        }
                    }
                    else
                    {
                        Thread.sleep(sleepMs);
                    }
                    audioChannel.state = 0;
                }
            }
            catch (IOException | InterruptedException e)
            {
                // Mark the channel as disconnected before retrying
                if (audioChannel.state == 0)
                {
                    audioChannel.state = 1;
                }
                try
                {
                    // Waits 2000 ms before the outer loop tries to connect again.
                    Thread.sleep(2000);
                }
                catch (InterruptedException error2)
                {
                    error2.printStackTrace();
                }
                // Queued packets are discarded after a failure, so the new connection starts with
                // empty maps and fresh counters.
                resetRequested = true;
                error = "StreamServer IO:" + e;
                Log.v("TEST", error);
            }
            finally
            {
                // Runs after every connection attempt, whether it failed or running went false, so
                // each socket and its streams are closed before the next try.
                try
                {
                    if (out != null)
                    {
                        out.close();
                    }
                    if (bufferedInputStream != null)
                    {
                        bufferedInputStream.close();
                    }
                    if (client != null)
                    {
                        client.close();
                    }
                }
                catch (IOException error1)
                {
                    error1.printStackTrace();
                }
            }
        }
    }
}
