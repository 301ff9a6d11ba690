/*
 * Checks MySurfaceView's camera handling and drawing under Robolectric's camera and surface
 * shadows. Each test registers cameras with ShadowCamera, makes the view an activity's content,
 * and calls surfaceCreated and surfaceDestroyed on the fake holder's callbacks by hand, since that
 * holder does not fire them itself. The checks cover which camera opens, when frames reach the
 * listener, measuring, drawing with the circle clip, and release.
 */
package com.baidu.ihucdm.doctor.video.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The round front-camera preview. */
@RunWith(RobolectricTestRunner.class)
public class MySurfaceViewTest {

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** The preview as a screen shows it, handing its frames to the list. */
    private static MySurfaceView previewOnScreen(List<byte[]> frames) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MySurfaceView view = new MySurfaceView(activity);
        activity.setContentView(view);
        view.setCameraChangeListenter((data, camera) -> frames.add(data));
        return view;
    }

    @Test
    public void frontCameraPreviewHandsOneFrameThenReleases() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        List<byte[]> frames = new ArrayList<>();
        MySurfaceView view = previewOnScreen(frames);

        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        Camera camera = view.camera;
        // Id 1 is the only front camera, so opening it shows the view chose front facing over the
        // back camera at id 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
        assertSame(holder, shadowOf(camera).getPreviewDisplay());
        assertEquals(1024, camera.getParameters().getPreviewSize().width);

        byte[] frame = {1, 2, 3};
        // A frame arriving before RETRY_INTERVAL has passed on the main looper is expected to be
        // dropped.
        shadowOf(camera).invokePreviewCallback(frame);     // before 5 s nobody asked for a frame
        assertTrue(frames.isEmpty());
        // Advancing the main looper by RETRY_INTERVAL ms lets the next frame through, and
        // assertSame shows the same array is handed on, not a copy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MySurfaceView.RETRY_INTERVAL));
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(1, frames.size());
        assertSame(frame, frames.get(0));

        // measured square from the width, drawn clipped to its circle
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        assertEquals(300, view.height);
        assertEquals(400, view.getMeasuredHeight());
        view.layout(0, 0, 300, 400);
        view.draw(new Canvas(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)));

        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceDestroyed(holder);
        }
        // surfaceDestroyed must release the camera and drop the view's reference to it.
        assertTrue(shadowOf(camera).isReleased());
        assertNull(view.camera);
    }

    /** The camera service of a device: there is no camera -1 to open. */
    @Implements(Camera.class)
    public static class ShadowDeviceCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // A negative id fails with the camera service's message, as on a device; any other id
            // is opened by ShadowCamera as usual.
            if (cameraId < 0) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }
    }

    @Test
    @Config(shadows = ShadowDeviceCamera.class)
    public void withoutFrontCameraThereIsNoPreview() {
        // With only a back camera there is no front id to open, and the view must get through
        // created and destroyed with no camera.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        MySurfaceView view = previewOnScreen(new ArrayList<>());
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(view.getHolder());
            cb.surfaceDestroyed(view.getHolder());
        }
        assertNull(view.camera);
    }

    @Test
    public void previewLeftAndReturnedToOpensAgainAndDrawsRound() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        List<byte[]> frames = new ArrayList<>();
        MySurfaceView view = previewOnScreen(frames);
        Activity activity = (Activity) view.getContext();
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceDestroyed(holder);
            // Created, destroyed and created again models leaving the screen and returning, and
            // the second create must open and preview a camera again.
            cb.surfaceCreated(holder);              // back on the screen
        }
        assertTrue(shadowOf(view.camera).isPreviewing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MySurfaceView.RETRY_INTERVAL));
        shadowOf(view.camera).invokePreviewCallback(new byte[]{7});
        assertEquals(1, frames.size());

        // drawn as a device draws the window, with Canvas held to the app's target SDK
        int target = activity.getApplicationInfo().targetSdkVersion;
        ReflectionHelpers.callStaticMethod(Canvas.class, "setCompatibilityVersion", ClassParameter.from(int.class, target));
        try {
            shadowOf(Looper.getMainLooper()).idle();
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        } finally {
            ReflectionHelpers.callStaticMethod(Canvas.class, "setCompatibilityVersion", ClassParameter.from(int.class, 0));
        }
        // Counts log lines tagged onDraw whose message is draw: test, and exactly one is expected
        // from this single window draw.
        long clipped = ShadowLog.getLogsForTag("onDraw").stream().filter(l -> l.msg.equals("draw: test")).count();
        assertEquals("draw() with the circle clip ran", 1, clipped);
    }
}
