/*
 * Serializable query parameters for a message list: a time value, how many entries to fetch, a
 * boolean order flag and an extra string.
 */
package com.baidu.ihucdm.doctor.bean;

import java.io.Serializable;

public class RequestPushCenterMsgParam implements Serializable {

    public long time;
    public int count;/**消息条数**/
    public boolean asc;
    public String ext;

    public int getCount() {
        return count;
    }

    public String getExt() {
        return ext;
    }

    public long getTime() {
        return time;
    }

    public boolean isAsc() {
        return asc;
    }

    public void setAsc(boolean asc) {
        this.asc = asc;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Arguments follow field order: time, count, asc, ext.
     */
    public RequestPushCenterMsgParam(long time, int count, boolean asc, String ext) {
        this.time = time;
        this.count = count;
        this.asc = asc;
        this.ext = ext;
    }
    /**
     * Leaves time and count 0, asc false and ext null.
     */
    public RequestPushCenterMsgParam(){

    }

}
