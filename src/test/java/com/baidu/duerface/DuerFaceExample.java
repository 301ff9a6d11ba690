/*
 * Runs the vision SDK end to end on one drawn camera frame and prints what it finds. The device
 * type is set before the shared DuerFace is fetched. Two faces are drawn into an NV21 buffer and
 * detected. Age is filled per face before the alive, mouth and distance reads, then the first two
 * faces are compared, the scene light is rated and the shared instance is released.
 */
package com.baidu.duerface;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** README example for the vision SDK: mvn -B test -Dtest=DuerFaceExample */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DuerFaceExample {

    @Test
    public void run() {
        Context ctx = RuntimeEnvironment.getApplication();
        DuerVisionSetting.setDeviceType(DuerVisionEnum.DeviceType.DuerZaijia_1); // NV21 frames, no rotation
        DuerFace duerFace = DuerFace.getInstance(ctx);

        // a 320x240 camera frame: a lined (adult) face on the left, a smooth (child) face on the right
        byte[] nv21 = new Frames().face(20, 60, 120, Frames.SKIN, 0, true, 0)
                .face(200, 90, 80, Frames.SKIN, 1, false, 0).nv21();
        Face[] faces = duerFace.faceDetect(nv21, Frames.W, Frames.H);
        System.out.println("faces: " + faces.length);
        for (Face f : faces) {
            // Fills f.age, which the adult/child label below reads; getDistance also uses age to
            // pick its child or adult ratio.
            duerFace.getAgeGender(f);
            System.out.printf("face %d at %s: confidence %.2f, quality %.2f, good %b, frontal %b, %s, "
                            + "live %b, mouth %s, %.2f m away%n",
                    f.index, f.rect.toShortString(), f.confidence, f.faceQualityConfidence, f.isGoodFace,
                    f.isFrontalFace, f.age >= 18 ? "adult" : "child", duerFace.getAliveStatus(f),
                    duerFace.getMouthStatus(f) == 1 ? "open" : "closed", duerFace.getDistance(f, Frames.W, Frames.H));
        }
        // Expects both drawn faces to be detected; with fewer than two, faces[1] throws
        // ArrayIndexOutOfBoundsException.
        System.out.println("same person: " + duerFace.faceVerification(faces[0], faces[1]));
        System.out.println("scene brightness: " + duerFace.getEnvLightStatus(nv21, Frames.W, Frames.H));
        DuerFace.destroy();
    }
}
