// Stand-in for the IM call-signalling SDK's incoming invite as the callee gets it (the SDK can't
// be had): a JSON bean with the media type (1 audio, 2 video), the room's description, token and
// name, and the user id the callee joins the room with.
package com.baidu.android.imrtc.notify;

import com.baidu.android.imrtc.BIMRtcInfo;

public class BIMInviteSyncRtcInfo extends BIMRtcInfo {

    private int mediaType;
    private String rtcRoomDes;
    private String rtcRoomToken;
    private long rtcUserId;
    private String rtcRoomName;

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getRtcRoomDes() {
        return rtcRoomDes;
    }

    public void setRtcRoomDes(String rtcRoomDes) {
        this.rtcRoomDes = rtcRoomDes;
    }

    public String getRtcRoomToken() {
        return rtcRoomToken;
    }

    public void setRtcRoomToken(String rtcRoomToken) {
        this.rtcRoomToken = rtcRoomToken;
    }

    public long getRtcUserId() {
        return rtcUserId;
    }

    public void setRtcUserId(long rtcUserId) {
        this.rtcUserId = rtcUserId;
    }

    public String getRtcRoomName() {
        return rtcRoomName;
    }

    public void setRtcRoomName(String rtcRoomName) {
        this.rtcRoomName = rtcRoomName;
    }
}
