/*
 * Discovers peers on the local network over UDP port 9921 and keeps one AudioChannel per peer
 * address in channels. Sending runs on the Handler's thread through handleMessage: what 1
 * broadcasts an announcement with this user's name, id and audio config, and what 2 answers one
 * address directly. run loops on the multicast socket. For each datagram it asks the handler for a
 * reply when the packet type is 1, then registers or updates the sender's channel. registerChannel
 * then notifies the service's handler with 5 for a new channel or 15 for an update.
 */
package app.audio.stream;

import talkie.TalkiePacket;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.lifecycle.StreamAcceptor;

import app.audio.AudioEncoderTask;
import app.audio.NibbleReader;

import com.game.core.GameBean;
import com.game.window.TalkieService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;

public final class PlayerManager implements Runnable, Handler.Callback
{
    /**
     * AudioChannel per peer address string, held in a concurrent map since run adds to it on its
     * own thread.
     */
    public ConcurrentSkipListMap channels;
    public MulticastSocket socket;
    public AudioEncoderTask settings;
    public TalkieService service;
    public Handler handler;
    public volatile String localAddress; // set by the talkie screen while the session thread waits for it
    /**
     * Null until initBroadcast finds an interface with a broadcast address; handleMessage looks
     * one up again while it stays null.
     */
    public InetAddress broadcastAddress;
    public GameBean game;
    public StreamAcceptor acceptor;
    public volatile boolean running;

    public final void registerChannel(String address, int userId, String userName, NibbleReader encoderConfig)
    {
        AudioChannel channel = (AudioChannel) channels.get(address);
        Handler handler;
        int what;
        // Only the first packet from an address builds a channel. Later ones just refresh name and
        // id, so an existing channel keeps its config and AudioTrack.
        if (channel == null)
        {
            AudioChannel newChannel = new AudioChannel();
            newChannel.settings = settings;
            newChannel.userId = userId;
            newChannel.userName = userName;
            newChannel.address = address;
            newChannel.state = 0;
            newChannel.config = encoderConfig;
            int bufferSize = encoderConfig.bufferSize;
            int sampleRate = encoderConfig.sampleRate;
            // The track is opened for 16-bit stereo PCM at the peer's sample rate with bufferSize
            // bytes of buffer. It starts playing at once, so data written later is heard as it
            // arrives.
            newChannel.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            newChannel.audioTrack.play();
            newChannel.frameIndex = 0;
            newChannel.frames = new ConcurrentSkipListMap<>();
            // The StreamServer is only constructed here; its thread is not started and its running
            // flag stays false.
            StreamServer newServer = new StreamServer();
            newServer.channel = newChannel;
            newServer.ready = new ConcurrentSkipListMap<>();
            newServer.pending = new ConcurrentSkipListMap<>();
            newChannel.server = newServer;
            // Channels of other hosts are marked with 1, the local one with 0
            newChannel.relayMode = (!address.equals(localAddress)) ? 1 : 0;
            // The channel goes into the map only after it is fully set up, so readers of channels
            // never see it half built.
            channels.put(address, newChannel);

            handler = service.handler;
            what = 5;
        }
        else
        {
            channel.userId = userId;
            channel.userName = userName;

            handler = service.handler;
            what = 15;
        }
        // Message 5 or 15 tells the service whether a channel was added or only updated.
        handler.sendEmptyMessage(what);
    }

    public final void initBroadcast()
    {
        try
        {
            // The labelled break stops at the first address, on any interface, that has a
            // broadcast address, so that same address supplies localAddress; when none is found,
            // both fields keep their values.
            search:
            for (Enumeration networkEnum = NetworkInterface.getNetworkInterfaces();
                    networkEnum.hasMoreElements(); )
            {
                List addresses = ((NetworkInterface) networkEnum.nextElement()).getInterfaceAddresses();
                for (int i=0; i < addresses.size(); i++)
                {
                    InterfaceAddress address = (InterfaceAddress) addresses.get(i);
                    InetAddress inetAddress = address.getBroadcast();
                    if (inetAddress == null) continue;
                    broadcastAddress = inetAddress;
                    localAddress = address.getAddress().getHostAddress();
                    break search;
                }
            }
        }
        catch (SocketException e)
        {
            Log.v("TEST", "PlayerManager initBroadcast e:" + e.toString());
        }
    }

    public final void refresh()
    {
        // Does nothing before localAddress is known, or before a channel exists under that
        // address.
        if (localAddress != null)
        {
            // Find correct local Address in Channel Pool
            for (Object address : channels.keySet())
            {
                // Keys are compared to localAddress by string equality, so both must use the same
                // host address form.
                if (!address.equals(localAddress)) continue;
                AudioChannel channel = (AudioChannel) channels.get(address);
                channel.userName = game.userName;
                channel.userId = game.userColor;
                break;
            }
        }
    }

    @Override
    public final boolean handleMessage(android.os.Message message)
    {
        int what = message.what;
        // Announcement to every host on the subnet, carrying this user's name, color id and audio
        // settings.
        if (what == 1)
        {
            TalkiePacket packetObject = new TalkiePacket();
            packetObject.type = 1;
            packetObject.category = 1;
            packetObject.userName = game.userName; // UserName
            packetObject.userId = game.userColor;
            packetObject.config = game.audio; // Encoding parameters

            // Without a broadcast address nothing is sent; this call only looks one up, so the
            // announcement goes out on a later what 1 message.
            if (broadcastAddress != null)
            {
                byte[] bytes = packetObject.encode();
                try
                {
                    DatagramPacket datagram = new DatagramPacket(bytes, bytes.length, broadcastAddress, 9921);
                    socket.send(datagram);
                }
                catch (SocketException e)
                {
                    Log.v("TEST", "PlayerManager sendPacket Socket:" + e.toString());
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    Log.v("TEST", "PlayerManager sendPacket IO:" + e.toString());
                    e.printStackTrace();
                }
            }
            else
            {
                initBroadcast();
            }
        }
        else if (what == 2)
        {
            // obj carries the sender's host address from run, and the reply goes straight to that
            // host on port 9921.
            String ipAddress = (String) message.obj;
            TalkiePacket packetObject = new TalkiePacket();
            packetObject.type = 2; // New client responses
            packetObject.category = 1;
            packetObject.userName = game.userName;
            packetObject.userId = game.userColor;
            packetObject.config = game.audio;

            byte[] bytes = packetObject.encode();
            try
            {
                DatagramPacket datagram = new DatagramPacket(bytes, bytes.length, new InetSocketAddress(ipAddress, 9921));
                socket.send(datagram);
            }
            catch (SocketException e)
            {
                Log.v("TEST", "PlayerManager sendPacket ip Socket:" + e.toString());
                e.printStackTrace();
            }
            catch (IOException e)
            {
                Log.v("TEST", "PlayerManager sendPacket ip IO:" + e.toString());
                e.printStackTrace();
            }
        }
        // Returning true marks every message as handled, including unknown what values, which are
        // ignored.
        return true;
    }


    @Override
    public final void run()
    {
        // 0x2710 is 10000 bytes; a longer datagram is cut to that size.
        byte[] buffer = new byte[0x2710];
        DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
        //noinspection WhileCanBeDoWhile
        while (running)
        {
            try
            {
                socket.receive(datagram);

                String address = datagram.getAddress().getHostAddress();
                TalkiePacket packet = new TalkiePacket();
                packet.decode(buffer);
                // Only type 1 announcements get a reply. Type 2 replies are not answered, so two
                // hosts do not keep answering each other.
                if (packet.type == 1)
                {
                    android.os.Message request = new android.os.Message();
                    request.what = 2;
                    request.obj = address;
                    // The reply is sent from the handler's thread, not from this receiving loop.
                    handler.sendMessage(request);
                }
                // Every decoded packet of either type registers or updates a channel keyed by the
                // datagram's source address, not by anything inside the packet.
                registerChannel(address, packet.userId, (String) packet.userName, (NibbleReader) packet.config);
            }
            catch (IOException e)
            {
                // A failed receive is logged, and the loop keeps going while running stays true.
                Log.v("TEST", "PlayerManager run e:" + e.toString());
                e.printStackTrace();
            }
        }
    }
}
