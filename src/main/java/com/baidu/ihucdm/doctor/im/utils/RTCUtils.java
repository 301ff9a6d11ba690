/*
 * Starts outgoing audio or video calls through the BIM RTC client, and keeps the current call's
 * state in static fields that every caller shares. startChat asks for camera and microphone
 * permission, then createRoom fills inviteUser, mName and mExtBean from the callee JSON and
 * creates a room. Its callback stores the room id, token and user id, sends an invite built by
 * inviteEvent and, on success, opens the send page chosen by mMediaType. Later helpers such as
 * transformRtcInfo read inviteUser again, so they rely on an earlier initInviteUser having
 * succeeded.
 */
package com.baidu.ihucdm.doctor.im.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.android.imrtc.BIMRtcClient;
import com.baidu.android.imrtc.BIMRtcInfo;
import com.baidu.android.imrtc.notify.BIMInviteSyncRtcInfo;
import com.baidu.android.imrtc.send.BIMCancelRtcInfo;
import com.baidu.android.imrtc.send.BIMCloseRoomRtcInfo;
import com.baidu.android.imrtc.send.BIMInviteRtcInfo;
import com.baidu.android.imrtc.utils.IStatusListener;
import com.baidu.android.imrtc.utils.LogUtils;
import com.baidu.ihucdm.doctor.App;
import com.baidu.ihucdm.doctor.R;
import com.baidu.ihucdm.doctor.activity.rtc.BrtcSendAudioActivity;
import com.baidu.ihucdm.doctor.activity.rtc.BrtcSendVideoActivity;
import com.baidu.ihucdm.doctor.im.bean.RTCParamBean;
import com.baidu.ihucdm.doctor.im.bean.RtcExtBean;
import com.baidu.ihucdm.doctor.im.utils.image.PicassoUtil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 音视频工具类
 */

public class RTCUtils {
    public static final String TAG ="devlog===RTCUtils";
    public static final String BIM_RTC_IS_CALLER = "BIM_RTC_IS_CALLER";
    public static final String BIM_RTC_AUDIO_IS_CALLER = "BIM_RTC_AUDIO_IS_CALLER";
    public static final String BIM_RTC_INFO = "BIM_RTC_INFO";
    public static final String BIM_RTC_ROOM_ID = "BIM_RTC_ROOM_ID";
    public static final String BIM_RTC_TOKEN = "BIM_RTC_TOKEN";
    /**用户id**/
    public static final String BIM_RTC_USER_ID = "BIM_RTC_USER_ID";
    /**用户名称**/
    public static final String BIM_RTC_USER_NAME = "BIM_RTC_USER_NAME";

    /**
     * These three are overwritten in each createRoom callback before responseCode is checked, so a
     * failed creation still replaces them with whatever the result object holds.
     */
    public static String mRoomId;
    public static String token;
    public static long mUserId;
    //音视频
    public static boolean isAliveVideo, isAliveVideoSend, isAliveVideoReceive;
    /**
     * The six flags are combined only by isCalling, which reports a call as running when any one
     * of them is true; this class never sets them.
     */
    public static boolean isAliveAudio, isAliveAudioSend, isAliveAudioReceive;

    /**
     * 当前媒体类型：1--音频  2--视频
     */
    public static int mMediaType;
    /**
     * The single callee of the current call. It is null until initInviteUser parses non-empty
     * JSON, and transformRtcInfo reads its fields without checking for null.
     */
    public static BIMInviteRtcInfo.BIMInviteUser inviteUser;
    public static String mName;
    /**
     * Serialized into the invite's rtcExt by inviteEvent; downLoadPhoto parses that same JSON
     * shape back to find photo URLs.
     */
    public static RtcExtBean mExtBean;

    //发起音视频操作
    public static void createRoom(int mediaType, String inviteUserJson) {
        // The media type is stored before the room exists and is read later by openVideoPage
        // inside the invite callback, so a second createRoom started in between changes which page
        // opens.
        mMediaType = mediaType;
        // Cleared first, so an empty or unparsable JSON fails the check below instead of ringing
        // the callee of an earlier call.
        inviteUser = null;
        initInviteUser(inviteUserJson);

        if (inviteUser == null)
        {
            Toast.makeText(App.getAppContext(),"联系人信息不能为空",Toast.LENGTH_SHORT).show();
            return;
        }

        // The callback reads result and copies its fields before it looks at responseCode.
        BIMRtcClient.createRoom(App.getAppContext(), "cdm_rtc", (responseCode, msg, result) -> {
            mRoomId = result.roomId;
            token = result.token;
            mUserId = result.useId;
            LogUtils.e(TAG, "rtcCreateRoom responseCode :" + responseCode + ", msg :" + msg
                    + "创建房间回调" + "-"+ result.roomId);

            if (responseCode == 0) {
                // Apart from the room id and media type, the invite is built from the static
                // inviteUser and mExtBean set by initInviteUser above.
                final BIMInviteRtcInfo info = inviteEvent(mRoomId, mediaType);
                BIMRtcClient.invite(App.getAppContext(), info, new IStatusListener() {
                    @Override
                    public void onResult(int errorNo, String msg) {
                        Log.i(TAG, "invite:" + errorNo + ", msg :" + msg);
                        if (errorNo == 0) {
                            Log.i(TAG, "邀请成功");
                            // The page gets the invite info here, and token, mUserId and mName
                            // from the static fields set earlier in this flow.
                            openVideoPage(info);
                        } else {
                            // toast shows nothing when there is no current activity, so a failed
                            // invite can go unreported.
                            toast(App.getAppContext().getCurrentActivity(), "呼叫失败");
                        }
                    }
                });
            } else {
                toast(App.getAppContext().getCurrentActivity(), "呼叫失败");
            }
        });
    }

    /**
     * 对方下载头像
     *
     * @param isCaller true: 去取 被叫方头像 false 去取 主叫方头像
     */
    public static void downLoadPhoto(boolean isCaller, String rtcExt, ImageView pic) {
        // With isCaller true the local user placed the call, so the callee's photo is shown, and
        // the other way round. Empty ext JSON, a null view, a null parse or an empty URL leave the
        // view unchanged.
        if (TextUtils.isEmpty(rtcExt) || pic == null) {
            return;
        }
        RtcExtBean extInfo = JSON.parseObject(rtcExt, RtcExtBean.class);

        if (extInfo == null) {
            return;
        }
        Log.i(TAG,extInfo.toString());
        if (isCaller) {
            /**获取被呼叫方的头像**/
            if (!TextUtils.isEmpty(extInfo.getCalleePhotoUrl())) {
                PicassoUtil.setImg(extInfo.getCalleePhotoUrl(), R.drawable.icon_avatar_patient, pic);
            }
        } else {
            if (!TextUtils.isEmpty(extInfo.getCallerPhotoUrl())) {
                PicassoUtil.setImg(extInfo.getCallerPhotoUrl(), R.drawable.icon_avatar_patient, pic);
            }
        }
    }

    /**
     * On empty input or a null parse this returns without touching inviteUser, mName or mExtBean.
     * That is why createRoom clears inviteUser before calling it.
     */
    public static void initInviteUser(String rtcParam) {

        if (TextUtils.isEmpty(rtcParam)) return;

        RTCParamBean rtcParamBean = JSON.parseObject(rtcParam, RTCParamBean.class);
        if (rtcParamBean== null)
        {
            return;
        }
        inviteUser = new BIMInviteRtcInfo.BIMInviteUser();
        inviteUser.cuid = rtcParamBean.getCalleeCuid();
        inviteUser.thirdUserId = rtcParamBean.getCalleeBaiduUid();
        inviteUser.uk =rtcParamBean.getCalleeUk();
        inviteUser.appVersion = "5";
        inviteUser.appId = 0L; // 替换为 IM 服务的 appId

        mName = rtcParamBean.getCalleeName();
        // Both sides' names and photo URLs are carried, so whichever side reads the ext can pick
        // the other party's photo.
        mExtBean = new RtcExtBean(rtcParamBean.getCallerName(),
                rtcParamBean.getCallerPhotoUrl(),
                rtcParamBean.getCalleeName(),
                rtcParamBean.getCalleePhotoUrl(),
                rtcParamBean.getDoctorId(),
                rtcParamBean.getUserId());

    }

    /**
     * The parameter mRoomId shadows the static field of the same name. The invite list always
     * holds exactly one entry, the static inviteUser, and the room type is fixed at 1.
     */
    public static BIMInviteRtcInfo inviteEvent(String mRoomId, int mediaType) {

        BIMInviteRtcInfo info = new BIMInviteRtcInfo(App.getAppContext());
        info.setRtcRoomId(mRoomId);
        info.setRtcRoomType(1);
        info.setMediaType(mediaType);
        List<BIMInviteRtcInfo.BIMInviteUser> inviteUsers = new ArrayList<>();
        inviteUsers.add(inviteUser);
        info.setBIMInviteUsers(inviteUsers);
        info.setRtcExt(JSON.toJSONString(mExtBean));
        return info;
    }

    /**
     * Only media type 2 counts as video; a null info or any other value, including 1 for audio,
     * gives false.
     */
    public static boolean isVideo(BIMInviteSyncRtcInfo info) {
        if (info == null) {
            return false;
        }

        // 2 为视频
        if (info.getMediaType() == 2) {
            return true;
        }
        return false;
    }

    //打开音视频聊天页面
    public static void openVideoPage(BIMInviteRtcInfo info) {

        // For a media type other than 1 or 2 the invite has already been sent, but no page opens.
        if (mMediaType == 2)
        {
            BrtcSendVideoActivity.startBrtcSendVideoActivity(App.getAppContext().getCurrentActivity(),
                    info, token, mUserId, mName);

        }else if (mMediaType == 1)
        {
            BrtcSendAudioActivity.startBrtcSendAudioActivity(App.getAppContext().getCurrentActivity(),
                    info, token, mUserId, mName);
        }
    }

    /**
     * 挂断通话
     */
    public static BIMCloseRoomRtcInfo getBIMCloseRoomRtcInfo(String roomId) {
        // Only the room id is set on the close request.
        BIMCloseRoomRtcInfo info = new BIMCloseRoomRtcInfo();
        info.setRtcRoomId(roomId);
        return info;
    }

    /**
     * 判断用户当前是否已经进入过房间
     */
    public static boolean isCalling() {

        Log.i("devlog====", "isCalling-isAliveVideo=" + isAliveVideo + "isAliveVideoSend=" + isAliveVideoSend + "-isAliveVideoReceive=" + isAliveVideoReceive
                + "-isAliveAudio=" + isAliveAudio + "-isAliveAudioSend=" + isAliveAudioSend + "-isAliveAudioReceive=" + isAliveAudioReceive);
        if (isAliveVideo || isAliveVideoSend || isAliveVideoReceive || isAliveAudio || isAliveAudioSend || isAliveAudioReceive) {
            return true;
        }
        return false;
    }

    /**
     * Builds a cancel request for rtcInfo's room, addressed to the one static inviteUser by
     * copying its appId, cuid, uk and thirdUserId. Both rtcInfo and inviteUser must be non-null.
     */
    public static BIMCancelRtcInfo transformRtcInfo(BIMRtcInfo rtcInfo) {
        BIMCancelRtcInfo cInfo = new BIMCancelRtcInfo();
        cInfo.setRtcRoomId(rtcInfo.getRtcRoomId());
        List<BIMCancelRtcInfo.BIMCancelUser> cancelUsers = new ArrayList<>();
        BIMCancelRtcInfo.BIMCancelUser cancelU = new BIMCancelRtcInfo.BIMCancelUser();
        cancelU.appId = inviteUser.appId;
        cancelU.cuid = inviteUser.cuid;
        cancelU.uk = inviteUser.uk;
        cancelU.thirdUserId = inviteUser.thirdUserId;
        cancelUsers.add(cancelU);
        cInfo.setBIMCancelUsers(cancelUsers);
        return cInfo;
    }

    /**
     * Returns null for a null input and for any subtype other than BIMInviteSyncRtcInfo, so
     * callers must check the result.
     */
    public static BIMInviteSyncRtcInfo transformInfoToSyncRtcInfo(BIMRtcInfo rtcInfo) {
        if (rtcInfo == null) {
            return null;
        }
        if (rtcInfo instanceof BIMInviteSyncRtcInfo) {
            return (BIMInviteSyncRtcInfo) rtcInfo;
        }
        return null;
    }

    /**
     * Posting to the UI thread lets SDK callbacks call this from any thread; a null activity means
     * no toast.
     */
    public static void toast(final Activity activity, final String toastMsg) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 方法说明：申请摄像头和麦克风权限，全部通过后创建房间
     */
    public static void startChat(final int mediaType, final String inviteUserJson) {

        // createRoom runs only when every requested permission is granted; if the current activity
        // is not a FragmentActivity, checkCameraPermission never calls back and nothing happens.
        RequsetPermissionUtils.checkCameraPermission((allGranted, granted, denied) -> {
            Log.i("devlog===", "音视频申请的权限allGranted=" + allGranted);
            if (allGranted) {
                Log.i("devlog===", "音视频所有申请的权限都已通过");
                createRoom(mediaType,inviteUserJson);
            }else {
                Log.i("devlog===", "音视频您拒绝了如下权限");
                // The denial message uses the application context directly, so it does not depend
                // on a current activity.
                Toast.makeText(App.getAppContext(), "请开启摄像头权限、麦克风权限", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
