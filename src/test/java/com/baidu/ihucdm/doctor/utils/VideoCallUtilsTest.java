package com.baidu.ihucdm.doctor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The looping ring tone from raw/call. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallUtilsTest {

    @Test
    public void ringLoopsUntilStopped() {
        // host setup: Robolectric plays no media, it needs to be told raw/call's length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        VideoCallUtils ring = VideoCallUtils.getInstance();
        ring.playCallMusic();
        // The player is a static field, so the singleton and the test read the same one.
        MediaPlayer first = VideoCallUtils.mMediaPlayer;
        assertTrue(first.isPlaying());
        assertTrue(first.isLooping());

        ring.playCallMusic();   // a second call replaces the player, the first is released
        assertNotSame(first, VideoCallUtils.mMediaPlayer);
        // END is the state a player enters once it is released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        ring.stopMusic();
        assertNull(VideoCallUtils.mMediaPlayer);
        // Stopping a second time is allowed and leaves the field null.
        ring.stopMusic();
        assertNull(VideoCallUtils.mMediaPlayer);
    }
}
