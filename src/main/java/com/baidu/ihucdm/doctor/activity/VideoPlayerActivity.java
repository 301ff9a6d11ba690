/*
 * Plays one video passed in as a VideoBean, streaming it through a local caching proxy, with tap
 * controls, voice commands from EventBus and a reload path. initData builds the views, then
 * initVideoView wires the player listeners and starts a 10-second prepare watchdog on a pool
 * thread, which posts to CounterTimeHandler to show the error page. For sport-plan videos, the
 * first play after prepare starts a second pool thread that adds one to the static durationTime
 * for each unpaused second. The back button, completion and voice commands close the screen
 * through handSportPlanPlay, which returns that count as a JSON result. isPause, isPrepared, time
 * and isDestory are shared between the main thread and these loops, and onDestroy sets isDestory
 * to end them.
 */
package com.baidu.ihucdm.doctor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ihucdm.doctor.App;
import com.baidu.ihucdm.doctor.MainActivity;
import com.baidu.ihucdm.doctor.R;
import com.baidu.ihucdm.doctor.bean.IntentBean;
import com.baidu.ihucdm.doctor.bean.PlayerCompletBean;
import com.baidu.ihucdm.doctor.bean.VideoBean;
import com.baidu.ihucdm.doctor.controller.VideoPlayListener;
import com.baidu.ihucdm.doctor.view.HealthVideoView;

import com.danikula.videocache.HttpProxyCacheServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import lib.json.util.JsonParser;

import java.lang.ref.WeakReference;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener, VideoPlayListener {
    public static final String TAG = "player===";

    /**
     * Suggested request code for startVideoPlayerActivity; the caller reads the
     * RESULT_VIDEO_COMPLETE extra in its result.
     */
    public static final int REQUEST_CODE = 2;
    public static final String VIDEO_PARAM = "videoParam";

    public ImageView mIvStop;
    /** The play button's word, shown and hidden with it. */
    public TextView mTvStop;
    public TextView mTvReload, mTvVideoTitle;
    /**
     * Reports touch and play/pause events back through the VideoPlayListener methods below.
     */
    public HealthVideoView mVideoView;

    public RelativeLayout mErrorContainer, mTitleContainer;
    public ProgressBar mProgressBar;
    public ImageView mBtnBack;
    /**
     * Set on completion so startPlay reloads the path instead of resuming a finished stream.
     */
    public boolean isRestart = false;
    public String videoUrl, videoType, proxyUrl;
    public HttpProxyCacheServer proxy;
    public boolean isShowTitle = false;
    public boolean isPause = false;//默认是播放的
    /**
     * Static and written from the counting thread while the main thread reads it in
     * handSportPlanPlay; reset to 0 on every prepare.
     */
    public static long durationTime;//播放时长，秒为单位
    public static final String SPORT_PLAN = "SPORT_PLAN";//运动计划标记
    public static final String HEALTH_CLASS = "health_class";//健康课标记
    public static final String RESULT_VIDEO_COMPLETE = "result_video_complete";
    public LinearLayout layout;
    /**
     * Seconds the prepare watchdog has waited; the loop stops once it reaches 10.
     */
    public int time = 0;
    /**
     * isPrepare is consumed by play() to start counting once, while isPrepared stays true so the
     * watchdog knows playback is ready.
     */
    public boolean isPrepare = false;
    public boolean isPrepared = false;
    /** The watch-time thread was started; one per screen. */
    public boolean isCounting = false;
    public boolean isDestory = false;//后退标记，所有线程都停止
    public MediaController mediaController;

    /**
     * Holds the activity weakly so a queued message cannot keep a finished screen alive; a cleared
     * reference makes the message a no-op.
     */
    private static class CounterTimeHandler extends Handler {
        public WeakReference<VideoPlayerActivity> activityWeakReference;

        private CounterTimeHandler(VideoPlayerActivity mActivity) {
            activityWeakReference = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoPlayerActivity mActivity = activityWeakReference.get();
            if (mActivity == null) {
                return;
            }

            // Message 1 is the watchdog's timeout: stop the player and swap the spinner for the
            // error page, unless the screen is already being destroyed.
            if (msg.what == 1 && !mActivity.isDestory) {
                try {
                    mActivity.mVideoView.stopPlayback();
                    mActivity.mProgressBar.setVisibility(View.GONE);
                    mActivity.mErrorContainer.setVisibility(View.VISIBLE);
                    mActivity.layout.requestLayout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public CounterTimeHandler counterTimeHandler;

    /**
     * Starts the player for a result so the caller can receive the sport-plan watch time.
     */
    public static void startVideoPlayerActivity(Activity context, VideoBean videoBean, int requestCode) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(VIDEO_PARAM, videoBean);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        EventBus.getDefault().register(this);
        initData();
    }

    public void initData() {
        // Without a VideoBean no views are inflated, so the screen just closes (handSportPlanPlay
        // would need mVideoView and layout).
        if (getIntent() == null || !getIntent().hasExtra(VIDEO_PARAM) || getIntent().getSerializableExtra(VIDEO_PARAM) == null) {
            Toast.makeText(this, "视频地址不能为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        final VideoBean videoBean = (VideoBean) getIntent().getSerializableExtra(VIDEO_PARAM);
        if (videoBean == null || TextUtils.isEmpty(videoBean.getVideoUrl())) {
            Toast.makeText(this, "视频地址不能为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The video layout is added at full size into this container; handSportPlanPlay removes it
        // again before finishing.
        layout = findViewById(R.id.linearLayout);
        View view = View.inflate(this, R.layout.layout_video, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        layout.addView(view);

        videoUrl = videoBean.getVideoUrl();
        videoType = videoBean.getType();

        mVideoView = view.findViewById(R.id.video_view);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mIvStop = view.findViewById(R.id.iv_stop);
        mTvStop = view.findViewById(R.id.tv_stop);
        mBtnBack = view.findViewById(R.id.btn_back);
        mTvVideoTitle = view.findViewById(R.id.tv_video_title);
        mTvReload = view.findViewById(R.id.tv_reload);
        mErrorContainer = view.findViewById(R.id.container_error);
        mTitleContainer = view.findViewById(R.id.container_title);
        mIvStop.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mTvReload.setOnClickListener(this);
        mVideoView.setmVideoPlayListener(this);

        // The title overlay is used only when the bean has a non-empty title; the touch handlers
        // check this flag.
        isShowTitle = !TextUtils.isEmpty(videoBean.getTitle());
        mTvVideoTitle.setText(videoBean.getTitle());

        initVideoView();
    }

    private void initVideoView() {
        // Rerun by the reload button, so the handler, the counter and the listeners are all
        // rebuilt here and time restarts at 0, waiting for a new prepare.
        counterTimeHandler = new CounterTimeHandler(this);
        time = 0;
        isPrepared = false;
        mediaController = new MediaController(this);
        mVideoView.setMediaController(mediaController);
        mediaController.setMediaPlayer(mVideoView);

        proxy = App.getProxy();
        // Playback reads the proxy's local URL rather than videoUrl, so the stream is cached as it
        // plays.
        proxyUrl = proxy.getProxyUrl(videoUrl);
        mVideoView.setVideoPath(proxyUrl);
        mVideoView.setOnPreparedListener(mp -> {
            isPrepare = true;
            isPrepared = true;
            durationTime = 0;
            mVideoView.start();
            Log.i(TAG, "video-PreparedListener");
            mProgressBar.setVisibility(View.GONE);
            // Restarts playback after every seek, so voice seeks and controller scrubbing resume
            // playing even from a paused state.
            mp.setOnSeekCompleteListener(mp1 -> mVideoView.start());

            layout.requestLayout();
        });
        //监听视频播放完毕的回调
        mVideoView.setOnCompletionListener(mp -> {
            Log.i(TAG, "video-CompletionListener");
            isRestart = true;
            isPause = true;
            mIvStop.setVisibility(View.VISIBLE);
            mTvStop.setVisibility(View.VISIBLE);
            handSportPlanPlay();
            System.out.println("onCompletion--视频播放完成？");
            layout.requestLayout();
        });

        //如果播放中途出错，则显示错误页面
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            Log.i("播放error捕捉", "what=" + what + "extra=" + extra);
            //实现播放失败的页面
            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                mProgressBar.setVisibility(View.GONE);
                mErrorContainer.setVisibility(View.VISIBLE);
                System.out.println("onError--异常回调");
                return true;
            }
            return false;
        });
        // Asks for playback before prepare; the prepared listener calls start again once the media
        // is ready.
        mVideoView.start();

        try {
            //10秒内仍未准备好，则显示错误页面
            final CounterTimeHandler handler = counterTimeHandler;
            MainActivity.mThreadPool.execute(() -> {
                // Polls once per second; after the 10th second without prepare it posts message 1
                // to show the error page on the main thread. A reload's new handler ends it.
                while (time < 10 && !isPrepared && !isDestory && handler == counterTimeHandler) {
                    time++;
                    try {
                        Thread.sleep(1000);
                        // time is raised before the sleep, so the 10th pass ends about 10 seconds
                        // after launch; message 1 goes out only if prepare has still not happened
                        // by then.
                        if (time == 10 && !isPrepared) {
                            if (counterTimeHandler == null) {
                                counterTimeHandler = new CounterTimeHandler(this);
                            }
                            counterTimeHandler.sendEmptyMessage(1);
                        }
                        Log.i("playertime==", "time=" + time);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getMessage());
                        break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * 处理音量加减
     *
     * @param distanceY 滑动手势的y轴距离，正数为增，其余为减
     */
    private void setVolume(float distanceY) {
        try {
            AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            Log.i("player==", "maxVolume=" + maxVolume + "-currentVolume=" + currentVolume);
            int offsetVolume = distanceY > 0 ? 1 : -1;
            double diffVal = 0.1;//每次增减音量为总音量的0.1，控制精度

            // The compound assignment truncates the double back to int, e.g. with max 15 and
            // current 7 an increase gives 8.5 → 8 and a decrease gives 5.5 → 5.
            currentVolume += offsetVolume * diffVal * maxVolume;
            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            Log.i("player==", "currentVolume=" + currentVolume);
        } catch (Exception e) {
            Log.i("player==", e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The play overlay resumes or reloads through startPlay and hides itself.
            case R.id.iv_stop:
                mIvStop.setVisibility(View.GONE);
                mTvStop.setVisibility(View.GONE);
                startPlay();
                break;
            case R.id.btn_back:
                // Pausing first stops the counting thread from adding more seconds before the
                // result is built.
                isPause = true;
                handSportPlanPlay();
                break;
            // Reload hides the error page, shows the spinner and reruns initVideoView, which
            // resets the watchdog but keeps the running counting thread.
            case R.id.tv_reload://重试
                mProgressBar.setVisibility(View.VISIBLE);
                mErrorContainer.setVisibility(View.GONE);
                initVideoView();
                layout.requestLayout();
                break;
        }
    }

    private void startPlay() {
        // After completion the same proxy URL is set again and the spinner is shown until the new
        // prepare hides it.
        if (isRestart) {
            isRestart = false;
            mProgressBar.setVisibility(View.VISIBLE);
            mVideoView.setVideoPath(proxyUrl);
            mVideoView.start();
        } else {
            mVideoView.start();
        }
    }

    private void handSportPlanPlay() {
        // A result is set only for sport-plan videos whose error page is hidden, so a timed-out or
        // failed load returns no watch time.
        if (SPORT_PLAN.equals(videoType) && mErrorContainer.getVisibility() == View.GONE) {
            Intent intent = new Intent();
            intent.putExtra(RESULT_VIDEO_COMPLETE, JsonParser.toJson(new PlayerCompletBean(PlayerCompletBean.VIDEO_PLAY_CALLBACK, durationTime)));
            setResult(Activity.RESULT_OK, intent);
        }
        // Listeners are removed after stopping, so no completion, prepare or error callback
        // reaches views that are about to be removed.
        mVideoView.stopPlayback();
        mVideoView.setOnCompletionListener(null);
        mVideoView.setOnPreparedListener(null);
        mVideoView.setOnErrorListener(null);
        layout.removeAllViews();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration is checked because initData can finish the screen early, and onCreate
        // registers before that check.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (proxy != null)
            proxy.shutdown();
        // Ends both pool loops on their next check; the pending handler messages and title
        // callbacks are dropped below.
        isDestory = true;
        if (counterTimeHandler != null) {
            counterTimeHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onStop() {
        if (mediaController != null) {
            mediaController.hide();
        }
        super.onStop();
    }

    @Override
    public void touchDown() {
        Log.i(TAG, "video-touch");
        if (counterTimeHandler == null) {
            counterTimeHandler = new CounterTimeHandler(this);
        }
        // This drops every queued callback and message on the handler, including the title timers
        // from an earlier touch and a queued timeout message not yet handled.
        counterTimeHandler.removeCallbacksAndMessages(null);
        if (isShowTitle) {
            // With a title, the overlay appears one second after the touch and hides at three
            // seconds, unless another touch clears these callbacks first.
            counterTimeHandler.postDelayed(() -> mTitleContainer.setVisibility(View.VISIBLE), 1000);
            counterTimeHandler.postDelayed(() -> {
                if (mTitleContainer != null) {
                    mTitleContainer.setVisibility(View.GONE);
                }
            }, 3000);
        }

        // A timeout of 0 keeps the controller visible until touchUp or touchCancel changes it.
        mediaController.show(0);
    }

    @Override
    public void touchUp() {
        // Shows the controller for three seconds after the finger lifts.
        mediaController.show(3000);
        if (isShowTitle) {
            mTitleContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void touchCancel() {
        // A cancelled touch hides both the controller and the title at once.
        mediaController.hide();
        if (isShowTitle) {
            mTitleContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void play() {
        Log.i(TAG, "video-play======");
        mIvStop.setVisibility(View.GONE);
        mTvStop.setVisibility(View.GONE);
        // isPrepare is consumed here so only the first play after a prepare starts the counting
        // thread; it runs until the screen is destroyed, so a reload does not start another.
        if (isPrepare && SPORT_PLAN.equals(videoType) && !isCounting) {

            isPrepare = false;
            isCounting = true;
            try {
                MainActivity.mThreadPool.execute(() -> {
                    //播放状态判断，保证只有正常播放时才计数
                    //1. 识别到暂停，停止计数
                    //2. 播放结束，停止计数
                    while (!isDestory) {
                        try {
                            if (!isPause && !isDestory) {
                                // Counts whole seconds of unpaused time on a one-second sleep,
                                // e.g. 30 unpaused seconds leave durationTime at 30.
                                durationTime++;
                                Log.i(TAG, "durationTime=" + durationTime);
                            }
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Log.i(TAG, e.getMessage());
                            break;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, e.getMessage());
            }
        } else {
            // Any later play, or a non-sport-plan video, just clears the pause flag so the running
            // counter resumes.
            isPause = false;
        }
    }

    @Override
    public void pause() {
        Log.i(TAG, "video-pause===");
        mIvStop.setVisibility(View.VISIBLE);
        mTvStop.setVisibility(View.VISIBLE);
        // Stops counting without ending the counting thread, which keeps looping until isDestory.
        isPause = true;
    }

    /**
     * Voice command events arrive on the main thread; every branch reads the first slot, so each
     * IntentBean must carry at least one slot.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(IntentBean intentBean) {
        if ("short_command".equals(intentBean.getName()) && "快进".equals(intentBean.getSlots().get(0).getValue())) {
            int pos = mVideoView.getCurrentPosition();
            Log.i("player==", "pos=" + pos);
            // Seeks are relative to the current position by 15 seconds in either direction; the
            // seek-complete listener then restarts playback.
            mVideoView.seekTo(pos + 15000);// 毫秒

        } else if ("short_command".equals(intentBean.getName()) && "快退".equals(intentBean.getSlots().get(0).getValue())) {
            int pos = mVideoView.getCurrentPosition();
            Log.i("player==", "pos=" + pos);
            mVideoView.seekTo(pos - 15000);
        } else if ("short_command".equals(intentBean.getName())
                && ("播放".equals(intentBean.getSlots().get(0).getValue()) || "继续".equals(intentBean.getSlots().get(0).getValue()))) {
            startPlay();
        } else if ("short_command".equals(intentBean.getName()) && "暂停".equals(intentBean.getSlots().get(0).getValue())) {
            mVideoView.pause();
        } else if ("short_command".equals(intentBean.getName())
                && ("返回".equals(intentBean.getSlots().get(0).getValue()) || "关闭".equals(intentBean.getSlots().get(0).getValue()))) {
            isPause = true;
            handSportPlanPlay();
        } else {
            Log.i("playertime", "非视频页指令");
            isPause = true;
            handSportPlanPlay();
        }
    }
}
