/*
 * Collects the channels a supplied provider reports as installed into a map keyed by channel name,
 * alongside fixed name constants each paired with a long priority. The constructor queries the
 * provider once, so later lookups read only that map and never call the provider again.
 */
package com.baidu.helios.channels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelFactory {

    /**
     * Priorities step down from 9000000 to 4000000 in declaration order.
     */
    public static final String CHANNEL_NAME_QUANTUM = "csc";
    public static final long CHANNEL_NAME_QUANTUM_PRIORITY = 9000000L;

    public static final String CHANNEL_NAME_INTERNAL_STORAGE = "isc";
    public static final long CHANNEL_NAME_INTERNAL_STORAGE_PRIORITY = 8000000L;

    public static final String CHANNEL_NAME_EXTERNAL_STORAGE_MEDIA_STORE = "esc-ms";
    public static final long CHANNEL_NAME_EXTERNAL_STORAGE_MEDIA_STORE_PRIORITY = 7500000L;
    public static final String CHANNEL_NAME_EXTERNAL_STORAGE_APP_SPECIFIC_DIR = "esc-es";
    public static final long CHANNEL_NAME_EXTERNAL_STORAGE_APP_SPECIFIC_DIR_PRIORITY = 7000000L;

    public static final String CHANNEL_NAME_SYSTEM_SETTINGS = "ssc";
    public static final long CHANNEL_NAME_SYSTEM_SETTINGS_PRIORITY = 6000000L;

    public static final String CHANNEL_NAME_COMPONENT_COMMUNICATION_CONTENT_PROVIDER = "ccc-cp";
    public static final long CHANNEL_NAME_COMPONENT_COMMUNICATION_CONTENT_PROVIDER_PRIORITY = 5000000L;
    public static final String CHANNEL_NAME_COMPONENT_COMMUNICATION_ACTIVITY = "ccc-ap";
    public static final long CHANNEL_NAME_COMPONENT_COMMUNICATION_ACTIVITY_PRIORITY = 4000000L;

    public ChannelProvider provider;
    public Map<String, BaseChannel> channels = new HashMap<>();

    public interface ChannelProvider {
        List<BaseChannel> getAllInstalledChannels();
    }

    public ChannelFactory(ChannelProvider provider) {
        this.provider = provider;
        // The provider must be non-null, and its list is read only here.
        List<BaseChannel> installedChannels = this.provider.getAllInstalledChannels();
        for (BaseChannel channel : installedChannels) {
            // When two channels share a name, the later one in the list replaces the earlier.
            channels.put(channel.getName(), channel);
        }
    }

    public BaseChannel getChannel(String name) {
        // Returns null for a name no installed channel reported.
        return channels.get(name);
    }

    public List<BaseChannel> getInstalledChannels() {
        // Copies the values into a new list whose order follows HashMap iteration, not priority.
        return new ArrayList<BaseChannel>(channels.values());
    }
}
