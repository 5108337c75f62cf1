/*
 * Builds the framed text pipeline both ends use, plus the sender's upstream handler. Each message
 * is a 4-byte length followed by a UTF-8 JSON string. The handler reads the type field, registers
 * the channel in ServerChannelGroup on an announcement, removes it on disconnect and closes it on
 * any error.
 */
package com.ixvatia.netty;

import com.alibaba.fastjson.JSON;

import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.LengthFieldPrepender;
import org.jboss.netty.handler.codec.string.StringDecoder;
import org.jboss.netty.handler.codec.string.StringEncoder;
import org.jboss.netty.util.CharsetUtil;
import org.jboss.netty.util.Timer;

/**
 * Message channel of the sender. Both ends send each JSON string with a length prefix.
 */
public class ServerPipelineFactory implements ChannelPipelineFactory {

    /**
     * The server and its timer are handed in by CUserServer; the pipeline needs neither.
     */
    public ServerPipelineFactory(CUserServer server, Timer timer) {
    }

    /**
     * The decoder reads a 4-byte length at offset 0 and strips it, so a 10-byte JSON string
     * arrives as 14 bytes and goes up as the 10-byte body. Going down, encoders run from last to
     * first: StringEncoder turns the string into UTF-8 bytes, then LengthFieldPrepender puts the
     * 4-byte length in front, which is why their order matters.
     */
    static ChannelPipeline framedPipeline(ChannelHandler handler) {
        return Channels.pipeline(
                new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4),
                new StringDecoder(CharsetUtil.UTF_8),
                new LengthFieldPrepender(4),
                new StringEncoder(CharsetUtil.UTF_8),
                handler);
    }

    @Override
    public ChannelPipeline getPipeline() {
        // Each channel gets its own handler.
        return framedPipeline(new ServerHandler());
    }

    /**
     * Registers a receiver when it announces itself (type 1) and drops it when it goes.
     */
    private static class ServerHandler extends SimpleChannelUpstreamHandler {

        @Override
        public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
            // A message without a type field gives null and is ignored rather than unboxed; text
            // that is not JSON throws and ends up in exceptionCaught.
            Integer type = JSON.parseObject((String) e.getMessage()).getInteger("type");
            if (type != null && type.intValue() == 1) {
                // A new attachment each time, so a repeat announcement resets that receiver's byte
                // counters to zero.
                e.getChannel().setAttachment(new ClientAttacheObject());
                ServerChannelGroup.addChannel(e.getChannel());
            }
        }

        @Override
        public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
            super.channelDisconnected(ctx, e);
            // Drops the receiver so later batches skip it.
            ServerChannelGroup.removeChannel(e.getChannel());
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
            e.getCause().printStackTrace();
            // Closing ends the connection, and the registry entry goes when the disconnect event
            // arrives.
            e.getChannel().close();
        }
    }
}
