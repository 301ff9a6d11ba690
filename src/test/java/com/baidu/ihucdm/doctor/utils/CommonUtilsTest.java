/*
 * Checks CommonUtils and SNUtil helpers: the raw config text, the serial read from a system
 * property, the process and foreground checks, and connectivity based on the active network's
 * capabilities.
 */
package com.baidu.ihucdm.doctor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.baidu.ihucdm.doctor.App;
import com.baidu.ihucdm.doctor.react.RNMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemProperties;

/** Device, app state and network helpers. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void configSerialAndAppState() {
        // The raw resource's content is expected exactly, including the section header.
        assertEquals("[server]host=127.0.0.1", CommonUtils.getFromRaw());

        ShadowSystemProperties.override("ro.serialno", "DU0042");
        assertEquals("DU0042", SNUtil.getDeviceSerial());

        App app = App.getAppContext();
        // Processes are matched by full process name, and no ":push" process is running here.
        assertTrue(CommonUtils.isAppRunning(app, "com.baidu.ihucdm.doctor"));
        assertFalse(CommonUtils.isAppRunning(app, "com.baidu.ihucdm.doctor:push"));
        // The app counts as foreground only once an activity is set up, so these two checks must
        // stay in order.
        assertFalse(CommonUtils.isAppForeground());
        Robolectric.buildActivity(RNMainActivity.class).setup();
        assertTrue(CommonUtils.isAppForeground());
    }

    @Test
    public void connectedOnlyWhenTheNetworkIsValidated() {
        ConnectivityManager cm = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // INTERNET alone is not enough; the check also needs VALIDATED.
        assertFalse(CommonUtils.isConnected());
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities object is changed after it was registered, and the check sees the
        // change.
        assertTrue(CommonUtils.isConnected());
        shadowOf(cm).setActiveNetworkInfo(null);
        // Without an active network the result is false, whatever capabilities were set.
        assertFalse(CommonUtils.isConnected());
    }
}
