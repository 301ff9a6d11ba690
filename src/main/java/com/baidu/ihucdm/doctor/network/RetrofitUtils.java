/*
 * Lazily builds one Retrofit Api proxy shared by all requests. It sits on an OkHttp client with
 * 10-second read, connect and write timeouts, a logging interceptor and retry on connection
 * failure. Retrofit adds RxJava2 call adapting and Gson conversion on top. getApiUrl creates the
 * proxy once under a class lock, and later calls return the cached instance.
 */
package com.baidu.ihucdm.doctor.network;

import com.baidu.ihucdm.doctor.network.interceptor.LogInterceptor;
import com.baidu.ihucdm.doctor.video.utils.Api;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.OkHttpClient;

public class RetrofitUtils {

    public static final String TAG = "RetrofitUtils";
    /**
     * Cache filled by the first getApiUrl call and returned unchanged after that.
     */
    public static Api mApiUrl;
    public static final int READ_TIMEOUT = 10;
    public static final int CONNECT_TIMEOUT = 10;
    public static final int WRITE_TIMEOUT = 10;

    public static Api getApiUrl() {
        ///采用DCL的单例模式
        if (mApiUrl == null) {
            synchronized (RetrofitUtils.class) {
                // The second null check, inside the lock, stops two threads that both saw null
                // from each building an instance.
                if (mApiUrl == null) {
                    // A short-lived RetrofitUtils instance exists only to reach the private
                    // builder methods.
                    mApiUrl = new RetrofitUtils().createApi();
                }
            }
        }
        return mApiUrl;
    }

    private Api createApi() {
        OkHttpClient okHttpClient = initOkHttp();
        Retrofit retrofit = initRetrofit(okHttpClient);
        return retrofit.create(Api.class);
    }

    private OkHttpClient initOkHttp() {
        return new OkHttpClient()
                .newBuilder()
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                ///拦截自定义的日志管理
                .addInterceptor(new LogInterceptor())
                ///支持请求重试
                .retryOnConnectionFailure(true)
                .build();
    }

    private Retrofit initRetrofit(OkHttpClient client) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(client);
        builder.baseUrl(getBaseUrl());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.addConverterFactory(GsonConverterFactory.create());
        return builder.build();
    }

    private String getBaseUrl() {
        // The base URL can be overridden with the doctor.health.url system property. It is read
        // only when the Api is first built, so later changes have no effect, and Retrofit requires
        // the value to end with a slash.
        return System.getProperty("doctor.health.url", "https://health.example/");
    }
}
