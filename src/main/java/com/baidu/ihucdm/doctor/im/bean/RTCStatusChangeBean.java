/*
 * Event that carries which side of the call the receiver is on, the room status code and the call
 * info. All three are set together in the constructor and read through the getters.
 */
package com.baidu.ihucdm.doctor.im.bean;

import com.baidu.android.imrtc.BIMRtcInfo;

/**
 * 通话状态变化，由 IM 一侧通过 EventBus 发出。
 * 主叫方（isCaller 为 true）：1 超时，2 对方已接听，3 对方拒绝；被叫方：4 主叫方已取消
 */
public class RTCStatusChangeBean {
    public boolean isCaller;
    public int roomStatus;
    public BIMRtcInfo bimRtcInfo;

    public RTCStatusChangeBean(boolean isCaller, int roomStatus, BIMRtcInfo bimRtcInfo) {
        this.isCaller = isCaller;
        this.roomStatus = roomStatus;
        this.bimRtcInfo = bimRtcInfo;
    }

    public boolean isCaller() {
        return isCaller;
    }

    public int getRoomStatus() {
        return roomStatus;
    }

    public BIMRtcInfo getBimRtcInfo() {
        return bimRtcInfo;
    }
}
