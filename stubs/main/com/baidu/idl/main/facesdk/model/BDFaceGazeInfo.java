/*
 * Stand-in for the face SDK class of the same name (a closed SDK that cannot be had), with only the
 * members DuerGaze uses, plus the gaze of both eyes together that frontCount() also counts (the
 * rule is in FaceGaze).
 */
package com.baidu.idl.main.facesdk.model;

/** Gaze of each eye and of both together: a direction word ("front", "left", ...) and confidences. */
public class BDFaceGazeInfo {
    public String leftEyeGaze;
    public float leftEyeConf;
    public String rightEyeGaze;
    public float rightEyeConf;
    public String bothEyesGaze;

    /** How many of the left eye, the right eye and both eyes together look to the front (0..3). */
    public int frontCount() {
        return ("front".equals(leftEyeGaze) ? 1 : 0) + ("front".equals(rightEyeGaze) ? 1 : 0)
                + ("front".equals(bothEyesGaze) ? 1 : 0);
    }
}
