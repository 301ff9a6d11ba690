/*
 * Covers the ways the caller's ringing screen ends after PlaceCallTest.place opens it. These are
 * its cancel button and RTCStatusChangeBean events posted on EventBus for the caller with room
 * status 2 (answered), 3 (rejected) or 1 (timed out). Answering hands the room, token, user id,
 * callee name and caller flag to the in-call screen. Cancel and time-out both report dialStatus 4
 * and close the room.
 */
package com.baidu.ihucdm.doctor.activity.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.baidu.android.imrtc.BIMRtcInfo;
import com.baidu.android.imrtc.RtcRoomStore;
import com.baidu.ihucdm.doctor.R;
import com.baidu.ihucdm.doctor.im.bean.RTCStatusChangeBean;
import com.baidu.ihucdm.doctor.im.utils.RTCUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What ends the caller's ringing screen, audio and video. */
@RunWith(RobolectricTestRunner.class)
public class RingingOutcomeTest {
    private CallHost host;

    @Before
    public void setUp() throws Exception {
        host = new CallHost();
        host.open(FragmentActivity.class, null);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** What the IM side posts for the caller when the invite's state changes. */
    private static void post(int roomStatus, BIMRtcInfo info) {
        EventBus.getDefault().post(new RTCStatusChangeBean(true, roomStatus, info));
        CallHost.idle();
    }

    @Test
    public void cancelButtonWithdrawsTheInvite() throws Exception {
        BrtcSendAudioActivity ringing = PlaceCallTest.place(host, 1, BrtcSendAudioActivity.class);
        // Captured before cancelling so the closed check names this call's room.
        String room = RTCUtils.mRoomId;

        ringing.findViewById(R.id.iv_audio_send_btn_cancel).performClick();
        CallHost.idle();

        assertEquals("已取消邀请", ShadowToast.getTextOfLatestToast());
        assertTrue(ringing.isFinishing());
        assertTrue(host.statusSent(4));
        assertFalse("room closed", RtcRoomStore.isOpen(room));
    }

    @Test
    public void answeredOpensTheCall() throws Exception {
        BrtcSendAudioActivity ringing = PlaceCallTest.place(host, 1, BrtcSendAudioActivity.class);
        post(2, ringing.mBimRtcInfo);

        // getNextStartedActivity removes the in-call intent from the queue, so the later openNext
        // sees only the video call's launch.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrtcAudioActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(RTCUtils.mRoomId, JSON.parseObject(call.getStringExtra("BIM_RTC_INFO"), BIMRtcInfo.class).getRtcRoomId());
        assertEquals(RTCUtils.token, call.getStringExtra("BIM_RTC_TOKEN"));
        assertEquals(RTCUtils.mUserId, call.getLongExtra("BIM_RTC_USER_ID", 0));
        assertEquals("王阿姨", call.getStringExtra("BIM_RTC_USER_NAME"));
        assertTrue(call.getBooleanExtra("BIM_RTC_AUDIO_IS_CALLER", false));
        assertTrue(ringing.isFinishing());

        // place opens through the host, which first destroys the answered audio screen, so only
        // the video ringing screen receives the next event.
        BrtcSendVideoActivity video = PlaceCallTest.place(host, 2, BrtcSendVideoActivity.class);
        post(2, video.mBimRtcInfo);
        host.openNext(BrtcVideoActivity.class);
    }

    @Test
    public void rejectedAndTimedOutCloseTheScreen() throws Exception {
        BrtcSendVideoActivity ringing = PlaceCallTest.place(host, 2, BrtcSendVideoActivity.class);
        post(3, ringing.mBimRtcInfo);
        assertEquals("对方拒绝了您的邀请", ShadowToast.getTextOfLatestToast());
        assertTrue(ringing.isFinishing());

        BrtcSendAudioActivity timedOut = PlaceCallTest.place(host, 1, BrtcSendAudioActivity.class);
        String room = RTCUtils.mRoomId;
        // Status 1 is the time-out; it reports the same dialStatus 4 as the cancel button and
        // closes the room.
        post(1, timedOut.mBimRtcInfo);
        assertEquals("呼叫超时", ShadowToast.getTextOfLatestToast());
        assertTrue(timedOut.isFinishing());
        assertTrue(host.statusSent(4));
        assertFalse(RtcRoomStore.isOpen(room));
    }
}
