/*
 * Wraps the gesture predictor as a lazily created singleton. initialize loads the two gesture
 * model files into Predictor once, gesturePredict runs one camera frame through Predictor and
 * reduces its responses to a single GestureResult, and destroy releases the models and drops the
 * singleton. The static gestureInitFinished flag gates prediction and release, so initialize must
 * succeed before either does any work. Calls into Predictor hold the instance's lock, while the
 * volatile isInGesturePredicting flag makes a call that arrives during another prediction return
 * null instead of waiting. Orientation and frame format are read from DuerVisionSetting and
 * thresholds from DuerVisionParams on every frame.
 */
package com.baidu.duerface;

import android.content.Context;
import android.util.Log;

public class DuerGesture {
    public String GESTURE_VERSION = "v1.0.0";
    /**
     * Static, so it is shared by every instance; set only after Predictor.initModel returns 0 and
     * cleared by destroy.
     */
    public static boolean gestureInitFinished;
 
    /**
     * Volatile so the double-checked creation in getInstance sees a fully built object; destroy
     * resets it to null so the next getInstance builds a new one.
     */
    public volatile static DuerGesture duerGestureInstance; 

    public static String TAG_GESTURE = "DUER_GESTURE";
    
    /**
     * Monitor held around model loading, prediction and release, so these Predictor calls never
     * overlap through one instance.
     */
    public Object lock = new Object();
    /**
     * Set at the start of gesturePredict and cleared before its normal returns; a call that sees
     * it true drops its frame and returns null.
     */
    public volatile boolean isInGesturePredicting = false;

    /**
     * Hard-mode history: a hard-mode result is reported only when it equals this value, and it is
     * replaced whenever the new result differs, including with null.
     */
    public DuerVisionEnum.GestureResult prevGestureResult = null;
    
    /**
     * 静态工厂方法
     */ 
    public static DuerGesture getInstance(){
        // The unsynchronized test skips the class lock once the instance exists; the second test
        // inside the lock stops two threads from both constructing.
        if (duerGestureInstance == null) {  
            synchronized (DuerGesture.class) {  
                if (duerGestureInstance == null) {
                    try {
                        duerGestureInstance = new DuerGesture();
                    } catch (Exception e) {
                        Log.e(TAG_GESTURE, "new DuerFace class failed: "+e.getMessage());
                        // Construction failure, including running out of memory, returns null
                        // instead of throwing, so callers must check the result.
                        return null;
                    } catch (OutOfMemoryError e) {
                        Log.e(TAG_GESTURE, "not enough memory when new DuerFace, return null");
                        return null;
                    }
                }
            }
        }
        return duerGestureInstance;
    }

    public static void setThreadNum(int threadNum){
        // Accepts 1 to 4; anything else is logged and ignored.
        if(threadNum <= 0 || threadNum > 4){
            Log.e(TAG_GESTURE, "Error in DuerGesture setThreadNum: thread number must >0 and <=4! ");
            return;
        }

        // The count is not stored in this class; after initialization the call only logs a notice.
        if(gestureInitFinished){
            Log.i(TAG_GESTURE, "Setting of ThreadNum has been applied to DuerGesture.");
        }
    }

    /**
    * 初始化
    * 调用其他函数前需要进行初始化，否则识别和释放不会执行。
    */
    public boolean initialize(Context context){
        // A repeat call returns true without loading the models again.
        if(gestureInitFinished){
            Log.i(TAG_GESTURE, "DuerGesture sdk has already been initialized.");
            return true;
        }
        Log.i(TAG_GESTURE, "DuerVisionSdk initializing, current version is "+DuerVisionSetting.DUER_VISION_VERSION);
        if(context == null){
            Log.e(TAG_GESTURE, "Error: DuerGesture sdk init context is null!");
            return false;
        }
        
        // Holds the same lock as prediction and release, so loading cannot run alongside them.
        synchronized(lock){
            try {
                String[] model_paths = new String[]{
                    DuerVisionModels.GESTURE_MODEL_FILE_1,
                    DuerVisionModels.GESTURE_MODEL_FILE_2,
                };
                
                // Predictor reports success as 0; any other value falls through to the failure log
                // and a false return.
                int load_state = Predictor.getInstance().initModel(context,model_paths,model_paths.length);
                
                if(load_state == 0){
                    gestureInitFinished = true;
                    Log.i(TAG_GESTURE, "GestureSDK init succeed");
                    return true;
                }

            } catch (SDKExceptions.NoSDCardPermission e) {
                // Each SDK exception is printed and swallowed, giving the same false return as a
                // nonzero load state.
                e.printStackTrace();
            } catch (SDKExceptions.MissingModleFileInAssetFolder e) {
                e.printStackTrace();
            } catch (SDKExceptions.IlleagleCpuArch e) {
                e.printStackTrace();
            } catch (SDKExceptions.IlleagleLicense e) {
                e.printStackTrace();
            } catch (SDKExceptions.loadNativeLibraryError e) {
                e.printStackTrace();
            } catch (SDKExceptions.loadLicenseLibraryError e) {
                e.printStackTrace();
            }
        }

        Log.i(TAG_GESTURE, "GestureSDK init failed!");
        
        return false;
    }

    /**
     * Drops responses at or below the mode's threshold, counts surviving OK (category 2) and palm
     * (category 3) responses, and lets the highest surviving probability pick the result unless OK
     * and palm both appear. Example in easy mode (0.84): {category 3, 0.90} and {category 5, 0.95}
     * give palmNum 1, okNum 0 and maxClass 5, so OtherGesture.
     */
    private DuerVisionEnum.GestureResult transGestureResponse(Response[] responses, boolean hard_mode) {
        DuerVisionEnum.GestureResult gestureResult = null;

        //没有结果
        if (responses == null || responses.length < 1) {
            Log.i(TAG_GESTURE, "No gesture is detected.");
            return gestureResult;
        }
        int responseLen = responses.length;

        int okNum = 0;
        int palmNum = 0;
        // Zero also means that nothing passed the threshold, since maxClass changes only for a
        // surviving response; a surviving category 0 likewise maps to null.
        int maxClass = 0;
        float maxProb = 0.0f;

        float threshold = DuerVisionParams.gestureProbThresh;
        if (hard_mode) {
            threshold = DuerVisionParams.gestureProbThreshHard;
        }

        for (Response response : responses) {
            //低于阈值的响应直接舍弃，不参与后续处理
            if (response.probability <= threshold) {
                continue;
            }

            //更新okNum和palmNum变量
            if (response.category == 3) {   //手掌
                palmNum += 1;
            } else if (response.category == 2) {    //OK手势
                okNum += 1;
            }

            //更新最大置信度和置信度最大的类别
            if (response.probability > maxProb) {
                maxProb = response.probability;
                maxClass = response.category;
            }
        }

        //防误识别策略，同时存在OK和手掌手势时返回BothOkAndPalm
        if (okNum > 0 && palmNum > 0) {
            gestureResult = DuerVisionEnum.GestureResult.BothOkAndPalm;
            // This early return skips the hard-mode history, so prevGestureResult stays unchanged.
            isInGesturePredicting = false;
            return gestureResult;
        }
        if (maxClass == 3) {
            gestureResult = DuerVisionEnum.GestureResult.Palm;
        } else if (maxClass == 2) {
            gestureResult = DuerVisionEnum.GestureResult.OK;
        } else if (maxClass == 0) {
            gestureResult = null;
        } else {
            gestureResult = DuerVisionEnum.GestureResult.OtherGesture;
        }

        if (hard_mode) {
            //硬识别模式，相邻手势一致才会触发，否则识别结果置为null
            if (gestureResult != prevGestureResult) {
                Log.i(TAG_GESTURE, "" + responseLen + " gesture detected in hard mode: " + gestureResult + ", Probability: " + maxProb +  ", Previous gesture: " + prevGestureResult + ", finally return null");

                prevGestureResult = gestureResult;
                gestureResult = null;
            }
            Log.i(TAG_GESTURE, " gesture detected in hard mode: " + gestureResult + ", Probability: " + maxProb + ", Previous gesture: " + prevGestureResult + ", finally return " + gestureResult);
        } else {
            Log.i(TAG_GESTURE, "" + responseLen + " gesture detected in easy mode: " + gestureResult + ", Probability: " + maxProb);
        }

        return gestureResult;
    }

    /**
     * 手势识别
     */
    public DuerVisionEnum.GestureResult gesturePredict(byte [] imgData, int imgRows, int imgCols){
        return gesturePredict(imgData, imgRows, imgCols, false);
    }

    /**
     * Returns null when not initialized, while another prediction runs, or when the configured
     * rotation is neither 0 nor 180; otherwise the mapped result of this frame.
     */
    public DuerVisionEnum.GestureResult gesturePredict(byte [] imgData, int imgRows, int imgCols, boolean hard_mode){
        if(!gestureInitFinished) {
            Log.e(TAG_GESTURE, "DuerGesture has not been initialized successfully.");
            return null;
        }

        if(isInGesturePredicting){
            Log.e(TAG_GESTURE, "Lost frame because computation resource not enough.");
            return null;
        }
        isInGesturePredicting = true;

        // Starts empty so that a caught predictor exception leaves an empty array, which
        // transGestureResponse turns into null.
        Response[] responses = {};

        Predictor.ImageOrientation imageOrientation = Predictor.ImageOrientation.ImageOrientationUp;
        // 0 keeps the up orientation and 180 maps to down; any other value abandons the frame.
        int rotateDegree = DuerVisionSetting.rotateDegreeClockwise;
        if( 180 == rotateDegree){
            imageOrientation = Predictor.ImageOrientation.ImageOrientationDown;

        }else if(0 != rotateDegree){
            Log.e(TAG_GESTURE, "image orientation "+DuerVisionSetting.rotateDegreeClockwise+" is not supported now.");
            // Needed because this early return happens after the busy flag was set.
            isInGesturePredicting = false;
            return null;
        }

        synchronized(lock){
            try{
                // The frame format is read from DuerVisionSetting at call time, so a change takes
                // effect on the next frame.
                responses = Predictor.getInstance().predict(imgData, imgRows, imgCols,
                        imageOrientation, DuerVisionSetting.cameraDataFormat);

            }catch(SDKExceptions.NV21BytesLengthNotMatch e){
                e.printStackTrace();
            }catch(SDKExceptions.IlleagleLicense e){
                e.printStackTrace();
            }catch(SDKExceptions.NotInit e){
                e.printStackTrace();
            }
        }

        DuerVisionEnum.GestureResult result = transGestureResponse(responses, hard_mode);

        isInGesturePredicting = false;
        return result;
    }

    /**
     * 释放资源
     */
    public void destroy() {
        // Without a successful initialize destroy does nothing, and the singleton stays in place.
        if(!gestureInitFinished) {
            Log.e(TAG_GESTURE, "DuerGesture has not been initialized successfully.");
            return;
        }

        if(duerGestureInstance == null) {
            Log.e(TAG_GESTURE, "DuerGesture Instance has already been destroyed.");
            return;
        }

        Log.i(TAG_GESTURE, "start to destroy DuerGesture.");
        // Cleared before the lock is taken, so new predictions are refused while the models are
        // being released.
        gestureInitFinished = false;
        synchronized(lock){
            try {
                Log.i(TAG_GESTURE, "start to release DuerGesture models.");
                Predictor.modelRelease();
            } catch (SDKExceptions.NotInit e) {
                e.printStackTrace();
            } catch (SDKExceptions.IlleagleLicense e) {
                e.printStackTrace();
            }
            Log.i(TAG_GESTURE, "release DuerGesture models success.");
        }
        gestureInitFinished = false;
        // The next getInstance creates a fresh object, which must be initialized again before it
        // predicts.
        duerGestureInstance = null;
        Log.i(TAG_GESTURE, "destroy success");
    }
}
