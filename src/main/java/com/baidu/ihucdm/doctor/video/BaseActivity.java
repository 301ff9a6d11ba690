package com.baidu.ihucdm.doctor.video;

import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import c.b.a.n;

import h.a.b.a_2;
import h.a.b.b_2;

/**
 * Subclasses return a layout id from initView and set up state in initData; onCreate runs them in
 * that order.
 */
public abstract class BaseActivity extends n{

    public Unbinder mUnbinder;
    public a_2 mCompositeDisposable;

    /**
     * Creates the container lazily on first use; after onDestroy it is null again and would be
     * recreated.
     */
    public void addDispose(b_2 d){
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new a_2();
        }
        mCompositeDisposable.b(d);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A layout id of 0 skips setContentView and view binding, so mUnbinder stays null.
            int layoutResID = initView(savedInstanceState);
            if (layoutResID != 0) {
                setContentView(layoutResID);
                mUnbinder = ButterKnife.a(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when initView threw, so initData cannot assume views are bound.
        initData(savedInstanceState);
    }

    public abstract int initView(Bundle savedInstanceState);

    public abstract void initData(Bundle savedInstanceState);

    @Override
    public void onDestroy() {
        unDispose();
        mCompositeDisposable = null;
        // The check against Unbinder.a skips calling a() on that shared value.
        if (mUnbinder != null && mUnbinder != Unbinder.a) {
            mUnbinder.a();
        }
        this.mUnbinder = null;
        super.onDestroy();
    }

    /**
     * 清除 Disposable
     */
    public void unDispose() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.a();
        }
    }
}
