// Stand-in for the IM call-signalling SDK's answer to an invite (the SDK can't be had): the
// answer type (1 accept, 2 reject), the media type answered with and the answering device.
package com.baidu.android.imrtc.send;

import com.baidu.android.imrtc.BIMRtcInfo;

public class BIMAnswerRtcInfo extends BIMRtcInfo {

    private int answerType;
    private int answerMediaType;
    private String answerDeviceInfo;

    public int getAnswerType() {
        return answerType;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public int getAnswerMediaType() {
        return answerMediaType;
    }

    public void setAnswerMediaType(int answerMediaType) {
        this.answerMediaType = answerMediaType;
    }

    public String getAnswerDeviceInfo() {
        return answerDeviceInfo;
    }

    public void setAnswerDeviceInfo(String answerDeviceInfo) {
        this.answerDeviceInfo = answerDeviceInfo;
    }
}
