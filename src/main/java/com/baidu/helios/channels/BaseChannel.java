package com.baidu.helios.channels;

/**
 * A storage channel known to ChannelFactory by its name; the library's caller hands in the
 * concrete channels through ChannelFactory.ChannelProvider.
 */
public abstract class BaseChannel {

    /**
     * The name that identifies this channel to ChannelFactory.
     */
    public abstract String getName();
}
