/*
 * Checks and requests runtime permissions, and records in SharedPreferences whether the camera
 * permission has been asked for before. isAdmit checks one permission and isPermissionGroupGranted
 * requires every one in an array. requsetPermission asks through the Activity API, and
 * checkCameraPermission asks for camera and microphone through PermissionX on the current
 * FragmentActivity. checkCameraPermission passes the outcome on to the callback, which
 * RTCUtils.startChat uses to decide whether to create a room.
 */
package com.baidu.ihucdm.doctor.im.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.baidu.android.imsdk.utils.LogUtils;
import com.baidu.ihucdm.doctor.App;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：权限申请工具类
 */

public class RequsetPermissionUtils extends BaseUtils {
    /**
     * 录音权限
     **/
    public static final String AUDIO = "android.permission.RECORD_AUDIO";

    /**
     * 权限请求码---录音权限授权 code
     **/
    public static final int AUDIO_CODE = 20;

    /**
     * 拍照的权限
     **/
    public static final String CAMERA = "android.permission.CAMERA";

    /**
     * 拍照授权 code
     **/
    public static final int CAMERA_CODE = 21;

    /**
     * 文件--临时
     **/
    public static final String SDCARD_WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * SD卡授权 code
     **/
    public static final int SDCARD_CODE = 22;

    /**
     * 写文件授权 code
     **/
    public static final int WRITE_SDCARD_CODE = 23;

    /**
     * 判断是否包含所有权限
     */
    public static boolean isPermissionGroupGranted(Context context, String[] permissionGroup) {
        // An empty array has nothing to fail, so it returns true.
        for (String permission : permissionGroup) {
            if (!isAdmit(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断是否已授予指定权限
     */
    public static boolean isAdmit(Context context, String permission) {

        // A null permission name counts as not granted.
        if (permission == null) {
            return false;
        }

        // Below API 23 permissions are granted at install time, so the older path uses
        // checkCallingOrSelfPermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkSelfPermission = context.checkSelfPermission(permission);
            if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } else {
            int checkCallingOrSelfPermission = context.checkCallingOrSelfPermission(permission);
            if (checkCallingOrSelfPermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 方法说明：活动获取权限
     */
    public static void requsetPermission(Activity activity, String[] permissions) {

        if (permissions == null) return;

        if (Build.VERSION.SDK_INT >= 23) {
            // Request code 2 differs from every code constant in this class; the result arrives in
            // the activity's onRequestPermissionsResult with that code. Below API 23 nothing is
            // requested and only a log line is written.
            activity.requestPermissions(permissions, 2);
        } else {
            LogUtils.d("RequsetPermissionUtils", "no permission");
        }
    }


    /**
     * 摄像头权限请求状态的存储键
     */
    public static final String PLUGIN_PERMISSION_DATA = "baidu_implugin_permission_data";
    public static final String PLUGIN_PERMISSION_CAMERA = "baidu_implugin_permission_camera";

    /**
     * 保存请求状态
     */
    public static void saveRequsetCameraPermission(Context context) {
        // Writing false marks the camera permission as already requested.
        // isFirstRequsetCameraPermission returns true until this has run, because a missing key
        // falls back to true.
        context.getSharedPreferences(PLUGIN_PERMISSION_DATA, Context.MODE_PRIVATE)
                .edit().putBoolean(PLUGIN_PERMISSION_CAMERA, false).apply();
    }

    /**
     * 判断是否需要第一次请求权限
     *
     * @return false 不需要
     */
    public static boolean isFirstRequsetCameraPermission(Context context) {
        return context.getSharedPreferences(PLUGIN_PERMISSION_DATA, Context.MODE_PRIVATE)
                .getBoolean(PLUGIN_PERMISSION_CAMERA, true);
    }


    public static void checkCameraPermission(RequestCallback callback) {

        Activity currentActivity = App.getAppContext().getCurrentActivity();
        // The request needs a FragmentActivity; for any other activity, or none, the callback is never
        // called.
        if (currentActivity instanceof FragmentActivity) {
            final FragmentActivity fragmentActivity = (FragmentActivity) currentActivity;

            // The list names camera first, then audio, and the callback's granted and denied lists
            // contain these same names.
            List<String> permiList = new ArrayList<>();
            permiList.add(Manifest.permission.CAMERA);
            permiList.add(Manifest.permission.RECORD_AUDIO);

            PermissionX.init(fragmentActivity).permissions(permiList).request((allGranted, granted, denied) -> {
                // With a null callback the dialog is still shown, but its outcome is dropped.
                if (callback != null) {
                    callback.onResult(allGranted, granted, denied);
                }
            });
        }
    }
}
