/*
 * Gives activities a fixed start-up order: onCreate asks the subclass for a layout id through
 * initView, sets that layout and binds views with ButterKnife, then calls initData. Subscriptions
 * added through addDispose are cleared in onDestroy, where the view binding is also released.
 */
package com.baidu.ihucdm.doctor.video;

import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseActivity extends AppCompatActivity{

    public Unbinder mUnbinder;
    public CompositeDisposable mCompositeDisposable;

    public void addDispose(Disposable d){
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(d);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A zero id skips setContentView and binding, leaving mUnbinder null. An exception
            // from initView or setContentView is only printed, and initData still runs.
            int layoutResID = initView(savedInstanceState);
            if (layoutResID != 0) {
                setContentView(layoutResID);
                mUnbinder = ButterKnife.bind(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initData(savedInstanceState);
    }

    public abstract int initView(Bundle savedInstanceState);

    public abstract void initData(Bundle savedInstanceState);

    @Override
    public void onDestroy() {
        unDispose();
        // Dropping the cleared composite means a later addDispose creates a new one.
        mCompositeDisposable = null;
        // The check against Unbinder.EMPTY skips calling unbind() on that shared value.
        if (mUnbinder != null && mUnbinder != Unbinder.EMPTY) {
            mUnbinder.unbind();
        }
        this.mUnbinder = null;
        super.onDestroy();
    }

    /**
     * 清除 Disposable
     */
    public void unDispose() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }
}
