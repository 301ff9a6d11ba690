/*
 * Wraps the "Face" native library behind one object that owns eight native objects, one for each
 * analysis: detection, recognition, age/gender, liveness, mouth status, landmarks, motion
 * detection and object detection. NCNNFaceInit must run first. It loads the model from a path, and
 * only after that succeeds does it create each native object and store the returned long in the
 * matching field. Each public method passes one of those stored values as the first argument of a
 * private native overload. NCNNFaceUnInit hands all eight values back for release. The sdk_init_ok
 * flag is shared by both steps and decides whether they do any work.
 */
package com.baidu.duerface;

import android.graphics.Bitmap;
import android.util.Log;

public class NCNNFace {
    static {
        // Runs once when the class is initialized. If the library cannot be loaded, the
        // UnsatisfiedLinkError propagates out of class initialization.
        System.loadLibrary("Face");
    }

    /**
     * Set only from FaceModelInit's result in NCNNFaceInit, and cleared only by a successful
     * native uninit. When true, NCNNFaceInit returns early; when false, NCNNFaceUnInit skips the
     * native call. Both detection natives also receive it.
     */
    public boolean sdk_init_ok;
    /**
     * Each ...Ptr field holds the long returned by its native create method in NCNNFaceInit and is
     * 0 before that. NCNNFaceUnInit passes all eight to faceModelUnInit but does not reset them to
     * 0 afterwards.
     */
    public long detectPtr;
    public long recognitionPtr;
    public long agegenderPtr;
    public long livenessPtr;
    public long landmarkPtr;
    public long mouthstatusPtr;
    public long motiondetectPtr;
    public long objectdetectPtr;

    public String TAG = "DUER_FACE";

    /**
     * These assignments match Java's defaults, so every handle is 0 until NCNNFaceInit runs.
     */
    public NCNNFace() {
        this.sdk_init_ok = false;
        this.detectPtr = 0;
        this.recognitionPtr = 0;
        this.agegenderPtr = 0;
        this.livenessPtr = 0;
        this.mouthstatusPtr = 0;
        this.landmarkPtr = 0;
        this.motiondetectPtr = 0;
        this.objectdetectPtr = 0;

    }


    native public void SetThreadNum( int threadNum);
    /**
     * Declared synchronized, so calls on the same instance load the model one at a time.
     */
    native private  synchronized boolean FaceModelInit(String  modelPath);
    native private boolean faceModelUnInit(boolean sdk_init_ok, long detectPtr, long recognitionPtr, long agegenderPtr, long livenessPtr, long landmarkPtr, long mouthstatusPtr, long motiondetectPtr, long objectdetectPtr);
    /**
     * Takes no stored handle, so it is public and is called directly with two feature arrays, such
     * as those returned by GetFaceFeature.
     */
    native public double CompareFaceFeature(float[] feature1,  float[] feature2);
    native private double FaceRecognize(long ptr, byte[] data1, int width1, int height1, byte[] data2, int width2, int height2);
    native private float[] GetFaceFeature( long ptr, byte[] data, int width, int height);
    native private float[] GetFaceFeatureFromBitmap(long ptr, Bitmap data);
    /**
     * Takes the image bytes before the handle, unlike the other handle-based natives.
     */
    native private float[] FaceDetect(byte[] data, long ptr, boolean sdk_init_ok, int width, int height, int time);
    native private float[] FaceDetectFromBitmap(long ptr, boolean sdk_init_ok, Bitmap data);
    native private float[] FaceLandmark( long ptr, Bitmap bitmap);

    native private float AgeGender(long ptr, Bitmap data);
    native private float LiveDetect(long ptr, Bitmap data);
    native private float  MouthStatus(long ptr, Bitmap data);

    native private void resetNativeMotionDetect(long ptr);
    native private int moveDetect(long ptr, byte[] data, int height, int width, int format);
    native private float[] objectDetect(long ptr, Bitmap data);

    native private long CreateNativeDetectObject();
    native private long CreateNativeRecognizeObject();
    native private long CreateNativeLandmarkObject();
    native private long CreateNativeAgeGenderObject();
    native private long CreateNativeLivenessObject();
    native private long CreateNativeMouthStatusObject();
    native private long createNativeMotionDetectObject();
    native private long createNativeObjectDetectObject();

    /**
     * Each public wrapper below forwards to the same-named native overload with its stored handle.
     * If called before NCNNFaceInit, it passes a handle of 0.
     */
    public float AgeGender(Bitmap data){
        return AgeGender(this.agegenderPtr, data);
    }

    public float[] FaceDetect(byte[] data, int width, int height, int time){
        return FaceDetect(data,this.detectPtr, this.sdk_init_ok, width, height, time);
    }

    /**
     * Any Exception or OutOfMemoryError from the native call reaches the caller as an unchecked
     * RuntimeException, with the original as its cause.
     */
    public float[] FaceDetectFromBitmap( Bitmap data){
        try{
        return  FaceDetectFromBitmap(this.detectPtr, this.sdk_init_ok, data);
        }catch (OutOfMemoryError e) {
            throw new RuntimeException(e);
        } catch (Exception e){
            throw  new RuntimeException(e);
        }
    }

    /**
     * Uses the Bitmap native together with the recognition handle.
     */
    public float[] GetFaceFeature(Bitmap data){
        return GetFaceFeatureFromBitmap(this.recognitionPtr, data);
    }

    public float LiveDetect(Bitmap data){
        return LiveDetect(this.livenessPtr, data);
    }

    public float[] FaceLandmark(Bitmap data){
        return  FaceLandmark(this.landmarkPtr, data);
    }

    public float MouthStatus(Bitmap data){
        return  MouthStatus(this.mouthstatusPtr, data);
    }

    public void resetNativeMotionDetect(){
        resetNativeMotionDetect(this.motiondetectPtr);
    }

    /**
     * Arguments are passed height before width, as the native declares. Errors are wrapped the
     * same way as in FaceDetectFromBitmap.
     */
    public int moveDetect(byte[] data, int height, int width, int format){
        try{
            return moveDetect(this.motiondetectPtr, data, height, width, format);
        }catch (OutOfMemoryError e) {
            throw new RuntimeException(e);
        } catch (Exception e){
            throw  new RuntimeException(e);
        }
    }

    public float[] objectDetect( Bitmap data){
        return objectDetect(this.objectdetectPtr, data);
    }

    /**
     * The model load must report success before any handle is created. Once a call has succeeded,
     * a second call returns without repeating either step.
     */
    public void NCNNFaceInit(String modelPath) throws Exception {
        Log.i("DUER_FACE","begin FaceModelInit in java NCNNFace");
        if(this.sdk_init_ok ==true){
            Log.i(TAG, "NCNNFace already initialized.");
            return ;
        }
        // Only null is rejected here, so an empty string still goes to FaceModelInit.
        if(modelPath == null)
        {
            Log.i(TAG, "JNI initialization failed! Empty model path for NCNNFaceInit.");
            this.sdk_init_ok = false;
            throw new Exception("JNI initialization failed! Empty model path for NCNNFaceInit.");
        }

        try
        {
            this.sdk_init_ok = FaceModelInit(modelPath);
        }
        catch (Exception e){
            Log.e(TAG, "Face Model Init failed!" + e.getMessage());
            this.sdk_init_ok = false;
            throw new Exception("Face Model Init failed!" + e.getMessage());
        }
        catch (OutOfMemoryError e) {
            Log.e(TAG, "Face Model Init failed!" + e.getMessage());
            this.sdk_init_ok = false;
            throw new Exception("Face Model Init failed!" + e.getMessage());
        }
        // A false result without an exception ends here, before any handle is created.
        if(!this.sdk_init_ok)
        {
            throw new Exception("Face Model Init failed!");
        }

        // If one create call throws, sdk_init_ok is already true and the handles set so far
        // remain. A later NCNNFaceInit then returns at the first check, and NCNNFaceUnInit
        // receives the set handles plus 0 for the rest.
        try
        {
            this.detectPtr = CreateNativeDetectObject();
            this.recognitionPtr = CreateNativeRecognizeObject();
            this.agegenderPtr = CreateNativeAgeGenderObject();
            this.livenessPtr = CreateNativeLivenessObject();
            this.mouthstatusPtr = CreateNativeMouthStatusObject();
            this.landmarkPtr = CreateNativeLandmarkObject();
            this.motiondetectPtr = createNativeMotionDetectObject();
            this.objectdetectPtr = createNativeObjectDetectObject();
        }catch(Exception e)
        {
            Log.e(TAG, "Ptr Init failed!");
            throw new Exception("Ptr Init failed!"  + e.getMessage());
        }
        catch (OutOfMemoryError e) {
            Log.e(TAG, "Ptr Init failed! Not enough memory!");
            throw new Exception("Ptr Init failed! Not enough memory!" + e.getMessage());
        }
    }

    /**
     * Returns true when nothing was initialized or when the native uninit returned. Returns false
     * only when it threw an Exception.
     */
    public synchronized boolean  NCNNFaceUnInit() {
        Log.i("DUER_FACE","begin faceModelUnInit in java NCNNFace");
        if (this.sdk_init_ok == false) {
            return true;
        }
        try {
                boolean rc = faceModelUnInit(this.sdk_init_ok,
                        this.detectPtr,
                        this.recognitionPtr,
                        this.agegenderPtr,
                        this.livenessPtr,
                        this.landmarkPtr,
                        this.mouthstatusPtr,
                        this.motiondetectPtr,
                        this.objectdetectPtr
                );
                // A false native result is logged but still reported as true. In that case
                // sdk_init_ok stays true, so a repeat call tries the native uninit again.
                if(rc) {
                    this.sdk_init_ok = false;
                    Log.i(TAG, "jni UnInit succeed!");
                    return true;
                }
                else{
                    Log.e(TAG, "jni UnInit failed!");
                    return  true;
                }
            } catch (Exception e) {
                Log.e(TAG, "jni UnInit failed!" + e.getMessage());
                return false;
            }
    }

}
