/*
 * Runs the message server: a Netty 3 ServerBootstrap on the given port, whose pipeline comes from
 * ServerPipelineFactory with a shared HashedWheelTimer, plus a FileTransferServer thread on TCP
 * port 12302 that serves file bytes. run binds the message port and starts the file server only if
 * binding succeeds; close tears both down. sendMessage is a static helper that turns an object
 * into JSON with fastjson and writes it from a shared cached thread pool, off the calling thread.
 */
package com.ixvatia.netty;

import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.ixvatia.server.FileTransferServer;

import de.greenrobot.event.EventBus;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.util.HashedWheelTimer;
import org.jboss.netty.util.Timer;

/**
 * 描述：消息传输服务类
 */
public class CUserServer {

    private final int port;
    private static final String TAG = "IxvaTia";
    /**
     * Holds the bound server channel so close can close it and wait for that to finish.
     */
    private ChannelGroup allChannels = new DefaultChannelGroup();
    EventBus mEventBus = EventBus.getDefault();
    private ServerBootstrap bootstrap;
    private Timer timer = new HashedWheelTimer();
    private FileTransferServer fileServer;

    static {
        try {
            // On Android 2.2 and older, sets the JVM properties that make sockets prefer IPv4; any
            // failure is swallowed because an exception in a static block would make the class
            // unusable.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                System.setProperty("java.net.preferIPv4Stack", "true");
                System.setProperty("java.net.preferIPv6Addresses", "false");
            }
        } catch (Throwable ignore) {
        }
    }

    public CUserServer(int port) {
        this.port = port;
        // Two cached pools act as the boss and worker executors; releaseExternalResources in close
        // shuts them down.
        bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        bootstrap.setPipelineFactory(new ServerPipelineFactory(this, timer));
        bootstrap.setOption("child.tcpNoDelay", true);
        bootstrap.setOption("child.keepAlive", true);
        // FileReceiveClient connects to this same fixed port, so the two values must change
        // together.
        fileServer = new FileTransferServer(12302);//12302作为文件传输tcp端口
    }


    /**
     * 关闭服务
     */
    public void close() {
        try {
            // Order of teardown: file server socket, then all bound Netty channels (waiting for
            // completion), then ServerChannelGroup, then the bootstrap's pools and last the timer;
            // an exception skips the remaining steps and is swallowed.
            fileServer.close();
            if (allChannels != null) {
                allChannels.close().awaitUninterruptibly();
            }
            ServerChannelGroup.close();
            if (bootstrap != null) {
                bootstrap.releaseExternalResources();
            }
            timer.stop();
        } catch (Exception e) {
        }
    }

    /**
     * Static, so it is shared by every sendMessage caller and is not touched by close.
     */
    public static final ExecutorService serverExector = Executors.newCachedThreadPool();


    public static void sendMessage(Channel connection, Object obj) {
        // Null or unconnected channels and null objects are dropped without any error.
        if (connection == null || !connection.isConnected()) {
            return;
        }
        if (obj != null) {
            serverExector.execute(new SendMessageRunnable(connection, obj));
        }
    }

    private static class SendMessageRunnable implements Runnable {

        private Channel mConnnection;
        private Object mObj;

        public SendMessageRunnable(Channel connection, Object obj) {
            mObj = obj;
            mConnnection = connection;
        }

        @Override
        public void run() {
            if (mConnnection != null) {
                // The object is turned into JSON when the task runs, not when sendMessage is
                // called, so later changes to it can appear in the sent text.
                String jsonString = JSON.toJSONString(mObj);
                mConnnection.write(jsonString);
            }
        }
    }

    public void run() {
        try {
            // bind blocks until the port is bound; a failure is printed and leaves the file server
            // unstarted.
            allChannels.add(bootstrap.bind(new InetSocketAddress(port)));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.v(TAG, "Netty服务器端接收消息服务开启成功,端口号为：" + port);
        // This is Thread.start, so run may succeed at most once per instance; a second start
        // throws IllegalThreadStateException.
        fileServer.start();
    }

}
