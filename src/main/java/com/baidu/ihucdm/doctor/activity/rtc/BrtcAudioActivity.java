/*
 * Runs a one-to-one RTC audio call screen. The static launcher packs the call info JSON, token,
 * user id, display name and caller flag into an intent. onCreate reads them, logs in to the RTC
 * room and starts a countdown that ends the call when it runs out. Room and peer events arrive
 * through the SDK delegate callbacks, and some of them end the call on the UI thread. hangOut is
 * the common exit: it leaves and destroys the room, tells the IM client, reports status 2 to the
 * server and closes the screen, while static RTCUtils flags mark the screen as alive from onCreate
 * to onDestroy.
 */
package com.baidu.ihucdm.doctor.activity.rtc;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.android.imrtc.BIMRtcClient;
import com.baidu.android.imrtc.BIMRtcInfo;
import com.baidu.android.imrtc.send.BIMAnswerRtcInfo;
import com.baidu.android.imrtc.send.BIMInviteRtcInfo;
import com.baidu.android.imrtc.utils.IStatusListener;
import com.baidu.android.imrtc.utils.LogUtils;
import com.baidu.ihucdm.doctor.R;
import com.baidu.ihucdm.doctor.im.bean.RTCStatusChangeBean;
import com.baidu.ihucdm.doctor.im.bean.RtcExtBean;
import com.baidu.ihucdm.doctor.im.utils.RTCUtils;
import com.baidu.ihucdm.doctor.network.NetworkController;
import com.baidu.ihucdm.doctor.network.bean.RtcUpdateStatus;
import com.baidu.ihucdm.doctor.video.utils.Utils;
import com.baidu.rtc.BaiduRtcRoom;
import com.baidu.rtc.RTCVideoView;
import com.baidu.rtc.RtcParameterSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.nio.ByteBuffer;

/**
 * Acts as the room's delegate for SDK callbacks and as the click listener for the hang-up, mute
 * and speaker buttons.
 */
public class BrtcAudioActivity extends RtcBaseActivity implements BaiduRtcRoom.BaiduRtcRoomDelegate,
        View.OnClickListener {

    public static final String TAG = "devlog===BrtcAudioActivity";
    public String mRoomId;
    public String mToken;
    /**
     * Stays 0 when the intent has no user id extra.
     */
    public long mUserId;
    public String mUserName;
    /**
     * Parsed from the intent JSON in initData; when it is still null after that, onCreate finishes
     * the screen before any room is created.
     */
    public BIMRtcInfo mBimRtcInfo;
    public BaiduRtcRoom mVideoRoom;
    public RTCVideoView localView1;
    public RTCVideoView remoteView1;

    public ImageView btnVideoHangUp;
    public ImageView ivMute;
    public ImageView ivSpeakerPhone;
    public TextView mTvConnecting;

    public ImageView ivAudio;

    public TextView tvNameAudio;
    /**
     * Chooses whose name and photo are shown: as caller, the callee's; otherwise the caller's.
     */
    public boolean isCaller;
    /**
     * Null when the extension JSON is empty or does not parse, and updateStatus still passes it on
     * in that case.
     */
    public RtcExtBean rtcExtBean;
    /**
     * true in the video twin BrtcVideoActivity: the room is joined with video on.
     */
    public boolean isVideo;


    public String videoResolution = "";
    public boolean testDataChannel = false;

    // 默认10分钟，如果超过，挂断
    public long time = 10 * 60 * 1000;

    public TextView tvVideoTime;
    /**
     * Built in initData but started only at the end of doLogin, so the countdown runs from the
     * login attempt, not from screen creation.
     */
    public CountDownTimer timer;

    /**
     * The button's selected state is flipped first and then passed to muteMicphone, so "selected"
     * always means the microphone is muted and the icon follows the same flag.
     */
    private void controlAudio() {
        if (ivMute.isSelected()) {
            ivMute.setSelected(false);
            ivMute.setImageResource(R.drawable.ic_mute_turn_off);
        } else {
            ivMute.setSelected(true);
            ivMute.setImageResource(R.drawable.ic_mute_turn_on);
        }
        mVideoRoom.muteMicphone(ivMute.isSelected());
    }

    /**
     * Unlike mute, the SDK call takes no argument and simply toggles, so the selected flag only
     * drives the icon; icon and audio route stay matched only while every switch goes through this
     * method.
     */
    private void speakerPhone() {
        if (ivSpeakerPhone.isSelected()) {
            ivSpeakerPhone.setSelected(false);
            ivSpeakerPhone.setImageResource(R.drawable.ic_speakerphone_turn_off);
        } else {
            ivSpeakerPhone.setSelected(true);
            ivSpeakerPhone.setImageResource(R.drawable.ic_speakerphone_turn_on);
        }
        mVideoRoom.switchLoundSpeaker();
    }

    /*
     * 跳转到rtc语音界面
     */
    public static void startBrtcAudioActivity(Activity activity, String bimRtcInfo, String token,
                                              long userId, String displayName, boolean isCaller) {
        // These extra keys must match the ones initData reads; a missing key leaves the matching
        // field at its default.
        Intent intent = new Intent(activity, BrtcAudioActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("BIM_RTC_INFO", bimRtcInfo);
        bundle.putString("BIM_RTC_TOKEN", token);
        bundle.putLong("BIM_RTC_USER_ID", userId);
        bundle.putString("BIM_RTC_USER_NAME", displayName);
        bundle.putBoolean("BIM_RTC_AUDIO_IS_CALLER", isCaller);
        Log.i("devlog===bundle", bimRtcInfo);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brtc_audio);
        if (isVideo) {
            RTCUtils.isAliveVideo = true;
        } else {
            RTCUtils.isAliveAudio = true;
        }
        // Registration needs at least one @Subscribe method, which is why the empty onEvent below
        // exists.
        EventBus.getDefault().register(this);
        // initView must run before initData, because initData writes the peer's photo and name
        // into these views and builds the timer that later writes tvVideoTime.
        initView();
        initData();
        // Without call info there is no room to log in to: the screen closes at once.
        if (mBimRtcInfo == null) {
            finish();
            return;
        }
        initRTCRoom();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isVideo) {
            RTCUtils.isAliveVideo = false;
        } else {
            RTCUtils.isAliveAudio = false;
        }
        // Checked first so that a second unregister does not fail.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (timer != null) {
            // Cancelled so a screen destroyed mid-call does not hang up later.
            timer.cancel();
            timer = null;
        }
    }


    /**
     * With no intent it returns early, leaving mBimRtcInfo null, which makes onCreate finish the
     * screen.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent == null)
            return;
        if (intent.hasExtra("BIM_RTC_INFO")) {
            String connectInfo = intent.getStringExtra("BIM_RTC_INFO");
            // An empty info string finishes at once; mBimRtcInfo stays null, so onCreate also
            // returns before initRTCRoom.
            if (TextUtils.isEmpty(connectInfo)) {
                finish();
                return;
            }
            mBimRtcInfo = JSON.parseObject(connectInfo, BIMRtcInfo.class);
            // A JSON that parses to null skips reading the token, user and timer, and onCreate
            // then closes the screen.
            if (mBimRtcInfo == null)
                return;
            mRoomId = mBimRtcInfo.getRtcRoomId();
        }
        Log.i("devlog===音频", JSON.toJSONString(mBimRtcInfo));
        if (intent.hasExtra("BIM_RTC_TOKEN")) {
            mToken = intent.getStringExtra("BIM_RTC_TOKEN");
        }

        if (intent.hasExtra("BIM_RTC_USER_ID")) {
            mUserId = intent.getLongExtra("BIM_RTC_USER_ID", 0);
        }

        if (intent.hasExtra("BIM_RTC_USER_NAME")) {
            mUserName = intent.getStringExtra("BIM_RTC_USER_NAME");
        }

        if (intent.hasExtra("BIM_RTC_AUDIO_IS_CALLER")) {
            isCaller = intent.getBooleanExtra("BIM_RTC_AUDIO_IS_CALLER", false);
        }

        if (mBimRtcInfo == null)
            return;
        String rtcExt = mBimRtcInfo.getRtcExt();
        if (!TextUtils.isEmpty(rtcExt)) {
            rtcExtBean = JSON.parseObject(rtcExt, RtcExtBean.class);
            if (rtcExtBean != null) {
                // The photo and name are only filled when the extension JSON parses to a bean; both
                // are the other side's.
                RTCUtils.downLoadPhoto(isCaller, rtcExt, ivAudio);
                tvNameAudio.setText(isCaller ? rtcExtBean.getCalleeName() : rtcExtBean.getCallerName());
            }
        }
        // With the default of 600000 ms this is always true; the timer is only created here, not
        // started.
        if (time > 0) {
            initTimer(time);
        }

    }

    /**
     * Counts down from the given milliseconds with one tick per second, showing the remaining time
     * through Utils.long2String; with 600000 ms the countdown reaches onFinish after about ten
     * minutes.
     */
    private void initTimer(final long time) {
        timer = new CountDownTimer(time, 1000L) {
            @Override
            public void onTick(long l) {
                Log.i("devlog===timer-time=", l + "");
                // Once the screen is finishing, the tick stops the timer instead of writing to a
                // view that is going away.
                if (!isFinishing()) {
                    String currentTime = Utils.long2String(l);
                    tvVideoTime.setText(currentTime);
                } else {
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }

            @Override
            public void onFinish() {
                // Skipped when the screen is already finishing, so a call that was ended another
                // way is not hung up again by the timer.
                if (!isFinishing()) {
                    tvVideoTime.setText("00:00");
                    hangOut();
                    finish();
                }
            }
        };
    }

    private void initView() {
        localView1 = findViewById(R.id.brtc_surface_local);
        remoteView1 = findViewById(R.id.brtc_surface_remote);
        btnVideoHangUp = findViewById(R.id.iv_hang_out_audio);
        ivMute = findViewById(R.id.iv_mute_audio);
        ivSpeakerPhone = findViewById(R.id.iv_speakerphone_audio);
        mTvConnecting = findViewById(R.id.tv_connecting_audio);

        ivAudio = findViewById(R.id.iv_audio);
        tvNameAudio = findViewById(R.id.tv_name_audio);
        tvVideoTime = findViewById(R.id.tv_time_audio_qingzhu);
        btnVideoHangUp.setOnClickListener(this);

        ivMute.setOnClickListener(this);
        ivSpeakerPhone.setOnClickListener(this);
    }

    public void initRTCRoom() {
        // start video call live, use your appid instead.
        testDataChannel = false;
        // "640x480" contains none of the kbps tags that doLogin looks for, so the bitrate cap
        // falls through to the default of 1000.
        videoResolution = "640x480";

        // The room is created with the token read in initData, so initData must run first.
        mVideoRoom = BaiduRtcRoom.initWithAppID(this, "YOUR_APP_ID", mToken);
        mVideoRoom.setBaiduRtcRoomDelegate(this);

        // set up video media server
        mVideoRoom.setMediaServerURL("wss://rtc2.exp.bcelive.com/janus");

        // login to video media server, set up a room name and user name
        doLogin();
    }

    @Override
    public void onErrorInfoUpdate(final int errCode) {

    }

    @Override
    public void onEngineStatisticsInfo(final int bitrate) {

    }

    /**
     * The parameter carries a connection state code rather than a peer id; msg only feeds the log
     * line.
     */
    @Override
    public void onPeerConnectStateUpdate(final int peerId) {
        String msg = "";
        switch (peerId) {
            case 2000:
                msg = "媒体流建立";
                break;
            case 2001:
                msg = "媒体发送成功";
                // Only a successful send hides the "connecting" label, and it goes through
                // runOnUiThread because views may only be changed on the UI thread.
                runOnUiThread(() -> mTvConnecting.setVisibility(View.GONE));
                break;
            case 2002:
                msg = "媒体发送失败";
                break;
            case 2003:
                msg = "媒体断开";
                break;
            default:
                break;

        }
        LogUtils.i(TAG, "onPeerConnectStateUpdate is: " + peerId + "-msg=" + msg);
    }

    @Override
    public void onStreamInfoUpdate(String[] streamInfos) {

    }

    @Override
    public void onRoomEventUpdate(final int infoCode, final long user_id, final String user_name) {
        String msg = "";
        LogUtils.i(TAG, "onRoomEventUpdate is: " + infoCode);
        if (infoCode == 100) {
            // login room success, do some ui or others works;
            msg = "登录房间成功";
        } else if (infoCode == 102
                || infoCode == 103) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (infoCode == 103) {
                        hangOut();
                    }
                }
            });
            if (infoCode == 102) {
                msg = "登录房间失败";
            } else if (infoCode == 103) {
                msg = "网络错误";
            }
        } else if (infoCode == 104) {
            LogUtils.d(TAG, "onRoomEventUpdate : Coming UID " + user_id
                    + " Display:" + user_name);
        } else if (infoCode == 105) {
            LogUtils.e(TAG, "onRoomEventUpdate : Leaving UID " + user_id);
            msg = "好友离开中 ";
        } else if (infoCode == 200) {
            LogUtils.d(TAG, "onRoomEventUpdate : Available BitRate: "
                    + user_id);
        } else if (infoCode == 302) {
            LogUtils.d(TAG, "onRoomEventUpdate onUserMessage id: " + user_id + " msg: " + user_name);

            // For code 302 the name argument carries the user's message text, and these substring
            // checks answer test probes through the room.
            if (user_name.contains("ping getattribute")) {
                mVideoRoom.getUserAttribute(user_id);//get user attribute
            }

            if (user_name.contains("ping sendmessage")) {
                mVideoRoom.sendMessageToUser("hello", 0);
            }

            if (user_name.contains("ping setattribute")) {
                mVideoRoom.setUserAttribute("{'name':'jim','tel':'123456789'}");//set user attribute
            }
            msg = "获取用户信息";
        } else if (infoCode == 303) {
            LogUtils.d(TAG, "onRoomEventUpdate onUserAttribute id: " + user_id + " attribute: " + user_name);
            msg = "获取用户属性";
        } else if (infoCode == 300) {
            LogUtils.d(TAG, "onRoomEventUpdate onUserJoined Room id: " + user_id + ", name: " + user_name);
            msg = "好友加入房间 :" + user_id + ", Display:" + user_name;
        } else if (infoCode == 301) {
            LogUtils.d(TAG, "onRoomEventUpdate onUserLeaving Room id: " + user_id);
            msg = "好友离开房间 :" + user_id + ", Display:" + user_name;
            // A peer leaving the room (301) ends this call as well, on the UI thread like 103.
            runOnUiThread(() -> hangOut());
        }

        // Every event except the bitrate notice (200) triggers a client report whose result is
        // only logged.
        if (infoCode != 200) {
            LogUtils.d(TAG, "report :"
                    + BIMRtcClient.report(getApplicationContext()));
        }
        LogUtils.i(TAG, "onRoomEventUpdate is: " + infoCode + "-msg=" + msg);
    }

    @Override
    public void onRoomDataMessage(ByteBuffer buffer) {

    }

    /**
     * Routes the three call buttons by view id; other views are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_hang_out_audio:
                hangOut();
                break;
            case R.id.iv_mute_audio:
                controlAudio();
                break;
            case R.id.iv_speakerphone_audio:
                speakerPhone();
                break;
            default:
                break;
        }
    }

    /**
     * Reached from the hang-up button, from network error or peer leaving, from a failed login and
     * from the timer; the room is left and destroyed before the IM hang-up and the status report,
     * and the screen closes whatever the hang-up result is.
     */
    private void hangOut() {
        // Guards against hanging up before initRTCRoom has created the room.
        if (mVideoRoom != null) {
            mVideoRoom.logoutRtcRoom();
            mVideoRoom.destroy();
        }
        BIMRtcClient.hangout(this, mRoomId, new IStatusListener() {
            @Override
            public void onResult(int responseCode, String msg) {
                if (responseCode == 0) {
                    Log.i("devlog===", "视频已挂断");
                }
            }
        });
        // The status report is sent before finish so that it still has this activity's context.
        updateStatus(2);//2表示通话结束
        RTCUtils.toast(this, "通话已结束");
        finish();
    }


    /**
     * Builds the room parameters, logs in, tells the IM side whether this side joined or answered,
     * and finally starts the call timer.
     */
    public void doLogin() {
        // perpare the parameters for the video room.
        RtcParameterSettings params = RtcParameterSettings.getDefaultSettings();
        params.VideoResolution = videoResolution;
        // The bitrate cap is read from a kbps tag inside the resolution text, first match wins;
        // with no tag, as in "640x480", the cap is 1000.
        if (videoResolution.contains("1000kbps")) {
            params.VideoMaxkbps = 1000;
        } else if (videoResolution.contains("1500kbps")) {
            params.VideoMaxkbps = 1500;
        } else if (videoResolution.contains("2000kbps")) {
            params.VideoMaxkbps = 2000;
        } else if (videoResolution.contains("3000kbps")) {
            params.VideoMaxkbps = 3000;
        } else if (videoResolution.contains("5000kbps")) {
            params.VideoMaxkbps = 5000;
        } else if (videoResolution.contains("12000kbps")) {
            params.VideoMaxkbps = 12000;
        } else if (videoResolution.contains("40000kbps")) {
            params.VideoMaxkbps = 40000;
        } else {
            params.VideoMaxkbps = 1000;
        }
        params.HasData = testDataChannel;
        // Video is on only in the video twin, whatever resolution is set.
        params.HasVideo = isVideo;
        // Devices whose manufacturer or model matches these names get fixed audio frequency,
        // channel and content type in place of the defaults.
        if (Build.MANUFACTURER.contains("Ainemo") ||
                Build.MODEL.contains("NV6001") || Build.MODEL.contains("NV6101") ||
                Build.MODEL.contains("NV2001") || Build.MODEL.contains("NV5001")) {
            params.AudioFrequency = 16000;
            params.AudioChannel = 2;
            params.AudioContentType = 2;
        }
        mVideoRoom.setParamSettings(params, RtcParameterSettings.RtcParamSettingType.RTC_PARAM_SETTINGS_ALL);
        // login the room with roomid and user name.
        boolean ret = this.mVideoRoom.loginRtcRoomWithRoomName(mBimRtcInfo.getRtcRoomId(), mUserId, mUserName);
        if (!ret) {
            // If both login attempts fail, a toast is shown and the hang-up button is clicked from
            // code, so the usual hangOut path runs and closes the screen.
            ret = this.mVideoRoom.loginRtcRoomWithRoomName(mRoomId, mUserId, mUserName);
            if (!ret) {
                Toast.makeText(this, "网络异常,请您稍后再试！", Toast.LENGTH_LONG).show();
                btnVideoHangUp.performClick();
            }
        }

        // An invite object leads to a join call, and an answer object leads to an answer call; the
        // answer type is set to 2 beforehand when login did not succeed.
        if (mBimRtcInfo instanceof BIMInviteRtcInfo) {
            BIMRtcClient.join(this.getApplicationContext(), mRoomId, new IStatusListener() {
                @Override
                public void onResult(int responseCode, String msg) {
                    LogUtils.e(TAG, "join responseCode :" + responseCode + ", msg :" + msg);
                }
            });
        }

        if (mBimRtcInfo instanceof BIMAnswerRtcInfo) {
            if (!ret) {
                ((BIMAnswerRtcInfo) mBimRtcInfo).setAnswerType(2);
            }
            BIMRtcClient.answer(this.getApplicationContext(), (BIMAnswerRtcInfo) mBimRtcInfo, new IStatusListener() {

                @Override
                public void onResult(int responseCode, String msg) {
                    LogUtils.e(TAG, "rtcAnswer responseCode :" + responseCode + ", msg :" + msg);
                }
            });
        }


        // Started even after a failed login; the isFinishing check in onFinish and the cancel in
        // onDestroy keep it from hanging up a second time.
        if (timer != null) {
            timer.start();
        }

    }

    /**
     * Kept empty so that this class has a subscriber method and the EventBus registration in
     * onCreate succeeds.
     */
    @Subscribe
    public void onEvent(RTCStatusChangeBean changeBean) {

    }

    /**
     * 更改接通状态和 通话结束状态
     */
    private void updateStatus(int rtcStatus) {
        // Sends the extension bean, which may be null, together with the status code and call info
        // to the server; in this class only hangOut calls it, always with 2.
        NetworkController.updateRtcStatus(this, new RtcUpdateStatus(rtcExtBean, rtcStatus), mBimRtcInfo);
    }
}
