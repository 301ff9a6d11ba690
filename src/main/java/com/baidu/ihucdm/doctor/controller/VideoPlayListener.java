package com.baidu.ihucdm.doctor.controller;

/**
 * Told by HealthVideoView about touches on the video and about playback starting or pausing.
 */
public interface VideoPlayListener {
    /**
     * The touch calls come from HealthVideoView.onTouchEvent; play and pause follow its start and
     * pause.
     */
    void touchDown();

    void touchUp();

    void touchCancel();

    void play();

    void pause();
}
