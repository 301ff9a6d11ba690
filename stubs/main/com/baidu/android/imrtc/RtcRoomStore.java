// Part of the stand-in for the IM call-signalling SDK (its server can't be had): the rooms it
// knows, kept in memory for the process; BIMRtcClient answers from them.
package com.baidu.android.imrtc;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RtcRoomStore {
    /** Error code for a room the store doesn't know (never opened, or already closed). */
    public static final int ERROR_NO_SUCH_ROOM = 1001;
    /** Error code for an answer or cancel when the room's invite is not ringing. */
    public static final int ERROR_NOT_RINGING = 1002;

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

    /** The open room's state, or null when the room is not open. */
    public static synchronized Object state(String roomId) {
        return roomId == null ? null : ROOMS.get(roomId);
    }

    /** The most recently opened room that is in the given state, or null. */
    public static synchronized String latest(Object state) {
        String found = null;
        for (Map.Entry<String, Object> room : ROOMS.entrySet()) {
            if (room.getValue() != null && room.getValue().equals(state)) {
                found = room.getKey();
            }
        }
        return found;
    }

    /** The open rooms and their states, e.g. "{cdm_rtc-1=RINGING}". */
    public static synchronized String describe() {
        return ROOMS.toString();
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
