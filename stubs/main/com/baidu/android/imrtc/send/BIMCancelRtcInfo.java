// Stand-in for the IM call-signalling SDK's cancel of an invite (the SDK can't be had): the room
// and the invited users the caller withdraws the invite from.
package com.baidu.android.imrtc.send;

import com.baidu.android.imrtc.BIMRtcInfo;

import java.util.List;

public class BIMCancelRtcInfo extends BIMRtcInfo {

    /** One user the invite is withdrawn from, named by the same IM ids as the invite. */
    public static class BIMCancelUser {
        public long appId;
        public String cuid;
        public long uk;
        public String thirdUserId;
    }

    private List<BIMCancelUser> cancelUsers;

    public List<BIMCancelUser> getBIMCancelUsers() {
        return cancelUsers;
    }

    public void setBIMCancelUsers(List<BIMCancelUser> cancelUsers) {
        this.cancelUsers = cancelUsers;
    }
}
