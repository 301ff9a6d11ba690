package com.baidu.ihucdm.doctor.bean;

import java.io.Serializable;

/**
 * One video handed to VideoPlayerActivity: its address, its kind (e.g. SPORT_PLAN) and its title.
 */
public class VideoBean implements Serializable {
    /**
     * Serializable so the whole bean can travel as one Intent extra.
     */
    public String videoUrl;
    public String type;
    public String title;

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
