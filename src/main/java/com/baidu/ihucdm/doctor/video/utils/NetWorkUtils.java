/*
 * Provides one lazily created instance, which derives its own Retrofit from the shared one in
 * BaseNetWork and caches a single proxy per service interface.
 */
package com.baidu.ihucdm.doctor.video.utils;

import java.util.HashMap;

import retrofit2.Retrofit;

public class NetWorkUtils extends BaseNetWork {

    public static final String TAG = NetWorkUtils.class.getCanonicalName();
    public static volatile NetWorkUtils sInstance;
    public Retrofit mRetrofit;
    public final HashMap<Class, Object> mServiceCache = new HashMap<>();

    /**
     * Double-checked lazy singleton; sInstance is volatile, so no thread sees it half built.
     */
    public static NetWorkUtils instance() {
        if (sInstance == null) {
            synchronized (NetWorkUtils.class) {
                if (sInstance == null)
                    sInstance = new NetWorkUtils();
            }
        }
        return sInstance;
    }

    /**
     * BaseNetWork's constructor runs first and fills sRetrofit and baseurl. newBuilder therefore
     * keeps the shared client and adapters while taking the current base URL.
     */
    public NetWorkUtils() {
        Retrofit.Builder builder = sRetrofit.newBuilder();
        builder.baseUrl(baseurl);
        mRetrofit = builder.build();
    }

    @Override
    public synchronized <T> T getService(Class<T> serviceCls) {
        T t = (T) sInstance.mServiceCache.get(serviceCls);
        if (t == null) {
            t = sInstance.mRetrofit.create(serviceCls);
            sInstance.mServiceCache.put(serviceCls, t);
        }
        return t;
    }
}
