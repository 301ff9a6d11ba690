package com.baidu.ihucdm.doctor.activity.rtc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.baidu.ihucdm.doctor.im.utils.RTCUtils;
import com.baidu.ihucdm.doctor.network.RetrofitUtils;
import com.baidu.ihucdm.doctor.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Host for the call tests: the stub health server (the app is pointed at it with
 * doctor.health.url; it also sees the photo requests), media info for the ring tone, a fresh
 * process's call state, and the screens opened, destroyed at the end so they leave EventBus.
 */
class CallHost implements AutoCloseable {
    /**
     * The first %s fills the callee's photo URL and the second the caller's, both on the stub
     * server, so photo fetches show up in server.received().
     */
    static final String PARAMS = "{\"calleeCuid\":\"cuid-7\",\"calleeBaiduUid\":\"uid-7\",\"calleeUk\":77,"
            + "\"calleeName\":\"王阿姨\",\"calleePhotoUrl\":\"%s/callee.png\",\"callerName\":\"李医生\","
            + "\"callerPhotoUrl\":\"%s/caller.png\",\"doctorId\":5,\"userId\":9}";

    final StubServer server = StubServer.start();
    private final List<ActivityController<?>> opened = new ArrayList<>();

    CallHost() throws Exception {
        // Set before any screen opens so every request the app makes goes to this test's server.
        System.setProperty("doctor.health.url", server.url());
        // Cleared here and again in close, so no test starts with an API URL another test left
        // behind.
        RetrofitUtils.mApiUrl = null;
        // No call state is carried over from an earlier test, as in a fresh process.
        RTCUtils.inviteUser = null;
        // Gives every media source a 1000 ms duration and no preparation delay, so the ring tone
        // can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The call parameters a doctor's page hands to RTCUtils.startChat. */
    String params() {
        // A trailing slash is dropped, so "%s/callee.png" does not end up with a double slash in
        // the path.
        String base = server.url().replaceAll("/$", "");
        return String.format(PARAMS, base, base);
    }

    static void grantCameraAndMicrophone() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a screen, after destroying the screens that finished, as Android would have by now. */
    <T extends Activity> T open(Class<T> cls, Intent intent) {
        // A finished screen is destroyed before the next one opens, so it leaves EventBus and
        // cannot react to events meant for the new screen; screens already destroyed are skipped.
        for (ActivityController<?> done : opened) {
            if (done.get().isFinishing() && !done.get().isDestroyed()) {
                done.pause().stop().destroy();
            }
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        opened.add(controller);
        // setup() runs the screen through create, start and resume, so it is showing when
        // returned.
        return controller.setup().get();
    }

    /** Opens the screen the app started last; fails when it is not a cls. */
    <T extends Activity> T openNext(Class<T> cls) {
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // opened only once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to be started, got " + next);
        }
        return open(cls, next);
    }

    /** Waits up to 5 s for a request to the server whose path and body hold the given parts. */
    boolean received(String pathPart, String bodyPart) throws InterruptedException {
        // 500 checks 10 ms apart make the 5 s; the request may land after the test reaches this
        // point.
        for (int wait = 0; wait < 500; wait++) {
            for (StubServer.Received request : server.received()) {
                if (request.path.contains(pathPart) && request.body.contains(bodyPart)) {
                    return true;
                }
            }
            Thread.sleep(10);
        }
        return false;
    }

    boolean statusSent(int status) throws InterruptedException {
        // The trailing comma keeps status 2 from matching 20 or 21, so dialStatus must not be the
        // last field in the body.
        return received("famg-doctor/app/dial/update-status", "\"dialStatus\":" + status + ",");
    }

    @Override
    public void close() throws Exception {
        // Destroying every screen opened here takes it off EventBus before the next test.
        for (ActivityController<?> controller : opened) {
            controller.close();
        }
        RetrofitUtils.mApiUrl = null;
        System.clearProperty("doctor.health.url");
        server.stop();
    }
}
