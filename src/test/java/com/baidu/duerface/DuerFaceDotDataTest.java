/*
 * Drives DuerFaceDotDataSingleton under Robolectric with synthetic NV21 frames. Each test inits
 * the singleton, sets a listener that puts each DotData into a blocking queue, feeds frames, and
 * polls with a timeout, because results come from the worker thread. Setup fixes the device type
 * and moves the shadow clock forward; teardown destroys the singleton and DuerFace, so each test
 * starts with a fresh instance. The cases cover one full dot, frames dropped inside the interval
 * or for being too short, steps chosen by config and by faces the caller passes in, a second init
 * with a larger frame, and two frames arriving back to back.
 */
package com.baidu.duerface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.baidu.duerface.DuerFaceDotDataSingleton.DotConfig;
import com.baidu.duerface.DuerFaceDotDataSingleton.DotData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The dot worker thread turns one camera frame per interval into the dot data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DuerFaceDotDataTest {
    private Context ctx;
    private DuerFaceDotDataSingleton dot;
    /**
     * Filled from the worker thread; a poll with a timeout lets a test wait for a dot or show that
     * none came.
     */
    private final LinkedBlockingQueue<DotData> dots = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        DuerVisionSetting.setDeviceType(DuerVisionEnum.DeviceType.DuerZaijia_1); // NV21, rotation 0
        dot = DuerFaceDotDataSingleton.getInstance();
        // the host's clock stands still: move it past the first interval
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
    }

    @After
    public void tearDown() {
        // The static instance may already be null, for example after a test destroyed it, so
        // teardown checks before calling destroy.
        if (DuerFaceDotDataSingleton.instance != null) {
            DuerFaceDotDataSingleton.instance.destroy();
        }
        DuerFace.destroy();
    }

    @Test
    public void workerTurnsAFrameIntoDotData() throws Exception {
        // Setting a listener before init must throw a RuntimeException; if it does not, the test
        // fails.
        try {
            dot.setDotDataListener(dots::add);
            fail("listener before init");
        } catch (RuntimeException expected) {
        }
        // A 1000 ms interval; the null config means the defaults are used.
        assertTrue(dot.init(ctx, 1000, Frames.W, Frames.H, null));
        dot.setDotDataListener(dots::add);
        // No dot exists until the worker has processed a frame.
        assertNull(dot.getCurDotData(null));

        dot.getCameraData(new Frames().face(100, 60, 120, Frames.SKIN, 0, true, 0).nv21());
        // The dot is built on the worker thread, so the test waits up to 10 s for it.
        DotData d = dots.poll(10, TimeUnit.SECONDS);
        assertTrue(d.has_face);
        assertEquals(1, d.face_num);
        assertTrue(d.is_frontal_face);
        assertTrue(d.has_human);
        assertEquals(32f, d.face_age, 0f);
        // The expected distance is 0.1353 / 0.433, about 0.312, checked to within 0.001.
        assertEquals(0.1353f / 0.433f, d.face_dist, 0.001f);
        assertTrue(d.env_brightness > 0.2f && d.env_brightness < 0.6f);
        assertNull(d.face_feature);     // off in the default config
        // The listener receives the same object that getCurDotData returns afterwards.
        assertSame(d, dot.getCurDotData(null));

        // within the interval: the frame is dropped
        dot.getCameraData(Frames.yuv(60, 0, 0, 0, 0, 0));
        // 300 ms with no dot shows the frame was dropped, and the earlier dot keeps its fields.
        assertNull(dots.poll(300, TimeUnit.MILLISECONDS));
        assertTrue(d.has_face);

        // The worker reference is taken before destroy, which clears the singleton.
        Thread worker = dot.dotDataThread;
        dot.destroy();
        worker.join(5000);
        // destroy must end the worker thread within 5 s and clear both the static instance and the
        // stored dot.
        assertFalse(worker.isAlive());
        assertNull(DuerFaceDotDataSingleton.instance);
        assertNull(dot.getCurDotData(null));
    }

    @Test
    public void givenFacesAndConfigChooseTheSteps() throws Exception {
        DotConfig config = new DotConfig();
        // A custom config under which the face feature is filled, unlike with the default config.
        config.setConfig(true, true, true, false, false, false, true);
        // A zero width is refused: init returns false.
        assertFalse(dot.init(ctx, 1000, 0, Frames.H, config));
        // An interval of 10 is not used as given: the field reads 15000 afterwards, and
        // setConfigDotInterval then sets it to 1000.
        assertTrue(dot.init(ctx, 10, Frames.W, Frames.H, config));
        assertEquals(15000, dot.DOT_DATA_TIME_INTERVAL);
        dot.setConfigDotInterval(1000);
        dot.setDotDataListener(dots::add);

        // the caller saw no face: no detection; a bright body still counts as a human
        dot.getCameraData(Frames.yuv(60, 100, 20, 160, 230, 220), true, new Face[0]);
        DotData d = dots.poll(10, TimeUnit.SECONDS);
        assertFalse(d.has_face);
        assertEquals(0, d.face_num);
        assertTrue(d.has_human);
        // -1 marks values that were not computed for this frame.
        assertEquals(-1f, d.face_age, 0f);
        assertEquals(-1f, d.env_brightness, 0f);
        assertFalse(d.obj_moving);      // first frame of the movement detector

        // Moves the clock 1.1 s, past the 1000 ms interval, so the next valid frame is accepted.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        dot.getCameraData(new byte[10]);  // too short: dropped
        assertNull(dots.poll(300, TimeUnit.MILLISECONDS));
        DuerFace df = DuerFace.getInstance(ctx);
        // Faces are detected on a face frame but passed in with a different, uniform frame, so the
        // dot must use the faces it was given rather than run detection itself.
        Face[] faces = df.faceDetect(new Frames().face(100, 60, 120, Frames.SKIN, 0, true, 0).nv21(), Frames.W, Frames.H);
        dot.getCameraData(Frames.yuv(200, 0, 0, 0, 0, 0), true, faces);
        d = dots.poll(10, TimeUnit.SECONDS);
        assertTrue(d.has_face);
        // The feature vector holds 128 values.
        assertEquals(128, d.face_feature.length);
        assertTrue(d.obj_moving);       // the whole frame changed
    }

    @Test
    public void secondInitWithALargerFrameTakesItsFrames() throws Exception {
        // The first init uses half-size frames; the second init with full size must take over,
        // shown by a full-size face frame producing a face.
        assertTrue(dot.init(ctx, 1000, Frames.W / 2, Frames.H / 2, null));
        dot.setDotDataListener(dots::add);
        assertTrue(dot.init(ctx, 1000, Frames.W, Frames.H, null));
        dot.getCameraData(new Frames().face(100, 60, 120, Frames.SKIN, 0, true, 0).nv21());
        assertTrue(dots.poll(10, TimeUnit.SECONDS).has_face);
    }

    @Test
    public void framesBackToBackAreBothProcessed() throws Exception {
        assertTrue(dot.init(ctx, 1000, Frames.W, Frames.H, null));
        dot.setDotDataListener(dots::add);
        byte[] frame = new Frames().face(100, 60, 120, Frames.SKIN, 0, true, 0).nv21();
        Thread camera = new Thread(() -> {
            // The singleton's lock is held across both frames and the sleep, so the second frame
            // arrives while the worker is still taking the first.
            synchronized (dot) {    // the next frame comes in while the worker picks this one up
                dot.getCameraData(frame);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
                // The clock moves past the 1000 ms interval, so the second frame is not dropped
                // for coming too early.
                ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
                dot.getCameraData(frame);
            }
        });
        // A daemon thread, so a stuck camera thread does not keep the JVM running.
        camera.setDaemon(true);
        camera.start();
        // A 15 s limit; a thread still alive afterwards never got through its getCameraData calls.
        camera.join(15000);
        if (camera.isAlive()) {
            DuerFaceDotDataSingleton.instance = null;   // deadlocked: destroy would wait for ever
            fail("the camera thread and the dot worker deadlocked");
        }
        // The first poll takes the first frame's dot; the second must be a face dot from the
        // second frame.
        assertNotNull(dots.poll(10, TimeUnit.SECONDS));
        assertTrue("the second frame's dot", dots.poll(10, TimeUnit.SECONDS).has_face);
    }
}
