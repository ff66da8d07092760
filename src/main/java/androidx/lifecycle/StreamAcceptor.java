package androidx.lifecycle;

import android.util.Log;

import app.audio.stream.AudioChannel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Accept server on TCP 9920: running keeps it going, serverSocket is closed to stop it, channels
 * holds the channels by address. A socket from a known address becomes that channel's incoming stream;
 * others are closed.
 */
public final class StreamAcceptor implements Runnable {
    public volatile boolean running;
    public ServerSocket serverSocket;
    public ConcurrentSkipListMap channels;

    @Override
    public final void run() {
        try {
            // Closing serverSocket from another thread makes accept throw, which ends this loop
            // through the catch.
            ServerSocket serverSocket = new ServerSocket(9920);
            this.serverSocket = serverSocket;
            // running is only read between accepts; clearing it alone leaves the thread waiting
            // until the next connection.
            while (running) {
                Socket socket = serverSocket.accept();
                // Keys are textual host addresses, so channels must be keyed the same way.
                AudioChannel channel = (AudioChannel) channels.get(socket.getInetAddress().getHostAddress());
                if (channel == null) {
                    socket.close();
                    continue;
                }
                channel.startStream(new BufferedInputStream(socket.getInputStream()),
                        new BufferedOutputStream(socket.getOutputStream()));
            }
        } catch (IOException e) {
            Log.v("TEST", "StreamAcceptor run e:" + e);
        }
    }
}
