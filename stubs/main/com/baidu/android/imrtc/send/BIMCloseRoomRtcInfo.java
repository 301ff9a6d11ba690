// Stand-in for the IM call-signalling SDK's close-room request (the SDK can't be had): the room id
// to close, from BIMRtcInfo.
package com.baidu.android.imrtc.send;

import com.baidu.android.imrtc.BIMRtcInfo;

public class BIMCloseRoomRtcInfo extends BIMRtcInfo {
}
