/* Stand-in for the face SDK class of the same name (a closed SDK that cannot be had), with only the members DuerGaze uses. */
package com.baidu.idl.main.facesdk.model;

public class BDFaceSDKCommon {
    public enum BDFaceAnakinRunMode { BDFACE_ANAKIN_RUN_AT_SMALL_CORE }

    public enum BDFaceLogInfo { BDFACE_LOG_ALL_MESSAGE }

    public enum BDFaceImageType { BDFACE_IMAGE_TYPE_YUV_YV12, BDFACE_IMAGE_TYPE_YUV_NV12, BDFACE_IMAGE_TYPE_YUV_NV21 }

    public enum DetectType { DETECT_VIS }
}
