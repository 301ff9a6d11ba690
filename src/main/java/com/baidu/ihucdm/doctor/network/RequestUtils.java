/*
 * Builds and subscribes each backend call. Each one takes the shared Api proxy from RetrofitUtils
 * and runs the request on the IO scheduler with results on the main thread via RxHelper. When the
 * activity is an RxLifecycle type, the request is also cut off at its destroy event.
 */
package com.baidu.ihucdm.doctor.network;

import android.app.Activity;

import com.baidu.ihucdm.doctor.im.bean.ActivateDuDeviceBean;
import com.baidu.ihucdm.doctor.im.bean.ActivateDuDeviceParams;
import com.baidu.ihucdm.doctor.network.bean.GetAppVersionBean;
import com.baidu.ihucdm.doctor.network.bean.RtcUpdateStatus;

public class RequestUtils {

    /**
     * 设备激活
     */
    public static void activateDuDevice(Activity activity, int serialNumber, HealthObserver<ActivateDuDeviceBean> observer) {
        // The current time in milliseconds is passed with the request body, so every activation
        // call carries a fresh timestamp.
        RetrofitUtils.getApiUrl()
                .activateDuDevice(new ActivateDuDeviceParams(serialNumber), System.currentTimeMillis())
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    /**
     * 请求RN版本
     */
    public static void getRNVersion(Activity activity, HealthObserver<GetAppVersionBean> observer) {
        // The platform string and the number 5 are fixed here, so callers cannot choose them.
        RetrofitUtils.getApiUrl()
                .getAppVersionCode("Android", 5)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    /**
     * 更新房间及呼叫状态
     */
    public static void updateRtcStatus(Activity activity, RtcUpdateStatus rtcUpdateStatus, HealthObserver<RtcUpdateStatus> observer) {
        // rtcUpdateStatus is forwarded as is, so a null status from NetworkController reaches the
        // Api call unchanged.
        RetrofitUtils.getApiUrl()
                .updateRtcStatus(rtcUpdateStatus, System.currentTimeMillis())
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }
}
