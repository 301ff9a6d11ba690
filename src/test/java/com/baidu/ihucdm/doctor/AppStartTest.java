/*
 * Starts the app as the launcher would. It takes the Application Robolectric built from the
 * manifest, resolves the launcher intent to its activity class, brings that activity up to
 * resumed, and prints its view tree. It then checks the app-wide state the screen relies on while
 * the screen is showing. Pause and stop then check that the activity count drops back.
 */
package com.baidu.ihucdm.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.ihucdm.doctor.react.RNMainActivity;
import com.baidu.ihucdm.doctor.utils.SharedPreferenceUtils;
import com.baidu.ihucdm.doctor.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command: Robolectric creates App from the manifest, the launcher
 * intent opens its screen, and the screen that opens is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensWithTheAppSetUp() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getAppContext());
        // The launch intent comes from the manifest's launcher entry; null means none is declared.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(RNMainActivity.class, cls);

        // try-with-resources closes the controller when the block ends, whether or not an
        // assertion fails.
        try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch)) {
            // setup() runs the activity through create, start and resume and makes it visible.
            Activity screen = controller.setup().get();
            System.out.println("Started " + app.getClass().getName() + " (" + app.getString(R.string.app_name) + ")");
            System.out.println("Screen opened: " + screen.getClass().getName() + " title=\"" + screen.getTitle() + "\"");
            print(screen.getWindow().getDecorView(), "  ");

            assertEquals("the built-in bundle on a fresh install", "file:///android_asset/index.bundle",
                    bundleShown(screen));
            assertSame(screen, app.getCurrentActivity());
            assertEquals(1, App.getActivityCount());
            // Here the proxy hands the URL back unchanged.
            assertEquals("http://a/v.mp4", App.getProxy().getProxyUrl("http://a/v.mp4"));
            SharedPreferenceUtils.getInstance().putString("k", "v");
            assertEquals("v", SharedPreferenceUtils.getInstance().getString("k"));
            SpUtil.setVirtualSn("SN1");
            assertEquals("SN1", SpUtil.getVirtualSn());

            // Only pause and stop run, not destroy, yet the count is back to 0.
            controller.pause().stop();
            assertEquals(0, App.getActivityCount());
        }
    }

    /** The text the launcher shows: the bundle path it hosts. */
    public static String bundleShown(Activity launcher) {
        // Assumes the first child of the content view is a TextView; any other view throws a
        // ClassCastException.
        return ((TextView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    /**
     * Depth-first walk that prints each view's simple class name and text, with two more spaces of
     * indent per level.
     */
    private static void print(View v, String indent) {
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
