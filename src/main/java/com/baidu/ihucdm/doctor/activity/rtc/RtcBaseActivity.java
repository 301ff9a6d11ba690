/*
 * Base activity that logs every key press and swallows the back key, so back never closes the
 * screen, while every other key goes to the parent handler.
 */
package com.baidu.ihucdm.doctor.activity.rtc;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.baidu.ihucdm.doctor.activity.BaseActivity;

public class RtcBaseActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("devtester===","keycode="+keyCode);
        switch (keyCode) {
            // Breaking out falls through to return true, which marks back as handled without
            // calling the parent.
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

}
