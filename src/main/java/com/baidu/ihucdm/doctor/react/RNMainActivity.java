package com.baidu.ihucdm.doctor.react;

import com.baidu.ihucdm.doctor.activity.BaseActivity;

/**
 * The launcher screen. It hosts the React Native bundle that RNUpdateUtils picks; the React
 * Native engine itself is not part of this project and is not rebuilt here.
 */
public class RNMainActivity extends BaseActivity {
}
