package com.ixvatia.netty;

import com.ixvatia.obj.FileInfo;
import com.ixvatia.obj.MsgHead;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Message channel of the receiver: connects to the sender and announces itself; CUserClientHandler
 * hears the file lists.
 */
public class CUserClient {

    public interface ConnectionListener {
        void onClose();

        void onReceiveFiles(List<FileInfo> fileInfos);
    }

    public ConnectionListener mConnectionListener;
    private final String host;
    private final int port;
    private ClientBootstrap bootstrap;
    private ChannelPipeline pipeline;

    public CUserClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public void connect() {
        bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
                Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        bootstrap.setOption("tcpNoDelay", true);
        bootstrap.setOption("keepAlive", true);
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            @Override
            public ChannelPipeline getPipeline() {
                // Kept, so that sendUserMessage reaches the channel even before connect returns.
                pipeline = ServerPipelineFactory.framedPipeline(new CUserClientHandler(CUserClient.this));
                return pipeline;
            }
        });
        bootstrap.connect(new InetSocketAddress(host, port));
    }

    public void sendUserMessage() {
        MsgHead msgHead = new MsgHead();
        msgHead.type = 1;
        CUserServer.sendMessage(pipeline.getChannel(), msgHead);
    }

    /**
     * Closes the channel and frees the client's threads. It may be called from an I/O thread,
     * which cannot free its own pool, hence the separate thread.
     */
    public void onClose() {
        pipeline.getChannel().close();
        new Thread() {
            @Override
            public void run() {
                bootstrap.releaseExternalResources();
            }
        }.start();
    }
}
