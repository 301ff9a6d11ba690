package com.baidu.ihucdm.doctor.video.utils;

import com.baidu.ihucdm.doctor.im.bean.ActivateDuDeviceBean;
import com.baidu.ihucdm.doctor.im.bean.ActivateDuDeviceParams;
import com.baidu.ihucdm.doctor.network.bean.GetAppVersionBean;
import com.baidu.ihucdm.doctor.network.bean.RtcUpdateStatus;

import h.a.m;

import k.c.a_2;
import k.c.e_2;
import k.c.h_2;
import k.c.i_2;
import k.c.l_2;
import k.c.q;
import k.d_2;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Header values are fixed per endpoint; "stamp" and "cookie" are sent as headers, and a null stamp
 * or cookie drops that header.
 */
public interface Api {

    @i_2({"version:0.5"})
    @l_2("famg/ly/login/face")
    d_2<ResponseBody> faceLogin(@a_2 RequestBody body, @h_2("stamp") Long stamp);

    @i_2({"version:0.5"})
    @l_2("famg/ly/user/name-auth")
    d_2<ResponseBody> faceCertification(@a_2 RequestBody body, @h_2("stamp") Long stamp, @h_2("cookie") String cookie);

    @i_2({"version:1.0"})
    @l_2("famg/ly/user/auth")
    d_2<ResponseBody> faceFollow(@a_2 RequestBody body, @h_2("stamp") Long stamp, @h_2("cookie") String cookie);

    @i_2({"version:1.0"})
    @l_2("famg/ly/user/match-face")
    d_2<ResponseBody> matchFace(@a_2 RequestBody body, @h_2("stamp") Long stamp, @h_2("cookie") String cookie);

    @i_2({"version:1.1"})
    @l_2("diagnosis/log/record")
    d_2<ResponseBody> openHealth(@a_2 RequestBody body);

    /**
     * These endpoints return the m type instead of d_2 and send typed beans, so they depend on the
     * converters registered in BaseNetWork.
     */
    @l_2("famg-doctor/app/dial/update-status")
    m<RtcUpdateStatus> updateRtcStatus(@a_2 RtcUpdateStatus bean, @h_2("stamp") Long stamp);

    @l_2("famg-doctor/user/du-device/activate")
    m<ActivateDuDeviceBean> activateDuDevice(@a_2 ActivateDuDeviceParams params, @h_2("stamp") Long stamp);


    /**
     * Query parameters go in the URL; nativeCode is a primitive and cannot be left out.
     */
    @e_2("app/get-app-version")
    m<GetAppVersionBean> getAppVersionCode(@q("platform") String platform, @q("nativeCode") int nativeCode);
}
