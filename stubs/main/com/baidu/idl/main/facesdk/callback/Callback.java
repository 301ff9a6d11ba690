/* Stand-in for the face SDK class of the same name (a closed SDK that cannot be had), with only the members DuerGaze uses. */
package com.baidu.idl.main.facesdk.callback;

public interface Callback {
    void onResponse(int ret, String msg);
}
