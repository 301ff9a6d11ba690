/*
 * Reports network state through ConnectivityManager. getNetType maps no active network to 0, Wi-Fi
 * to 100 and any other type to its platform subtype code, and isWifiNetType just compares that
 * result with 100. isConnected asks instead whether the active network's capabilities are
 * validated.
 */
package com.baidu.ihucdm.doctor.im.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.baidu.ihucdm.doctor.App;
import com.baidu.util.LogUtil;

/**
 * 描述： 网络相关工具类
 */

public class RequsetNetworkUtils extends BaseUtils {
    public static int getNetType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return 0;
        }
        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return 100;
        } else {
            // A mobile network whose subtype is unknown also yields 0, the same value as having no
            // network.
            return activeNetworkInfo.getSubtype();
        }
    }

    public static boolean isWifiNetType(Context context) {
        int netType = getNetType(context);
        return netType == 100 ? true : false;
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isConnected(Context context) {
        // The context argument is ignored, and the application context is used instead.
        ConnectivityManager manager = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = manager.getActiveNetwork();
        NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(activeNetwork);
        // Null capabilities, as with no active network, count as offline. A network that is
        // connected but not validated by the system, for example behind a captive portal, also
        // gives false.
        if (networkCapabilities != null) {
            LogUtil.logI("devlog===Avalible", "NetworkCapalbilities:" + networkCapabilities.toString());
            return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        return false;
    }
}
