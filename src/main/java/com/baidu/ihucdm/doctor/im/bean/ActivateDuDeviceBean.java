package com.baidu.ihucdm.doctor.im.bean;

/**
 * Answer of the device activation: the server's status code and message.
 */
public class ActivateDuDeviceBean {
    public int code;
    public String msg;

    @Override
    public String toString() {
        // The message is quoted so an empty one still shows in logs.
        return "ActivateDuDeviceBean{" + "code=" + code + ", msg='" + msg + '\'' + '}';
    }
}
