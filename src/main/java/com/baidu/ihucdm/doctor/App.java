/*
 * Application that publishes itself through a static getter, sets up the two preference helpers,
 * and follows activity lifecycle callbacks to track the current activity and how many activities
 * are started. The callback registered in onCreate writes both values, and getCurrentActivity and
 * getActivityCount read them. getProxy builds one video cache proxy around the application on
 * first use, so it needs onCreate to have run first.
 */
package com.baidu.ihucdm.doctor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.baidu.ihucdm.doctor.utils.SharedPreferenceUtils;
import com.baidu.ihucdm.doctor.utils.SpUtil;
import com.danikula.videocache.HttpProxyCacheServer;

public class App extends Application {

    /**
     * Set in onCreate and null before it, so a static getter called earlier returns null.
     */
    private static App sApp;
    private static int sActivityCount;
    private static HttpProxyCacheServer sProxy;
    private Activity mCurrentActivity;

    public static App getAppContext() {
        return sApp;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /** Activities started and not yet stopped: above 0 while the app is in the foreground. */
    public static int getActivityCount() {
        return sActivityCount;
    }

    public static HttpProxyCacheServer getProxy() {
        // Created on the first call and reused by every later call.
        if (sProxy == null) {
            sProxy = new HttpProxyCacheServer(sApp);
        }
        return sProxy;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        sActivityCount = 0;
        SharedPreferenceUtils.getInstance().init(this);
        SpUtil.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Both created and resumed set the current activity, so when the user returns to a
                // screen, the resumed one wins.
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                sActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Starts and stops come in pairs: when one screen opens another, the count goes 1,
                // then 2, then back to 1 when the first stops.
                sActivityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is still the current one, so a screen
                // that has already taken over is kept.
                if (mCurrentActivity == activity) {
                    mCurrentActivity = null;
                }
            }
        });
    }
}
