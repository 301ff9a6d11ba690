/*
 * Builds and posts a high-priority, call-style notification whose full-screen launch opens a given
 * activity with the message text attached. sendNotificationFullScreen drives the flow: on API 26
 * and above it registers the channel, builds a notification against that channel id and posts it;
 * below API 26 it does nothing. The system notification manager is looked up lazily and then kept
 * in a field.
 */
package com.baidu.ihucdm.doctor.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.baidu.ihucdm.doctor.R;

/**
 * @Description : 兼容O的通知Notification
 */
public class NotificationUtils extends ContextWrapper {
    public static final String TAG = "NotificationUtils";

    public static final String name = "video_notification";
    public static final String id = "channel_1";

    public NotificationManager manager;

    public Context mContext;

    public NotificationUtils(Context base) {
        super(base);
        mContext = base;
    }

    /**
     * Cancels every notification this app has posted, not only the ones sent through this class.
     */
    public void clearAllNotifiication() {
        NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
    /**
     * 创建Notification通道
     */
    public void createNotificationChannel() {
        // Registering a channel whose id already exists does not add a second channel, so calling
        // this before every notification adds no duplicates.
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        getManager().createNotificationChannel(channel);
    }

    /**
     * 获取通知管理器
     */
    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    /**
     * 获取适配Android 8.0(SDK API26)的Notification
     *
     * @param  incoming BIM_RTC_INFO消息体
     */
    public Notification getChannelNotificationQ(String title, String incoming, Class targetActivity) {
        Intent fullScreenIntent = new Intent(this, targetActivity);
        fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fullScreenIntent.putExtra("BIM_RTC_INFO", incoming);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
        // extras, so the launch always carries the latest incoming text.
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(this, 0, fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //高优先级、带全屏Intent的来电通知
        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, id);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setCategory(NotificationCompat.CATEGORY_CALL)
                        .setFullScreenIntent(fullScreenPendingIntent, true);
        return notificationBuilder.build();
    }


    /**
     * 发送某个通知,Notification
     *
     *  @param incoming 消息内容
     */
    public void sendNotificationFullScreen(String title, String incoming, Class targetActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            Notification notification = getChannelNotificationQ(title, incoming, targetActivity); // Notification的模板
            // The fixed id 1 makes each new notification replace the previous one instead of
            // stacking beside it.
            getManager().notify(1, notification);
        }
    }

}
