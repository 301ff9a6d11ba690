/*
 * Builds one OkHttpClient and one Retrofit, held in static fields, the first time any subclass is
 * constructed. The setup uses 10-second read, write and connect timeouts, logs full bodies,
 * converts with Gson and adapts calls for RxJava2. Subclasses turn that shared setup into service
 * proxies through getService.
 */
package com.baidu.ihucdm.doctor.video.utils;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public abstract class BaseNetWork {

    public static final String TAG = BaseNetWork.class.getCanonicalName();
    public static final int CONNECT_TIMEOUT = 10;//10s
    public static final int WRITE_TIMEOUT = 10;//10s
    public static final int READ_TIMEOUT = 10;//10s
    public static String baseurl;
    public static Retrofit sRetrofit;
    public static OkHttpClient sOkHttpClient = null;

    public BaseNetWork() {
        // This is read again on every construction, so baseurl holds the latest property value
        // even though sRetrofit keeps the URL from the first build.
        baseurl = System.getProperty("doctor.service.url", "https://service.example/");
        Log.e(TAG, "baseurl:" + baseurl);
        if (sOkHttpClient == null) {
            // Logs each call's request and response with their bodies.
            HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
            logger.setLevel(HttpLoggingInterceptor.Level.BODY);
            sOkHttpClient = new OkHttpClient.Builder()
                    .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .addInterceptor(logger)
                    .build();

            Retrofit.Builder builder = new Retrofit.Builder();
            builder.client(sOkHttpClient);
            builder.addConverterFactory(GsonConverterFactory.create());
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            // Retrofit rejects a base URL whose path does not end in a slash, so the property
            // value must keep one.
            builder.baseUrl(baseurl);
            sRetrofit = builder.build();
        }
    }

    public abstract <T> T getService(Class<T> serviceCls);

}
