/*
 * Shows an incoming audio-call invitation to the callee, rings, and lets the user accept or reject
 * it. onCreate inflates the layout, starts the ring, raises RTCUtils.isAliveAudioReceive and
 * registers with EventBus. initView then binds the views, and initData fills mBimRtcInfo and
 * rtcExtBean from the intent's JSON. A button tap goes through answer, which on success reports a
 * status to the server, opens BrtcAudioActivity if accepted, and finishes. A callee-side status
 * event of 4 also closes the screen, and onDestroy undoes the flag, the registration and the ring.
 */
package com.baidu.ihucdm.doctor.activity.rtc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.imrtc.BIMRtcClient;
import com.baidu.android.imrtc.notify.BIMInviteSyncRtcInfo;
import com.baidu.android.imrtc.send.BIMAnswerRtcInfo;
import com.baidu.android.imrtc.utils.IStatusListener;
import com.baidu.ihucdm.doctor.App;
import com.baidu.ihucdm.doctor.R;
import com.baidu.ihucdm.doctor.im.bean.RTCStatusChangeBean;
import com.baidu.ihucdm.doctor.im.bean.RtcExtBean;
import com.baidu.ihucdm.doctor.im.utils.RTCUtils;
import com.baidu.ihucdm.doctor.im.utils.RequsetPermissionUtils;
import com.baidu.ihucdm.doctor.network.NetworkController;
import com.baidu.ihucdm.doctor.network.bean.RtcUpdateStatus;
import com.baidu.ihucdm.doctor.utils.VideoCallUtils;

import com.alibaba.fastjson.JSON;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 被叫方接收音频通话界面
 */
public class BrtcReceiveAudioActivity extends RtcBaseActivity implements View.OnClickListener {

    public static final String TAG = "BrtcReceiveAudioActivity";

    /**
     * Caller details parsed from the invitation's ext JSON in initData and sent with every status
     * report; stays null when the extra, ext or the parse gives nothing.
     */
    public RtcExtBean rtcExtBean;

    /**
     * Invitation parsed from the BIM_RTC_INFO extra; answer reads its media type, room
     * description, token, user id and room name from it.
     */
    public BIMInviteSyncRtcInfo mBimRtcInfo;
    public ImageView ivAudioReceive;
    public TextView tvNameAudioReceive;

    @Override
    public void onClick(View v) {
        // Hang-up rejects at once. Accept first runs the permission check and answers with type 1
        // only when every requested permission was granted; otherwise it shows a toast and the
        // screen stays open.
        switch (v.getId()) {
            case R.id.video_handup_iv_receive_audio:
                answer(2);
                break;
            case R.id.video_receive_ok_iv_receive_audio:

                RequsetPermissionUtils.checkCameraPermission((allGranted, grantedPermissions, deniedPermissions) -> {
                    Log.i(TAG, "音视频申请的权限allGranted=" + allGranted);
                    if (allGranted) {
                        Log.i(TAG, "音视频所有申请的权限都已通过");
                        answer(1);
                    } else {
                        Log.i(TAG, "音视频您拒绝了如下权限");
                        Toast.makeText(App.getAppContext(), "请开启摄像头权限、麦克风权限", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }

    /**
     * 应答：1 接听，2 拒绝
     */
    private void answer(final int answerType) {
        BIMAnswerRtcInfo info = new BIMAnswerRtcInfo();
        info.setAnswerType(answerType);
        // The answer echoes the invitation's own media type and room description back.
        info.setAnswerMediaType(mBimRtcInfo.getMediaType());
        info.setAnswerDeviceInfo(mBimRtcInfo.getRtcRoomDes());
        BIMRtcClient.answer(this, info, new IStatusListener() {
            @Override
            public void onResult(int responseCode, String msg) {
                // Any non-zero response code does nothing: no status is reported and the screen
                // stays open, so the user can tap again.
                if (responseCode == 0) {
                    if (answerType == 1) {
                        // Status 1 is reported for an accepted call and 3 for a rejected one; the
                        // report is made before the call screen is opened.
                        updateStatus(1);
                        // The last argument is false here, while BrtcSendAudioActivity passes true
                        // when its callee answers.
                        BrtcAudioActivity.startBrtcAudioActivity(BrtcReceiveAudioActivity.this, JSON.toJSONString(mBimRtcInfo), mBimRtcInfo.getRtcRoomToken(), mBimRtcInfo.getRtcUserId(), mBimRtcInfo.getRtcRoomName(), false);
                    } else if (answerType == 2) {
                        updateStatus(3);
                        // The toast goes to the app's current activity because this one finishes
                        // right after.
                        RTCUtils.toast(App.getAppContext().getCurrentActivity(), "已拒绝对方的邀请");
                    }
                    finish();
                }
            }
        });
    }

    /**
     * 上报通话状态
     */
    private void updateStatus(int status) {
        RtcUpdateStatus updateStatus = new RtcUpdateStatus(rtcExtBean, status);
        NetworkController.updateRtcStatus(BrtcReceiveAudioActivity.this, updateStatus, mBimRtcInfo);
    }


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brtc_receive_audio);
        // The ring started here is stopped in onDestroy, so every way the screen closes ends it.
        VideoCallUtils.getInstance().playCallMusic();
        // Flag shared through RTCUtils that marks this receiving screen as alive until onDestroy
        // resets it.
        RTCUtils.isAliveAudioReceive = true;
        // Registers for status events posted through EventBus; onDestroy unregisters only while still
        // registered.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RTCUtils.isAliveAudioReceive = false;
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

        // Events from the caller side are ignored here; only a callee-side room status of 4 closes
        // the screen with a toast.
        if (rtcStatusChangeBean.isCaller()) {
            return;
        }
        // 4：主叫方已取消
        if (4 == rtcStatusChangeBean.getRoomStatus()) {
            RTCUtils.toast(this, "对方已取消");
            finish();
        }
    }

    private void initData() {

        Intent intent = getIntent();

        if (intent == null) {
            return;
        }
        // An extra that is present but empty closes the screen at once; a missing extra leaves
        // mBimRtcInfo null and the screen open without caller details.
        if (intent.hasExtra("BIM_RTC_INFO")) {
            String info = intent.getStringExtra("BIM_RTC_INFO");
            Log.i("rtcdebug===", "BrtcReceiveVideoActivity-initdata-info-" + info);
            if (TextUtils.isEmpty(info)) {
                finish();
                return;
            }
            mBimRtcInfo = JSON.parseObject(info, BIMInviteSyncRtcInfo.class);

            Log.i("rtcdebug===音频R", info);
        }
        if (mBimRtcInfo == null) {
            return;
        }
        // Without an ext string there is no caller name or photo, and rtcExtBean stays null.
        String ext = mBimRtcInfo.getRtcExt();

        if (TextUtils.isEmpty(ext)) {
            return;
        }

        rtcExtBean = JSON.parseObject(ext, RtcExtBean.class);

        if (rtcExtBean == null) {
            return;
        }
        // The photo is loaded from the raw ext JSON with false as the first argument; the sending
        // screen passes true.
        RTCUtils.downLoadPhoto(false, ext, ivAudioReceive);
        tvNameAudioReceive.setText(rtcExtBean.getCallerName());
    }


    private void initView() {
        ImageView ivHangup = findViewById(R.id.video_handup_iv_receive_audio);
        ImageView ivOk = findViewById(R.id.video_receive_ok_iv_receive_audio);

        ivAudioReceive = findViewById(R.id.iv_receive_audio);
        tvNameAudioReceive = findViewById(R.id.tv_name_receive_audio);

        ivOk.setOnClickListener(this);
        ivHangup.setOnClickListener(this);
    }

    /**
     * 从其他界面拉起本界面使用
     *
     * @param activity 拉起该界面的activity
     * @param info     邀请信息的JSON
     */
    public static void startBrtcReceiveAudioActivity(Activity activity, String info) {
        // The invitation travels as a JSON string extra that initData parses back.
        Intent intent = new Intent(activity, BrtcReceiveAudioActivity.class);
        intent.putExtra("BIM_RTC_INFO", info);
        activity.startActivity(intent);
    }


}
