/*
 * Static registry of receivers' channels, filled by ServerHandler when a receiver announces itself
 * and emptied on disconnect or close. The ConcurrentHashMap lets network threads add and remove
 * entries while the UI thread copies them.
 */
package com.ixvatia.netty;

import org.jboss.netty.channel.Channel;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The receivers that have announced themselves, by IP address.
 */
public class ServerChannelGroup {

    /**
     * One channel per IP: a receiver announcing again from the same address replaces its earlier
     * entry.
     */
    private static final Map<String, Channel> channels = new ConcurrentHashMap<>();

    private static String getIp(Channel channel) {
        return ((InetSocketAddress) channel.getRemoteAddress()).getAddress().getHostAddress();
    }

    public static void addChannel(Channel channel) {
        channels.put(getIp(channel), channel);
    }

    public static void removeChannel(Channel channel) {
        // Removes by value, so the entry goes whatever key it sits under; a channel that was never
        // added is ignored.
        channels.values().remove(channel);
    }

    public static Channel getChannelByIp(String ip) {
        return channels.get(ip);
    }

    public static List<Channel> getChannels() {
        // A snapshot copy, so callers can iterate while the map changes.
        return new ArrayList<>(channels.values());
    }

    public static void close() {
        for (Channel channel : channels.values()) {
            channel.close();
        }
        // Clearing after the loop drops every entry even if a disconnect event has not removed it
        // yet.
        channels.clear();
    }
}
