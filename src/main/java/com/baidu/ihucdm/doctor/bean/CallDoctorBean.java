/*
 * Serializable holder for the details of one call: codes for a record and a doctor, a session ID,
 * the user's name and portrait URL, a topic and an available time. It has only getters, setters
 * and toString, with no validation, so every string may be null and availableTime is 0 until set.
 */
package com.baidu.ihucdm.doctor.bean;

import java.io.Serializable;

public class CallDoctorBean  implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized data readable across builds while fields stay
     * compatible; changing it makes data written earlier fail to load.
     */
    public static final long serialVersionUID = 4150455023764189980L;
    public String phrCode;
    public String doctorCode;
    public String sessionID;
    public String userName;
    public String portraitUrl;
    public String topic;

    public int getAvailableTime() {
        return availableTime;
    }

    public void setAvailableTime(int availableTime) {
        this.availableTime = availableTime;
    }

    /**
     * An int that defaults to 0; this class states no unit for it.
     */
    public int availableTime;

    public String getPhrCode() {
        return phrCode;
    }

    public String getDoctorCode() {
        return doctorCode;
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getUserName() {
        return userName;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getTopic() {
        return topic;
    }

    public void setPhrCode(String phrCode) {
        this.phrCode = phrCode;
    }

    public void setDoctorCode(String doctorCode) {
        this.doctorCode = doctorCode;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    @Override
    public String toString() {
        // Prints every field, with availableTime placed between userName and portraitUrl, so a log
        // line shows the whole call; a null string field prints as null inside the quotes.
        return "CallDoctorBean{" +
                "phrCode='" + phrCode + '\'' +
                ", doctorCode='" + doctorCode + '\'' +
                ", sessionID='" + sessionID + '\'' +
                ", userName='" + userName + '\'' +
                ", availableTime=" + availableTime +
                ", portraitUrl='" + portraitUrl + '\'' +
                ", topic='" + topic + '\'' +
                '}';
    }
}
