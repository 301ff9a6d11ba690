// Stand-in for the IM call-signalling SDK's client (the SDK and its server can't be had): the calls
// answer from the rooms held in RtcRoomStore and report through IStatusListener.
package com.baidu.android.imrtc;

import android.content.Context;

import android.text.TextUtils;

import com.baidu.android.imrtc.send.BIMAnswerRtcInfo;
import com.baidu.android.imrtc.send.BIMCancelRtcInfo;
import com.baidu.android.imrtc.send.BIMCloseRoomRtcInfo;
import com.baidu.android.imrtc.send.BIMInviteRtcInfo;
import com.baidu.android.imrtc.utils.ICreateRoomListener;
import com.baidu.android.imrtc.utils.IStatusListener;

import java.util.concurrent.atomic.AtomicLong;

public final class BIMRtcClient {
    /** Room states kept in RtcRoomStore. */
    public static final String CREATED = "CREATED", RINGING = "RINGING", ANSWERED = "ANSWERED",
            REJECTED = "REJECTED", CANCELLED = "CANCELLED", JOINED = "JOINED", ENDED = "ENDED";
    /** Error code for a create without a source. */
    public static final int ERROR_NO_SOURCE = 1003;

    private static final AtomicLong ROOM_COUNT = new AtomicLong();

    private BIMRtcClient() {
    }

    /** Closes the room named by info: 0 when it was open, ERROR_NO_SUCH_ROOM otherwise. */
    public static void closeRoom(Context context, BIMCloseRoomRtcInfo info, IStatusListener listener) {
        String roomId = info == null ? null : info.getRtcRoomId();
        boolean closed = RtcRoomStore.close(roomId);
        if (listener != null) {
            if (closed) {
                listener.onResult(0, "room " + roomId + " closed");
            } else {
                listener.onResult(RtcRoomStore.ERROR_NO_SUCH_ROOM, "no such room: " + roomId);
            }
        }
    }

    /**
     * Opens a room named after the source: id "source-n", the creator's user id 10000 + n and a
     * token computed from both. An empty source fails with ERROR_NO_SOURCE and an empty result.
     */
    public static void createRoom(Context context, String source, ICreateRoomListener listener) {
        ICreateRoomListener.RoomInfo result = new ICreateRoomListener.RoomInfo();
        if (TextUtils.isEmpty(source)) {
            listener.onResult(ERROR_NO_SOURCE, "no source", result);
            return;
        }
        long n = ROOM_COUNT.incrementAndGet();
        result.roomId = source + "-" + n;
        result.useId = 10000 + n;
        result.token = Integer.toHexString((result.roomId + ":" + result.useId).hashCode());
        RtcRoomStore.open(result.roomId, CREATED);
        listener.onResult(0, "room " + result.roomId + " created", result);
    }

    /** Rings the invited users of an open room. */
    public static void invite(Context context, BIMInviteRtcInfo info, IStatusListener listener) {
        String roomId = info == null ? null : info.getRtcRoomId();
        if (moveTo(roomId, null, RINGING, listener)) {
            listener.onResult(0, "room " + roomId + " ringing " + info.getBIMInviteUsers().size() + " user(s)");
        }
    }

    /**
     * Answers the ringing invite of the info's room, or without a room id the invite that rang
     * last: answer type 1 accepts, any other rejects.
     */
    public static void answer(Context context, BIMAnswerRtcInfo info, IStatusListener listener) {
        String roomId = info.getRtcRoomId() != null ? info.getRtcRoomId() : RtcRoomStore.latest(RINGING);
        String state = info.getAnswerType() == 1 ? ANSWERED : REJECTED;
        if (moveTo(roomId, RINGING, state, listener)) {
            listener.onResult(0, "room " + roomId + " " + state);
        }
    }

    /** Withdraws the ringing invite of the info's room. */
    public static void cancelCall(Context context, BIMCancelRtcInfo info, IStatusListener listener) {
        String roomId = info == null ? null : info.getRtcRoomId();
        if (moveTo(roomId, RINGING, CANCELLED, listener)) {
            listener.onResult(0, "room " + roomId + " cancelled");
        }
    }

    /** Enters an open room. */
    public static void join(Context context, String roomId, IStatusListener listener) {
        if (moveTo(roomId, null, JOINED, listener)) {
            listener.onResult(0, "room " + roomId + " joined");
        }
    }

    /** Ends the call in an open room; the room stays open until closeRoom. */
    public static void hangout(Context context, String roomId, IStatusListener listener) {
        if (moveTo(roomId, null, ENDED, listener)) {
            listener.onResult(0, "room " + roomId + " ended");
        }
    }

    /** The rooms this client knows and their states. */
    public static String report(Context context) {
        return RtcRoomStore.describe();
    }

    /**
     * Sets the room's state when it is open and, if from is given, in state from; otherwise
     * reports the error to the listener and returns false.
     */
    private static boolean moveTo(String roomId, String from, String to, IStatusListener listener) {
        Object state = RtcRoomStore.state(roomId);
        if (!RtcRoomStore.isOpen(roomId)) {
            listener.onResult(RtcRoomStore.ERROR_NO_SUCH_ROOM, "no such room: " + roomId);
            return false;
        }
        if (from != null && !from.equals(state)) {
            listener.onResult(RtcRoomStore.ERROR_NOT_RINGING, "room " + roomId + " is " + state);
            return false;
        }
        RtcRoomStore.open(roomId, to);
        return true;
    }
}
