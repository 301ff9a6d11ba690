/*
 * Checks RTCUtils.startChat, which places a call from the page the CallHost opened. With camera
 * and microphone granted it leaves a room in RINGING state, fills RTCUtils' static room id, token
 * and user id, and starts the ringing screen for audio (media type 1) or video (media type 2). The
 * place helper is also used by RingingOutcomeTest. The refused cases, a denied permission and
 * empty or "null" params, must leave the room id unchanged and start nothing.
 */
package com.baidu.ihucdm.doctor.activity.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.baidu.android.imrtc.BIMRtcClient;
import com.baidu.android.imrtc.RtcRoomStore;
import com.baidu.ihucdm.doctor.Drawn;
import com.baidu.ihucdm.doctor.R;
import com.baidu.ihucdm.doctor.im.utils.RTCUtils;
import com.baidu.ihucdm.doctor.utils.VideoCallUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Placing a call from a doctor's page with RTCUtils.startChat. */
@RunWith(RobolectricTestRunner.class)
public class PlaceCallTest {
    private CallHost host;
    private FragmentActivity page;

    @Before
    public void setUp() throws Exception {
        host = new CallHost();
        page = host.open(FragmentActivity.class, null);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** Places a call with permissions granted and returns the ringing screen that opens. */
    static <T extends BrtcSendAudioActivity> T place(CallHost host, int mediaType, Class<T> screen) throws Exception {
        CallHost.grantCameraAndMicrophone();
        RTCUtils.startChat(mediaType, host.params());
        CallHost.idle();
        return host.openNext(screen);
    }

    @Test
    public void audioCallRingsTheCallee() throws Exception {
        BrtcSendAudioActivity ringing = place(host, 1, BrtcSendAudioActivity.class);

        // The ringing screen carries the room id, token and user id that startChat stored in
        // RTCUtils' static fields.
        assertEquals(BIMRtcClient.RINGING, RtcRoomStore.state(RTCUtils.mRoomId));
        assertEquals(RTCUtils.mRoomId, ringing.mBimRtcInfo.getRtcRoomId());
        assertEquals(RTCUtils.token, ringing.token);
        assertEquals(RTCUtils.mUserId, ringing.mUserId);
        assertEquals("王阿姨", ringing.mUserName);
        assertEquals("王阿姨", ((TextView) ringing.findViewById(R.id.tv_name_send_audio)).getText().toString());
        // The photo URL in params points at the stub server, so this request shows the photo was
        // fetched; an empty body part matches any body.
        assertTrue("callee photo fetched", host.received("/callee.png", ""));
        // CallHost gives every media source a 1000 ms duration, which lets the shadowed player
        // prepare and play.
        assertTrue("ring tone", VideoCallUtils.mMediaPlayer.isPlaying());
        assertTrue(RTCUtils.isAliveAudioSend);
        assertEquals("取消", Drawn.wordOn(ringing.findViewById(R.id.iv_audio_send_btn_cancel)));
    }

    @Test
    public void videoCallRingsTheCallee() throws Exception {
        BrtcSendVideoActivity ringing = place(host, 2, BrtcSendVideoActivity.class);

        assertEquals(BIMRtcClient.RINGING, RtcRoomStore.state(RTCUtils.mRoomId));
        assertEquals("王阿姨", ((TextView) ringing.findViewById(R.id.tv_name_send_audio)).getText().toString());
        assertTrue(RTCUtils.isAliveVideoSend);
        assertFalse(RTCUtils.isAliveAudioSend);
    }

    @Test
    public void deniedPermissionMakesNoRoom() {
        // Saved so the test can show that a denied request leaves the room id as it was.
        String before = RTCUtils.mRoomId;
        RTCUtils.startChat(1, host.params());
        CallHost.idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Two results for the two requested permissions, both denied.
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        CallHost.idle();

        assertEquals("请开启摄像头权限、麦克风权限", ShadowToast.getTextOfLatestToast());
        assertEquals(before, RTCUtils.mRoomId);
    }

    @Test
    public void missingCalleeIsRefused() throws Exception {
        place(host, 1, BrtcSendAudioActivity.class);
        String earlierRoom = RTCUtils.mRoomId;
        // The successful place call above already consumed its started intent, so a null next
        // activity means neither refused attempt started anything; the empty string and the text
        // "null" are both refused.
        for (String params : new String[]{"", "null"}) {
            RTCUtils.startChat(1, params);
            CallHost.idle();
            assertEquals("联系人信息不能为空", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals("no new room", earlierRoom, RTCUtils.mRoomId);
        }
    }
}
