/*
 * Runs model predictions through static native methods, reached through a lazily created shared
 * instance. Static initializers load two native libraries and store any failure in static fields
 * instead of throwing it. initModel must first get 0 from nativeModelInit, which sets the static
 * isInited flag. Without that flag, predict, predictImageByLocalPath and modelRelease each throw
 * NotInit. Each predict variant turns the orientation into a code from 0 to 3, fills one input
 * slot of nativePredict and names that slot with an IMAGE_LOCAL_BY_* constant.
 */
package com.baidu.duerface;

import android.content.Context;
import android.util.Log;

import com.baidu.duerface.SDKExceptions.IlleagleCpuArch;
import com.baidu.duerface.SDKExceptions.IlleagleLicense;
import com.baidu.duerface.SDKExceptions.MissingModleFileInAssetFolder;
import com.baidu.duerface.SDKExceptions.NV21BytesLengthNotMatch;
import com.baidu.duerface.SDKExceptions.NoSDCardPermission;
import com.baidu.duerface.SDKExceptions.NotInit;
import com.baidu.duerface.SDKExceptions.loadLicenseLibraryError;
import com.baidu.duerface.SDKExceptions.loadNativeLibraryError;

import java.io.File;
import java.util.Vector;

public class Predictor {
    /**
     * IMAGE_LOCAL_BY_* values are nativePredict's last argument and name the slot the caller
     * filled. 0 is the Object, 1 the path, and 2 to 4 the byte array in NV21, NV12 or YV12 layout.
     */
    public final int IMAGE_LOCAL_BY_BITMAP = 0;
    public final int IMAGE_LOCAL_BY_PATH = 1;
    public final int IMAGE_LOCAL_BY_CAMERA_NV21 = 2;
    public final int IMAGE_LOCAL_BY_CAMERA_NV12 = 3;
    public final int IMAGE_LOCAL_BY_CAMERA_YV12 = 4;
    /**
     * Each predict method maps these by declaration order: Up to 0, Left to 1, Down to 2, Right to
     * 3. A null value throws NullPointerException at the switch.
     */
    public enum ImageOrientation {
        ImageOrientationUp,
        ImageOrientationLeft,
        ImageOrientationDown,
        ImageOrientationRight,
    }

    /**
     * Null unless the matching library failed to load, in which case it holds the original
     * Throwable as its cause.
     */
    public static loadNativeLibraryError loadNativeLibraryError = null;
    public static loadLicenseLibraryError loadLicenseLibraryError = null;

    native static public int nativeModelInit(String[] modelFullPaths, int numThreads);

    /**
     * Callers fill exactly one of input, recordPath and nv21Bytes, and pass 0 for timestamp and
     * null for pointsBuffer. Width and height are 0 except for camera bytes.
     */
    native static public Response[] nativePredict(Object input, String recordPath, long timestamp, byte[] nv21Bytes, byte[] pointsBuffer, int imgWidth, int imgHeight, int frontRear, int imageFromBitmap);

    native static public int nativeRelease();

    public static final String TAG = "GestureRecognition";
    public static final int argId = 214;
    public static final String licenseFileName = "idl_license_vis_gesture_recognition";

    static {
        // Load failures are caught as Throwable, so class initialization completes anyway. A later
        // call to an unlinked native method then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("anakin_lite");
        } catch (Throwable error) {
            Log.e(TAG, "loadLibrary anakin_lite error");
            // wrap the load failure, it is never an instance of the SDK error type
            loadLicenseLibraryError = (loadLicenseLibraryError) new loadLicenseLibraryError().initCause(error);
        }
    }

    static {
        try {
            System.loadLibrary("Face");
        } catch (Throwable error) {
            Log.e(TAG, "loadNativeLibrary Error");
            loadNativeLibraryError = (loadNativeLibraryError) new loadNativeLibraryError().initCause(error);
        }
    }

    /**
     * Static, so the flag is shared by every Predictor instance, not only by the one from
     * getInstance.
     */
    static public boolean isInited = false;
    static public int mAuthorityStatus = -1;
    static public Predictor mInstance = null;

    public Predictor() {
    }

    /**
     * The static synchronized lock keeps two first callers from creating two instances. The public
     * constructor still allows other instances, and their synchronized methods lock on themselves.
     */
    public static synchronized Predictor getInstance() {
        if (mInstance == null) {
            mInstance = new Predictor();
        }

        return mInstance;
    }

    /**
     * modelNames must hold at least numModels entries, or the loop throws
     * ArrayIndexOutOfBoundsException. For names {"a.bin","b.bin"} and 2, each name is passed to
     * Util.copyAssets, its absolute path under getExternalFilesDir(null) is collected, and both
     * paths go to nativeModelInit with a count of 2.
     */
    public synchronized int initModel(Context ctx, String[] modelNames, int numModels) throws IlleagleLicense, MissingModleFileInAssetFolder, IlleagleCpuArch, NoSDCardPermission, loadNativeLibraryError, loadLicenseLibraryError {
        File modelFile;
        Vector<String> modelFullPath = new Vector<>(numModels);
        for (int i = 0; i < numModels; i ++) {
            Util.copyAssets(ctx, modelNames[i]);
            modelFile = new File(ctx.getExternalFilesDir(null), modelNames[i]);
            modelFullPath.add(modelFile.getAbsolutePath());
        }

        String[] strModelsFullpath = modelFullPath.toArray(new String[modelFullPath.size()]);

        int result = nativeModelInit(strModelsFullpath, modelFullPath.size());
        // Only 0 counts as success. A nonzero code is returned to the caller and leaves isInited
        // as it was, so a model loaded earlier still counts as loaded.
        if (result == 0) {
            isInited = true;
        }

        return result;
    }

    /**
     * Throws NotInit when nothing is loaded. isInited is cleared only when native release returns
     * 0. It holds the instance's lock, as predict and initModel do, so no prediction is running.
     */
    public static int modelRelease() throws IlleagleLicense, NotInit {
        synchronized (getInstance()) {
            if (!isInited) {
                Log.d(TAG, "model not init");
                throw new NotInit();
            }

            int result = nativeRelease();
            if (result == 0)
            {
                isInited = false;
            }
            return result;
        }
    }

    public synchronized Response[] predict(byte[] nv21Bytes, int imgWidth, int imgHeight, ImageOrientation imageOrientation, DuerVisionEnum.CameraDataFormat cameraDataFmt) throws IlleagleLicense, NotInit, NV21BytesLengthNotMatch {
        if (!isInited) {
            Log.d(TAG, "model not init");
            throw new NotInit();
        }

        // Only emptiness is checked here. A null array throws NullPointerException at this line.
        if (nv21Bytes.length == 0) {
            Log.d(TAG, "NV21Bytes Length NotMatch");
            throw new NV21BytesLengthNotMatch();
        }

        int rotated = 0;
        switch (imageOrientation) {
            case ImageOrientationUp:
                rotated = 0;
                break;
            case ImageOrientationLeft:
                rotated = 1;
                break;
            case ImageOrientationDown:
                rotated = 2;
                break;
            case ImageOrientationRight:
                rotated = 3;
                break;
        }

        // Formats are compared with ==, so a null cameraDataFmt reaches the else branch and the
        // method returns null instead of throwing.
        if (cameraDataFmt == DuerVisionEnum.CameraDataFormat.NV21) {
            return  nativePredict(null, null, 0, nv21Bytes, null, imgWidth, imgHeight, rotated, IMAGE_LOCAL_BY_CAMERA_NV21);
        } else if (cameraDataFmt == DuerVisionEnum.CameraDataFormat.NV12) {
            return nativePredict(null, null, 0, nv21Bytes, null, imgWidth, imgHeight, rotated, IMAGE_LOCAL_BY_CAMERA_NV12);
        } else if (cameraDataFmt == DuerVisionEnum.CameraDataFormat.YV12) {
            return  nativePredict(null, null, 0, nv21Bytes, null, imgWidth, imgHeight, rotated, IMAGE_LOCAL_BY_CAMERA_YV12);
        } else {
            Log.e(TAG, "camera data format is not supported now.");
        }

        return null;
    }

    /**
     * The path goes in nativePredict's recordPath slot, with width and height passed as 0.
     */
    public synchronized Response[] predictImageByLocalPath(String imagePath, ImageOrientation imageOrientation) throws IlleagleLicense, NotInit {
        if (!isInited) {
            Log.d(TAG, "model not init");
            throw new NotInit();
        }

        int rotated = 0;
        switch (imageOrientation) {
            case ImageOrientationUp:
                rotated = 0;
                break;
            case ImageOrientationLeft:
                rotated = 1;
                break;
            case ImageOrientationDown:
                rotated = 2;
                break;
            case ImageOrientationRight:
                rotated = 3;
                break;
        }

        return  nativePredict(null, imagePath, 0, null, null, 0, 0, rotated, IMAGE_LOCAL_BY_PATH);
    }

    /**
     * imageobj goes in the Object slot, tagged IMAGE_LOCAL_BY_BITMAP, and its type is not checked
     * in Java.
     */
    public synchronized Response[] predict(Object imageobj, ImageOrientation imageOrientation) throws IlleagleLicense, NotInit {
        if (!isInited) {
            Log.d(TAG, "model not init");
            throw new NotInit();
        }

        int rotated = 0;
        switch (imageOrientation) {
            case ImageOrientationUp:
                rotated = 0;
                break;
            case ImageOrientationLeft:
                rotated = 1;
                break;
            case ImageOrientationDown:
                rotated = 2;
                break;
            case ImageOrientationRight:
                rotated = 3;
                break;
        }

        return  nativePredict(imageobj, null, 0, null, null, 0, 0, rotated, IMAGE_LOCAL_BY_BITMAP);
    }
}
