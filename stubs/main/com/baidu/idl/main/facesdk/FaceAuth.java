/* Stand-in for the face SDK class of the same name (a closed SDK that cannot be had), with only the members DuerGaze uses. */
package com.baidu.idl.main.facesdk;

import com.baidu.idl.main.facesdk.model.BDFaceSDKCommon;

/** Run settings of the SDK: kept, nothing else. */
public class FaceAuth {
    public void setAnakinConfigure(BDFaceSDKCommon.BDFaceAnakinRunMode runMode, int numThreads) {
    }

    public void setActiveLog(BDFaceSDKCommon.BDFaceLogInfo logInfo) {
    }
}
