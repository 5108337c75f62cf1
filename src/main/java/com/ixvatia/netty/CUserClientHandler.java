/*
 * Runs the client side of a message connection as a Netty upstream handler. On connect it asks the
 * owning CUserClient to send its user message. On each incoming JSON text message it reads the
 * integer "type" field. A type 2 message is parsed as a MsgFileHead: its file list goes to the
 * client's connection listener and then to FileReceiveClient, which pulls each file over a
 * separate socket from the same host. Disconnects and channel exceptions both notify the listener
 * through onClose; an exception also closes the channel and calls the client's own onClose.
 */
package com.ixvatia.netty;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.ixvatia.obj.MsgFileHead;
import com.ixvatia.server.FileReceiveClient;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

public class CUserClientHandler extends SimpleChannelUpstreamHandler {

    private static final String TAG = CUserClientHandler.class.getName();
    /**
     * Owning client; it supplies the host address, the optional listener and the send and close
     * callbacks used below.
     */
    private CUserClient mClient;


    public CUserClientHandler(CUserClient client) {
        mClient = client;
    }
    @Override
    public void channelDisconnected(final ChannelHandlerContext ctx, final ChannelStateEvent e) throws Exception {
        super.channelDisconnected(ctx, e);
        Log.w(TAG, "服务器主动断开");
        if (mClient.mConnectionListener!=null) {
            mClient.mConnectionListener.onClose();
        }
    }

    @Override
    public void channelConnected(ChannelHandlerContext ctx,
                                 ChannelStateEvent e) throws Exception {
        super.channelConnected(ctx, e);
        // Sending here ties the user message to every successful connect, including reconnects
        // through the same client.
        mClient.sendUserMessage();
    }


    @Override
    public void messageReceived(final ChannelHandlerContext ctx, final MessageEvent e) {

        try {
            Channel channel = ctx.getChannel();
            if (channel != null) {
                String ipAddress = mClient.getHost();
                // The pipeline must decode frames to String before this handler; any other type
                // throws ClassCastException, which the catch below only prints.
                String jsonString = (String) e.getMessage();
                Log.v(TAG, "ipAddress:" + ipAddress);
                Log.v(TAG, "messageReceived jsonString:" + jsonString);
                // A message without a type field yields null here, so intValue throws and the
                // message is dropped by the catch.
                Integer type = JSON.parseObject(jsonString).getInteger("type");
                if (type.intValue() == 2) {//如果数据是文件
                    MsgFileHead fileHead = JSON.parseObject(jsonString,MsgFileHead.class);
                    if (fileHead != null) {
                        if (mClient.mConnectionListener != null){
                            mClient.mConnectionListener.onReceiveFiles(fileHead.fileInfo);
                        }
                        // The file host is the client's configured host, not the channel's remote
                        // address.
                        FileReceiveClient.startReceiveFile(ipAddress,fileHead.fileInfo);
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        Log.v(TAG, "Netty客户端异常,通道Id：" + e.getChannel());
        e.getCause().printStackTrace();
        e.getChannel().close();
        if (mClient.mConnectionListener!=null){
            mClient.mConnectionListener.onClose();
        }
        mClient.onClose();
    }
}
