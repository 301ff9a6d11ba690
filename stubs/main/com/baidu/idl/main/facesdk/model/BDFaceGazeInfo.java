/* Stand-in for the face SDK class of the same name (a closed SDK that cannot be had), with only the members DuerGaze uses. */
package com.baidu.idl.main.facesdk.model;

/** Gaze of both eyes: a direction word and a confidence per eye. */
public class BDFaceGazeInfo {
    public String leftEyeGaze;
    public float leftEyeConf;
    public String rightEyeGaze;
    public float rightEyeConf;

    public int frontCount() {
        return 0;
    }
}
