/*
 * Decides from one camera frame whether the person in it is looking at the screen. initialize
 * builds the FaceAuth, FaceDetect and FaceGaze objects and loads the detection and gaze models;
 * the load callbacks set the static FaceInitSuccess and GazeInitSuccess flags, which gazePredict
 * checks before any work. gazePredict checks the rotation setting and maps the camera format, then
 * under lock runs gazePredictCore. That method detects faces, runs gaze on the first face's
 * landmarks and applies the frontal rule. destroy unloads both models under the same lock and
 * drops the singleton, so initialize is needed again.
 */
package com.baidu.duerface;

import android.content.Context;
import android.util.Log;

import com.baidu.idl.main.facesdk.FaceAuth;
import com.baidu.idl.main.facesdk.FaceDetect;
import com.baidu.idl.main.facesdk.FaceGaze;
import com.baidu.idl.main.facesdk.FaceInfo;
import com.baidu.idl.main.facesdk.callback.Callback;
import com.baidu.idl.main.facesdk.model.BDFaceGazeInfo;
import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;
import com.baidu.idl.main.facesdk.model.BDFaceSDKCommon;
import com.baidu.idl.main.facesdk.model.BDFaceSDKConfig;

/**
 * 视线检测类
 *
 */

public class DuerGaze
{
    public static String TAG_GAZE = "DUER_GAZE";
    public String DUER_GAZE_VERSION = "v1.0.0.2";

    /**
     * Static, so they outlive any one instance; set only from the SDK callbacks in initialize and
     * cleared by destroy.
     */
    public static boolean FaceInitSuccess = false;
    public static boolean GazeInitSuccess = false;

    /**
     * volatile for the double-checked locking in getInstance.
     */
    public volatile static DuerGaze duerGazeInstance = null;
    public FaceAuth faceAuth = null;
    public FaceDetect faceDetect = null;
    public FaceGaze faceGaze = null;

    /**
     * Returns null when construction fails; the field stays null, so the next call tries again.
     */
    public static DuerGaze getInstance()
    {
        if (duerGazeInstance == null)
        {
            synchronized (DuerGaze.class)
            {
                if (duerGazeInstance == null)
                {
                    try
                    {
                        duerGazeInstance = new DuerGaze();
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG_GAZE, "new DuerGaze class failed: " + e.getMessage());
                        return null;
                    }
                    catch (OutOfMemoryError e)
                    {
                        Log.e(TAG_GAZE, "not enough memory when new DuerGaze, return null");
                        return null;
                    }

                }
            }
        }
        return duerGazeInstance;
    }

    public void destroy()
    {
        // A second destroy returns here instead of unloading again.
        if (duerGazeInstance == null)
        {
            Log.e(TAG_GAZE, "DuerGaze Instance has already been destroyed.");
            return;
        }

        // Cleared before taking lock, so gazePredict calls starting now fail fast, while one
        // already holding lock finishes before the models are unloaded.
        FaceInitSuccess = false;
        synchronized (lock)
        {
            try
            {
                faceDetect.uninitModel(new Callback() {
                    @Override
                    public void onResponse(int ret, String msg) {
                        if (ret == 0) {
                            Log.i(TAG_GAZE,"faceDetectModel destroy success  " + msg);
                        } else {
                            Log.e(TAG_GAZE,"faceDetectModel destroy failure  " + msg);
                        }
                        FaceInitSuccess = false;
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                GazeInitSuccess = false;
                faceGaze.uninitGazeModel(new Callback() {
                    @Override
                    public void onResponse(int ret, String msg) {
                        if (ret == 0) {
                            Log.i(TAG_GAZE,"faceGaze destroy success  " + msg);
                        } else {
                            Log.e(TAG_GAZE,"faceGaze destroy failure  " + msg);
                        }
                        GazeInitSuccess = false;
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        Log.i(TAG_GAZE, "model destrory success !");
        // References are dropped after the lock is released; a later getInstance builds a new
        // object whose models must be loaded with initialize.
        faceDetect = null;
        faceGaze = null;
        faceAuth = null;

        duerGazeInstance = null;
    }

    /**
     * Serializes model loading, unloading and prediction. It is an instance field, so it only
     * orders calls on the same DuerGaze object.
     */
    public Object lock = new Object();

    public synchronized void initialize(Context context)
    {
        Log.i(TAG_GAZE, "DuerGazeSdk initializing, current version is " + DUER_GAZE_VERSION);

        if (context == null)
        {
            Log.e(TAG_GAZE, "Error: DuerGaze sdk init context is null!");
            return ;
        }

        // Returns early only when both models loaded; if either failed, all three SDK objects are
        // rebuilt and both models reloaded.
        if (FaceInitSuccess && GazeInitSuccess)
        {
            Log.i(TAG_GAZE, "Face and Gaze model has already been initialized.");
            return ;
        }

        // Add for gaze predict
        faceAuth = new FaceAuth();
        // Selects the SDK's small-core run mode and full logging before any model is loaded.
        faceAuth.setAnakinConfigure(BDFaceSDKCommon.BDFaceAnakinRunMode.BDFACE_ANAKIN_RUN_AT_SMALL_CORE, 1);
        faceAuth.setActiveLog(BDFaceSDKCommon.BDFaceLogInfo.BDFACE_LOG_ALL_MESSAGE);

        // face_detect
        faceDetect = new FaceDetect();

        BDFaceSDKConfig sdkConfig = new BDFaceSDKConfig();
        // Head pose is requested so the detected FaceInfo carries the yaw and pitch used by the
        // frontal rule in gazePredictCore.
        sdkConfig.isHeadPose = true;

        faceDetect.loadConfig(sdkConfig);

        // face_gaze
        faceGaze = new FaceGaze();
        synchronized (lock)
        {

            try
            {
                // GAZE_MODEL_FILE entries 0 and 1 go to face detection and entry 2 to gaze. A load
                // that throws is only printed and does not set its flag.
                faceDetect.initModel(context, DuerVisionModels.GAZE_MODEL_FILE[0], "", DuerVisionModels.GAZE_MODEL_FILE[1], new Callback()
                {
                    @Override
                    public void onResponse(int ret, String msg)
                    {
                        if (ret == 0)
                        {
                            Log.i(TAG_GAZE, "faceDetectModel init success  " + msg);
                            FaceInitSuccess = true;
                        }
                        else
                        {
                            Log.e(TAG_GAZE, "faceDetectModel init failure  " + msg);
                            FaceInitSuccess = false;
                        }
                    }
                });
            }
            catch (OutOfMemoryError e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                faceGaze.initModel(context, DuerVisionModels.GAZE_MODEL_FILE[2], new Callback()
                {
                    @Override
                    public void onResponse(int ret, String msg)
                    {
                        if (ret == 0)
                        {
                            Log.i(TAG_GAZE, "faceGazeModel init success  " + msg);
                            GazeInitSuccess = true;
                        }
                        else
                        {
                            Log.e(TAG_GAZE, "faceGazeModel init failure  " + msg);
                            GazeInitSuccess = false;
                        }
                    }
                });
            }
            catch (OutOfMemoryError e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the frame in a BDFaceImageInstance with the given rotation and format, detects faces
     * and runs gaze only on the first face's landmarks; SDK exceptions propagate to gazePredict.
     */
    private boolean gazePredictCore(byte[] imageData, int imageWidth, int imageHeight, float imageRotation, BDFaceSDKCommon.BDFaceImageType cameraFormat) throws Exception
    {
        boolean seeScreenFlag = false;
        long tic = 0;
        // checkTime only turns on per-stage timing logs; results do not depend on it.
        if (DuerVisionSetting.checkTime)
        {
            tic = System.currentTimeMillis();
        }
        BDFaceImageInstance image = new BDFaceImageInstance(imageData, imageHeight, imageWidth, cameraFormat, imageRotation, 0);
        if (DuerVisionSetting.checkTime)
        {
            Log.i(TAG_GAZE, "process image time :" + (System.currentTimeMillis() - tic));
        }

        if (DuerVisionSetting.checkTime)
        {
            tic = System.currentTimeMillis();
        }
        FaceInfo[] faceInfos = faceDetect.detect(BDFaceSDKCommon.DetectType.DETECT_VIS, image);
        if (DuerVisionSetting.checkTime)
        {
            Log.i(TAG_GAZE, "detect face time :" + (System.currentTimeMillis() - tic));
        }

        if (faceInfos != null && faceInfos.length > 0)
        {
            FaceInfo faceInfo = faceInfos[0];
            float[] landmarks = faceInfo.landmarks;

            if (DuerVisionSetting.checkTime)
            {
                tic = System.currentTimeMillis();
            }
            BDFaceGazeInfo gazeInfo = faceGaze.gazeRun(image, landmarks);
            if (DuerVisionSetting.checkTime)
            {
                Log.i(TAG_GAZE, "gaze time :" + (System.currentTimeMillis() - tic));
            }

            if (gazeInfo != null)
            {
                String leftEyeGaze = gazeInfo.leftEyeGaze;
                float leftEyeConf = gazeInfo.leftEyeConf;
                String rightEyeGaze = gazeInfo.rightEyeGaze;
                float rightEyeConf = gazeInfo.rightEyeConf;

                String gazeInfoStr = "左眼：" + leftEyeGaze + " 可信度：" + leftEyeConf + "\n" + "右眼：" + rightEyeGaze + " 可信度：" + rightEyeConf;
                // The frame counts as looking when frontCount() is 3, or when the head is within
                // 20 degrees in both yaw and pitch and frontCount() is above 0. Yaw 15, pitch -10
                // and frontCount 1 give true; yaw 25 and frontCount 2 give false.
                if (gazeInfo.frontCount() == 3 || (Math.abs(faceInfo.yaw) < 20 && Math.abs(faceInfo.pitch) < 20 && gazeInfo.frontCount() > 0) )
                {
                    seeScreenFlag = true;
                }
                else
                {
                    seeScreenFlag = false;
                }
                Log.i(TAG_GAZE, "See :" + seeScreenFlag + "\n gazeInfo: " + gazeInfoStr);
            }
            else
            {
                seeScreenFlag = false;
                Log.i(TAG_GAZE, "no gaze detected !");
            }
        }
        else
        {
            seeScreenFlag = false;
            Log.i(TAG_GAZE, "no face detected !");
        }

        // The image instance is released once the result is known.
        image.destory();
        return seeScreenFlag;
    }

    /**
     * Drops frames instead of queuing them: while one prediction runs, other calls return false at
     * once.
     */
    public volatile boolean isInGazePredicting = false;

    public boolean gazePredict(byte[] imageData, int imageWidth, int imageHeight)
    {
        if (!FaceInitSuccess || !GazeInitSuccess)
        {
            Log.e(TAG_GAZE, "DuerGaze has not been initialized successfully.");
            return false;
        }

        if (isInGazePredicting)
        {
            Log.e(TAG_GAZE, "Lost frame because computation resource not enough.");
            return false;
        }
        // Every return from here on clears the flag first.
        isInGazePredicting = true;

        // Only 0 and 180 degree rotation are handled; the setting is passed on to the SDK as the
        // image rotation.
        if (180 != DuerVisionSetting.rotateDegreeClockwise && 0 != DuerVisionSetting.rotateDegreeClockwise)
        {
            Log.e(TAG_GAZE, "image orientation " + DuerVisionSetting.rotateDegreeClockwise + " is not supported now.");
            isInGazePredicting = false;
            return false;
        }

        BDFaceSDKCommon.BDFaceImageType cameraDataFormat;
        // Only YV12, NV12 and NV21 are mapped to SDK image types; any other format is rejected.
        if (DuerVisionSetting.cameraDataFormat == DuerVisionEnum.CameraDataFormat.YV12)
        {
            cameraDataFormat = BDFaceSDKCommon.BDFaceImageType.BDFACE_IMAGE_TYPE_YUV_YV12;
        }
        else if (DuerVisionSetting.cameraDataFormat == DuerVisionEnum.CameraDataFormat.NV12)
        {
            cameraDataFormat = BDFaceSDKCommon.BDFaceImageType.BDFACE_IMAGE_TYPE_YUV_NV12;
        }
        else if (DuerVisionSetting.cameraDataFormat == DuerVisionEnum.CameraDataFormat.NV21)
        {
            cameraDataFormat = BDFaceSDKCommon.BDFaceImageType.BDFACE_IMAGE_TYPE_YUV_NV21;
        }
        else
        {
            Log.e(TAG_GAZE, "cameraDataFormat Error !");
            isInGazePredicting = false;
            return false;
        }

        boolean isSee;
        // Holding lock keeps destroy from unloading the models in the middle of a prediction.
        synchronized (lock)
        {
            try
            {
                // destroy may have released the models while this frame waited for the lock, so
                // the init check is made again here.
                isSee = FaceInitSuccess && GazeInitSuccess && gazePredictCore(imageData, imageWidth, imageHeight, DuerVisionSetting.rotateDegreeClockwise, cameraDataFormat);
            }
            catch (Exception e)
            {
                // Any SDK exception counts as not looking.
                e.printStackTrace();
                isSee = false;
            }
        }

        isInGazePredicting = false;
        return isSee;
    }
}
