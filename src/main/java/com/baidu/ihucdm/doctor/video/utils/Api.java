/*
 * Declares the Retrofit endpoints, which resolve against the base URL of the client built in
 * BaseNetWork. The face login, name-auth, auth and match-face calls send a raw RequestBody with a
 * stamp header, and the last three also send a cookie header. Those four and openHealth return an
 * unparsed ResponseBody through Call, while the other three return RxJava Observables of typed
 * beans.
 */
package com.baidu.ihucdm.doctor.video.utils;

import com.baidu.ihucdm.doctor.im.bean.ActivateDuDeviceBean;
import com.baidu.ihucdm.doctor.im.bean.ActivateDuDeviceParams;
import com.baidu.ihucdm.doctor.network.bean.GetAppVersionBean;
import com.baidu.ihucdm.doctor.network.bean.RtcUpdateStatus;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface Api {

    /**
     * Each fixed version header applies only to its own method: 0.5 here and on faceCertification,
     * 1.0 on faceFollow and matchFace, and 1.1 on openHealth.
     */
    @Headers({"version:0.5"})
    @POST("famg/ly/login/face")
    Call<ResponseBody> faceLogin(@Body RequestBody body, @Header("stamp") Long stamp);

    @Headers({"version:0.5"})
    @POST("famg/ly/user/name-auth")
    Call<ResponseBody> faceCertification(@Body RequestBody body, @Header("stamp") Long stamp, @Header("cookie") String cookie);

    @Headers({"version:1.0"})
    @POST("famg/ly/user/auth")
    Call<ResponseBody> faceFollow(@Body RequestBody body, @Header("stamp") Long stamp, @Header("cookie") String cookie);

    @Headers({"version:1.0"})
    @POST("famg/ly/user/match-face")
    Call<ResponseBody> matchFace(@Body RequestBody body, @Header("stamp") Long stamp, @Header("cookie") String cookie);

    @Headers({"version:1.1"})
    @POST("diagnosis/log/record")
    Call<ResponseBody> openHealth(@Body RequestBody body);

    /**
     * These endpoints return Observable instead of Call and send typed beans, so they depend on the
     * converters registered in BaseNetWork.
     */
    @POST("famg-doctor/app/dial/update-status")
    Observable<RtcUpdateStatus> updateRtcStatus(@Body RtcUpdateStatus bean, @Header("stamp") Long stamp);

    @POST("famg-doctor/user/du-device/activate")
    Observable<ActivateDuDeviceBean> activateDuDevice(@Body ActivateDuDeviceParams params, @Header("stamp") Long stamp);


    /**
     * Both values go into the query string, the int as its decimal text.
     */
    @GET("app/get-app-version")
    Observable<GetAppVersionBean> getAppVersionCode(@Query("platform") String platform, @Query("nativeCode") int nativeCode);
}
