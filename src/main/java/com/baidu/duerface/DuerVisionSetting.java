/*
 * Keeps process-wide camera and tuning settings in public static fields behind validating setters.
 * setDeviceType applies a per-device preset by calling the other setters in turn, and each setter
 * logs and keeps the old value on bad input. setThreadNum also forwards the count to DuerFace and
 * DuerGesture, while DuerGesture reads rotateDegreeClockwise and cameraDataFormat on every
 * prediction.
 */
package com.baidu.duerface;

import android.util.Log;

public class DuerVisionSetting {

    public static String DUER_VISION_VERSION = "v0.2.3.6b-debugA";
    public static String TAG_SETTING = "DUER_FACE_SETTING";

    /**
     * These defaults equal the DuerZaijia_1S and DuerZaijia_1C presets: YV12, 180 degrees, one
     * thread, ratios 0.133/0.18 and thresholds 0.19/0.4353.
     */
    public static DuerVisionEnum.CameraDataFormat cameraDataFormat = DuerVisionEnum.CameraDataFormat.YV12;

    //摄像头数据顺时针旋转角度，根据设备不同需要进行调整
    //错误的旋转角度可能导致无法识别任何人脸，也可能导致位置指示方位错误
    public static int rotateDegreeClockwise = 180;

    //默认线程数
    public static int threadNum = 1;

    //默认排序策略
    public static DuerVisionEnum.FaceRankStrategy faceRankStrategy = DuerVisionEnum.FaceRankStrategy.LARGEST;

    //此变量需要进行人工设置
    public static DuerVisionEnum.DeviceType deviceType;

    //Flag to print time of some algorithems
    public static boolean checkTime = false;

    //人脸视差尺度判断参数
    public static float DISTANCE_SQRTAREA_RATIO_CHILD = 0.133f;

    public static float DISTANCE_SQRTAREA_RATIO_ADULT = 0.18f;

    public static float ENV_LIGHT_THRESHOLD = 0.4353f;

    public static float ENV_DARK_THRESHOLD = 0.1900f;

    /**
     * Only the NV21, YV12 and NV12 codes are matched; any other code, including I420, RGB and BGR,
     * is logged and the current format is kept.
     */
    public static void setCameraDataFormat(int imageType){

        if(imageType == DuerVisionEnum.CameraDataFormat.NV21.imageType) {
            cameraDataFormat = DuerVisionEnum.CameraDataFormat.NV21;
        } else if (imageType == DuerVisionEnum.CameraDataFormat.YV12.imageType){
            cameraDataFormat = DuerVisionEnum.CameraDataFormat.YV12;
        } else if(imageType == DuerVisionEnum.CameraDataFormat.NV12.imageType) {
            cameraDataFormat = DuerVisionEnum.CameraDataFormat.NV12;
        }else{
            Log.e(TAG_SETTING, "Error in DuerVisionSetting setCameraDataFormat: The format of camera data (" + imageType + ") is not supported by DuerVision SDK currently.");
        }
    }

    public static void setCameraDataRotateDegreeClockwise(int degree){
        // Only 0 and 180 are accepted, the two orientations DuerGesture can map.
        if(degree == 0 || degree == 180){
            rotateDegreeClockwise = degree;
        }else{
            Log.e(TAG_SETTING, "Error in DuerFace setCameraDataFormat: The rotation degree of camera data (" + degree + ") is not supported by DuerFace SDK currently.");
        }
    }

    public static void setDeviceType(DuerVisionEnum.DeviceType newDeviceType){

        // Null is rejected before deviceType is touched.
        if(newDeviceType == null){
            Log.e(TAG_SETTING, "Error in setDeviceType: deviceType is null!");
            return;
        }

        // Stored before the preset runs; each preset step validates on its own, so a refused step
        // keeps its old value while the others still apply.
        deviceType = newDeviceType;

        // Argument order matters: setDistAreaRatio takes child then adult, and setEnvThreshold
        // takes dark then light.
        if(newDeviceType == DuerVisionEnum.DeviceType.DuerZaijia_1) {
            setThreadNum(2);
            setCameraDataFormat(DuerVisionEnum.CameraDataFormat.NV21.imageType);
            setCameraDataRotateDegreeClockwise(0);
            setDistAreaRatio(0.10f,0.1353f);
            setEnvThreshold(0.15f,0.3378f);
        }else if(newDeviceType == DuerVisionEnum.DeviceType.DuerZaijia_1S) {
            setThreadNum(1);
            setCameraDataFormat(DuerVisionEnum.CameraDataFormat.YV12.imageType);
            setCameraDataRotateDegreeClockwise(180);
            setDistAreaRatio(0.133f,0.18f);
            setEnvThreshold(0.19f,0.4353f);
        }else if(newDeviceType == DuerVisionEnum.DeviceType.DuerZaijia_1L){
            setThreadNum(1);
            setCameraDataFormat(DuerVisionEnum.CameraDataFormat.NV12.imageType);
            setCameraDataRotateDegreeClockwise(0);
            setDistAreaRatio(0.148f,0.2f);
            setEnvThreshold(0.19f,0.4353f);
        }else if(newDeviceType == DuerVisionEnum.DeviceType.DuerZaijia_1C){
            setThreadNum(1);
            setCameraDataFormat(DuerVisionEnum.CameraDataFormat.YV12.imageType);
            setCameraDataRotateDegreeClockwise(180);
            setDistAreaRatio(0.133f,0.18f);
            setEnvThreshold(0.19f,0.4353f);
        }else if(newDeviceType == DuerVisionEnum.DeviceType.DuerZaijia_X8){
            setThreadNum(1);
            setCameraDataFormat(DuerVisionEnum.CameraDataFormat.YV12.imageType);
            setCameraDataRotateDegreeClockwise(0);
            setDistAreaRatio(0.111f,0.15f);
            setEnvThreshold(0.19f,0.4353f);
        }

        return;
    }

    public static void setDistAreaRatio(float ratioChild, float ratioAdult){
        // Zero is accepted and only negatives are refused; a refused value leaves both ratios
        // unchanged.
        if(ratioChild < 0) {
            Log.e(TAG_SETTING, "Error in setDistAreaRatio: ratioChild should be larger than 0. ");
            return;
        }
        if(ratioAdult < 0) {
            Log.e(TAG_SETTING, "Error in setDistAreaRatio: ratioChild should be larger than 0. ");
            return;
        }
        DISTANCE_SQRTAREA_RATIO_CHILD = ratioChild;
        DISTANCE_SQRTAREA_RATIO_ADULT = ratioAdult;
        return;
    }

    public static void setEnvThreshold(float envDarkThreshold, float envLightThreshold){
        if(envDarkThreshold < 0){
            Log.e(TAG_SETTING, "Error in setEnvThreshold: envDarkThreshold should be larger than 0. Remain old settings.");
            return;
        }
        if(envLightThreshold < 0){
            Log.e(TAG_SETTING, "Error in setEnvThreshold: envLightThreshold should be larger than 0. Remain old settings.");
            return;
        }
        // Equal thresholds pass: (0.19, 0.4353) is stored, while (0.5, 0.3) is refused and both
        // keep their old values.
        if(envLightThreshold < envDarkThreshold){
            Log.e(TAG_SETTING, "Error in setEnvThreshold: envLightThreshold should be larger than envDarkThreshold. Remain old settings.");
            return;
        }
        ENV_LIGHT_THRESHOLD = envLightThreshold;
        ENV_DARK_THRESHOLD = envDarkThreshold;
        return;
    }

    public static void setFaceRankStrategy(DuerVisionEnum.FaceRankStrategy strategy){
        // On null the current strategy is left as it is; the field starts as LARGEST.
        if(strategy == null) {
            Log.e(TAG_SETTING, "Error in DuerFace setFaceRankStrategy: "
                    + "input FaceRankStrategy is null, default strategy (LARGEST) is used instead.");
        }else {
            faceRankStrategy = strategy;
        }
    }

    public static void setThreadNum(int newThreadNum){
        if(newThreadNum <= 0 || newThreadNum > 4){
            Log.e(TAG_SETTING, "Error in DuerFace setThreadNum: thread number must >0 and <=4! ");
        }else {
            // The range 1 to 4 matches DuerGesture.setThreadNum's own check, so the value
            // forwarded there is never rejected by it.
            threadNum = newThreadNum;
            DuerFace.setThreadNum(threadNum);
            DuerGesture.setThreadNum(threadNum);
        }
        return;
    }
}
