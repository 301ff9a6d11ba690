/*
 * Static helpers that answer app-wide questions. They read a raw config resource as one string,
 * tell whether the app has visible activities or a live process, and check whether the active
 * network has verified internet access. None of them keeps state of its own: each call reads from
 * the App application object or a system service.
 */
package com.baidu.ihucdm.doctor.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import com.baidu.ihucdm.doctor.App;
import com.baidu.ihucdm.doctor.R;
import com.baidu.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class CommonUtils {
    public static final String TAG = "zhangxue===commonutils";


    /**
     * Reads the tnconfig raw resource line by line and joins the lines with no separator, so line
     * breaks are lost. A read error is printed and the text read so far is returned; an empty
     * resource gives an empty string.
     */
    public static String getFromRaw() {
        String home = "";
        InputStream is = App.getAppContext().getResources().openRawResource(R.raw.tnconfig);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                home += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the reader also closes the underlying resource stream, so only the
                // reader needs closing.
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.i("zhangxue===", "raw,config.ini内容如下" + home);
        return home;
    }


    /**
     * 当前app是否处于前台状态
     *
     * @return 是否处于前台
     */
    public static boolean isAppForeground() {
        // True only while App reports more than zero activities; how that count is kept is up to
        // App.
        return App.getActivityCount() > 0;
    }

    /**
     * 检查app进程是否正在运行
     *
     * @param context
     * @param packageName 进程名
     * @return
     */
    public static boolean isAppRunning(Context context, String packageName) {
        Log.i(TAG, "context=" + context);

        //获取当前运行的所有应用进程信息
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        int myPid = android.os.Process.myPid();
        Log.i(TAG, "myPid=" + myPid);
        for (ActivityManager.RunningAppProcessInfo apm : infos) {
            Log.i(TAG, "myPid=" + apm.pid + "--processName=" + apm.processName);
        }
        for (ActivityManager.RunningAppProcessInfo apm : infos) {
            Log.i(TAG, "myPid=" + apm.pid + "--processName=" + apm.processName);
            // Only the calling process's own pid can match, so the result is true when this very
            // process is named packageName, not merely when some other process of that package
            // exists. Example: called from a process named packageName plus a suffix, the names
            // differ and the method returns false.
            if (apm.pid == myPid && packageName.equals(apm.processName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 判断是否有网络连接,包含4g,wifi
     *
     * @return
     */
    public static boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network currentNetwork = connectivityManager.getActiveNetwork();
        //获取当前网络的Capabilities
        NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(currentNetwork);
        // caps is null when the system has no capability information for the active network, and
        // that case counts as not connected.
        if (caps != null) {
            LogUtil.logI("zhangxue===Avalible", "NetworkCapalbilities:" + caps.toString());
            //判断当前网络连接是否已验证可访问互联网
            return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } else {
            return false;
        }
    }
}
