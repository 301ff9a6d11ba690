package com.baidu.duerface;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.duerface.DuerVisionEnum.CameraDataFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Gaze on the face-SDK stand-in (rules at the top of FaceDetect and FaceGaze: the bright
 * region is the face, eyes at fixed fractions of it, the darkest spot around each eye is the
 * pupil). Frames are 64x48 with a 24x24 face; its eyes sit at (27.2, 21.6) and (36.8, 21.6) and
 * each eye window reaches 4.8 pixels around them.
 */
@RunWith(RobolectricTestRunner.class)
public class DuerGazeTest {
    /**
     * The face geometry in the class comment is worked out for this size.
     */
    private static final int W = 64;
    private static final int H = 48;

    @Before
    public void setUp() {
        // Static settings that other tests change, so each test sets them again.
        DuerVisionSetting.cameraDataFormat = CameraDataFormat.NV21;
        DuerVisionSetting.rotateDegreeClockwise = 0;
    }

    @After
    public void tearDown() {
        // destroy also clears duerGazeInstance, so this runs only for a live instance.
        if (DuerGaze.duerGazeInstance != null) {
            DuerGaze.duerGazeInstance.destroy();
        }
    }

    @Test
    public void initPredictDestroy() {
        DuerGaze gaze = DuerGaze.getInstance();
        gaze.initialize(RuntimeEnvironment.getApplication());
        assertTrue(DuerGaze.FaceInitSuccess && DuerGaze.GazeInitSuccess);

        // Pupils at 27 and 37 lie within 4.8 of the eyes at 27.2 and 36.8. Moving them 4 px right,
        // to 31 and 41, no longer reads as front.
        assertTrue(gaze.gazePredict(face(0, 27, 37), W, H));
        assertFalse(gaze.gazePredict(face(0, 31, 41), W, H));

        gaze.destroy();
        assertFalse(DuerGaze.FaceInitSuccess || DuerGaze.GazeInitSuccess);
        assertNull(DuerGaze.duerGazeInstance);
        // A new instance that was never initialised answers false.
        assertFalse(DuerGaze.getInstance().gazePredict(face(0, 27, 37), W, H));
    }

    @Test
    public void oneEyeToTheFrontCountsOnlyWithTheHeadFrontal() {
        DuerGaze gaze = DuerGaze.getInstance();
        gaze.initialize(RuntimeEnvironment.getApplication());
        // left pupil in front, right pupil far right: one of three gazes is front
        assertTrue(gaze.gazePredict(face(0, 27, 41), W, H));
        // the same face 8 pixels right of centre: yaw 22.5 degrees
        assertFalse(gaze.gazePredict(face(8, 27, 41), W, H));
        // all three front: seen even with the head turned
        assertTrue(gaze.gazePredict(face(8, 27, 37), W, H));
        // no bright region: no face
        assertFalse(gaze.gazePredict(YuvFrames.grey(W, H, 20), W, H));
        // too short for 64x48
        assertFalse(gaze.gazePredict(new byte[W * H], W, H));
    }

    @Test
    public void frameIsTurnedUprightByTheRotationSetting() {
        DuerGaze gaze = DuerGaze.getInstance();
        gaze.initialize(RuntimeEnvironment.getApplication());
        byte[] upsideDown = face(0, 27, 37);
        // Reversing the Y plane (the first W*H bytes) turns the luma by 180 degrees.
        for (int i = 0, j = W * H - 1; i < j; i++, j--) {
            byte t = upsideDown[i];
            upsideDown[i] = upsideDown[j];
            upsideDown[j] = t;
        }
        // read as it is, the pupils sit below the eyes
        assertFalse(gaze.gazePredict(upsideDown, W, H));
        DuerVisionSetting.rotateDegreeClockwise = 180;
        assertTrue(gaze.gazePredict(upsideDown, W, H));
        DuerVisionSetting.rotateDegreeClockwise = 90;
        assertFalse(gaze.gazePredict(face(0, 27, 37), W, H));
        // The busy flag is cleared after every call, including failed ones.
        assertFalse(gaze.isInGazePredicting);
    }

    @Test
    public void missingModelLeavesGazeUninitialised() {
        // The array is static and shared, so the name is put back in finally.
        String model = DuerVisionModels.GAZE_MODEL_FILE[2];
        DuerVisionModels.GAZE_MODEL_FILE[2] = "no-such-gaze.model";
        try {
            DuerGaze gaze = DuerGaze.getInstance();
            gaze.initialize(RuntimeEnvironment.getApplication());
            assertTrue(DuerGaze.FaceInitSuccess);
            assertFalse(DuerGaze.GazeInitSuccess);
            assertFalse(gaze.gazePredict(face(0, 27, 37), W, H));
        } finally {
            DuerVisionModels.GAZE_MODEL_FILE[2] = model;
        }
    }

    /** Face x 20..43 (+shift), y 12..35 at luma 200; dark pupils at (leftX, 22), (rightX, 22), +shift. */
    private static byte[] face(int shift, int leftX, int rightX) {
        // Box corners are inclusive: 20..43 is 24 px. Each pupil is a single pixel.
        byte[] f = YuvFrames.box(YuvFrames.grey(W, H, 20), W, 20 + shift, 12, 43 + shift, 35, 200);
        YuvFrames.box(f, W, leftX + shift, 22, leftX + shift, 22, 10);
        return YuvFrames.box(f, W, rightX + shift, 22, rightX + shift, 22, 10);
    }
}
