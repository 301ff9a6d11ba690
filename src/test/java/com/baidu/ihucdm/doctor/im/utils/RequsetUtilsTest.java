/*
 * Checks RequsetNetworkUtils and RequsetPermissionUtils against Robolectric's shadow
 * ConnectivityManager and shadow permission state. The network test swaps the active NetworkInfo
 * between wifi, mobile LTE and none, and reads the type and connectivity after each swap. The
 * permission test grants permissions one at a time, then checks the group check, the runtime
 * request issued from an activity, and a stored first-request flag.
 */
package com.baidu.ihucdm.doctor.im.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.baidu.ihucdm.doctor.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Network type and permission helpers. */
@RunWith(RobolectricTestRunner.class)
public class RequsetUtilsTest {

    /**
     * Permissions granted through shadowOf(app) stay in place for the rest of the test, so the
     * later checks depend on the earlier grants.
     */
    private final App app = App.getAppContext();

    @Test
    public void netTypeWifiMobileOrNone() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wifi is reported as 100, not as the subtype passed in (0).
        assertEquals(100, RequsetNetworkUtils.getNetType(app));
        assertTrue(RequsetNetworkUtils.isWifiNetType(app));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // For mobile, the TelephonyManager subtype is returned as it is.
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, RequsetNetworkUtils.getNetType(app));
        assertFalse(RequsetNetworkUtils.isWifiNetType(app));

        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The VALIDATED capability is attached to the active network; the test expects isConnected
        // to be true even when its argument is null.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        assertTrue(RequsetNetworkUtils.isConnected(null));

        // Without active network info, the type falls back to 0 and the network counts as not
        // connected, even though capabilities were set above.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, RequsetNetworkUtils.getNetType(app));
        assertFalse(RequsetNetworkUtils.isConnected(app));
    }

    @Test
    public void permissionChecksRequestAndFirstRequestFlag() {
        String[] both = {RequsetPermissionUtils.CAMERA, RequsetPermissionUtils.AUDIO};
        // A null permission is never reported as admitted.
        assertFalse(RequsetPermissionUtils.isAdmit(app, null));
        shadowOf(app).grantPermissions(RequsetPermissionUtils.CAMERA);
        assertTrue(RequsetPermissionUtils.isAdmit(app, RequsetPermissionUtils.CAMERA));
        // The group check needs every listed permission, and only CAMERA is granted so far.
        assertFalse(RequsetPermissionUtils.isPermissionGroupGranted(app, both));
        shadowOf(app).grantPermissions(RequsetPermissionUtils.AUDIO);
        assertTrue(RequsetPermissionUtils.isPermissionGroupGranted(app, both));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null array issues no request at all.
        RequsetPermissionUtils.requsetPermission(activity, null);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        RequsetPermissionUtils.requsetPermission(activity, both);
        assertArrayEquals(both, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The request is expected to carry request code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The flag reads true until saveRequsetCameraPermission stores it, so these two calls must
        // stay in this order.
        assertTrue(RequsetPermissionUtils.isFirstRequsetCameraPermission(app));
        RequsetPermissionUtils.saveRequsetCameraPermission(app);
        assertFalse(RequsetPermissionUtils.isFirstRequsetCameraPermission(app));
    }
}
