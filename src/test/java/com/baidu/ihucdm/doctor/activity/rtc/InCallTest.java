/*
 * Drives the in-call audio and video screens through their whole life. Each test builds call info
 * around a room opened with BIMRtcClient and starts the screen from the page the CallHost opened.
 * It then checks what the screen leaves behind: the lines logged under the BaiduRtcRoom tag, the
 * room's open state in RtcRoomStore, and the status reports the stub server receives. Main-looper
 * time is advanced by hand, so the countdown, the hang-up and the room events run in a fixed
 * order.
 */
package com.baidu.ihucdm.doctor.activity.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.baidu.android.imrtc.BIMRtcClient;
import com.baidu.android.imrtc.BIMRtcInfo;
import com.baidu.android.imrtc.RtcRoomStore;
import com.baidu.ihucdm.doctor.App;
import com.baidu.ihucdm.doctor.Drawn;
import com.baidu.ihucdm.doctor.R;
import com.baidu.ihucdm.doctor.im.bean.RtcExtBean;
import com.baidu.ihucdm.doctor.im.utils.RTCUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The call in progress, with the media room stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InCallTest {
    private CallHost host;
    private FragmentActivity page;
    /**
     * Set by the createRoom callback in callJson and read by the assertions on login, logout and
     * open state; it holds the latest room, so a test that starts two calls checks the second.
     */
    private String room;

    @Before
    public void setUp() throws Exception {
        host = new CallHost();
        // A plain FragmentActivity acts as the launching page; opening it through the host records
        // its controller, so the host's close destroys it after each test.
        page = host.open(FragmentActivity.class, null);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** The call info the ringing screen hands on: a room the IM stand-in opened. */
    private String callJson() {
        // The callback assigns room and the next line reads it, so this relies on createRoom
        // calling back before it returns; otherwise the info would carry the previous room or
        // null.
        BIMRtcClient.createRoom(App.getAppContext(), "cdm_rtc", (code, msg, result) -> room = result.roomId);
        BIMRtcInfo info = new BIMRtcInfo();
        info.setRtcRoomId(room);
        // The ids 5 and 9 match doctorId and userId in CallHost.PARAMS; both photo fields are left
        // empty.
        info.setRtcExt(JSON.toJSONString(new RtcExtBean("李医生", "", "王阿姨", "", 5, 9)));
        return JSON.toJSONString(info);
    }

    /**
     * Keeps only the messages, in logging order; the tests read fixed positions, where the first
     * four lines are init, media server, the video flag line and login.
     */
    private static List<String> roomLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BaiduRtcRoom")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Starts the screen as caller (last argument true) with token tok-1 and user 10001; the launch
     * only queues an intent, which openNext checks and opens.
     */
    private BrtcAudioActivity startAudio() {
        BrtcAudioActivity.startBrtcAudioActivity(page, callJson(), "tok-1", 10001, "李医生", true);
        return host.openNext(BrtcAudioActivity.class);
    }

    private static String text(BrtcAudioActivity call, int id) {
        return ((TextView) call.findViewById(id)).getText().toString();
    }

    private static int icon(BrtcAudioActivity call, int id) {
        // Reports which drawable resource the ImageView shows now, from Robolectric's record of
        // the resource id it was created from.
        return shadowOf(((ImageView) call.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void audioCallCountsDownAndHangsUpAtZero() throws Exception {
        BrtcAudioActivity call = startAudio();
        CallHost.idle();

        List<String> log = roomLog();
        assertEquals("init appId=YOUR_APP_ID token=tok-1", log.get(0));
        assertEquals("media server wss://rtc2.exp.bcelive.com/janus", log.get(1));
        assertTrue(log.get(2), log.get(2).contains("HasVideo=false"));
        assertEquals("login room=" + room + " user=10001 name=李医生 -> true", log.get(3));
        assertEquals("王阿姨", text(call, R.id.tv_name_audio));
        // Right after start the display reads 09:59, that is 599 seconds left.
        assertEquals("09:59", text(call, R.id.tv_time_audio_qingzhu));
        assertTrue(RTCUtils.isAliveAudio);

        // 599 − 65 = 534 seconds, which displays as 08:54.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertEquals("08:54", text(call, R.id.tv_time_audio_qingzhu));
        // Nine more minutes is 540 seconds, more than the 534 left, so the display stops at 00:00
        // instead of going negative, and reaching zero hangs up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertEquals("00:00", text(call, R.id.tv_time_audio_qingzhu));
        assertTrue(call.isFinishing());
        assertEquals("通话已结束", ShadowToast.getTextOfLatestToast());
        // The hang-up reports dialStatus 2; statusSent keeps polling the stub server for up to 5 s
        // because the request can arrive after this point.
        assertTrue(host.statusSent(2));
        assertFalse("room closed", RtcRoomStore.isOpen(room));
        assertTrue(roomLog().contains("destroy"));
    }

    @Test
    public void muteAndSpeakerToggleTheirIcons() {
        BrtcAudioActivity call = startAudio();
        assertEquals("静音", Drawn.wordOn(call.ivMute));
        assertEquals("挂断", Drawn.wordOn(call.btnVideoHangUp));
        assertEquals("免提", Drawn.wordOn(call.ivSpeakerPhone));
        assertEquals(R.drawable.ic_mute_turn_off, icon(call, R.id.iv_mute_audio));

        call.findViewById(R.id.iv_mute_audio).performClick();
        assertEquals(R.drawable.ic_mute_turn_on, icon(call, R.id.iv_mute_audio));
        call.findViewById(R.id.iv_mute_audio).performClick();
        assertEquals(R.drawable.ic_mute_turn_off, icon(call, R.id.iv_mute_audio));
        call.findViewById(R.id.iv_speakerphone_audio).performClick();
        assertEquals(R.drawable.ic_speakerphone_turn_on, icon(call, R.id.iv_speakerphone_audio));
        call.findViewById(R.id.iv_speakerphone_audio).performClick();
        assertEquals(R.drawable.ic_speakerphone_turn_off, icon(call, R.id.iv_speakerphone_audio));
        // The four toggles follow the four setup lines, so they fill log positions 4 to 7, one
        // line per click in click order.
        assertEquals(List.of("mute true", "mute false", "loudspeaker true", "loudspeaker false"),
                roomLog().subList(4, 8));
    }

    @Test
    public void hangUpButtonEndsTheCall() throws Exception {
        BrtcAudioActivity call = startAudio();
        call.findViewById(R.id.iv_hang_out_audio).performClick();
        CallHost.idle();

        assertTrue(call.isFinishing());
        assertEquals("通话已结束", ShadowToast.getTextOfLatestToast());
        assertTrue(host.statusSent(2));
        assertFalse(RtcRoomStore.isOpen(room));
        assertTrue(roomLog().contains("logout room=" + room));
    }

    @Test
    public void roomEventsAndBackKey() {
        BrtcAudioActivity call = startAudio();
        // A full back press, key down then key up; the screen swallows it, so back alone does not
        // end the call.
        call.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        call.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        CallHost.idle();
        assertFalse("back is swallowed", call.isFinishing());

        // Peer connection state 2000 shows the connecting label, and 2001 hides it again.
        call.onPeerConnectStateUpdate(2000);
        CallHost.idle();
        assertEquals(View.VISIBLE, call.findViewById(R.id.tv_connecting_audio).getVisibility());
        call.onPeerConnectStateUpdate(2001);
        CallHost.idle();
        assertEquals(View.GONE, call.findViewById(R.id.tv_connecting_audio).getVisibility());

        // Room event 102 leaves the call running, while 103 ends it.
        call.onRoomEventUpdate(102, 0, "");
        CallHost.idle();
        assertFalse("login failure alone does not hang up", call.isFinishing());
        call.onRoomEventUpdate(103, 0, "");
        CallHost.idle();
        assertTrue("network error hangs up", call.isFinishing());

        // Opening through the host first destroys the finished first screen, so only the second is
        // live; startAudio also opens a new room, which the room field now names.
        BrtcAudioActivity second = startAudio();
        // Event 301 for user 20001 finishes the screen at once, with no idle needed, and closes
        // the second room.
        second.onRoomEventUpdate(301, 20001, "王阿姨");
        assertTrue("peer left", second.isFinishing());
        assertFalse(RtcRoomStore.isOpen(room));
    }

    @Test
    public void videoCallJoinsWithVideo() throws Exception {
        BrtcVideoActivity.startBrtcVideoActivity(page, callJson(), "tok-2", 10002, "李医生");
        BrtcVideoActivity call = host.openNext(BrtcVideoActivity.class);

        // Log position 2 holds the media settings line, which here reports video.
        assertTrue(roomLog().get(2).contains("HasVideo=true"));
        assertEquals("login room=" + room + " user=10002 name=李医生 -> true", roomLog().get(3));
        assertTrue(RTCUtils.isAliveVideo);
        assertFalse(RTCUtils.isAliveAudio);
        // The video layout reuses the hang-up button id of the audio layout.
        call.findViewById(R.id.iv_hang_out_audio).performClick();
        assertTrue(host.statusSent(2));
        assertFalse(RtcRoomStore.isOpen(room));
    }

    @Test
    public void emptyOrMissingCallInfoClosesWithoutLogin() {
        // Two ways of giving no call info: an empty JSON string through the normal launcher, and a
        // bare Intent with no extras.
        BrtcAudioActivity.startBrtcAudioActivity(page, "", "tok-1", 10001, "李医生", true);
        assertTrue(host.openNext(BrtcAudioActivity.class).isFinishing());
        assertTrue(host.open(BrtcVideoActivity.class, new Intent()).isFinishing());
        // Neither screen logged init or login, so each closed before it touched a room.
        assertTrue("no room", roomLog().isEmpty());
    }

    @Test
    public void screenDestroyedMidCallDoesNotHangUpLater() {
        // Built outside the host, so the host never tracks this controller or destroys it again.
        BrtcAudioActivity.startBrtcAudioActivity(page, callJson(), "tok-1", 10001, "李医生", true);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<BrtcAudioActivity> call = Robolectric.buildActivity(BrtcAudioActivity.class, next).setup();
        call.pause().stop().destroy();
        // Eleven minutes runs past the whole countdown that starts at 09:59, so a timer still
        // running after destroy would have logged out and closed the room.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));

        assertFalse(roomLog().contains("logout room=" + room));
        assertTrue("call goes on", RtcRoomStore.isOpen(room));
    }

    @Test
    public void calleeSeesTheCallersName() {
        // As callee (last argument false), the name label shows the caller's name, the reverse of
        // what the caller's screen shows.
        BrtcAudioActivity.startBrtcAudioActivity(page, callJson(), "callee-token", 20001, "王阿姨", false);
        assertEquals("李医生", text(host.openNext(BrtcAudioActivity.class), R.id.tv_name_audio));
    }
}
