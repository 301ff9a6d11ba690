/*
 * Checks that DuerVisionSetting's static fields take the values a device preset or a single setter
 * gives them, and that rejected arguments leave the earlier values in place. The fields are static
 * and shared, so defaults() resets all eight to one baseline before each test. assertSettings then
 * compares all eight in one call.
 */
package com.baidu.duerface;

import static org.junit.Assert.assertEquals;

import com.baidu.duerface.DuerVisionEnum.CameraDataFormat;
import com.baidu.duerface.DuerVisionEnum.DeviceType;
import com.baidu.duerface.DuerVisionEnum.FaceRankStrategy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DuerVisionSetting setters and device presets. */
@RunWith(RobolectricTestRunner.class)
public class DuerVisionSettingTest {

    /**
     * The baseline equals the DuerZaijia_1C preset checked below, minus the device, so a preset
     * applied in one test cannot carry into the next.
     */
    @Before
    public void defaults() {
        // Assigned directly, since setDeviceType(null) is ignored, as badValuesKeepTheOldSettings
        // shows.
        DuerVisionSetting.deviceType = null;
        DuerVisionSetting.threadNum = 1;
        DuerVisionSetting.cameraDataFormat = CameraDataFormat.YV12;
        DuerVisionSetting.rotateDegreeClockwise = 180;
        DuerVisionSetting.faceRankStrategy = FaceRankStrategy.LARGEST;
        // The first argument goes to DISTANCE_SQRTAREA_RATIO_CHILD and the second to _ADULT;
        // setEnvThreshold likewise sets ENV_DARK_THRESHOLD, then ENV_LIGHT_THRESHOLD.
        DuerVisionSetting.setDistAreaRatio(0.133f, 0.18f);
        DuerVisionSetting.setEnvThreshold(0.19f, 0.4353f);
    }

    @Test
    public void devicePresetSetsEverythingAtOnce() {
        // Each preset rewrites every value, so going from DuerZaijia_1 to 1L takes threads from 2
        // to 1, NV21 to NV12, and the thresholds from 0.15/0.3378 to 0.19/0.4353.
        DuerVisionSetting.setDeviceType(DeviceType.DuerZaijia_1);
        assertSettings(DeviceType.DuerZaijia_1, 2, CameraDataFormat.NV21, 0, 0.10f, 0.1353f, 0.15f, 0.3378f);

        DuerVisionSetting.setDeviceType(DeviceType.DuerZaijia_1L);
        assertSettings(DeviceType.DuerZaijia_1L, 1, CameraDataFormat.NV12, 0, 0.148f, 0.2f, 0.19f, 0.4353f);
        DuerVisionSetting.setDeviceType(DeviceType.DuerZaijia_1C);
        assertSettings(DeviceType.DuerZaijia_1C, 1, CameraDataFormat.YV12, 180, 0.133f, 0.18f, 0.19f, 0.4353f);
        DuerVisionSetting.setDeviceType(DeviceType.DuerZaijia_X8);
        assertSettings(DeviceType.DuerZaijia_X8, 1, CameraDataFormat.YV12, 0, 0.111f, 0.15f, 0.19f, 0.4353f);

        // a single setter afterwards overrides one value of the preset
        DuerVisionSetting.setCameraDataRotateDegreeClockwise(180);
        // Only the rotation moves, from 0 to 180; the device stays DuerZaijia_X8.
        assertSettings(DeviceType.DuerZaijia_X8, 1, CameraDataFormat.YV12, 180, 0.111f, 0.15f, 0.19f, 0.4353f);
    }

    @Test
    public void formatAndRotationAcceptOnlyWhatTheSdkReads() {
        // The int overload maps an image type to the enum: 17 gives NV21, 842094169 gives YV12 and
        // 15 gives NV12.
        DuerVisionSetting.setCameraDataFormat(17);
        assertEquals(CameraDataFormat.NV21, DuerVisionSetting.cameraDataFormat);
        DuerVisionSetting.setCameraDataFormat(842094169);
        assertEquals(CameraDataFormat.YV12, DuerVisionSetting.cameraDataFormat);
        DuerVisionSetting.setCameraDataFormat(15);
        assertEquals(CameraDataFormat.NV12, DuerVisionSetting.cameraDataFormat);
        // I420's own imageType is not accepted, so the format stays at the NV12 set by the call
        // before.
        DuerVisionSetting.setCameraDataFormat(CameraDataFormat.I420.imageType);
        assertEquals(CameraDataFormat.NV12, DuerVisionSetting.cameraDataFormat);

        DuerVisionSetting.setCameraDataRotateDegreeClockwise(0);
        // 90 is rejected, leaving the 0 set just before.
        DuerVisionSetting.setCameraDataRotateDegreeClockwise(90);
        assertEquals(0, DuerVisionSetting.rotateDegreeClockwise);
    }

    @Test
    public void badValuesKeepTheOldSettings() {
        // 3 is accepted while 0 and 5 are rejected, so threadNum ends at 3.
        DuerVisionSetting.setThreadNum(3);
        DuerVisionSetting.setThreadNum(0);
        DuerVisionSetting.setThreadNum(5);
        assertEquals(3, DuerVisionSetting.threadNum);

        DuerVisionSetting.setDistAreaRatio(-0.1f, 0.5f);
        DuerVisionSetting.setDistAreaRatio(0.5f, -0.1f);
        DuerVisionSetting.setEnvThreshold(-0.1f, 0.5f);
        DuerVisionSetting.setEnvThreshold(0.3f, -0.1f);
        // Negative bounds are rejected, and so is a dark threshold above the light one.
        DuerVisionSetting.setEnvThreshold(0.5f, 0.3f);
        assertSettings(null, 3, CameraDataFormat.YV12, 180, 0.133f, 0.18f, 0.19f, 0.4353f);
        // Zero ratios and equal dark and light thresholds are accepted.
        DuerVisionSetting.setDistAreaRatio(0f, 0f);
        DuerVisionSetting.setEnvThreshold(0.3f, 0.3f);
        assertSettings(null, 3, CameraDataFormat.YV12, 180, 0f, 0f, 0.3f, 0.3f);

        DuerVisionSetting.setFaceRankStrategy(FaceRankStrategy.CLOSEST_TO_CENTER);
        // A null strategy, like a null device below, is ignored rather than stored.
        DuerVisionSetting.setFaceRankStrategy(null);
        assertEquals(FaceRankStrategy.CLOSEST_TO_CENTER, DuerVisionSetting.faceRankStrategy);

        DuerVisionSetting.setDeviceType(DeviceType.DuerZaijia_1S);
        DuerVisionSetting.setDeviceType(null);
        assertEquals(DeviceType.DuerZaijia_1S, DuerVisionSetting.deviceType);
    }

    /**
     * Floats are compared with delta 0, so presets must store exactly these literals; the argument
     * order is device, threads, format, rotation, child ratio, adult ratio, dark threshold, light
     * threshold.
     */
    private static void assertSettings(DeviceType device, int threads, CameraDataFormat format, int rotation,
                                       float child, float adult, float dark, float light) {
        assertEquals(device, DuerVisionSetting.deviceType);
        assertEquals(threads, DuerVisionSetting.threadNum);
        assertEquals(format, DuerVisionSetting.cameraDataFormat);
        assertEquals(rotation, DuerVisionSetting.rotateDegreeClockwise);
        assertEquals(child, DuerVisionSetting.DISTANCE_SQRTAREA_RATIO_CHILD, 0f);
        assertEquals(adult, DuerVisionSetting.DISTANCE_SQRTAREA_RATIO_ADULT, 0f);
        assertEquals(dark, DuerVisionSetting.ENV_DARK_THRESHOLD, 0f);
        assertEquals(light, DuerVisionSetting.ENV_LIGHT_THRESHOLD, 0f);
    }
}
