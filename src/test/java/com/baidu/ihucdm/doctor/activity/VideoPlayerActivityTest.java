/*
 * Opens VideoPlayerActivity the way a caller does, with a VideoBean in the intent. It drives the
 * screen through the shadow VideoView's prepared and error listeners, button clicks and EventBus
 * posts, checking views, playback state and the result handed back. Before each test the static
 * MainActivity.mThreadPool is swapped for a pool that only records tasks, so each test decides
 * when, and on which thread, the prepare timeout and the watch-time loop run. Screens opened
 * through open() are destroyed after the test, and the original pool is put back.
 */
package com.baidu.ihucdm.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.baidu.ihucdm.doctor.App;
import com.baidu.ihucdm.doctor.Drawn;
import com.baidu.ihucdm.doctor.MainActivity;
import com.baidu.ihucdm.doctor.R;
import com.baidu.ihucdm.doctor.bean.IntentBean;
import com.baidu.ihucdm.doctor.bean.PlayerCompletBean;
import com.baidu.ihucdm.doctor.bean.VideoBean;
import com.baidu.ihucdm.doctor.react.RNMainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The video player, opened as a caller opens it, driven through the VideoView's listeners. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    /**
     * The test never fetches this address; the shadow VideoView only records the path it is given.
     */
    private static final String URL = "http://127.0.0.1:1/class/1.mp4";
    /** The pool's tasks in the order the player hands them over: [0] prepare timeout, [1] watch time. */
    private final List<Runnable> tasks = new ArrayList<>();
    /**
     * Controllers to destroy in close(); the first test empties it itself after destroying its
     * screens.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The real pool, put back in close() so later code does not keep the recording one.
     */
    private ExecutorService pool;

    @Before
    public void capturePool() {
        pool = MainActivity.mThreadPool;
        // execute only appends the task and never runs it; the constructor arguments are just ones
        // ThreadPoolExecutor accepts.
        MainActivity.mThreadPool = new ThreadPoolExecutor(0, 1, 0, TimeUnit.SECONDS, new SynchronousQueue<>()) {
            @Override
            public void execute(Runnable command) {
                tasks.add(command);
            }
        };
    }

    @After
    public void close() {
        // Each listed screen is destroyed so none outlives its test.
        for (ActivityController<?> c : opened) c.destroy();
        MainActivity.mThreadPool = pool;
    }

    @Test
    public void playsASportPlanVideoAndReturnsTheWatchedSeconds() throws Exception {
        // A host activity starts the player for a result, so the request code and the returned
        // result can be checked.
        ActivityController<RNMainActivity> hostController = Robolectric.buildActivity(RNMainActivity.class).setup();
        opened.add(hostController);
        VideoPlayerActivity.startVideoPlayerActivity(hostController.get(), video(URL, VideoPlayerActivity.SPORT_PLAN), VideoPlayerActivity.REQUEST_CODE);
        // Robolectric records the start instead of launching, so the player is opened by hand from
        // the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(hostController.get()).getNextStartedActivityForResult();
        assertEquals(VideoPlayerActivity.REQUEST_CODE, started.requestCode);
        VideoPlayerActivity p = open(started.intent);
        ShadowVideoView video = shadowOf(p.mVideoView);
        assertEquals(App.getProxy().getProxyUrl(URL), video.getVideoPath());
        assertEquals(View.VISIBLE, p.mProgressBar.getVisibility());

        // Preparing hides the progress bar, starts playback and hands the watch-time task to the
        // pool as tasks[1].
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(View.GONE, p.mProgressBar.getVisibility());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The watch-time task runs on its own thread so the static durationTime grows in real
        // seconds; the loop below waits for the first one.
        Thread counter = new Thread(tasks.get(1));
        counter.start();
        while (VideoPlayerActivity.durationTime < 1) Thread.sleep(20);

        assertEquals("返回", Drawn.wordOn(p.mBtnBack));
        // Pausing the VideoView itself, not through the stop icon, must still show the icon.
        p.mVideoView.pause();                       // e.g. from the media controller
        assertEquals(View.VISIBLE, p.mIvStop.getVisibility());
        // The icon's word is checked only after the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("播放", Drawn.wordOn(p.mIvStop));
        // Two waits of just over a second each: a counter still running while paused would have
        // moved between them.
        Thread.sleep(1100);
        long watched = VideoPlayerActivity.durationTime;
        Thread.sleep(1100);
        assertEquals("no counting while paused", watched, VideoPlayerActivity.durationTime);
        // The icon resumes playback and hides along with its word; the loop below waits for
        // counting to resume.
        p.mIvStop.performClick();
        assertEquals(View.GONE, p.mIvStop.getVisibility());
        assertEquals("its word goes with it", View.GONE, p.findViewById(R.id.tv_stop).getVisibility());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        while (VideoPlayerActivity.durationTime == watched) Thread.sleep(20);

        // Back stops the video, finishes, and returns RESULT_OK with a PlayerCompletBean as JSON
        // under RESULT_VIDEO_COMPLETE, holding more seconds than were counted before the pause.
        p.mBtnBack.performClick();
        assertTrue(p.isFinishing());
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        PlayerCompletBean result = JSON.parseObject(shadowOf(p).getResultIntent()
                .getStringExtra(VideoPlayerActivity.RESULT_VIDEO_COMPLETE), PlayerCompletBean.class);
        assertEquals(PlayerCompletBean.VIDEO_PLAY_CALLBACK, result.type);
        assertTrue(result.durationTime > watched);
        // The host is taken out of opened and destroyed here, then the player, and the list is
        // cleared so close() destroys neither twice; after that the counter thread has 3 s to
        // stop.
        opened.remove(0);
        hostController.destroy();
        opened.get(0).destroy();
        opened.clear();
        counter.join(3000);
        assertFalse("the watch-time loop ends with the screen", counter.isAlive());
    }

    @Test
    public void timeoutAndPlayErrorShowTheErrorPageAndReloadStartsAgain() throws Exception {
        VideoPlayerActivity p = open(intent(video(URL, VideoPlayerActivity.SPORT_PLAN)));
        // With time already at 9, one synchronous run of the prepare-timeout task reaches its
        // limit and posts the error page, which shows once the looper is idle.
        p.time = 9;                                  // the 10th second of the prepare wait
        tasks.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, p.mErrorContainer.getVisibility());
        assertEquals(View.GONE, p.mProgressBar.getVisibility());
        assertEquals(ShadowVideoView.STOP, shadowOf(p.mVideoView).getCurrentVideoState());

        // Reload hides the error, shows the progress bar, sets the path again and queues a fresh
        // prepare timeout, which makes two tasks.
        p.mTvReload.performClick();
        assertEquals(View.GONE, p.mErrorContainer.getVisibility());
        assertEquals(View.VISIBLE, p.mProgressBar.getVisibility());
        assertEquals(URL, shadowOf(p.mVideoView).getVideoPath());
        assertEquals("a new prepare timeout", 2, tasks.size());

        MediaPlayer.OnErrorListener onError = shadowOf(p.mVideoView).getOnErrorListener();
        // A server-died error returns false and leaves the page hidden; an unknown error with a
        // timeout extra returns true and shows it.
        assertFalse(onError.onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0));
        assertEquals(View.GONE, p.mErrorContainer.getVisibility());
        assertTrue(onError.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_TIMED_OUT));
        assertEquals(View.VISIBLE, p.mErrorContainer.getVisibility());
        p.mBtnBack.performClick();
        assertTrue(p.isFinishing());
        assertEquals("a failed load reports nothing", Activity.RESULT_CANCELED, shadowOf(p).getResultCode());

        // A second player, with no type: its prepare timeout is tasks[2], after the first player's
        // two, and once it is prepared, running that task leaves the error page hidden.
        VideoPlayerActivity prepared = open(intent(video(URL, null)));
        shadowOf(prepared.mVideoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        tasks.get(2).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, prepared.mErrorContainer.getVisibility());
    }

    @Test
    public void reloadGetsOneFreshPrepareTimeout() throws Exception {
        VideoPlayerActivity p = open(intent(video(URL, VideoPlayerActivity.SPORT_PLAN)));
        // The first timeout runs on a real thread; the loop below waits until it has counted one
        // second.
        Thread first = new Thread(tasks.get(0));
        first.start();
        while (p.time < 1) Thread.sleep(10);
        MediaPlayer.OnErrorListener onError = shadowOf(p.mVideoView).getOnErrorListener();
        onError.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_TIMED_OUT);
        p.mTvReload.performClick();
        // Reload must end the old wait within 2.5 s rather than leave it running beside the new
        // one.
        first.join(2500);
        assertFalse("the first wait ends with the reload", first.isAlive());

        // an error after a prepare: the reload still waits for its own prepare
        shadowOf(p.mVideoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        shadowOf(p.mVideoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_TIMED_OUT);
        p.mTvReload.performClick();
        p.time = 9;                                  // the 10th second of the new wait
        // The newest task is the reload's own timeout; running it shows the error page, so the
        // prepare before the error does not satisfy the new wait.
        tasks.get(tasks.size() - 1).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, p.mErrorContainer.getVisibility());
    }

    @Test
    public void reloadCountsWatchedSecondsOnOneThread() {
        VideoPlayerActivity p = open(intent(video(URL, VideoPlayerActivity.SPORT_PLAN)));
        shadowOf(p.mVideoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals("prepare timeout, watch time", 2, tasks.size());
        shadowOf(p.mVideoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_TIMED_OUT);
        // An error, then a reload, then a second prepare: the pool grows by the reload's timeout
        // only, so no second watch-time task starts.
        p.mTvReload.performClick();
        shadowOf(p.mVideoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals("only the reload's prepare timeout is added", 3, tasks.size());
        // The watch-time task never ran, so the count reads 0.
        assertEquals(0, VideoPlayerActivity.durationTime);
    }

    @Test
    public void voiceCommandsSteerThePlayer() {
        VideoPlayerActivity p = open(intent(video(URL, null)));
        ShadowVideoView video = shadowOf(p.mVideoView);
        // Each post is handled before post returns, so the checks can follow at once; the first
        // word moves the position to 15000 ms and the second moves it back to 0.
        EventBus.getDefault().post(command("short_command", "快进"));
        assertEquals(15000, p.mVideoView.getCurrentPosition());
        EventBus.getDefault().post(command("short_command", "快退"));
        assertEquals(0, p.mVideoView.getCurrentPosition());
        // Pausing by voice shows the stop icon, and resuming hides it again.
        EventBus.getDefault().post(command("short_command", "暂停"));
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(View.VISIBLE, p.mIvStop.getVisibility());
        EventBus.getDefault().post(command("short_command", "继续"));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.GONE, p.mIvStop.getVisibility());
        assertFalse(p.isFinishing());

        // Two short-command words and one open_app command each close a freshly opened player.
        String[][] closing = {{"short_command", "关闭"}, {"short_command", "下一页"}, {"open_app", "播放"}};
        for (String[] c : closing) {
            VideoPlayerActivity q = open(intent(video(URL, null)));
            EventBus.getDefault().post(command(c[0], c[1]));
            assertTrue(c[1], q.isFinishing());
        }
    }

    @Test
    public void missingOrEmptyVideoToastsAndCloses() {
        // One intent has no extra at all, and the other carries a bean whose URL is empty.
        Intent[] bad = {new Intent(), intent(video("", VideoPlayerActivity.SPORT_PLAN))};
        for (Intent i : bad) {
            ShadowToast.reset();
            VideoPlayerActivity p = open(i);
            assertEquals("视频地址不能为空", ShadowToast.getTextOfLatestToast());
            assertTrue(p.isFinishing());
            assertNull(p.mVideoView);
        }
    }

    private VideoPlayerActivity open(Intent intent) {
        // The intents built here name no component, so the player class is set before building;
        // each controller joins opened for cleanup.
        intent.setClass(App.getAppContext(), VideoPlayerActivity.class);
        ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static Intent intent(VideoBean bean) {
        return new Intent().putExtra(VideoPlayerActivity.VIDEO_PARAM, bean);
    }

    private static VideoBean video(String url, String type) {
        VideoBean bean = new VideoBean();
        bean.videoUrl = url;
        bean.type = type;
        bean.title = "拉伸运动";
        return bean;
    }

    /**
     * A voice command: the intent name plus one slot holding the spoken word.
     */
    private static IntentBean command(String name, String word) {
        IntentBean.SlotsBean slot = new IntentBean.SlotsBean();
        slot.value = word;
        IntentBean bean = new IntentBean();
        bean.name = name;
        bean.slots = Collections.singletonList(slot);
        return bean;
    }
}
