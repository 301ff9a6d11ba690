// Stand-in for the media room SDK's call settings (the SDK can't be had): the public fields the
// call screens set, with plain defaults.
package com.baidu.rtc;

public class RtcParameterSettings {

    /** Which settings setParamSettings applies. */
    public enum RtcParamSettingType {
        RTC_PARAM_SETTINGS_ALL
    }

    public String VideoResolution = "640x480";
    public int VideoMaxkbps = 1000;
    public boolean HasData = false;
    public boolean HasVideo = true;
    public int AudioFrequency = 48000;
    public int AudioChannel = 1;
    public int AudioContentType = 0;

    /** A fresh settings object holding the defaults above. */
    public static RtcParameterSettings getDefaultSettings() {
        return new RtcParameterSettings();
    }

    @Override
    public String toString() {
        return "RtcParameterSettings{VideoResolution='" + VideoResolution + "', VideoMaxkbps=" + VideoMaxkbps
                + ", HasData=" + HasData + ", HasVideo=" + HasVideo + ", AudioFrequency=" + AudioFrequency
                + ", AudioChannel=" + AudioChannel + ", AudioContentType=" + AudioContentType + '}';
    }
}
