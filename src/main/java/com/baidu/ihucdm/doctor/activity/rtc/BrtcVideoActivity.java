/*
 * Video call screen: it runs the audio call screen's flow with the video flag set, and its
 * launcher passes the call info string, token, user id, display name and whether the caller opened
 * it.
 */
package com.baidu.ihucdm.doctor.activity.rtc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 视频通话界面：与音频通话界面相同，以视频加入房间
 */
public class BrtcVideoActivity extends BrtcAudioActivity {

    {
        // Set in an instance initializer, so the flag is already true when the activity's
        // lifecycle methods run.
        isVideo = true;
    }

    /*
     * 跳转到rtc视频界面
     */
    public static void startBrtcVideoActivity(Activity activity, String bimRtcInfo, String token,
                                              long userId, String displayName) {
        Intent intent = new Intent(activity, BrtcVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("BIM_RTC_INFO", bimRtcInfo);
        bundle.putString("BIM_RTC_TOKEN", token);
        bundle.putLong("BIM_RTC_USER_ID", userId);
        bundle.putString("BIM_RTC_USER_NAME", displayName);
        // the caller's ringing screen opens this one, so the caller sees the callee's photo
        bundle.putBoolean("BIM_RTC_AUDIO_IS_CALLER", activity instanceof BrtcSendVideoActivity);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
