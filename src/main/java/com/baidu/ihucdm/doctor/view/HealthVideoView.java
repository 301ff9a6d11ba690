/*
 * Passes touches and start or pause to the listener after the VideoView itself has acted. When no
 * listener is set, it behaves like a plain VideoView, except that it keeps every touch.
 */
package com.baidu.ihucdm.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.baidu.ihucdm.doctor.controller.VideoPlayListener;

/**
 * A VideoView that reports touches (down, up, cancel) and every start and pause to its
 * VideoPlayListener; the listener decides what the controller and the title do.
 */
public class HealthVideoView extends VideoView {
    private VideoPlayListener mVideoPlayListener;

    public HealthVideoView(Context context) {
        super(context);
    }

    public HealthVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier listener; passing null turns the reports off.
     */
    public void setmVideoPlayListener(VideoPlayListener videoPlayListener) {
        mVideoPlayListener = videoPlayListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVideoPlayListener != null) {
            // getActionMasked removes the pointer index, so extra fingers arrive as pointer-down
            // and pointer-up actions and are not reported.
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mVideoPlayListener.touchDown();
                    break;
                case MotionEvent.ACTION_UP:
                    mVideoPlayListener.touchUp();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mVideoPlayListener.touchCancel();
                    break;
            }
        }
        // Returns true for every event, with or without a listener, so this view keeps the gesture
        // and receives the up or cancel that follows a down.
        return true;
    }

    @Override
    public void start() {
        // The listener is told only after super.start, so it sees the player already asked to
        // play.
        super.start();
        if (mVideoPlayListener != null) {
            mVideoPlayListener.play();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mVideoPlayListener != null) {
            mVideoPlayListener.pause();
        }
    }
}
