/*
 * Drives DuerFaceUnlock through its two-stage check: a closed-mouth frame passes the face checks
 * and starts the alive check, then an open-mouth frame must finish it. Every result reaches the
 * results list through the callback. run restarts the unlock, feeds a frame sequence and returns
 * the last result, or null if none came. Config setters persist across run calls, so later
 * assertions in a test depend on the switches made before them.
 */
package com.baidu.duerface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.duerface.DuerFaceUnlock.DuerUnlockMethodType;
import com.baidu.duerface.DuerFaceUnlock.UnlockResultType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Face unlock, two stages (closed mouth, then open mouth), on NV21 frames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DuerFaceUnlockTest {
    private Context ctx;
    private DuerFaceUnlock unlock;
    private final List<UnlockResultType> results = new ArrayList<>();
    /**
     * Counts alive-check start callbacks; one per first stage passed.
     */
    private int aliveCheckStarts;

    // person 0 or 1; lines = adult; mouth 0 closed, 1 half open, 2 wide open
    private static byte[] frame(int colour, int person, boolean adult, int mouth) {
        return new Frames().face(100, 60, 120, colour, person, adult, mouth).nv21();
    }

    /**
     * Person 0, adult, mouth closed; OPEN is the same face half open.
     */
    private final byte[] CLOSED = frame(Frames.SKIN, 0, true, 0);
    private final byte[] OPEN = frame(Frames.SKIN, 0, true, 1);

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        unlock = new DuerFaceUnlock(ctx)
                .setDeviceType(DuerVisionEnum.DeviceType.DuerZaijia_1)  // adult distance ratio 0.1353
                .setConfigImageFormat(DuerVisionEnum.CameraDataFormat.NV21.imageType)
                .setImageRotation(0)
                .setFrameSize(Frames.W, Frames.H)
                .setConfigUnlockMethod(DuerUnlockMethodType.ONLY_ADULT)
                .setUnlockResultCallback(results::add)
                .setAliveCheckStartCallback(() -> aliveCheckStarts++);
        // Starts the unlock once so tests that call setFrameData directly begin in stage one.
        unlock.start(ctx);
    }

    @After
    public void tearDown() {
        DuerFace.destroy();
    }

    private UnlockResultType run(byte[]... frames) {
        results.clear();
        unlock.start(ctx);
        for (byte[] f : frames) {
            unlock.setFrameData(f);
        }
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }

    @Test
    public void adultUnlocksInTwoStages() {
        unlock.setFrameData(CLOSED);
        assertTrue(results.isEmpty());
        // The closed frame produces no result yet but starts the alive check and moves to stage
        // two.
        assertEquals(1, aliveCheckStarts);
        assertTrue(unlock.inStageTwo);
        unlock.setFrameData(OPEN);
        assertEquals(UnlockResultType.SUCCESS, results.get(0));
    }

    @Test
    public void onlyAdultResultCodes() {
        // No face gives 200. An open mouth in stage one gives 300. A child under ONLY_ADULT gives
        // 500.
        assertEquals(UnlockResultType.ErrorCode_200, run(Frames.yuv(60, 0, 0, 0, 0, 0)));
        assertEquals(UnlockResultType.ErrorCode_300, run(OPEN));
        assertEquals(UnlockResultType.ErrorCode_500, run(frame(Frames.SKIN, 0, false, 0)));
        // The mouth did not change between stages, 301. A grey print in stage two fails liveness,
        // 400. A different person in stage two gives 602.
        assertEquals(UnlockResultType.ErrorCode_301, run(CLOSED, CLOSED));
        assertEquals(UnlockResultType.ErrorCode_400, run(CLOSED, new Frames().face(100, 60, 120, Frames.SKIN, 0, true, 1).grey().nv21()));
        assertEquals(UnlockResultType.ErrorCode_602, run(CLOSED, frame(Frames.SKIN, 1, true, 2)));
        unlock.setConfigAliveHardMode(true);
        // Hard mode needs a wide-open mouth, so half open now fails with 301.
        assertEquals(UnlockResultType.ErrorCode_301, run(CLOSED, OPEN));
        assertEquals(UnlockResultType.SUCCESS, run(CLOSED, frame(Frames.SKIN, 0, true, 2)));

        unlock.setConfigOnlyOneStageAliveCheck(true);
        // One stage: a closed adult face alone unlocks, while a grey print still fails liveness.
        assertEquals(UnlockResultType.SUCCESS, run(CLOSED));
        assertEquals(UnlockResultType.ErrorCode_400, run(new Frames().face(100, 60, 120, Frames.SKIN, 0, true, 0).grey().nv21()));
        unlock.setConfigAliveCheckSwitch(false);
        // With the alive check off, even an open mouth in stage one passes.
        assertEquals(UnlockResultType.SUCCESS, run(OPEN));

        // the 120 px face is 0.31 m away (ratio 0.1353 over sqrt(120^2 / 76800))
        unlock.setConfigDistRange(0.5f, 2f);
        assertEquals(-1f, unlock.minDistance, 0f);   // ignored before setConfigDistance
        unlock.setConfigDistance(true).setConfigDistRange(0.5f, 2f);
        // 0.312 m lies outside 0.5 to 2 m, hence 202; 0.2 to 0.4 m contains it.
        assertEquals(UnlockResultType.ErrorCode_202, run(CLOSED));
        unlock.setConfigDistRange(0.2f, 0.4f);
        assertEquals(UnlockResultType.SUCCESS, run(CLOSED));
        unlock.setConfigFaceQuality(true);            // CLOSED is frontal but not a "good" face
        assertEquals(UnlockResultType.ErrorCode_201, run(CLOSED));
    }

    @Test
    public void administratorsUnlock() {
        // The administrator is drawn as a smooth face of person 0, yet it still matches the adult
        // CLOSED frame of person 0.
        Face admin = DuerFaceUnlock.prepareAdministratorFace(ctx,
                new Frames().face(60, 40, 150, Frames.SKIN, 0, false, 0).bitmap());
        Face stranger = DuerFaceUnlock.prepareAdministratorFace(ctx,
                new Frames().face(60, 40, 150, Frames.SKIN, 1, false, 0).bitmap());
        assertEquals(128, admin.floatFeature.length);
        // A frame with no face, or null, gives no administrator face.
        assertNull(DuerFaceUnlock.prepareAdministratorFace(ctx, new Frames().bitmap()));
        assertNull(DuerFaceUnlock.prepareAdministratorFace(ctx, null));

        unlock.setConfigUnlockMethod(DuerUnlockMethodType.ONLY_ADMINISTRATORS)
                .setConfigUnlockPersonList(new Face[]{stranger});
        // Only a different person is listed, 601.
        assertEquals(UnlockResultType.ErrorCode_601, run(CLOSED));
        unlock.setConfigUnlockPersonList(new Face[]{stranger, admin});
        assertEquals(UnlockResultType.SUCCESS, run(CLOSED, OPEN));
        // UserID is the matched entry's index in the list: admin is second, index 1.
        assertEquals(1, unlock.UserID);
        assertEquals(UnlockResultType.ErrorCode_602, run(CLOSED, frame(Frames.SKIN, 1, true, 2)));

        // destroy drops the unlock's own reference and stage. Later frames produce no callback,
        // and the shared DuerFace instance is left in place.
        unlock.destroy();
        assertNull(unlock.mDuerFace);
        assertFalse(unlock.inStageTwo);
        results.clear();
        unlock.setFrameData(CLOSED);
        assertTrue(results.isEmpty());
        assertNotNull(DuerFace.duerFaceInstance);   // the shared DuerFace stays
    }
}
