// Stand-in for the IM call-signalling SDK's invite (the SDK can't be had): the room type, the
// media type (1 audio, 2 video) and the users invited into the room.
package com.baidu.android.imrtc.send;

import android.content.Context;

import com.baidu.android.imrtc.BIMRtcInfo;

import java.util.List;

public class BIMInviteRtcInfo extends BIMRtcInfo {

    /** One invited user, named by the IM ids the invite carries. */
    public static class BIMInviteUser {
        public String cuid;
        public String thirdUserId;
        public long uk;
        public String appVersion;
        public long appId;
    }

    private int rtcRoomType;
    private int mediaType;
    private List<BIMInviteUser> inviteUsers;

    /** The context is where the SDK reads the sending device from; the stand-in needs none. */
    public BIMInviteRtcInfo(Context context) {
    }

    public int getRtcRoomType() {
        return rtcRoomType;
    }

    public void setRtcRoomType(int rtcRoomType) {
        this.rtcRoomType = rtcRoomType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public List<BIMInviteUser> getBIMInviteUsers() {
        return inviteUsers;
    }

    public void setBIMInviteUsers(List<BIMInviteUser> inviteUsers) {
        this.inviteUsers = inviteUsers;
    }
}
