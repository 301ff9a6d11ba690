/*
 * Adapts an RxJava Observer to two callbacks. Each onNext value goes to onSuccess, and an error
 * goes to onFailure. The subscribe and complete events are only logged.
 */
package com.baidu.ihucdm.doctor.network;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<T> {
    public static final String TAG = "BaseObserver";

    @Override
    public void onSubscribe(Disposable disposable) {
        //这个方法执行在 onNext()之前 如果需要取消订阅则调用disposable.dispose()
        Log.e(TAG, "onSubscribe:");
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "Throwable: " + e.getMessage());
        e.printStackTrace();
        // Every error is reported with the same code, -1000, so subclasses can tell errors apart
        // only by the throwable or by the message built by RxExceptionUtils.exceptionHandler.
        onFailure(-1000, e, RxExceptionUtils.exceptionHandler(e));
    }

    @Override
    public void onComplete() {
        Log.e(TAG, "onComplete: ");
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(int code, Throwable ex, String msg);
}
