package com.baidu.ihucdm.doctor.activity.rtc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.baidu.ihucdm.doctor.im.utils.RTCUtils;
import com.baidu.ihucdm.doctor.network.RetrofitUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Host for the call tests: a loopback health server (the app is pointed at it with
 * doctor.health.url), media info for the ring tone, a fresh process's call state, and the screens
 * opened, destroyed at the end so they leave EventBus.
 */
class CallHost implements AutoCloseable {
    static final String PARAMS = "{\"calleeCuid\":\"cuid-7\",\"calleeBaiduUid\":\"uid-7\",\"calleeUk\":77,"
            + "\"calleeName\":\"王阿姨\",\"calleePhotoUrl\":\"%s/callee.png\",\"callerName\":\"李医生\","
            + "\"callerPhotoUrl\":\"%s/caller.png\",\"doctorId\":5,\"userId\":9}";

    final MockWebServer server = new MockWebServer();
    private final List<ActivityController<?>> opened = new ArrayList<>();

    CallHost() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{}");
            }
        });
        server.start();
        System.setProperty("doctor.health.url", server.url("/").toString());
        RetrofitUtils.mApiUrl = null;
        RTCUtils.inviteUser = null;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The call parameters a doctor's page hands to RTCUtils.startChat. */
    String params() {
        String base = server.url("").toString().replaceAll("/$", "");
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
        for (ActivityController<?> done : opened) {
            if (done.get().isFinishing() && !done.get().isDestroyed()) {
                done.pause().stop().destroy();
            }
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    /** Opens the screen the app started last; fails when it is not a cls. */
    <T extends Activity> T openNext(Class<T> cls) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to be started, got " + next);
        }
        return open(cls, next);
    }

    /** Waits for a request to the server whose path and body hold the given parts. */
    boolean received(String pathPart, String bodyPart) throws InterruptedException {
        RecordedRequest request;
        while ((request = server.takeRequest(5, TimeUnit.SECONDS)) != null) {
            if (request.getPath().contains(pathPart) && request.getBody().readUtf8().contains(bodyPart)) {
                return true;
            }
        }
        return false;
    }

    boolean statusSent(int status) throws InterruptedException {
        return received("famg-doctor/app/dial/update-status", "\"dialStatus\":" + status + ",");
    }

    @Override
    public void close() throws Exception {
        for (ActivityController<?> controller : opened) {
            controller.close();
        }
        RetrofitUtils.mApiUrl = null;
        System.clearProperty("doctor.health.url");
        server.shutdown();
    }
}
