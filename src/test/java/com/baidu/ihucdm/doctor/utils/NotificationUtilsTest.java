/*
 * Posts two full-screen call notifications through NotificationUtils and reads them back from the
 * shadow NotificationManager. The test checks that the second replaces the first, the channel and
 * notification attributes, and the activity intent behind the full-screen PendingIntent, then that
 * clearing removes everything.
 */
package com.baidu.ihucdm.doctor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.baidu.ihucdm.doctor.App;
import com.baidu.ihucdm.doctor.react.RNMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The incoming-call notification and clearing it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {

    @Test
    public void fullScreenNotificationOpensTheScreenAndIsCleared() {
        App app = App.getAppContext();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationUtils utils = new NotificationUtils(app);

        utils.sendNotificationFullScreen("来电", "{\"rtcRoomId\":1}", RNMainActivity.class);
        // Both calls post under the same fixed id, so the second replaces the first and its extras
        // win.
        utils.sendNotificationFullScreen("来电", "{\"rtcRoomId\":2}", RNMainActivity.class);

        // one notification (fixed id 1) on the high-importance channel, the latest call's extras
        assertEquals(1, shadowOf(nm).size());
        // The channel is looked up under NotificationUtils.id.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel(NotificationUtils.id).getImportance());
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("来电", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Notification.CATEGORY_CALL, n.category);
        assertEquals(Notification.PRIORITY_MAX, n.priority);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The saved intent is the activity intent that the full-screen PendingIntent would launch.
        Intent opened = shadowOf(n.fullScreenIntent).getSavedIntent();
        assertTrue(shadowOf(n.fullScreenIntent).isActivityIntent());
        assertEquals(RNMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("{\"rtcRoomId\":2}", opened.getStringExtra("BIM_RTC_INFO"));
        // NEW_TASK is needed because the screen is opened from outside any activity.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // If the PendingIntent has neither mutability flag, the test passes only while the app
        // targets an SDK below S (31).
        if ((shadowOf(n.fullScreenIntent).getFlags() & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) == 0) {
            assertTrue("a device refuses a PendingIntent without a mutability flag from target 31",
                    app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.S);
        }

        utils.clearAllNotifiication();
        // After clearing, the manager holds no notifications.
        assertEquals(0, shadowOf(nm).size());
    }
}
