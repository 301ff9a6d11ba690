/*
 * Serializable result pairing a type string with a long duration; VIDEO_PLAY_CALLBACK is one value
 * type can take.
 */
package com.baidu.ihucdm.doctor.bean;

import java.io.Serializable;

public class PlayerCompletBean implements Serializable {
    public long durationTime;
    public String type;
    public static final String VIDEO_PLAY_CALLBACK="video_play_callback";

    public long getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(long durationTime) {
        this.durationTime = durationTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Takes type first and duration second, the reverse of field order.
     */
    public PlayerCompletBean(String type , long durationTime) {
        this.durationTime = durationTime;
        this.type=type;
    }

    public PlayerCompletBean() {
    }
}
