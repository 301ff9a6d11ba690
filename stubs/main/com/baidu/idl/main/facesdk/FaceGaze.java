/* Stand-in for the face SDK class of the same name (a closed SDK that cannot be had), with only the members DuerGaze uses. */
package com.baidu.idl.main.facesdk;

import android.content.Context;

import com.baidu.idl.main.facesdk.callback.Callback;
import com.baidu.idl.main.facesdk.model.BDFaceGazeInfo;
import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;

/** Gaze estimation: minimal for now (no model, no gaze). */
public class FaceGaze {
    public void initModel(Context context, String gazeModel, Callback callback) {
        callback.onResponse(-1, "no gaze model");
    }

    public void uninitGazeModel(Callback callback) {
        callback.onResponse(0, "released");
    }

    public BDFaceGazeInfo gazeRun(BDFaceImageInstance image, float[] landmarks) {
        return null;
    }
}
