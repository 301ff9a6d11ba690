package com.baidu.ihucdm.doctor.network;

import android.content.Context;

import f.C.a.b.a.b_2;
import f.C.a.b.a_2;

import h.a.FlowableTransformer;
import h.a.Observable;
import h.a.ObservableSource;
import h.a.ObservableTransformer;
import h.a.a.b.AndroidSchedulers;
import h.a.i.Schedulers;

public class RxHelper {

    /**
     * Ties the stream to the DESTROY event when the context is one of the known lifecycle types;
     * any other context gets no automatic disposal.
     */
    public static <T> ObservableSource<T> composeContext(Context lifecycle, Observable<T> oBservable) {
        if (lifecycle instanceof a_2) {
            return oBservable.compose(((a_2) lifecycle).a(f.C.a.a.a_2.DESTROY));
        } else if (lifecycle instanceof b_2) {
            return oBservable.compose(((b_2) lifecycle).bindUntilEvent(f.C.a.a.a_2.DESTROY));
        } else if (lifecycle instanceof f.C.a.b.a.a_2) {
            return oBservable.compose(((f.C.a.b.a.a_2) lifecycle).bindUntilEvent(f.C.a.a.a_2.DESTROY));
        } else {
            // Unbound streams keep running after the screen closes and can deliver to a destroyed
            // activity.
            return oBservable;
        }
    }

    /**
     * 切换线程
     */
    public static <T> ObservableTransformer<T, T> observableIO2Main(final Context context) {
        // subscribeOn moves the request off the main thread; observeOn returns results to it
        // before the lifecycle binding is applied.
        return upstream -> {
            Observable<T> observable = upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            return composeContext(context, observable);
        };
    }

    public static <T> ObservableTransformer<T, T> observableIO2Main(final f.C.a.b.b_2 lifecycle) {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle.a());
    }

    public static <T> FlowableTransformer<T, T> flowbleIO2Main() {
        return f.e.a.a.d.b_2.a;
    }
}
