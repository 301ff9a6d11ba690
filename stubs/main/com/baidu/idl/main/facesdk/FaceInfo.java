/* Stand-in for the face SDK class of the same name (a closed SDK that cannot be had), with only the members DuerGaze uses. */
package com.baidu.idl.main.facesdk;

/** One detected face: landmarks (x, y pairs) and head pose in degrees. */
public class FaceInfo {
    public float[] landmarks;
    public float yaw;
    public float pitch;
}
