/* Stand-in for the face SDK class of the same name (a closed SDK that cannot be had), with only the members DuerGaze uses. */
package com.baidu.idl.main.facesdk;

import android.content.Context;

import com.baidu.idl.main.facesdk.callback.Callback;
import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;
import com.baidu.idl.main.facesdk.model.BDFaceSDKCommon;
import com.baidu.idl.main.facesdk.model.BDFaceSDKConfig;

/** Face detection: minimal for now (no model, finds no face). */
public class FaceDetect {
    public void loadConfig(BDFaceSDKConfig config) {
    }

    public void initModel(Context context, String detectModel, String unused, String alignModel, Callback callback) {
        callback.onResponse(-1, "no face model");
    }

    public void uninitModel(Callback callback) {
        callback.onResponse(0, "released");
    }

    public FaceInfo[] detect(BDFaceSDKCommon.DetectType type, BDFaceImageInstance image) {
        return null;
    }
}
