// Stand-in for the IM call-signalling SDK's call info (the SDK can't be had): a Parcelable JSON
// bean carrying the room id and the call's ext string; the other call infos extend it.
package com.baidu.android.imrtc;

import android.os.Parcel;
import android.os.Parcelable;

public class BIMRtcInfo implements Parcelable {
    private String rtcRoomId;
    private String rtcExt;

    public BIMRtcInfo() {
    }

    protected BIMRtcInfo(Parcel in) {
        rtcRoomId = in.readString();
        rtcExt = in.readString();
    }

    public String getRtcRoomId() {
        return rtcRoomId;
    }

    public void setRtcRoomId(String rtcRoomId) {
        this.rtcRoomId = rtcRoomId;
    }

    public String getRtcExt() {
        return rtcExt;
    }

    public void setRtcExt(String rtcExt) {
        this.rtcExt = rtcExt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rtcRoomId);
        dest.writeString(rtcExt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BIMRtcInfo> CREATOR = new Creator<BIMRtcInfo>() {
        @Override
        public BIMRtcInfo createFromParcel(Parcel in) {
            return new BIMRtcInfo(in);
        }

        @Override
        public BIMRtcInfo[] newArray(int size) {
            return new BIMRtcInfo[size];
        }
    };

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{rtcRoomId='" + rtcRoomId + "', rtcExt='" + rtcExt + "'}";
    }
}
