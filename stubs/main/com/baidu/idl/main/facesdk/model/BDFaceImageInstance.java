/* Stand-in for the face SDK class of the same name (a closed SDK that cannot be had), with only the members DuerGaze uses. */
package com.baidu.idl.main.facesdk.model;

/** A camera frame: the bytes, their height and width, format, rotation. */
public class BDFaceImageInstance {
    public byte[] data;
    public int height;
    public int width;
    public BDFaceSDKCommon.BDFaceImageType imageType;
    public float rotation;
    public int isMirror;

    public BDFaceImageInstance(byte[] data, int height, int width, BDFaceSDKCommon.BDFaceImageType imageType, float rotation, int isMirror) {
        this.data = data;
        this.height = height;
        this.width = width;
        this.imageType = imageType;
        this.rotation = rotation;
        this.isMirror = isMirror;
    }

    public void destory() {
        data = null;
    }
}
