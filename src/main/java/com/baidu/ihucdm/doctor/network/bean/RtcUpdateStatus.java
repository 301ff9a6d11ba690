/*
 * Serves as both the request body and the response type of the call-status report, serialised by
 * Gson from its public fields. Both constructors copy roomName from the static RTCUtils.mRoomId at
 * construction time, so the value depends on what that field holds at that moment.
 */
package com.baidu.ihucdm.doctor.network.bean;

import com.baidu.ihucdm.doctor.im.bean.RtcExtBean;
import com.baidu.ihucdm.doctor.im.utils.RTCUtils;

import java.io.Serializable;

public class RtcUpdateStatus  implements Serializable {

    /**
     * 获取通话状态
     */
    public int getDialStatus() {
        return dialStatus;
    }

    /**
     * 设置通话状态
     */
    public void setDialStatus(int dialStatus) {
        this.dialStatus = dialStatus;
    }

    public int dialStatus;

    public int getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public int doctorId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int id;

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String roomName;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int userId;


    /**
     * Null fields print as the text null, so a missing room shows as roomName='null'.
     */
    @Override
    public String toString() {
        return "RtcUpdateStatus{" + "dialStatus=" +
                dialStatus + ", doctorId=" +
                doctorId + ", id=" +
                id + ", userId=" +
                userId + ", roomName='" +
                roomName + '\'' + '}';
    }

    /**
     * 接口参数
     *
     * @param rtcExtBean
     * @param dialStatus
     */
    public RtcUpdateStatus(RtcExtBean rtcExtBean, int dialStatus) {
        // With a null rtcExtBean every field keeps its default and the dialStatus argument is
        // dropped: new RtcUpdateStatus(null, 2) yields dialStatus 0 and roomName null. This
        // constructor never sets id, so it stays 0.
        if (rtcExtBean != null) {
            this.dialStatus = dialStatus;
            this.doctorId = rtcExtBean.getDoctorId();
            this.userId = rtcExtBean.getUserId();
            // The caller's last created room; NetworkController.updateRtcStatus replaces it with
            // the call's own room.
            this.roomName = RTCUtils.mRoomId;
        }
    }

    /**
     * Unlike the constructor above, this one sets all four integers directly, including id, and
     * needs no RtcExtBean.
     */
    public RtcUpdateStatus(int dialStatus, int doctorId, int id, int userId) {
        this.dialStatus = dialStatus;
        this.doctorId = doctorId;
        this.id = id;
        this.userId = userId;
        this.roomName = RTCUtils.mRoomId;
    }
}
