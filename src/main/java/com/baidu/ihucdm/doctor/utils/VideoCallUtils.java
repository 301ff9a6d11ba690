/*
 * Plays a looping ringtone from the raw call resource. The singleton and the static MediaPlayer
 * are shared: building the singleton creates a first player, and each playCallMusic releases the
 * current player and creates a new one before starting it.
 */
package com.baidu.ihucdm.doctor.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.baidu.ihucdm.doctor.App;
import com.baidu.ihucdm.doctor.R;

public class VideoCallUtils {

    public static VideoCallUtils mVideoCallUtils;
    public static MediaPlayer mMediaPlayer;

    public VideoCallUtils() {
        initPlayer(App.getAppContext());
    }
    public static VideoCallUtils getInstance() {

        if (mVideoCallUtils == null) {
            synchronized (VideoCallUtils.class) {
                if (mVideoCallUtils == null) {
                    mVideoCallUtils = new VideoCallUtils();
                }
            }
        }
        return mVideoCallUtils;
    }

    private  void initPlayer(Context context) {
        mMediaPlayer = MediaPlayer.create(context, R.raw.call);
        mMediaPlayer.setLooping(true);
    }

    private  void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            // Clearing the field lets later release calls and the null check in playCallMusic skip
            // the freed player.
            mMediaPlayer = null;
        }
    }
    /**
     * 播放来电铃声
     */
    public void playCallMusic() {

        // drop any previous player so it is not leaked or left ringing
        releasePlayer();
        initPlayer(App.getAppContext());
        Log.i("callring===","mMediaPlayer="+mMediaPlayer);
        if(mMediaPlayer!=null) {
            mMediaPlayer.start();
        }
    }

    /**
     * Releases only while playing, so an idle prepared player, such as the one made by the
     * constructor, stays allocated.
     */
    public void stopMusic() {

        if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
                releasePlayer();
        }
    }

}
