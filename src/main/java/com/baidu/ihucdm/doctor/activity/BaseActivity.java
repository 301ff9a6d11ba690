/*
 * Plain base activity that defers creation to the library's ActivityBase without adding any
 * behaviour.
 */
package com.baidu.ihucdm.doctor.activity;

import android.os.Bundle;

import lib.core.app.base.activity.ActivityBase;

public class BaseActivity extends ActivityBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
