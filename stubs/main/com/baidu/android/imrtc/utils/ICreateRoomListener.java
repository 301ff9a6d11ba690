// Stand-in for the IM call-signalling SDK's create-room callback (the SDK can't be had): the
// result code, a message and the room created.
package com.baidu.android.imrtc.utils;

public interface ICreateRoomListener {
    void onResult(int responseCode, String message, RoomInfo result);

    /** The room created: its id, the token to enter it with and the user id given to its creator. */
    class RoomInfo {
        public String roomId;
        public String token;
        public long useId;
    }
}
