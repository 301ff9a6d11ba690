/*
 * Checks the shared DuerFace object on frames drawn by Frames: model copy and release, detection
 * and ranking, feature comparison, age, liveness, mouth, light, distance, object detection and
 * motion. Each test starts from the DuerZaijia_1 settings and ends with destroy, so the static
 * duerFaceInstance, duerfaceInitFinished and mNCNNFace fields start empty for the next test. df
 * stays null until a test assigns it with getInstance, and the first helper needs it.
 */
package com.baidu.duerface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.baidu.duerface.DuerVisionEnum.DeviceType;
import com.baidu.duerface.DuerVisionEnum.FaceRankStrategy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** DuerFace on frames drawn by Frames (NCNNFace stand-in rules: stubs/host/.../ShadowNCNNFace). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DuerFaceTest {
    private Context ctx;
    private DuerFace df;

    /**
     * Runs before each test, so a format changed by an earlier test, such as RGB or a different
     * device, is set back before anything reads it.
     */
    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // NV21, no rotation, distance ratios child 0.10 / adult 0.1353, light thresholds 0.15 / 0.3378
        DuerVisionSetting.setDeviceType(DeviceType.DuerZaijia_1);
    }

    @After
    public void tearDown() {
        // Clears the shared instance and its model handle, so the next test's getInstance
        // initializes again instead of reusing it.
        DuerFace.destroy();
    }

    /**
     * Returns the top-ranked face. Throws ArrayIndexOutOfBoundsException when no face is found and
     * NullPointerException when faceDetect rejects the frame with null.
     */
    private Face first(Frames f) {
        return df.faceDetect(f.nv21(), Frames.W, Frames.H)[0];
    }

    /**
     * A 120-pixel adult face of person 0 with its square at (100, 60)-(220, 180); mouth 0 is
     * closed, 1 half open, 2 wide open.
     */
    private static Frames adult(int mouth) {
        return new Frames().face(100, 60, 120, Frames.SKIN, 0, true, mouth);
    }

    @Test
    public void initCopiesModelsWithMd5CheckAndDestroyReleases() throws Exception {
        // A differing file is planted where det1.bin is copied, so the byte comparison below
        // passes only if init replaced it rather than keeping it.
        File stale = new File(ctx.getApplicationInfo().dataDir, "facem/det1.bin");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), "stale".getBytes());

        df = DuerFace.getInstance(ctx);
        assertTrue(DuerFace.duerfaceInitFinished);
        assertTrue(DuerFace.mNCNNFace.sdk_init_ok);
        assertTrue("the landmark handle", DuerFace.mNCNNFace.landmarkPtr != 0);
        assertSame(df, DuerFace.getInstance(ctx));
        for (String name : new String[]{"det1.bin", "det3.param", DuerVisionModels.MouthStatus_MODEL_FILE_BIN,
                DuerVisionModels.OBJECTDETECT_MODEL_FILE_PARAM, DuerVisionModels.OBJECTDETECT_MODEL_FILE_BIN,
                DuerVisionModels.LANDMARK_MODEL_FILE_PARAM, DuerVisionModels.LANDMARK_MODEL_FILE_BIN}) {
            try (InputStream in = ctx.getAssets().open(name)) {
                byte[] asset = new byte[in.available()];
                // A single read must return the whole asset, so the array comparison covers every
                // byte.
                assertEquals(asset.length, in.read(asset));
                assertArrayEquals(name, asset, Files.readAllBytes(new File(df.modelFolder, name).toPath()));
            }
        }

        DuerFace.destroy();
        assertNull(DuerFace.duerFaceInstance);
        assertFalse(DuerFace.duerfaceInitFinished);
        assertNull(DuerFace.mNCNNFace);
        // The df reference kept from before destroy now returns null instead of using the released
        // model.
        assertNull(df.faceDetectFromBitmap(adult(0).bitmap()));

        // Without a context no instance is built; initialize alone brings the SDK back up.
        assertNull(DuerFace.getInstance(null));
        DuerFace.initialize(ctx);
        assertTrue(DuerFace.duerfaceInitFinished);
    }

    @Test
    public void failedInitReturnsInsteadOfRetrying() throws Exception {
        // a file where the model folder goes: every model copy, so every init, fails
        File folder = new File(ctx.getApplicationInfo().dataDir, "facem");
        // Empties and removes the model folder, then writes a plain file at its path, so creating
        // the folder and copying into it both fail.
        File[] old = folder.listFiles();
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        folder.delete();
        Files.write(folder.toPath(), "not a folder".getBytes());
        // The lambda can only write through an array; the slot starts as df, which is still null
        // here.
        DuerFace[] got = {df};
        Thread caller = new Thread(() -> {
            got[0] = DuerFace.getInstance(ctx);
            DuerFace.initialize(ctx);
        });
        // A daemon thread keeps a hung init from stopping the JVM from exiting.
        caller.setDaemon(true);
        caller.start();
        caller.join(10000);
        boolean hung = caller.isAlive();
        folder.delete();    // lets a retrying init succeed and end
        assertFalse("init retried under the class lock", hung);
        assertNull(got[0]);
        assertNull(DuerFace.duerFaceInstance);
        // With the blocking file deleted, a fresh getInstance succeeds, so a failed init does not
        // stick.
        assertNotNull(DuerFace.getInstance(ctx));
    }

    @Test
    public void faceDetectRanksFacesOfACameraFrame() {
        df = DuerFace.getInstance(ctx);
        // a large face at the left edge, a small one at the centre (160, 120)
        byte[] frame = new Frames().face(0, 60, 110, Frames.SKIN, 0, false, 0)
                .face(135, 95, 60, Frames.SKIN, 0, false, 0).nv21();

        // The 110-pixel face at the left edge outranks the 60-pixel one by size. The small face's
        // centre (165, 125) lies about 7 pixels from the frame centre, against about 105 for the
        // big face's (55, 115). That is why both centre-based strategies pick it.
        Face[] largest = df.faceDetect(frame, Frames.W, Frames.H, FaceRankStrategy.LARGEST);
        assertEquals(2, largest.length);
        Face big = largest[0];
        assertEquals(new Rect(0, 60, 110, 170), big.rect);
        assertEquals(new Rect(135, 95, 195, 155), largest[1].rect);
        assertTrue(big.confidence > 0.9f && big.confidence < 1f);
        // The face crop is rescaled to a fixed 112x112.
        assertEquals(112, big.face_bitmap_bicubic.getWidth());
        assertEquals(112, big.face_bitmap_bicubic.getHeight());
        assertEquals(0.98f, big.faceQualityConfidence, 0.01f);
        assertEquals(3.9f, big.pitch, 0.1f);
        // Five landmarks as x, y pairs.
        assertEquals(10, big.landmark5_align.length);
        assertTrue(big.isGoodFace);
        assertTrue(big.isFrontalFace);

        assertEquals(new Rect(135, 95, 195, 155),
                df.faceDetect(frame, Frames.W, Frames.H, FaceRankStrategy.CLOSEST_TO_CENTER)[0].rect);
        assertEquals(new Rect(135, 95, 195, 155),
                df.faceDetect(frame, Frames.W, Frames.H, FaceRankStrategy.LARGE_AND_CLOSE)[0].rect);
        DuerVisionSetting.faceRankStrategy = FaceRankStrategy.LARGEST;
        // A null strategy falls back to DuerVisionSetting.faceRankStrategy, set to LARGEST just
        // above.
        assertEquals(big.rect, df.faceDetect(frame, Frames.W, Frames.H, null)[0].rect);
    }

    @Test
    public void faceDetectFlagsAndBadInput() {
        df = DuerFace.getInstance(ctx);
        // left part of the face in shadow, a bright rim on top: the head is turned and half dark
        Bitmap turned = new Frames().face(100, 60, 120, Frames.SKIN, 0, false, 0)
                .rect(100, 60, 160, 180, 0xFF3C3C3C).rect(100, 60, 160, 64, Frames.SKIN).bitmap();
        Face t = df.faceDetectFromBitmap(turned)[0];
        assertTrue(Math.abs(t.yaw) > 30);
        assertFalse(t.isFrontalFace);
        assertFalse(t.isGoodFace);

        byte[] frame = adult(0).nv21();
        // Each bad input gives null rather than throwing: null data, zero width, a height that
        // disagrees with the buffer length, a null bitmap and a faceless frame of uniform luma 60.
        assertNull(df.faceDetect(null, Frames.W, Frames.H));
        assertNull(df.faceDetect(frame, 0, Frames.H));
        assertNull(df.faceDetect(frame, Frames.W, Frames.H + 2));
        assertNull(df.faceDetectFromBitmap(null));
        assertNull(df.faceDetect(Frames.yuv(60, 0, 0, 0, 0, 0), Frames.W, Frames.H));
        DuerVisionSetting.cameraDataFormat = DuerVisionEnum.CameraDataFormat.RGB;
        // With the format switched to RGB, the same NV21 buffer is rejected.
        assertNull(df.faceDetect(frame, Frames.W, Frames.H));
    }

    @Test
    public void verificationComparesFeatures() {
        df = DuerFace.getInstance(ctx);
        Face a = first(adult(0));
        // Same person as a, only the mouth differs, so verification still matches.
        Face sameOpenMouth = first(adult(2));
        Face other = first(new Frames().face(100, 60, 120, Frames.SKIN, 1, true, 0));

        assertTrue(df.getExtractFeature(a));
        assertEquals(128, a.floatFeature.length);
        assertTrue(df.faceVerification(a, sameOpenMouth));
        assertFalse(df.faceVerification(a, other));
        assertTrue(df.faceVerification(a.floatFeature, sameOpenMouth.floatFeature));
        // A Face with no detection data yields no feature.
        assertFalse(df.getExtractFeature(new Face()));

        // The second vector must be non-zero and 128 long, and a null face is refused; each case
        // throws with a message naming the rule.
        expectThrow(() -> df.faceVerification(a.floatFeature, new float[128]), "all-zero");
        expectThrow(() -> df.faceVerification(a.floatFeature, new float[12]), "length 128");
        expectThrow(() -> df.faceVerification(a, null), "null");
    }

    @Test
    public void ageLivenessAndMouth() {
        df = DuerFace.getInstance(ctx);
        // Frames draws lined faces for adults and smooth ones for children; grey() removes colour
        // to imitate a printed photo.
        Face adult = first(adult(0));
        Face child = first(new Frames().face(100, 60, 120, Frames.SKIN, 0, false, 0));
        Face print = first(adult(0).grey());
        Face halfOpen = first(adult(1));
        Face wideOpen = first(adult(2));

        assertTrue(df.getAgeGender(adult));
        assertEquals(32f, adult.age, 0f);
        assertTrue(adult.age_exact > 18);
        assertTrue(df.getAgeGender(child));
        assertEquals(5f, child.age, 0f);
        assertFalse(df.getAgeGender(new Face()));

        assertTrue(df.getAliveStatus(adult));
        assertFalse(df.getAliveStatus(print));
        // Liveness needs the face_bitmap crop that detection fills; an empty Face throws instead
        // of returning false.
        expectThrow(() -> df.getAliveStatus(new Face()), "face_bitmap");

        assertEquals(0, df.getMouthStatus(adult));
        assertEquals(36, adult.mouth_bitmap.getWidth());
        assertEquals(1, df.getMouthStatus(halfOpen));
        // -1 marks a face without the data the mouth model needs.
        assertEquals(-1, df.getMouthStatus(new Face()));

        // The plain check accepts closed to half open. The hard check needs closed to wide open.
        // Half to wide counts as no change because both are open.
        assertTrue(df.getMouthChangeStatus(adult, halfOpen));
        assertFalse(df.getMouthChangeStatusHard(adult, halfOpen));
        assertTrue(df.getMouthChangeStatusHard(adult, wideOpen));
        assertFalse(df.getMouthChangeStatus(halfOpen, wideOpen));
    }

    @Test
    public void sceneMeasures() throws Exception {
        df = DuerFace.getInstance(ctx);
        // Brightness is the mean luma over 255: a uniform 100 gives 0.392.
        assertEquals(100 / 255f, df.getBrightness(Frames.yuv(100, 0, 0, 0, 0, 0), Frames.W, Frames.H), 1e-6f);
        // 20/255 = 0.078 is below 0.15, 60/255 = 0.235 lies between 0.15 and 0.3378, and 200/255 =
        // 0.784 is above 0.3378.
        assertEquals(DuerFace.EnvLightStatus.TOO_DARK, df.getEnvLightStatus(Frames.yuv(20, 0, 0, 0, 0, 0), Frames.W, Frames.H));
        assertEquals(DuerFace.EnvLightStatus.MEDIUM, df.getEnvLightStatus(Frames.yuv(60, 0, 0, 0, 0, 0), Frames.W, Frames.H));
        assertEquals(DuerFace.EnvLightStatus.TOO_LIGHT, df.getEnvLightStatus(Frames.yuv(200, 0, 0, 0, 0, 0), Frames.W, Frames.H));
        // 10 bytes cannot be a 320x240 NV21 frame, which needs 115200.
        expectThrow(() -> df.getBrightness(new byte[10], Frames.W, Frames.H), "doesn't match");

        Face adult = first(adult(0));
        Face child = first(new Frames().face(100, 60, 120, Frames.SKIN, 0, false, 0));
        float faceBrightness = df.getFaceBrightness(adult);
        assertEquals(faceBrightness, adult.faceBrightness, 0f);
        // Both faces use the same skin colour, yet the child's face reads brighter than the
        // adult's.
        assertTrue(df.getFaceBrightness(child) > faceBrightness);
        // 120 px face in 320x240: sqrt(120^2 / 76800) = 0.433
        df.getAgeGender(adult);
        df.getAgeGender(child);
        assertEquals(0.1353f / 0.433f, df.getDistance(adult, Frames.W, Frames.H), 0.001f);
        assertEquals(0.10f / 0.433f, df.getDistance(child, Frames.W, Frames.H), 0.001f);
        assertEquals(0.1353f / 0.433f, df.getDistanceAdult(child, Frames.W, Frames.H), 0.001f);
        expectThrow(() -> df.getDistance(new Face(), Frames.W, Frames.H), "non-null rect");
        Face clone = adult.deepClone();
        float[] kept = {adult.faceQualityConfidence_ori, adult.faceBrightness, adult.age_exact, adult.pitch, adult.yaw, adult.roll};
        assertTrue(adult.age_exact >= 0 && adult.pitch != 1000f);
        // The clone's float fields must equal the original's exactly (delta 0).
        assertArrayEquals(kept, new float[]{clone.faceQualityConfidence_ori, clone.faceBrightness, clone.age_exact,
                clone.pitch, clone.yaw, clone.roll}, 0f);

        byte[] frame = adult(0).nv21();
        ObjectResponse[] objects = df.detectObject(frame, Frames.W, Frames.H);
        // One HUMANBODY box whose left edge 100 and bottom 180 line up with the drawn face square.
        assertEquals(1, objects.length);
        assertEquals(DuerVisionEnum.ObjectDetectionResult.HUMANBODY, objects[0].objectDetectionResult);
        assertEquals(100f, objects[0].leftTopX, 0.01f);
        assertEquals(180f, objects[0].rightBottomY, 0.01f);
        // No object in a uniform frame gives null; null data throws instead.
        assertNull(df.detectObject(Frames.yuv(60, 0, 0, 0, 0, 0), Frames.W, Frames.H));
        expectThrow(() -> df.detectObject(null, Frames.W, Frames.H), "null");

        Bitmap debug = df.getInputImageForDebug(frame, Frames.W, Frames.H);
        assertEquals(Frames.W, debug.getWidth());
        // A zero height gives no debug image.
        assertNull(df.getInputImageForDebug(frame, Frames.W, 0));
    }

    @Test
    public void movementSwitchesWithHysteresis() {
        df = DuerFace.getInstance(ctx);
        byte[] still = Frames.yuv(60, 0, 0, 0, 0, 0);
        byte[] smallBlock = Frames.yuv(60, 100, 60, 130, 90, 200);  // 900 pixels differ from still
        byte[] block = Frames.yuv(60, 100, 60, 220, 180, 200);      // 13500 differ from smallBlock
        byte[] shifted = Frames.yuv(60, 105, 60, 225, 180, 200);    // 1200 differ from block
        // DuerZaijia_1: the native detector (stand-in: pixels whose luma changed by more than 24)
        assertFalse(df.getMovementStatus(still, Frames.W, Frames.H));      // first frame seeds
        // smallBlock is a 30x30 block, 900 changed pixels, under the 5000 needed to start moving.
        assertFalse(df.getMovementStatus(smallBlock, Frames.W, Frames.H)); // 900 < 5000: stays still
        // The 120x120 block differs from smallBlock in 14400 - 900 = 13500 pixels, above 5000.
        assertTrue(df.getMovementStatus(block, Frames.W, Frames.H));
        assertTrue(df.getMovementStatus(shifted, Frames.W, Frames.H));     // 1200 > 300: keeps moving
        assertFalse(df.getMovementStatus(shifted, Frames.W, Frames.H));    // 0 < 300
        // still differs from shifted in the whole block, far above 5000, so motion starts again.
        assertTrue(df.getMovementStatus(still, Frames.W, Frames.H));
        // The reset drops the reference frame as well as isMoving, so the next frame only seeds.
        df.resetMovementStatus();
        assertFalse(df.isMoving);
        assertFalse(df.getMovementStatus(block, Frames.W, Frames.H));      // seeds again
        // A null frame reads as not moving.
        assertFalse(df.getMovementStatus(null, Frames.W, Frames.H));

        // DuerZaijia_1S: the Java background model on YV12 frames
        DuerVisionSetting.setDeviceType(DeviceType.DuerZaijia_1S);
        df.resetMovementStatus();
        assertFalse(df.getMovementStatus(still, Frames.W, Frames.H));
        assertTrue(df.getMovementStatus(block, Frames.W, Frames.H));

        // DuerZaijia_X8 with NV21 frames: the Java model too, and its reset starts it over
        DuerVisionSetting.setDeviceType(DeviceType.DuerZaijia_X8);
        // Set after setDeviceType, since setDeviceType chooses a format of its own.
        DuerVisionSetting.setCameraDataFormat(DuerVisionEnum.CameraDataFormat.NV21.imageType);
        df.resetMovementStatus();
        assertFalse(df.getMovementStatus(still, Frames.W, Frames.H));
        assertTrue(df.getMovementStatus(block, Frames.W, Frames.H));
        df.resetMovementStatus();
        assertFalse("the first frame after a reset seeds", df.getMovementStatus(block, Frames.W, Frames.H));
    }

    @Test
    public void nativeMovementWaitsWhileTheModelIsReleased() throws Exception {
        df = DuerFace.getInstance(ctx);
        byte[] still = Frames.yuv(60, 0, 0, 0, 0, 0);
        for (Runnable call : new Runnable[]{() -> df.getMovementStatus(still, Frames.W, Frames.H), df::resetMovementStatus}) {
            Thread caller = new Thread(call);
            // While the test holds the lock, both the motion call and the reset must block; the
            // later join lets them finish once it is released.
            synchronized (DuerFace.lockModelReleasePredict) {   // held by destroy while it releases the model
                caller.start();
                caller.join(1000);
                assertTrue("the native motion detector waits for the release", caller.isAlive());
            }
            caller.join(5000);
        }
    }

    /**
     * Only RuntimeException is caught; fail throws AssertionError, which passes through, so a call
     * that does not throw fails the test.
     */
    private static void expectThrow(Runnable r, String part) {
        try {
            r.run();
            fail("expected an exception with " + part);
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(part));
        }
    }
}
