/*
 * Builds a ChannelFactory over two test channels, prints each installed channel's name, then looks
 * up "ssc" and an unknown name; the unknown lookup prints null, since getChannel returns null for
 * names the factory does not hold.
 */
package com.baidu.helios.channels;

import java.util.Arrays;

import org.junit.Test;

/** README example for the channel registry: mvn -B test -Dtest=ChannelFactoryExample */
public class ChannelFactoryExample {

    @Test
    public void run() {
        ChannelFactory factory = new ChannelFactory(() -> Arrays.asList(
                ChannelFactoryTest.channel(ChannelFactory.CHANNEL_NAME_SYSTEM_SETTINGS),
                ChannelFactoryTest.channel(ChannelFactory.CHANNEL_NAME_COMPONENT_COMMUNICATION_ACTIVITY)));
        for (BaseChannel c : factory.getInstalledChannels()) {
            System.out.println("installed channel: " + c.getName());
        }
        System.out.println("ssc -> " + factory.getChannel("ssc").getName() + ", unknown -> " + factory.getChannel("nope"));
    }
}
