package com.baidu.ihucdm.doctor.react;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.ihucdm.doctor.activity.BaseActivity;
import com.baidu.ihucdm.doctor.utils.update.RNUpdateUtils;

/**
 * Plain stand-in for the React Native host screen (the launcher): the React Native engine is not
 * part of this project and is not rebuilt here. It does the host's part that this project serves:
 * it asks RNUpdateUtils for the bundle to load and shows that path in a plain text view.
 */
public class RNMainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView bundle = new TextView(this);
        // Asked again on every onCreate, so a recreated screen shows the current answer; a null
        // answer leaves the view empty.
        bundle.setText(RNUpdateUtils.getInstance().getLoadBundleAddress());
        setContentView(bundle);
    }
}
