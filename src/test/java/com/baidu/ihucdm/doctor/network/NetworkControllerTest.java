/*
 * Exercises NetworkController and RequestUtils calls to the health server against a local
 * StubServer, from an RNMainActivity built by Robolectric. Each test points the base URL at the
 * stub through the doctor.health.url system property and resets RetrofitUtils.mApiUrl, so the
 * request takes its URL from that property. Answers and errors reach observers and the log on the
 * main looper, which awaitMain pumps until a condition holds. The tests check the method, path,
 * headers and JSON body the server saw, the side effects on RtcRoomStore, and how failures become
 * codes and short messages.
 */
package com.baidu.ihucdm.doctor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.android.imrtc.BIMRtcInfo;
import com.baidu.android.imrtc.RtcRoomStore;
import com.baidu.ihucdm.doctor.im.bean.ActivateDuDeviceBean;
import com.baidu.ihucdm.doctor.im.bean.RtcExtBean;
import com.baidu.ihucdm.doctor.im.utils.RTCUtils;
import com.baidu.ihucdm.doctor.network.bean.GetAppVersionBean;
import com.baidu.ihucdm.doctor.network.bean.RtcUpdateStatus;
import com.baidu.ihucdm.doctor.react.RNMainActivity;
import com.baidu.ihucdm.doctor.stubserver.StubServer;
import com.google.gson.JsonSyntaxException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The health server calls from a screen, against the stub server, and their error
 * paths.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkControllerTest {
    /**
     * A fresh stub is started for each test and stopped in tearDown.
     */
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty("doctor.health.url", server.url());
        // mApiUrl is reset so that the URL comes from the property just set, not from an earlier
        // test whose stub has already stopped.
        RetrofitUtils.mApiUrl = null;
        // The activity is built only after the URL is configured.
        activity = Robolectric.buildActivity(RNMainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // The property is cleared so that later tests do not pick up this stub's address.
        System.clearProperty("doctor.health.url");
    }

    @Test
    public void updateRtcStatusReportsTheStatusAndClosesTheRoom() throws Exception {
        // The same room id goes into RTCUtils, the store and the BIMRtcInfo, so that closing the
        // room can be observed through RtcRoomStore.
        RTCUtils.mRoomId = "room-7";
        RtcRoomStore.open("room-7", null);
        BIMRtcInfo info = new BIMRtcInfo();
        info.setRtcRoomId("room-7");
        // before bounds the stamp header from below.
        long before = System.currentTimeMillis();

        // In the body, doctorId 3 and userId 9 come from the last two RtcExtBean arguments, and
        // dialStatus 2 comes from the second RtcUpdateStatus argument.
        NetworkController.updateRtcStatus(activity,
                new RtcUpdateStatus(new RtcExtBean("Dr A", "http://a/p.png", "Pat B", "http://b/p.png", 3, 9), 2), info);

        // awaitRequests waits up to 5000 ms for one request to arrive.
        StubServer.Received r = server.awaitRequests(1, 5000).get(0);
        assertEquals("POST", r.method);
        assertEquals("/famg-doctor/app/dial/update-status", r.path);
        assertTrue(r.header("Content-Type").startsWith("application/json"));
        long stamp = Long.parseLong(r.header("stamp"));
        // The stamp header holds milliseconds taken when the request is sent, so it lies between
        // before and now.
        assertTrue(stamp >= before && stamp <= System.currentTimeMillis());
        JSONObject body = JSON.parseObject(r.body);
        assertEquals(2, body.getIntValue("dialStatus"));
        assertEquals(3, body.getIntValue("doctorId"));
        assertEquals(9, body.getIntValue("userId"));
        assertEquals("room-7", body.getString("roomName"));
        assertFalse("status 2 closes the IM room", RtcRoomStore.isOpen("room-7"));
        // the answer (the stored record, with the id the server gave) is parsed and logged on the main thread
        awaitMain(() -> logged("\"id\":1") && logged("\"roomName\":\"room-7\""));
        // The exchange is printed so it can be read in the test output.
        System.out.println("update-status sent " + r.body + " stamp " + stamp + "; logged " + lastLog());
    }

    @Test
    public void statusOneLeavesTheRoomOpenAndNoStatusClosesNothing() throws Exception {
        RTCUtils.mRoomId = "room-8";
        RtcRoomStore.open("room-8", null);
        BIMRtcInfo info = new BIMRtcInfo();
        info.setRtcRoomId("room-8");
        // With this four-argument constructor, the first argument becomes dialStatus, which is 1
        // here.
        NetworkController.updateRtcStatus(activity, new RtcUpdateStatus(1, 3, 0, 9), info);
        assertEquals(1, JSON.parseObject(server.awaitRequests(1, 5000).get(0).body).getIntValue("dialStatus"));
        assertTrue(RtcRoomStore.isOpen("room-8"));

        // a null status: the request fails before it is sent (reported to onError), the room stays open
        NetworkController.updateRtcStatus(activity, null, info);
        // A failure that happens before sending is still logged under BaseObserver.TAG, with a
        // "Throwable:" prefix.
        awaitMain(() -> logged(BaseObserver.TAG, "Throwable:"));
        assertTrue(RtcRoomStore.isOpen("room-8"));
        // The count is still one, which shows the null-status call sent nothing.
        assertEquals(1, server.received().size());
        // The room is closed so its open state does not carry into later tests.
        RtcRoomStore.close("room-8");
    }

    @Test
    public void activateDuDevicePostsTheSerialAndLogsTheAnswer() throws Exception {
        // The serial goes into the JSON body as serialNumber.
        NetworkController.activateDuDevice(activity, 1234);
        StubServer.Received r = server.awaitRequests(1, 5000).get(0);
        assertEquals("POST", r.method);
        assertEquals("/famg-doctor/user/du-device/activate", r.path);
        assertEquals(1234, JSON.parseObject(r.body).getIntValue("serialNumber"));
        assertNotNull(Long.valueOf(r.header("stamp")));
        // The answer is logged through the bean's toString.
        awaitMain(() -> logged("ActivateDuDeviceBean{code=0, msg='activated 1234'}"));

        NetworkController.activateDuDevice(activity, 1234);
        // The stub remembers the first activation, so the identical second request gets code 1.
        awaitMain(() -> logged("ActivateDuDeviceBean{code=1, msg='1234 already activated'}"));
        System.out.println("activate sent " + r.body + "; logged " + lastLog());
    }

    @Test
    public void getRnVersionCodeAsksForAndroidFive() throws Exception {
        NetworkController.getRnVersionCode(activity);
        StubServer.Received r = server.awaitRequests(1, 5000).get(0);
        assertEquals("GET", r.method);
        assertEquals("/app/get-app-version", r.path);
        // The query is fixed at platform Android and nativeCode 5, even though the call takes no
        // version argument.
        assertEquals("platform=Android&nativeCode=5", r.query);

        // the same request through RequestUtils with an observer that keeps the parsed answer
        GetAppVersionBean[] got = new GetAppVersionBean[1];
        RequestUtils.getRNVersion(activity, new HealthObserver<GetAppVersionBean>(activity) {
            @Override
            public void onSuccess(GetAppVersionBean s) {
                // This assertion checks that onSuccess is delivered on the main looper.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                got[0] = s;
            }

            @Override
            public void onFailure(int code, Throwable ex, String msg) {
            }
        });
        // awaitMain keeps idling the main looper until onSuccess has stored the bean.
        awaitMain(() -> got[0] != null);
        assertEquals(0, got[0].getCode());
        assertEquals(5, got[0].getData().getNativeCode());
        assertEquals(12, got[0].getData().getBundleCode());
        assertEquals("2021-06-01T10:00:00", got[0].getData().getModified());
        System.out.println("asked " + r.path + "?" + r.query + "; bundleCode " + got[0].getData().getBundleCode());
    }

    @Test
    public void failuresReachOnFailureWithCodeAndShortMessage() throws Exception {
        // An unknown path segment makes the stub answer 404. That surfaces as an HttpException
        // with code -1000, and the message is the server-error text with the status number
        // appended.
        Object[] failure = failure(server.url() + "nothere/");
        assertEquals(-1000, failure[0]);
        assertTrue(failure[1] instanceof HttpException);
        assertEquals("服务器错误404", failure[2]);

        String closed = server.url();
        server.stop();
        // The stub is stopped before the request, so the connection is refused and reported with
        // the network-failure message.
        failure = failure(closed);
        assertTrue(failure[1] instanceof ConnectException);
        assertEquals("网络连接失败", failure[2]);
    }

    @Test
    public void exceptionHandlerNamesTheFailureKind() {
        // exceptionHandler maps a timeout and an unknown host to their own messages (the latter
        // shares the connection-failure text), an HTTP error to the server-error text plus its
        // status, a Gson syntax error to a parse message, and anything else to an unknown-error
        // message.
        assertEquals("网络连接超时", RxExceptionUtils.exceptionHandler(new SocketTimeoutException()));
        assertEquals("网络连接失败", RxExceptionUtils.exceptionHandler(new UnknownHostException()));
        assertEquals("服务器错误500", RxExceptionUtils.exceptionHandler(new HttpException(
                Response.error(500, ResponseBody.create(MediaType.parse("text/plain"), "")))));
        assertEquals("数据解析错误", RxExceptionUtils.exceptionHandler(new JsonSyntaxException("x")));
        assertEquals("未知错误", RxExceptionUtils.exceptionHandler(new IllegalStateException()));
    }

    /** Activates a device against the given base url; returns onFailure's code, exception, message. */
    private Object[] failure(String baseUrl) throws Exception {
        // The URL is switched and the cached mApiUrl reset on every call, so each failure uses the
        // base URL passed in.
        System.setProperty("doctor.health.url", baseUrl);
        RetrofitUtils.mApiUrl = null;
        Object[] got = new Object[3];
        RequestUtils.activateDuDevice(activity, 1, new HealthObserver<ActivateDuDeviceBean>(activity) {
            @Override
            public void onSuccess(ActivateDuDeviceBean s) {
            }

            @Override
            public void onFailure(int code, Throwable ex, String msg) {
                got[0] = code;
                got[1] = ex;
                got[2] = msg;
            }
        });
        // got[2] serves as the completion signal, so onFailure must deliver a non-null message or
        // the helper times out.
        awaitMain(() -> got[2] != null);
        return got;
    }

    /**
     * Polls the condition and, while it is false, sleeps 10 ms and idles the main looper so posted
     * callbacks run. It fails with "timed out" after about 5000 ms, and returns at once if the
     * condition already holds.
     */
    private static void awaitMain(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The answers are logged under BaseObserver's TAG: inside the observers it hides NetworkController's. */
    private static boolean logged(String part) {
        return logged(BaseObserver.TAG, part);
    }

    private static boolean logged(String tag, String part) {
        // ShadowLog records every android.util.Log call under its tag.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.stream().anyMatch(l -> l.msg != null && l.msg.contains(part));
    }

    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(BaseObserver.TAG);
        // Returns the last INFO entry; get() throws if there is none.
        return logs.stream().filter(l -> l.type == android.util.Log.INFO).reduce((a, b) -> b).get().msg;
    }
}
