// Stand-in for the IM call-signalling SDK's client (the SDK and its server can't be had): the calls
// answer from the rooms held in RtcRoomStore and report through IStatusListener.
package com.baidu.android.imrtc;

import android.content.Context;

import com.baidu.android.imrtc.send.BIMCloseRoomRtcInfo;
import com.baidu.android.imrtc.utils.IStatusListener;

public final class BIMRtcClient {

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
}
