/*
 * Mutable holder for the call's extra details. It has an empty constructor for JSON readers and a
 * full one for building an invite, plus a getter and a setter for every field and a toString that
 * lists all six values.
 */
package com.baidu.ihucdm.doctor.im.bean;

/**
 * The call's extra info sent with the invite as JSON: both sides' names and photos, the doctor and
 * the user.
 */
public class RtcExtBean {
    public String callerName;
    public String callerPhotoUrl;
    public String calleeName;
    public String calleePhotoUrl;
    public int doctorId;
    public int userId;

    /**
     * Leaves the strings null and both ids 0, the state a JSON reader starts from before it fills
     * the fields.
     */
    public RtcExtBean() {
    }

    /**
     * Arguments go caller first, then callee, then the doctor and user ids; swapping the two name
     * and photo pairs still compiles, because all four are strings.
     */
    public RtcExtBean(String callerName, String callerPhotoUrl, String calleeName, String calleePhotoUrl, int doctorId, int userId) {
        this.callerName = callerName;
        this.callerPhotoUrl = callerPhotoUrl;
        this.calleeName = calleeName;
        this.calleePhotoUrl = calleePhotoUrl;
        this.doctorId = doctorId;
        this.userId = userId;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public String getCallerPhotoUrl() {
        return callerPhotoUrl;
    }

    public void setCallerPhotoUrl(String callerPhotoUrl) {
        this.callerPhotoUrl = callerPhotoUrl;
    }

    public String getCalleeName() {
        return calleeName;
    }

    public void setCalleeName(String calleeName) {
        this.calleeName = calleeName;
    }

    public String getCalleePhotoUrl() {
        return calleePhotoUrl;
    }

    public void setCalleePhotoUrl(String calleePhotoUrl) {
        this.calleePhotoUrl = calleePhotoUrl;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Strings are quoted and ids are not, for example RtcExtBean{callerName='A', ...,
        // doctorId=3, userId=9}; a null string prints as 'null'.
        return "RtcExtBean{" + "callerName='" + callerName + '\'' + ", callerPhotoUrl='" + callerPhotoUrl + '\''
                + ", calleeName='" + calleeName + '\'' + ", calleePhotoUrl='" + calleePhotoUrl + '\''
                + ", doctorId=" + doctorId + ", userId=" + userId + '}';
    }
}
