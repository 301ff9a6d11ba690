/*
 * Holds the parameters of an outgoing call. The fields are public and there are only getters, so
 * values are filled by writing the fields directly, as a JSON reader does. Absent numbers stay 0
 * and absent strings stay null.
 */
package com.baidu.ihucdm.doctor.im.bean;

/**
 * 发起音视频通话的参数（JSON）：被叫方的 IM 标识、名称和头像，主叫方的名称和头像，医生和用户 id
 */
public class RTCParamBean {
    public String calleeCuid;
    public String calleeBaiduUid;
    public long calleeUk;
    public String calleeName;
    public String calleePhotoUrl;
    public String callerName;
    public String callerPhotoUrl;
    public int doctorId;
    public int userId;

    public String getCalleeCuid() {
        return calleeCuid;
    }

    public String getCalleeBaiduUid() {
        return calleeBaiduUid;
    }

    public long getCalleeUk() {
        return calleeUk;
    }

    public String getCalleeName() {
        return calleeName;
    }

    public String getCalleePhotoUrl() {
        return calleePhotoUrl;
    }

    public String getCallerName() {
        return callerName;
    }

    public String getCallerPhotoUrl() {
        return callerPhotoUrl;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public int getUserId() {
        return userId;
    }
}
