/*
 * Serializable record of a service period: start and end times as longs, a package state string,
 * and int videoTime and videoUnlimit fields. Only the default constructor exists, so fields are
 * filled by setters or direct access.
 */
package com.baidu.ihucdm.doctor.bean;

import java.io.Serializable;

public class ServiceTimeBean implements Serializable{

    /**
     * A fixed serialVersionUID keeps stored data readable across builds; changing it makes older
     * data fail to load.
     */
    public static final long serialVersionUID = 2625262173617359389L;
    public long endTime;
    public String packageState;
    public long startTime;
    public int videoTime;
    /**
     * An int rather than a boolean; this class gives no meaning to its values.
     */
    public int videoUnlimit;

    public long getEndTime() {
        return endTime;
    }

    public String getPackageState() {
        return packageState;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getVideoTime() {
        return videoTime;
    }

    public int getVideoUnlimit() {
        return videoUnlimit;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setPackageState(String packageState) {
        this.packageState = packageState;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setVideoTime(int videoTime) {
        this.videoTime = videoTime;
    }

    public void setVideoUnlimit(int videoUnlimit) {
        this.videoUnlimit = videoUnlimit;
    }
}
