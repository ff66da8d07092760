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
 * Accept server on TCP 9920: g keeps it running, h is the ServerSocket (closed to stop it), i the
 * channels by address. A socket from a known address becomes that channel's incoming stream;
 * others are closed.
 */
public final class j_2 implements Runnable {
    public volatile boolean g;
    public Object h;
    public ConcurrentSkipListMap i;

    @Override
    public final void run() {
        try {
            ServerSocket serverSocket = new ServerSocket(9920);
            h = serverSocket;
            while (g) {
                Socket socket = serverSocket.accept();
                AudioChannel channel = (AudioChannel) i.get(socket.getInetAddress().getHostAddress());
                if (channel == null) {
                    socket.close();
                    continue;
                }
                channel.startStream(new BufferedInputStream(socket.getInputStream()),
                        new BufferedOutputStream(socket.getOutputStream()));
            }
        } catch (IOException e) {
            Log.v("TEST", "j_2 run e:" + e);
        }
    }
}
