/* Stand-in for the face SDK class of the same name (a closed SDK that cannot be had), with only the members DuerGaze uses. */
package com.baidu.idl.main.facesdk.model;

public class BDFaceSDKConfig {
    public boolean isHeadPose = false;
}
