// Stand-in for the media room SDK's room (the SDK and its media server can't be had): a plain
// room that keeps what the call screens set and logs each call under the tag "BaiduRtcRoom". It
// carries no media and raises no events of its own; events reach the delegate from the SDK side.
package com.baidu.rtc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.nio.ByteBuffer;

public class BaiduRtcRoom {

    /** What the room reports back to the screen. */
    public interface BaiduRtcRoomDelegate {
        void onErrorInfoUpdate(int errCode);

        void onEngineStatisticsInfo(int bitrate);

        void onPeerConnectStateUpdate(int peerId);

        void onStreamInfoUpdate(String[] streamInfos);

        void onRoomEventUpdate(int infoCode, long userId, String userName);

        void onRoomDataMessage(ByteBuffer buffer);
    }

    private static final String TAG = "BaiduRtcRoom";

    private BaiduRtcRoomDelegate delegate;
    private String mediaServerUrl;
    private String roomName;
    private boolean muted;
    private boolean loudSpeaker;
    private boolean destroyed;

    private BaiduRtcRoom() {
    }

    public static BaiduRtcRoom initWithAppID(Context context, String appId, String token) {
        Log.i(TAG, "init appId=" + appId + " token=" + token);
        return new BaiduRtcRoom();
    }

    public void setBaiduRtcRoomDelegate(BaiduRtcRoomDelegate delegate) {
        this.delegate = delegate;
    }

    public void setMediaServerURL(String url) {
        mediaServerUrl = url;
        Log.i(TAG, "media server " + url);
    }

    public void setParamSettings(RtcParameterSettings settings, RtcParameterSettings.RtcParamSettingType type) {
        Log.i(TAG, "settings " + type + " " + settings);
    }

    /** false when the room was destroyed, no media server was set or the room name is empty. */
    public boolean loginRtcRoomWithRoomName(String roomName, long userId, String displayName) {
        boolean ok = !destroyed && !TextUtils.isEmpty(mediaServerUrl) && !TextUtils.isEmpty(roomName);
        if (ok) {
            this.roomName = roomName;
        }
        Log.i(TAG, "login room=" + roomName + " user=" + userId + " name=" + displayName + " -> " + ok);
        return ok;
    }

    public void logoutRtcRoom() {
        Log.i(TAG, "logout room=" + roomName);
        roomName = null;
    }

    public void destroy() {
        destroyed = true;
        delegate = null;
        Log.i(TAG, "destroy");
    }

    public void muteMicphone(boolean mute) {
        muted = mute;
        Log.i(TAG, "mute " + mute);
    }

    /** Switches between loudspeaker and earpiece. */
    public void switchLoundSpeaker() {
        loudSpeaker = !loudSpeaker;
        Log.i(TAG, "loudspeaker " + loudSpeaker);
    }

    public void getUserAttribute(long userId) {
        Log.i(TAG, "get attribute of user " + userId);
    }

    public void sendMessageToUser(String message, long userId) {
        Log.i(TAG, "message to user " + userId + ": " + message);
    }

    public void setUserAttribute(String attribute) {
        Log.i(TAG, "set attribute " + attribute);
    }
}
