/*
 * Supplies RxJava transformers that subscribe upstream on the IO scheduler and deliver on the
 * Android main thread. For RxLifecycle components they also end the stream when the component's
 * lifecycle ends. composeContext chooses the binding from the runtime type of the Context it is
 * given.
 */
package com.baidu.ihucdm.doctor.network;

import android.content.Context;

import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.components.RxActivity;
import com.trello.rxlifecycle3.components.RxFragment;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle3.components.support.RxFragmentActivity;

import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxHelper {

    /**
     * Checks the three RxLifecycle activity types in turn and binds each to DESTROY. Any other
     * Context, including a plain Activity, gets the observable back unbound, so its request keeps
     * running after the screen closes.
     */
    public static <T> ObservableSource<T> composeContext(Context lifecycle, Observable<T> oBservable) {
        if (lifecycle instanceof RxActivity) {
            return oBservable.compose(((RxActivity) lifecycle).bindUntilEvent(ActivityEvent.DESTROY));
        } else if (lifecycle instanceof RxFragmentActivity) {
            return oBservable.compose(((RxFragmentActivity) lifecycle).bindUntilEvent(ActivityEvent.DESTROY));
        } else if (lifecycle instanceof RxAppCompatActivity) {
            return oBservable.compose(((RxAppCompatActivity) lifecycle).bindUntilEvent(ActivityEvent.DESTROY));
        } else {
            return oBservable;
        }
    }

    /**
     * 切换线程
     */
    public static <T> ObservableTransformer<T, T> observableIO2Main(final Context context) {
        return upstream -> {
            Observable<T> observable = upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            return composeContext(context, observable);
        };
    }

    /**
     * Uses bindToLifecycle rather than a fixed event, so the stream ends at the fragment event
     * that mirrors the one where subscription happened.
     */
    public static <T> ObservableTransformer<T, T> observableIO2Main(final RxFragment lifecycle) {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle.bindToLifecycle());
    }

    /**
     * Flowable variant that only switches threads and applies no lifecycle binding.
     */
    public static <T> FlowableTransformer<T, T> flowbleIO2Main() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
