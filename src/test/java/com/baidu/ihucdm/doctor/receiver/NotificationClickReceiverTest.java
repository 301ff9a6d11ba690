/*
 * Sends the notification-click broadcast to the app's own package and checks how
 * NotificationClickReceiver reacts in three app states: a screen that exists but is stopped, a
 * screen in the foreground, and no screen at all. The reaction is read back from the shadow
 * application's started activities, from the in-app broadcasts it recorded, and from the saved
 * preference.
 */
package com.baidu.ihucdm.doctor.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.ihucdm.doctor.App;
import com.baidu.ihucdm.doctor.react.RNMainActivity;
import com.baidu.ihucdm.doctor.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The notification click broadcast reaches the manifest receiver in each app state. */
@RunWith(RobolectricTestRunner.class)
public class NotificationClickReceiverTest {

    private final App app = App.getAppContext();

    private void click(String content) {
        // Restricting the broadcast to the package lets the manifest receiver get it.
        app.sendBroadcast(new Intent(NotificationClickReceiver.noticeClick)
                .setPackage(app.getPackageName()).putExtra("NOTIFICATION_CONTENT", content));
        // Idling the main looper runs onReceive before the assertions that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Intent> inAppBroadcasts() {
        List<Intent> out = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Only the in-app action is kept, which leaves out the click broadcast itself.
            if ("com.user.notification".equals(i.getAction())) out.add(i);
        }
        return out;
    }

    @Test
    public void backgroundBringsTheLauncherForwardAndBroadcastsTheContent() {
        // Taking the activity through pause and stop puts the app in the background while a screen
        // still exists.
        Robolectric.buildActivity(RNMainActivity.class).setup().pause().stop();
        // Starts left over from building the activity are cleared, so getNextStartedActivity sees
        // only what the receiver started.
        shadowOf(app).clearNextStartedActivities();
        click("{\"msg\":\"bg\"}");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RNMainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        // NEW_TASK is required because the start comes from a receiver context rather than an
        // activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        List<Intent> sent = inAppBroadcasts();
        assertEquals(1, sent.size());
        assertEquals("{\"msg\":\"bg\"}", sent.get(0).getStringExtra("info"));
        // Content delivered to a running screen is expected to carry type 1.
        assertEquals(1, sent.get(0).getIntExtra("type", 0));
        assertEquals(app.getPackageName(), sent.get(0).getPackage());
    }

    @Test
    public void foregroundOnlyBroadcasts() {
        Robolectric.buildActivity(RNMainActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        click("fg");
        // In the foreground nothing is started; the content is only broadcast.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("fg", inAppBroadcasts().get(0).getStringExtra("info"));
    }

    @Test
    public void notRunningLaunchesAndSavesTheContent() {
        // the process was started for this click: it runs, but has no screen yet
        click("fresh");
        assertEquals(RNMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // With no screen to receive a broadcast, the content is saved under
        // SaveNotificationBody_Key for later.
        assertEquals("fresh", SharedPreferenceUtils.getInstance().getString("SaveNotificationBody_Key"));
        assertTrue(inAppBroadcasts().isEmpty());

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // only a second process of the app is listed (this pid runs under another name)
        ActivityManager.RunningAppProcessInfo push = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":push", android.os.Process.myPid(), null);
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        list.add(push);
        // The process list is replaced with only the ":push" entry; the receiver still treats the
        // app as not running, so it launches and saves.
        shadowOf(am).setProcesses(list);
        click("cold");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RNMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("cold", SharedPreferenceUtils.getInstance().getString("SaveNotificationBody_Key"));
        assertTrue(inAppBroadcasts().isEmpty());
    }
}
