/*
 * Caller-side video ringing screen: it runs the parent's outgoing call flow with the video flag
 * set, and its static launcher packs the call info, token, user id and name into the intent.
 */
package com.baidu.ihucdm.doctor.activity.rtc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.android.imrtc.BIMRtcInfo;
import com.baidu.android.imrtc.utils.LogUtils;
import com.baidu.ihucdm.doctor.App;

/**
 * 主叫方发起视频通话界面：与音频发起界面相同，对方接听后进入视频通话界面 BrtcVideoActivity
 */
public class BrtcSendVideoActivity extends BrtcSendAudioActivity {

    {
        // An instance initializer runs before any lifecycle method, so the inherited flag is
        // already true when onCreate reads it.
        isVideo = true;
    }

    public static void startBrtcSendVideoActivity(Activity activity, BIMRtcInfo info, String token, long userId, String userName) {
        // info must not be null, because its toString is logged before anything else.
        LogUtils.w(TAG, "openSendingVideoActivity :" + info.toString());
        Intent intent = new Intent(App.getAppContext().getCurrentActivity(), BrtcSendVideoActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("BIM_RTC_INFO", info);
        args.putString("BIM_RTC_TOKEN", token);
        args.putLong("BIM_RTC_USER_ID", userId);
        args.putString("BIM_RTC_USER_NAME", userName);
        intent.putExtras(args);
        activity.startActivity(intent);
    }
}
