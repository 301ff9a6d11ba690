/*
 * Exercises the callee's ringing screens. Each test builds an invite for a room that BIMRtcClient
 * opened and invited into, launches the audio or video receiving screen with it, and checks what
 * accepting, rejecting or a posted cancel does. Accepting moves the room to ANSWERED, reports
 * dialStatus 1 and starts the in-call screen as callee. Rejecting reports 3 and closes the room,
 * and a cancel finishes the screen with a toast. The invite field is shared with the assertions,
 * which read its room id and post it in events.
 */
package com.baidu.ihucdm.doctor.activity.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.baidu.android.imrtc.BIMRtcClient;
import com.baidu.android.imrtc.RtcRoomStore;
import com.baidu.android.imrtc.notify.BIMInviteSyncRtcInfo;
import com.baidu.android.imrtc.send.BIMInviteRtcInfo;
import com.baidu.ihucdm.doctor.App;
import com.baidu.ihucdm.doctor.Drawn;
import com.baidu.ihucdm.doctor.R;
import com.baidu.ihucdm.doctor.im.bean.RTCStatusChangeBean;
import com.baidu.ihucdm.doctor.im.bean.RtcExtBean;
import com.baidu.ihucdm.doctor.im.utils.RTCUtils;
import com.baidu.ihucdm.doctor.stubserver.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The callee's ringing screens. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveCallTest {
    private CallHost host;
    private FragmentActivity page;
    /**
     * Filled by inviteJson's callback; each call replaces it, so it always describes the latest
     * invite.
     */
    private BIMInviteSyncRtcInfo invite;

    @Before
    public void setUp() throws Exception {
        host = new CallHost();
        page = host.open(FragmentActivity.class, null);
        CallHost.grantCameraAndMicrophone();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** The caller's device opens a room and invites; the IM side hands the callee this JSON. */
    private String inviteJson(int mediaType) {
        // The whole invite is built inside the callback and serialized after the call returns, so
        // this relies on createRoom calling back first; otherwise invite would be null or the
        // previous one.
        BIMRtcClient.createRoom(App.getAppContext(), "cdm_rtc", (code, msg, room) -> {
            BIMInviteRtcInfo call = new BIMInviteRtcInfo(App.getAppContext());
            call.setRtcRoomId(room.roomId);
            call.setBIMInviteUsers(Collections.singletonList(new BIMInviteRtcInfo.BIMInviteUser()));
            BIMRtcClient.invite(App.getAppContext(), call, (c, m) -> { });
            invite = new BIMInviteSyncRtcInfo();
            invite.setRtcRoomId(room.roomId);
            invite.setMediaType(mediaType);
            invite.setRtcRoomToken("callee-token");
            invite.setRtcUserId(20001);
            invite.setRtcRoomName("王阿姨");
            String base = host.server.url();
            // The caller photo URL is the server URL with caller.png appended directly, without
            // the trailing-slash trim that CallHost.params does.
            invite.setRtcExt(JSON.toJSONString(new RtcExtBean("李医生", base + "caller.png", "王阿姨", "", 5, 9)));
        });
        return JSON.toJSONString(invite);
    }

    @Test
    public void audioInviteAccepted() throws Exception {
        BrtcReceiveAudioActivity.startBrtcReceiveAudioActivity(page, inviteJson(1));
        BrtcReceiveAudioActivity ringing = host.openNext(BrtcReceiveAudioActivity.class);
        assertEquals("李医生", ((TextView) ringing.findViewById(R.id.tv_name_receive_audio)).getText().toString());
        assertTrue("caller photo fetched", host.received("/caller.png", ""));
        assertEquals("拒绝", Drawn.wordOn(ringing.findViewById(R.id.video_handup_iv_receive_audio)));
        assertEquals("接听", Drawn.wordOn(ringing.findViewById(R.id.video_receive_ok_iv_receive_audio)));

        ringing.findViewById(R.id.video_receive_ok_iv_receive_audio).performClick();
        CallHost.idle();

        assertEquals(BIMRtcClient.ANSWERED, RtcRoomStore.state(invite.getRtcRoomId()));
        assertTrue(host.statusSent(1));
        assertTrue(ringing.isFinishing());
        // Peeking leaves the intent queued, so openNext below can still find and open it.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("callee-token", call.getStringExtra("BIM_RTC_TOKEN"));
        // Read with a default of 0, and the caller flag below with a default of true, so each
        // assertion fails when its extra is missing.
        assertEquals(20001, call.getLongExtra("BIM_RTC_USER_ID", 0));
        assertEquals("王阿姨", call.getStringExtra("BIM_RTC_USER_NAME"));
        assertFalse(call.getBooleanExtra("BIM_RTC_AUDIO_IS_CALLER", true));
        host.openNext(BrtcAudioActivity.class);
    }

    @Test
    public void videoInviteAccepted() throws Exception {
        // Built on its own line because the launcher takes both the invite object and its JSON;
        // passing inviteJson(2) as the third argument would read invite before the callback set
        // it.
        String json = inviteJson(2);
        BrtcReceiveVideoActivity.startBrtcReceiveVideoActivity(page, invite, json);
        BrtcReceiveVideoActivity ringing = host.openNext(BrtcReceiveVideoActivity.class);
        assertEquals("李医生", ((TextView) ringing.findViewById(R.id.tv_name_receive_video)).getText().toString());
        assertTrue(RTCUtils.isAliveVideoReceive);
        assertEquals("拒绝", Drawn.wordOn(ringing.findViewById(R.id.video_handup_iv_receive_viode)));
        assertEquals("接听", Drawn.wordOn(ringing.findViewById(R.id.video_receive_ok_iv_receive_viode)));

        ringing.findViewById(R.id.video_receive_ok_iv_receive_viode).performClick();
        CallHost.idle();

        assertTrue(host.statusSent(1));
        // Unlike a rejection, accepting leaves the room open for the call.
        assertTrue(RtcRoomStore.isOpen(invite.getRtcRoomId()));
        host.openNext(BrtcVideoActivity.class);
    }

    @Test
    public void rejectCancelAndEmptyInvite() throws Exception {
        String json = inviteJson(2);
        BrtcReceiveVideoActivity.startBrtcReceiveVideoActivity(page, invite, json);
        BrtcReceiveVideoActivity ringing = host.openNext(BrtcReceiveVideoActivity.class);
        ringing.findViewById(R.id.video_handup_iv_receive_viode).performClick();
        CallHost.idle();
        assertEquals("已拒绝对方的邀请", ShadowToast.getTextOfLatestToast());
        assertTrue(host.statusSent(3));
        assertFalse("room closed", RtcRoomStore.isOpen(invite.getRtcRoomId()));
        assertTrue(ringing.isFinishing());

        BrtcReceiveAudioActivity.startBrtcReceiveAudioActivity(page, inviteJson(1));
        // Opening through the host first destroys the rejected screen, so it leaves EventBus and
        // cannot react to the events posted next.
        BrtcReceiveAudioActivity audio = host.openNext(BrtcReceiveAudioActivity.class);
        // The cancel status with the caller flag set is ignored by the callee screen; the check
        // runs without idling.
        EventBus.getDefault().post(new RTCStatusChangeBean(true, 4, invite));
        assertFalse("caller events are not for the callee", audio.isFinishing());
        // With the flag false, status 4 ends the ringing with a toast and finishes the screen.
        EventBus.getDefault().post(new RTCStatusChangeBean(false, 4, invite));
        CallHost.idle();
        assertEquals("对方已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(audio.isFinishing());

        // An empty invite string makes the screen finish at once.
        BrtcReceiveAudioActivity.startBrtcReceiveAudioActivity(page, "");
        assertTrue(host.openNext(BrtcReceiveAudioActivity.class).isFinishing());
    }

    @Test
    public void calleeReportsCarryTheInvitesRoom() throws Exception {
        // A different room id in RTCUtils proves the callee's reports take the room from the
        // invite, not from the static field.
        RTCUtils.mRoomId = "cdm_rtc-older";
        BrtcReceiveAudioActivity.startBrtcReceiveAudioActivity(page, inviteJson(1));
        host.openNext(BrtcReceiveAudioActivity.class).findViewById(R.id.video_receive_ok_iv_receive_audio).performClick();
        CallHost.idle();
        String room = "\"roomName\":\"" + invite.getRtcRoomId() + "\"";
        assertTrue(host.received("update-status", "\"dialStatus\":1,"));
        assertTrue(host.received("update-status", room));

        host.openNext(BrtcAudioActivity.class).findViewById(R.id.iv_hang_out_audio).performClick();
        assertTrue(host.statusSent(2));
        // Every update-status request seen so far, both the accept report and the hang-up report,
        // must name the invite's room.
        for (StubServer.Received report : host.server.received()) {
            if (report.path.contains("update-status")) {
                assertTrue(report.body, report.body.contains(room));
            }
        }
    }
}
