/*
 * Points the Retrofit Api client at a local StubServer through the doctor.service.url system
 * property and checks what reaches that server for each call. setUp starts a fresh server before
 * each test, and tearDown stops it and removes the property. One test carries the cookie from a
 * login answer into later calls, one sends no stamp or cookie, and one collects the
 * java.util.logging records written under OkHttpClient's logger name.
 */
package com.baidu.ihucdm.doctor.video.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.ihucdm.doctor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;
import okhttp3.ResponseBody;

/**
 * The face and record service client sends each call's path, headers and body to the
 * service server (the stub server).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty("doctor.service.url", server.url());
        // Cleared so that instance() in this test does not start from a client cached during an
        // earlier test, whose server is already stopped.
        NetWorkUtils.sInstance = null;
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("doctor.service.url");
    }

    @Test
    public void eachCallSendsItsPathHeadersAndBody() throws Exception {
        Api api = NetWorkUtils.instance().getService(Api.class);

        JSONObject login = answer(api.faceLogin(body("{\"face\":\"AAAA\"}"), 111L));
        assertEquals(0, login.getIntValue("code"));
        // The cookie comes from the server's login answer and is passed on to the three calls that
        // take one; openHealth takes none.
        String cookie = login.getString("cookie");
        answer(api.faceCertification(body("{\"name\":\"Li\"}"), 222L, cookie));
        answer(api.faceFollow(body("{\"follow\":1}"), 333L, cookie));
        JSONObject match = answer(api.matchFace(body("{\"face\":\"BBBB\"}"), 444L, cookie));
        assertEquals(0, match.getIntValue("code"));
        answer(api.openHealth(body("{\"log\":\"open\"}")));

        List<StubServer.Received> got = server.received();
        // Rows follow the order of the calls above, and a null cell expects that header to be
        // absent, as openHealth sends neither stamp nor cookie.
        String[][] want = {
                // path, version, stamp, cookie, body
                {"/famg/ly/login/face", "0.5", "111", null, "{\"face\":\"AAAA\"}"},
                {"/famg/ly/user/name-auth", "0.5", "222", cookie, "{\"name\":\"Li\"}"},
                {"/famg/ly/user/auth", "1.0", "333", cookie, "{\"follow\":1}"},
                {"/famg/ly/user/match-face", "1.0", "444", cookie, "{\"face\":\"BBBB\"}"},
                {"/diagnosis/log/record", "1.1", null, null, "{\"log\":\"open\"}"},
        };
        assertEquals(want.length, got.size());
        for (int i = 0; i < want.length; i++) {
            StubServer.Received r = got.get(i);
            assertEquals("POST", r.method);
            assertEquals(want[i][0], r.path);
            // The path is the assertion message, so a failing header names the call it came from.
            assertEquals(want[i][0], want[i][1], r.header("version"));
            assertEquals(want[i][0], want[i][2], r.header("stamp"));
            assertEquals(want[i][0], want[i][3], r.header("cookie"));
            assertEquals(want[i][4], r.body);
            assertTrue(r.header("Content-Type").startsWith("application/json"));
            System.out.println("sent " + r.path + " version=" + r.header("version") + " stamp=" + r.header("stamp")
                    + " cookie=" + r.header("cookie") + " body=" + r.body);
        }
    }

    @Test
    public void withoutCookieTheHeaderIsLeftOutAndTheServiceRefuses() throws Exception {
        Api api = NetWorkUtils.instance().getService(Api.class);
        // Retrofit leaves out a header whose value is null, so neither header is sent; the refusal
        // arrives as code 401 inside the JSON, while answer still requires HTTP 200.
        JSONObject answer = answer(api.faceFollow(body("{}"), null, null));
        assertEquals(401, answer.getIntValue("code"));
        StubServer.Received r = server.received().get(0);
        assertNull(r.header("cookie"));
        assertNull(r.header("stamp"));
    }

    @Test
    public void eachCallIsLoggedWithItsBodies() throws Exception {
        List<String> log = new CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger okhttp = Logger.getLogger(OkHttpClient.class.getName());
        okhttp.addHandler(handler);
        try {
            answer(NetWorkUtils.instance().getService(Api.class).openHealth(body("{\"log\":\"open\"}")));
        } finally {
            // Removed in finally so the handler stops collecting records for later tests even if
            // the call throws.
            okhttp.removeHandler(handler);
        }
        // The expected request line joins server.url() directly with diagnosis/log/record, so that
        // url is expected to end with a slash.
        assertTrue(log.toString(), log.contains("--> POST " + server.url() + "diagnosis/log/record"));
        assertTrue(log.toString(), log.contains("{\"log\":\"open\"}"));
        assertTrue(log.toString(), log.stream().anyMatch(line -> line.startsWith("<-- 200")));
    }

    private static RequestBody body(String json) {
        // The media type carries charset utf-8, so the JSON text is sent as UTF-8 and the
        // Content-Type checked in the first test starts with application/json.
        return RequestBody.create(JSON_TYPE, json);
    }

    private static JSONObject answer(Call<ResponseBody> call) throws Exception {
        // execute() runs the call on this thread, and the HTTP status must be 200 even when the
        // service's own code in the body reports an error.
        Response<ResponseBody> response = call.execute();
        assertEquals(200, response.code());
        return JSON.parseObject(response.body().string());
    }
}
