package com.baidu.duerface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.duerface.DuerVisionEnum.CameraDataFormat;
import com.baidu.duerface.DuerVisionEnum.GestureResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Gestures. The licence check of the native predictor stays in force, so initialize fails; the
 * predict tests start behind that gate: the test itself marks the models as loaded and runs the
 * stand-in predict (rule at the top of ShadowPredictor: per half of the Y plane, bright share picks
 * the category, mean bright luma / 255 is the probability).
 */
@RunWith(RobolectricTestRunner.class)
public class DuerGestureTest {
    /**
     * Each half of the 8x8 Y plane is 32 pixels.
     */
    private static final int W = 8;
    private static final int H = 8;

    @Before
    public void setUp() {
        DuerVisionSetting.cameraDataFormat = CameraDataFormat.NV21;
        DuerVisionSetting.rotateDegreeClockwise = 0;
    }

    @After
    public void tearDown() {
        // Static state set by a test is cleared so the next test starts uninitialised.
        DuerGesture.gestureInitFinished = false;
        DuerGesture.duerGestureInstance = null;
        Predictor.isInited = false;
    }

    @Test
    public void licenceRefusesInitialisationAndPredictBeginsBehindTheGate() {
        Context ctx = RuntimeEnvironment.getApplication();
        DuerGesture gesture = DuerGesture.getInstance();
        // The models are copied before the licence refuses them, so initialize gives false.
        assertFalse(gesture.initialize(ctx));
        // the model files were copied out; the native init (licence) refused them
        assertTrue(new File(ctx.getExternalFilesDir(null), DuerVisionModels.GESTURE_MODEL_FILE_1).isFile());
        assertFalse(Predictor.isInited);
        // gesturePredict takes height before width. An 8x8 frame cannot show a swap.
        assertNull(gesture.gesturePredict(palm(230), H, W));

        openTheGateInTestOnly();
        // 230/255 = 0.90.
        assertEquals(GestureResult.Palm, gesture.gesturePredict(palm(230), H, W));

        gesture.destroy();
        assertFalse(Predictor.isInited);
        assertFalse(DuerGesture.gestureInitFinished);
        // destroy drops the singleton, and the new instance is not initialised.
        assertNotSame(gesture, DuerGesture.getInstance());
        assertNull(DuerGesture.getInstance().gesturePredict(palm(230), H, W));
    }

    @Test
    public void easyAndHardModeThresholdsAndRepeats() {
        openTheGateInTestOnly();
        DuerGesture gesture = DuerGesture.getInstance();
        // 220 / 255 = 0.863: above the easy threshold 0.84, below the hard one 0.87
        assertEquals(GestureResult.Palm, gesture.gesturePredict(palm(220), H, W));
        assertNull(gesture.gesturePredict(palm(220), H, W, true));
        // hard mode answers only when the same gesture comes twice in a row
        assertNull(gesture.gesturePredict(palm(240), H, W, true));
        assertEquals(GestureResult.Palm, gesture.gesturePredict(palm(240), H, W, true));
        // A different gesture starts the count over.
        assertNull(gesture.gesturePredict(ok(240), H, W, true));
        assertEquals(GestureResult.OK, gesture.gesturePredict(ok(240), H, W, true));
    }

    @Test
    public void categoriesFromTheResponses() {
        openTheGateInTestOnly();
        DuerGesture gesture = DuerGesture.getInstance();
        assertEquals(GestureResult.OK, gesture.gesturePredict(ok(240), H, W));
        // palm above, OK below
        byte[] both = YuvFrames.box(palm(240), W, 0, 4, W - 1, 4, 240);
        assertEquals(GestureResult.BothOkAndPalm, gesture.gesturePredict(both, H, W));
        // OK above at 240, below 4 of 32 pixels (another gesture) at 250: the higher probability wins
        byte[] otherWins = YuvFrames.box(ok(240), W, 0, 4, 3, 4, 250);
        assertEquals(GestureResult.OtherGesture, gesture.gesturePredict(otherWins, H, W));
        assertNull(gesture.gesturePredict(YuvFrames.grey(W, H, 20), H, W));
    }

    @Test
    public void unusableFramesAndSettingsGiveNullAndFreeTheNextFrame() {
        openTheGateInTestOnly();
        DuerGesture gesture = DuerGesture.getInstance();
        // An empty buffer and a Y-only buffer are both too short.
        assertNull(gesture.gesturePredict(new byte[0], H, W));
        assertNull(gesture.gesturePredict(new byte[W * H], H, W));
        // 90 degrees gives null here, while 180 still works.
        DuerVisionSetting.rotateDegreeClockwise = 90;
        assertNull(gesture.gesturePredict(palm(240), H, W));
        DuerVisionSetting.rotateDegreeClockwise = 180;
        assertEquals(GestureResult.Palm, gesture.gesturePredict(palm(240), H, W));
        // I420 gives null.
        DuerVisionSetting.cameraDataFormat = CameraDataFormat.I420;
        assertNull(gesture.gesturePredict(palm(240), H, W));
        // The busy flag is cleared after failures so the next frame is not skipped.
        assertFalse(gesture.isInGesturePredicting);
    }

    @Test
    public void releaseWaitsForARunningPredict() throws Exception {
        openTheGateInTestOnly();
        Thread release = new Thread(() -> {
            try {
                Predictor.modelRelease();
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        });
        // This is the monitor that predict holds while the model runs, and modelRelease must wait
        // on it.
        synchronized (Predictor.getInstance()) {    // held by predict while the model runs
            release.start();
            release.join(1000);
            assertTrue("the release waits for the prediction", release.isAlive());
        }
        release.join(5000);
        assertFalse(Predictor.isInited);
    }

    /** Test only: marks the models as loaded, which the refused licence never does. */
    private static void openTheGateInTestOnly() {
        // Both flags are needed: one gates DuerGesture and the other gates Predictor.
        DuerGesture.gestureInitFinished = true;
        Predictor.isInited = true;
    }

    /** Upper half fully bright: palm. */
    private static byte[] palm(int luma) {
        // Rows 0..3 at full width are the whole upper half.
        return YuvFrames.box(YuvFrames.grey(W, H, 20), W, 0, 0, W - 1, H / 2 - 1, luma);
    }

    /** One row bright, 1/4 of the upper half: OK. */
    private static byte[] ok(int luma) {
        return YuvFrames.box(YuvFrames.grey(W, H, 20), W, 0, 0, W - 1, 0, luma);
    }
}
