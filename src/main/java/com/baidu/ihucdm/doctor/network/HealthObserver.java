package com.baidu.ihucdm.doctor.network;

import android.app.Activity;

/**
 * Observer for the health server's requests, made for the screen that sends them; subclasses give
 * onSuccess and onFailure.
 */
public abstract class HealthObserver<T> extends BaseObserver<T> {
    /**
     * Public so that subclasses' onSuccess and onFailure can reach the screen that sent the
     * request.
     */
    public Activity mActivity;

    public HealthObserver(Activity activity) {
        this.mActivity = activity;
    }
}
