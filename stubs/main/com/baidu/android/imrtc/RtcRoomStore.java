// Part of the stand-in for the IM call-signalling SDK (its server can't be had): the rooms it
// knows, kept in memory for the process; BIMRtcClient answers from them.
package com.baidu.android.imrtc;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RtcRoomStore {
    /** Error code for a room the store doesn't know (never opened, or already closed). */
    public static final int ERROR_NO_SUCH_ROOM = 1001;

    /** Open rooms by id; the value is the room's state, free for the SDK calls that need one. */
    private static final Map<String, Object> ROOMS = new LinkedHashMap<>();

    private RtcRoomStore() {
    }

    public static synchronized void open(String roomId, Object state) {
        ROOMS.put(roomId, state);
    }

    public static synchronized boolean isOpen(String roomId) {
        return roomId != null && ROOMS.containsKey(roomId);
    }

    /** Removes the room; false when it was not open. */
    public static synchronized boolean close(String roomId) {
        if (!isOpen(roomId)) {
            return false;
        }
        ROOMS.remove(roomId);
        return true;
    }
}
