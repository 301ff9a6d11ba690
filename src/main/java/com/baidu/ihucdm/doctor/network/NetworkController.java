/*
 * Sends three backend requests from an Activity: device activation, a version fetch and a
 * call-status report, each through an inline HealthObserver whose failure callback does nothing.
 * updateRtcStatus subscribes the report request first. Then, when both its arguments are present,
 * it asks the IM RTC client to close the room, unless the dial status is 1.
 */
package com.baidu.ihucdm.doctor.network;

import android.app.Activity;
import android.util.Log;

import com.baidu.android.imrtc.BIMRtcClient;
import com.baidu.android.imrtc.BIMRtcInfo;
import com.baidu.android.imrtc.send.BIMCloseRoomRtcInfo;
import com.baidu.ihucdm.doctor.im.bean.ActivateDuDeviceBean;
import com.baidu.ihucdm.doctor.network.bean.GetAppVersionBean;
import com.baidu.ihucdm.doctor.network.bean.RtcUpdateStatus;

import com.alibaba.fastjson.JSON;

public class NetworkController {
    public static final String TAG = "zx-NetworkController";

    /**
     * 设备激活
     */
    public static void activateDuDevice(Activity activity, int serialNumber) {
        HealthObserver<ActivateDuDeviceBean> observer = new HealthObserver<ActivateDuDeviceBean>(activity) {
            @Override
            public void onSuccess(ActivateDuDeviceBean s) {
                // The response object may be null, so the ternary avoids calling toString on it.
                Log.i(TAG, s == null ? null : s.toString());
            }

            @Override
            public void onFailure(int code, Throwable ex, String msg) {
            }
        };
        RequestUtils.activateDuDevice(activity, serialNumber, observer);
    }

    /**
     * The version response is fetched, but neither callback uses it, so the call has no visible
     * effect.
     */
    public static void getRnVersionCode(Activity activity) {
        HealthObserver<GetAppVersionBean> observer = new HealthObserver<GetAppVersionBean>(activity) {
            @Override
            public void onFailure(int code, Throwable ex, String msg) {
            }

            @Override
            public void onSuccess(GetAppVersionBean s) {
            }
        };
        RequestUtils.getRNVersion(activity, observer);
    }

    /**
     * 更新房间及呼叫状态
     */
    public static void updateRtcStatus(Activity activity, RtcUpdateStatus rtcUpdateStatus, BIMRtcInfo bimRtcInfo) {
        HealthObserver<RtcUpdateStatus> observer = new HealthObserver<RtcUpdateStatus>(activity) {
            @Override
            public void onSuccess(RtcUpdateStatus s) {
                Log.i(TAG, JSON.toJSONString(s));
            }

            @Override
            public void onFailure(int code, Throwable ex, String msg) {
            }
        };
        // The report carries the call's own room, for caller and callee alike.
        if (rtcUpdateStatus != null && bimRtcInfo != null) rtcUpdateStatus.setRoomName(bimRtcInfo.getRtcRoomId());
        // The status update is sent whether or not rtcUpdateStatus is null.
        RequestUtils.updateRtcStatus(activity, rtcUpdateStatus, observer);
        ///调用bim关闭会话接口
        if (rtcUpdateStatus == null || bimRtcInfo == null) {
            return;
        }
        try {
            // Any dial status other than 1 closes the room: for example, status 2 closes it and
            // status 1 leaves it open.
            if (rtcUpdateStatus.getDialStatus() != 1) {
                BIMCloseRoomRtcInfo closeRoomRtcInfo = new BIMCloseRoomRtcInfo();
                closeRoomRtcInfo.setRtcRoomId(bimRtcInfo.getRtcRoomId());
                // The close result arrives through the callback and is only logged. An exception
                // thrown while building or issuing the close is caught below and printed, so it
                // never reaches the caller.
                BIMRtcClient.closeRoom(activity, closeRoomRtcInfo, (responseCode, message) -> {
                    Log.i(TAG, "responseCode=" + responseCode + "-message=" + message);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
