/*
 * Checks ChannelFactory's lookup by short name: of two channels sharing a name the later one is
 * returned, and a name not installed gives null.
 */
package com.baidu.helios.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** H1: channels by name, a later duplicate wins, unknown names give null, the list is a copy. */
public class ChannelFactoryTest {

    /**
     * An anonymous BaseChannel whose only behaviour is its name; ChannelFactoryExample reuses it.
     */
    static BaseChannel channel(String name) {
        return new BaseChannel() {
            @Override
            public String getName() {
                return name;
            }
        };
    }

    @Test
    public void channelsAreLookedUpByNameAndLaterDuplicatesWin() {
        BaseChannel first = channel(ChannelFactory.CHANNEL_NAME_QUANTUM);
        BaseChannel storage = channel(ChannelFactory.CHANNEL_NAME_INTERNAL_STORAGE);
        BaseChannel again = channel(ChannelFactory.CHANNEL_NAME_QUANTUM);
        // The supplier hands over first, storage, again in that order, so "csc" resolves to the
        // later of the two same-named channels.
        ChannelFactory factory = new ChannelFactory(() -> Arrays.asList(first, storage, again));

        assertSame(again, factory.getChannel("csc"));
        assertSame(storage, factory.getChannel("isc"));
        assertNull(factory.getChannel("ssc"));

        List<BaseChannel> installed = factory.getInstalledChannels();
        assertEquals(2, installed.size());
        // Clearing the returned list leaves the factory's own list at 2, so callers get a copy.
        installed.clear();
        assertEquals(2, factory.getInstalledChannels().size());
    }
}
