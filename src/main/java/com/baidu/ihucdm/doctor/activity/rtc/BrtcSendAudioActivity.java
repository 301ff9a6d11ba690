/*
 * Caller's waiting screen for an outgoing call: it rings, shows the callee's avatar and name, and
 * waits for the callee's reply. The static starter packs the BIMRtcInfo as a Parcelable together
 * with a token, user id and user name, which initData reads back. Caller-side status events decide
 * the outcome: timeout cancels the call, rejection closes the screen, and an answer opens the
 * audio or video call screen with the stored token, id and name. The cancel button and the timeout
 * both go through cancelFromCaller, which reports status 4 only after the cancel succeeds. isVideo
 * picks both the alive flag in RTCUtils and which call screen opens.
 */
package com.baidu.ihucdm.doctor.activity.rtc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.imrtc.BIMRtcClient;
import com.baidu.android.imrtc.BIMRtcInfo;
import com.baidu.android.imrtc.utils.IStatusListener;
import com.baidu.android.imrtc.utils.LogUtils;
import com.baidu.ihucdm.doctor.App;
import com.baidu.ihucdm.doctor.R;
import com.baidu.ihucdm.doctor.im.bean.RTCStatusChangeBean;
import com.baidu.ihucdm.doctor.im.bean.RtcExtBean;
import com.baidu.ihucdm.doctor.im.utils.RTCUtils;
import com.baidu.ihucdm.doctor.network.NetworkController;
import com.baidu.ihucdm.doctor.network.bean.RtcUpdateStatus;
import com.baidu.ihucdm.doctor.utils.VideoCallUtils;

import com.alibaba.fastjson.JSON;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 主叫方发起音频通话界面
 */
public class BrtcSendAudioActivity extends RtcBaseActivity implements View.OnClickListener {

    public static final String TAG = BrtcSendVideoActivity.class.getSimpleName();
    /**
     * The two cancel types only choose the toast text: 1 gives the timeout message, and any other
     * value gives the cancelled message.
     */
    public int CANCEL_TYPE_TIME_OUT = 1;
    public int CANCEL_TYPE_HANDLE = 2;
    public ImageView btnCancel;

    /**
     * Invitation from the Parcelable extra; its ext JSON fills rtcExtBean, and it goes with each
     * status report.
     */
    public BIMRtcInfo mBimRtcInfo;
    public RtcExtBean rtcExtBean;

    /**
     * Values read from the extras in initData and handed unchanged to the call screen once the
     * callee answers.
     */
    public long mUserId;
    public String token;
    public String mUserName;

    public ImageView ivAudioSend;
    public TextView tvNameAudioSend;

    /**
     * true in the video twin BrtcSendVideoActivity: the answered call opens BrtcVideoActivity.
     */
    public boolean isVideo;

    public static void startBrtcSendAudioActivity(Activity activity, BIMRtcInfo info, String token, long userId, String userName) {
        LogUtils.w(TAG, "openSendingVideoActivity :" + info.toString());
        // The intent is built on the app's current activity, while the start call goes through the
        // activity passed in.
        Intent intent = new Intent(App.getAppContext().getCurrentActivity(), BrtcSendAudioActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("BIM_RTC_INFO", info);
        args.putString("BIM_RTC_TOKEN", token);
        args.putLong("BIM_RTC_USER_ID", userId);
        args.putString("BIM_RTC_USER_NAME", userName);
        intent.putExtras(args);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_audio_send_btn_cancel:
                cancelFromCaller(CANCEL_TYPE_HANDLE, mBimRtcInfo);
                break;
        }
    }

    /**
     * With no invitation loaded it just finishes; otherwise it cancels the call described by
     * bimRtcInfo after RTCUtils.transformRtcInfo converts it. Only response code 0 reports status
     * 4, shows the toast and finishes, so a failed cancel leaves the screen open.
     */
    private void cancelFromCaller(final int type, BIMRtcInfo bimRtcInfo) {
        if (mBimRtcInfo == null) {
            this.finish();
            return;
        }
        BIMRtcClient.cancelCall(getApplicationContext(), RTCUtils.transformRtcInfo(bimRtcInfo), new IStatusListener() {
            @Override
            public void onResult(int responseCode, String msg) {
                LogUtils.d(TAG, "cancelCall responseCode :" + responseCode + ", msg :" + msg);
                if (responseCode == 0) {
                    updateStatus(4);
                    // A timeout passes type 1 and shows the timeout text; the cancel button passes
                    // 2 and shows the cancelled text.
                    RTCUtils.toast(App.getAppContext().getCurrentActivity(), type == CANCEL_TYPE_TIME_OUT ? "呼叫超时" : "已取消邀请");
                    BrtcSendAudioActivity.this.finish();
                }
            }
        });
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brtc_send_audio);
        // The ring started here is stopped in onDestroy, so every way the screen closes ends it.
        VideoCallUtils.getInstance().playCallMusic();
        // The same isVideo test in onDestroy lowers whichever flag was raised here.
        if (isVideo) {
            RTCUtils.isAliveVideoSend = true;
        } else {
            RTCUtils.isAliveAudioSend = true;
        }
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isVideo) {
            RTCUtils.isAliveVideoSend = false;
        } else {
            RTCUtils.isAliveAudioSend = false;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        VideoCallUtils.getInstance().stopMusic();
    }

    @Subscribe
    public void onEvent(RTCStatusChangeBean rtcStatusChangeBean) {
        if (rtcStatusChangeBean == null) {
            return;
        }

        // Only caller-side events are handled; a caller event with no BIMRtcInfo just closes the
        // screen.
        if (rtcStatusChangeBean.isCaller()) {
            BIMRtcInfo bimRtcInfo = rtcStatusChangeBean.getBimRtcInfo();
            if (bimRtcInfo == null) {
                this.finish();
                return;
            }
            // 1：超时，3：对方拒绝，2：对方已接听
            if (1 == rtcStatusChangeBean.getRoomStatus()) {
                // On timeout the call is cancelled with the event's info, so the 'call timed out'
                // toast appears only if the cancel succeeds.
                cancelFromCaller(CANCEL_TYPE_TIME_OUT, bimRtcInfo);
            } else if (3 == rtcStatusChangeBean.getRoomStatus()) {
                RTCUtils.toast(App.getAppContext().getCurrentActivity(), "对方拒绝了您的邀请");
                this.finish();
            }else if (2 == rtcStatusChangeBean.getRoomStatus()){
                if (isVideo) {
                    // The call screen gets the event's info as JSON, not mBimRtcInfo, plus the
                    // token, user id and name from the extras.
                    BrtcVideoActivity.startBrtcVideoActivity(BrtcSendAudioActivity.this, JSON.toJSONString(bimRtcInfo), token, mUserId, mUserName);
                } else {
                    BrtcAudioActivity.startBrtcAudioActivity(BrtcSendAudioActivity.this, JSON.toJSONString(bimRtcInfo), token, mUserId, mUserName, true);
                }
                // Finishing after starting the call screen takes this waiting screen away, and
                // onDestroy stops the ring.
                this.finish();
            }
        }
    }

    private void initData() {

        Intent intent = getIntent();

        if (intent == null) {
            return;
        }

        // Each extra is read only if present; a missing user id leaves mUserId at 0 and missing
        // strings stay null.
        if (intent.hasExtra("BIM_RTC_INFO")) {
            mBimRtcInfo = intent.getParcelableExtra("BIM_RTC_INFO");
        }
        if (intent.hasExtra("BIM_RTC_TOKEN")) {
            token = intent.getStringExtra("BIM_RTC_TOKEN");
        }
        if (intent.hasExtra("BIM_RTC_USER_ID")) {
            mUserId = intent.getLongExtra("BIM_RTC_USER_ID", 0);
        }
        if (intent.hasExtra("BIM_RTC_USER_NAME")) {
            mUserName = intent.getStringExtra("BIM_RTC_USER_NAME");
        }
        // Without an invitation or its ext string the name and photo stay unset and rtcExtBean
        // stays null.
        if (mBimRtcInfo == null) {
            return;
        }
        String ext = mBimRtcInfo.getRtcExt();

        if (TextUtils.isEmpty(ext)) {
            return;
        }
        rtcExtBean = JSON.parseObject(ext, RtcExtBean.class);

        if (rtcExtBean == null) {
            return;
        }

        // The photo is loaded with true, where the receiving screens pass false, and the label
        // shows the callee's name instead of the caller's.
        RTCUtils.downLoadPhoto(true, ext, ivAudioSend);

        tvNameAudioSend.setText(rtcExtBean.getCalleeName());
    }


    private void initView() {
        btnCancel = findViewById(R.id.iv_audio_send_btn_cancel);
        ivAudioSend = findViewById(R.id.iv_send_audio);
        tvNameAudioSend = findViewById(R.id.tv_name_send_audio);
        btnCancel.setOnClickListener(this);

    }

    /**
     * 修改状态
     */
    private void updateStatus(int status) {
        // Status 4 is the only value sent from this screen, after a successful cancel.
        RtcUpdateStatus updateStatus = new RtcUpdateStatus(rtcExtBean, status);
        NetworkController.updateRtcStatus(BrtcSendAudioActivity.this, updateStatus, mBimRtcInfo);
    }

}
