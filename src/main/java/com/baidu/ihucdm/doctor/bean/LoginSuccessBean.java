/*
 * Message object pairing a tag with an optional callback payload string; the constants are tag
 * values it can carry. Unlike most beans in this package it is not Serializable.
 */
package com.baidu.ihucdm.doctor.bean;

public class LoginSuccessBean {
    public String callBackData;

    public String tag;

    /**
     * Tag values are plain strings, so compare tag against them with equals rather than ==.
     */
    public static final String PASS_LOGIN = "passLogin";
    public static final String PASS_FACE_LOGIN_SWITCH = "passFaceLoginSwitch";
    public static final String PASS_FACE_LOGIN_SWITCH_STATUS = "passFaceLoginSwitchStatus";
    public static final String FACE_VERIFY = "passMasterAuthIntercept";
    public static final String GO_BACK = "nativeAbnormalGoBack";
    public static final String PASS_NAME_AUTH = "passNameAuth";
    public static final String REAL_NAME = "masterUserAuthData";

    public String getCallBackData() {
        return callBackData;
    }

    public void setCallBackData(String callBackData) {
        this.callBackData = callBackData;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }


    /**
     * Leaves both tag and callBackData null.
     */
    public LoginSuccessBean() {
    }

    public LoginSuccessBean(String tag) {
        this.tag = tag;
    }

    /**
     * Takes tag first and data second, the reverse of field declaration order.
     */
    public LoginSuccessBean(String tag, String callBackData) {
        this.tag = tag;
        this.callBackData = callBackData;
    }
}
