package com.baidu.ihucdm.doctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.ihucdm.doctor.App;
import com.baidu.ihucdm.doctor.react.RNMainActivity;
import com.baidu.ihucdm.doctor.utils.CommonUtils;
import com.baidu.ihucdm.doctor.utils.SharedPreferenceUtils;

/**
 * @Description : 接收点击通知的广播
 */
//接收点击通知的广播来启动当前的app
public class NotificationClickReceiver extends BroadcastReceiver {

    public static final String TAG = "zhangxue===pushzx";
    public static final String noticeClick = "android.intent.action.noticeClick_doctor";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Guards against a null context, intent or action so the equals call below cannot throw.
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        if (intent.getAction().equals(noticeClick)) {
            String notificationContent = intent.getStringExtra("NOTIFICATION_CONTENT");
            //app未启动，先拉起再说
            // A process started just for this receiver is running but has no screen yet.
            if (!CommonUtils.isAppRunning(context, "com.baidu.ihucdm.doctor") || App.getAppContext().getCurrentActivity() == null) {
                Log.i(TAG, "App死的状态");
                // When the app has no screen, the launch intent starts it and the content is
                // stored for pickup on startup; the return skips the in-app broadcast because no
                // receiver is alive yet.
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
                //将推送内容存起来，当app拉活的时候拿出来用
                SharedPreferenceUtils.getInstance().putString("SaveNotificationBody_Key", notificationContent);
                return;
            } else if (!CommonUtils.isAppForeground()) {
                //app后台，调起来
                Log.i(TAG, "App在后台状态");
                // Background case: this brings RNMainActivity forward; NEW_TASK is needed because
                // a receiver context has no activity task.
                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launchIntent.setClass(context, RNMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(launchIntent);
            }
            // 把推送内容广播给app内处理
            Log.i(TAG, "App在前台状态");
            // Reached in both the background and foreground cases, so the content is always
            // delivered by broadcast once the process is alive.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.user.notification");
            // Setting the package keeps this broadcast inside the app itself.
            broadcastIntent.setPackage(context.getPackageName());
            broadcastIntent.putExtra("info", notificationContent);
            broadcastIntent.putExtra("type", 1);
            context.sendBroadcast(broadcastIntent);
        }
    }
}
