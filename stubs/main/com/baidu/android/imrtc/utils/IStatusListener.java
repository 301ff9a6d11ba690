// Stand-in for the IM call-signalling SDK's result callback (the SDK can't be had).
package com.baidu.android.imrtc.utils;

public interface IStatusListener {
    void onResult(int responseCode, String message);
}
