/*
 * Shows an incoming video-call invitation to the callee with a ringtone, an avatar and the
 * caller's name, and two buttons to accept or reject. onCreate registers with EventBus, starts the
 * ring, raises RTCUtils.isAliveVideoReceive, then binds the views in initView before initData
 * reads the invitation JSON into mBimRtcInfo and the caller details into rtcExtBean. Taps go to
 * answer, which waits for the IM RTC client's result and, on code 0, reports a call status, opens
 * BrtcVideoActivity if accepted, and finishes. A callee-side status event of 4 also closes the
 * screen, and onDestroy resets the flag, unregisters and stops the ring.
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
 * 被叫方接收视频通话界面
 */
public class BrtcReceiveVideoActivity extends RtcBaseActivity implements View.OnClickListener {

    public static final String TAG = "BrtcReceiveVideoActivity";

    /**
     * Caller details parsed in initData from the invitation's ext string; included in each status
     * report and left null when that string is missing or empty.
     */
    public RtcExtBean rtcExtBean;

    /**
     * Invitation parsed from the BIM_RTC_INFO extra; every answer reads fields from it, and the
     * accepted path also passes its token, user id and room name to the video screen.
     */
    public BIMInviteSyncRtcInfo mBimRtcInfo;
    public TextView tvNameVideoReceive;
    public ImageView ivVideoReceive;

    @Override
    public void onClick(View v) {
        // Rejecting needs no permission. Accepting runs the permission check first, and only when
        // every requested permission was granted does it answer with type 1; a denial shows a
        // toast and keeps the invitation on screen.
        switch (v.getId()) {
            case R.id.video_handup_iv_receive_viode:
                answer(2);
                break;
            case R.id.video_receive_ok_iv_receive_viode:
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
        Log.i("rtcdebug===", "视频receive——video=answerType=" + answerType);
        BIMAnswerRtcInfo info = new BIMAnswerRtcInfo();
        info.setAnswerType(answerType);
        // Media type and room description are copied straight from the invitation into the answer.
        info.setAnswerMediaType(mBimRtcInfo.getMediaType());
        info.setAnswerDeviceInfo(mBimRtcInfo.getRtcRoomDes());
        BIMRtcClient.answer(this, info, new IStatusListener() {
            @Override
            public void onResult(int responseCode, String msg) {
                Log.i("rtcdebug===", "answer-i=" + responseCode + "-s=" + msg);
                // Only response code 0 acts; on any other code no status is sent and the screen is
                // not closed.
                if (responseCode == 0) {
                    if (answerType == 1) {
                        // Status 1 for accepted and 3 for rejected is reported before the next
                        // screen opens or the toast shows.
                        updateStatus(1);
                        // Unlike the audio receiver, the video screen is started without a
                        // trailing boolean.
                        BrtcVideoActivity.startBrtcVideoActivity(BrtcReceiveVideoActivity.this, JSON.toJSONString(mBimRtcInfo), mBimRtcInfo.getRtcRoomToken(), mBimRtcInfo.getRtcUserId(), mBimRtcInfo.getRtcRoomName());
                    } else if (answerType == 2) {
                        updateStatus(3);
                        // The toast is shown on the app's current activity since this one finishes
                        // right after.
                        RTCUtils.toast(App.getAppContext().getCurrentActivity(), "已拒绝对方的邀请");
                    }
                    // finish runs for both answers; onDestroy then stops the ring and clears the
                    // alive flag.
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
        NetworkController.updateRtcStatus(BrtcReceiveVideoActivity.this, updateStatus, mBimRtcInfo);
    }


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brtc_receive);
        Log.i(TAG, "onCreate----------");
        //注册EventBus
        EventBus.getDefault().register(this);
        // The ring started here is stopped in onDestroy, so every way the screen closes ends it.
        VideoCallUtils.getInstance().playCallMusic();
        // Flag shared through RTCUtils marking this receiving screen as open until onDestroy
        // resets it.
        RTCUtils.isAliveVideoReceive = true;
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RTCUtils.isAliveVideoReceive = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        VideoCallUtils.getInstance().stopMusic();
    }

    @Subscribe
    public void onEvent(RTCStatusChangeBean rtcStatusChangeBean) {
        Log.i("rtcdebug===", "onEvent=rtcStatusChangeBean=" + rtcStatusChangeBean.getRoomStatus());
        if (rtcStatusChangeBean == null) {
            return;
        }

        // Caller-side events are skipped; the callee side acts only on room status 4, showing a
        // toast and closing.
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
        Log.i(TAG, "initData-intent=" + intent);
        if (intent == null) {
            return;
        }
        // A present but empty extra closes the screen immediately; with no extra at all,
        // mBimRtcInfo stays null and the screen stays open without name or photo.
        if (intent.hasExtra("BIM_RTC_INFO")) {
            String info = intent.getStringExtra("BIM_RTC_INFO");
            Log.i("rtcdebug===", "BrtcReceiveVideoActivity-initdata-info-" + info);
            if (TextUtils.isEmpty(info)) {
                finish();
                return;
            }
            mBimRtcInfo = JSON.parseObject(info, BIMInviteSyncRtcInfo.class);

        }
        if (mBimRtcInfo == null) {
            return;
        }
        // An empty ext stops here, leaving rtcExtBean null and the name and photo unset.
        String ext = mBimRtcInfo.getRtcExt();
        Log.i("rtcdebug===", String.valueOf(ext));
        if (TextUtils.isEmpty(ext)) {
            return;
        }

        rtcExtBean = JSON.parseObject(ext, RtcExtBean.class);

        if (rtcExtBean == null) {
            return;
        }
        // The photo comes from the raw ext JSON with false as the first argument, the same as on
        // the audio receiver.
        RTCUtils.downLoadPhoto(false, ext, ivVideoReceive);
        tvNameVideoReceive.setText(rtcExtBean.getCallerName());
    }


    private void initView() {

        Log.i(TAG, "initView");
        ImageView ivHangup = findViewById(R.id.video_handup_iv_receive_viode);
        ImageView ivOk = findViewById(R.id.video_receive_ok_iv_receive_viode);

        ivVideoReceive = findViewById(R.id.iv_receive_video);
        tvNameVideoReceive = findViewById(R.id.tv_name_receive_video);

        ivHangup.setOnClickListener(this);
        ivOk.setOnClickListener(this);
    }

    /**
     * 从其他界面拉起本界面使用
     *
     * @param activity 拉起该界面的activity
     * @param info     邀请信息
     * @param result   邀请信息的JSON
     */
    public static void startBrtcReceiveVideoActivity(Activity activity, BIMInviteSyncRtcInfo info, String result) {
        // The info parameter is used only in these log lines; the result JSON is what goes into
        // the intent.
        Log.i(TAG, "openSendingVideoActivity :" + info.toString());
        Log.i(TAG, "openSendingVideoActivity-activity :" + activity);

        // The intent's context is the app's current activity, while the start call goes through
        // the activity passed in.
        Intent intent = new Intent(App.getAppContext().getCurrentActivity(), BrtcReceiveVideoActivity.class);

        intent.putExtra("BIM_RTC_INFO", result);
        activity.startActivity(intent);
    }


}
