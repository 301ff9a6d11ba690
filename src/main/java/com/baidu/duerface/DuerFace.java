/*
 * Runs an Android face-analysis pipeline on top of a native model wrapper. It copies model files
 * from the app assets into the app data folder, checking each copy by MD5, and then loads them
 * into the shared static wrapper, mNCNNFace. YUV camera frames are turned into rotated Bitmaps for
 * face detection, ranking and similarity-transform alignment; the aligned face feeds feature
 * comparison, age, liveness and mouth checks, while raw frames also feed brightness and movement
 * checks. A volatile singleton is built by getInstance or initialize and torn down by destroy, and
 * every call that touches the wrapper holds lockModelReleasePredict so that uninit cannot release
 * models in the middle of such a call.
 */
package com.baidu.duerface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.baidu.duerface.DuerVisionEnum.CameraDataFormat;
import com.baidu.duerface.DuerVisionEnum.DeviceType;
import com.baidu.duerface.DuerVisionEnum.FaceRankStrategy;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.QRDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

// 请不要修改此接口定义
public class DuerFace {
    // Environment light status derived from the image brightness: TOO_LIGHT, TOO_DARK or MEDIUM.
    public enum EnvLightStatus {
        /**
         * getEnvLightStatus tests TOO_LIGHT first, against ENV_LIGHT_THRESHOLD. It then tests
         * TOO_DARK against ENV_DARK_THRESHOLD, and any brightness between the two thresholds,
         * inclusive, is MEDIUM.
         */
        TOO_DARK, TOO_LIGHT, MEDIUM,
    }

    /**
     * Process-wide singleton. It is volatile so that the unsynchronised first check in getInstance
     * and initialize reads the current reference. It is set back to null by destroy, and also when
     * init fails during creation.
     */
    public static volatile DuerFace duerFaceInstance = null;
    /**
     * True only between a successful init and a successful uninit. Most public methods check it
     * first and then either return their failure value or throw. It is static, so it describes the
     * shared native wrapper rather than any one instance.
     */
    public static boolean duerfaceInitFinished = false;
    public static String TAG = "DUER_FACE";

    /**
     * Absolute app data path followed by /facem/. The trailing slash lets asset names be appended
     * directly. It is set by init and again by copyBigDataToData, and init passes it to the native
     * loader.
     */
    public String modelFolder = null;

    // shared native model wrapper
    public static NCNNFace mNCNNFace = null;
    /**
     * Every call into mNCNNFace made while holding this lock is serialised against init creating
     * the wrapper and uninit releasing it. As a result, a model cannot be released during any
     * inference that holds the lock.
     */
    public static final Object lockModelReleasePredict = new Object();
    /**
     * Per-instance lock around counting movement and resetting the movement model. It keeps
     * resetMovementStatus from clearing the background buffers while getMovementPixelNum is still
     * reading them.
     */
    public final Object lockMovement = new Object();

    // lock for getMovementStatus to avoid two frames enter at the same time
    public boolean isGettingMovementStatus = false;

    // state of the java version movement detection
    public float[] frameBackground = null;
    /**
     * Running per-channel variance for each pixel, in the same layout as frameBackground: three
     * floats per pixel, in R, G, B order. Every update floors each value at
     * DuerVisionParams.varInit.
     */
    public float[] frameVar = null;
    /**
     * Scratch RGBA copy of the current frame, four bytes per pixel. It is reused from frame to
     * frame and reallocated only when width*height changes.
     */
    public byte[] rgbaFrameData = null;
    /**
     * Last movement decision. It is kept between frames for the hysteresis in getMovementStatus,
     * and it is returned unchanged when a frame is skipped.
     */
    public boolean isMoving = false;

    // whether movement detection is available
    public boolean movementIniSuccess = false;

    /**
     * Last status returned by getEnvLightStatus. It is only used to log when the status changes,
     * and because it starts as null the first call always logs.
     */
    public EnvLightStatus previousEnvLightStatus = null;

    /**
     * Streams an asset through MD5 and returns the digest as 32 lowercase hex characters. Every
     * failure, including an asset that cannot be opened, is rethrown as a checked Exception, so
     * the method returns either a full hex string or throws.
     */
    private String calMD5FromAssetFile(String inputFileName,
                                       Context context)
            throws Exception {
        MessageDigest digest;
        try {
            // The digest is used only to compare the packaged asset with its copy on disk. Equal
            // strings mean the copy can be kept.
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("Exception while getting digest", e);
        }

        InputStream is;
        try {
            is = context.getAssets().open(inputFileName);
        } catch (Exception e) {
            throw new Exception("Exception while getting FileInputStream", e);
        }

        byte[] buffer;
        try {
            // OutOfMemoryError is an Error, not an Exception, so it has its own catch in order to
            // be turned into the checked exception the callers expect.
            buffer = new byte[8192];
        } catch (OutOfMemoryError oom) {
            throw new Exception("not enough memory when copy cal md5 of file");
        } catch (Exception | Error eee) {
            throw new Exception("exception when copy cal md5 of file");
        }

        int read;
        try {
            // The loop ends when read returns -1 at end of stream. Only the bytes actually read in
            // each chunk are fed to the digest, so a short final chunk is hashed correctly.
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            // Signum 1 makes BigInteger treat the 16 digest bytes as an unsigned number, so the
            // hex text never starts with a minus sign.
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            // BigInteger drops leading zeros, so the text is padded back to 32 characters on the
            // left. For example, a digest whose first byte is 0x0a prints 31 digits and gets one
            // leading 0, which keeps string equality with the other hash method exact.
            output = String.format("%32s", output).replace(' ', '0');
            return output;
        } catch (Exception e) {
            throw new Exception("Unable to process file for MD5", e);
        } finally {
            // The stream is closed on success and on failure alike. A close error is only logged,
            // so it cannot replace the returned digest or the exception already being thrown.
            try {
                is.close();
            } catch (Exception e) {
                Log.e(TAG, "Exception on closing MD5 input stream", e);
            }
        }
    }

    /**
     * Produces the same hex form as calMD5FromAssetFile, but reads from a file path, so the two
     * results can be compared with equals. A missing file or a digest error becomes a checked
     * Exception, while a read error is wrapped in a RuntimeException.
     */
    private String calMD5FromLocalFile(String filePath) throws Exception {
        File file = new File(filePath);
        FileInputStream inputStream;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Exception while getting digest", e);
            throw new Exception("Exception while getting digest", e);
        }

        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Exception while getting FileInputStream", e);
            throw new Exception("Exception while getting FileInputStream", e);
        }

        byte[] buffer;
        try {
            buffer = new byte[8192];
        } catch (OutOfMemoryError oom) {
            throw new Exception("not enough memory when copy cal md5 of file");
        } catch (Exception | Error eee) {
            throw new Exception("exception when copy cal md5 of file");
        }

        int read;
        try {
            while ((read = inputStream.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            output = String.format("%32s", output).replace(' ', '0');
            return output;
        } catch (IOException e) {
            // Read failures leave here as an unchecked exception. Both places in copyBigDataToData
            // that call this method catch Exception, which covers it.
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception on closing MD5 input stream", e);
            }
        }
    }

    /**
     * Gate run before any YUV buffer is read: the global format must be set and must be one of the
     * three formats this class has converters for. It logs and returns false rather than throwing,
     * and each caller then chooses its own failure value.
     */
    private boolean checkCameraDataFormat() {
        if (DuerVisionSetting.cameraDataFormat == null) {
            Log.e(TAG, "Error in DuerFace: Please setCameraDataFormat before use sdkfunctions");
            return false;
        }
        if (!(DuerVisionSetting.cameraDataFormat.equals(CameraDataFormat.NV21) ||
                DuerVisionSetting.cameraDataFormat.equals(CameraDataFormat.YV12) ||
                DuerVisionSetting.cameraDataFormat.equals(CameraDataFormat.NV12))) {
            Log.e(TAG, "Error in DuerFace: Only support NV21, YV12 and NV12 camera data currently.");
            return false;
        }
        return true;
    }

    // 请不要修改这里
    private synchronized void copyBigDataToData(String Name, Context context) throws Exception {
        // Copies one asset into modelFolder unless a copy with the same MD5 is already there, then
        // hashes the written file again to confirm it. Each failing step throws, and init stops at
        // the first file that throws.
        Log.i(TAG, "start copy file " + Name);

        /* 设置模型文件root文件夹 */
        try {
            // Recomputes the same folder path init uses, from the application context's data
            // directory.
            modelFolder = context.getApplicationContext()
                    .getApplicationInfo().dataDir ;
            modelFolder += "/facem/";
        } catch (Exception e) {
            throw new Exception("copyBigDataToData: cannot get application folder path");
        }

        /* 确保模型文件存储的路径 */
        try {
            File sdPath = new File(modelFolder);
            // mkdirs creates any missing parent folders as well. A false return is turned into an
            // exception, and the outer catch rethrows it with the same message.
            if (!sdPath.exists()) {
                Log.i(TAG, "sdPath not exist");
                if (!sdPath.mkdirs()) {
                    Log.e(TAG, "Dir " + modelFolder + " created failed");
                    throw new Exception("Dir " + modelFolder + " created failed");
                }
            }
        } catch (Exception eeee) {
            throw new Exception("Dir " + modelFolder + " created failed");
        }

        /* 计算待拷贝文件的md5 */
        String md5InAsset;
        try {
            // The asset hash is computed first, because it decides whether any copy is needed and
            // is also the reference for the check made after copying.
            md5InAsset = calMD5FromAssetFile(Name, context);
        } catch (Exception e) {
            throw new Exception(e);
        }
        if (md5InAsset == null) {
            Log.e(TAG, "Error when copy file " + Name + ": cannot get the md5 of asset file");
            throw new Exception("Error when copy file " + Name +
                    ": cannot get the md5 of asset file");
        }

        /* 检查相应文件是否存在 */
        String localPath = modelFolder + Name;
        File file = new File(localPath);
        // When a file already exists it is kept if its hash matches. Otherwise it is deleted and
        // control falls through to the copy below.
        if (file.exists()) {
            /* 计算存在的文件md5 */
            String md5InData;
            try {
                md5InData = calMD5FromLocalFile(localPath);
            } catch (Exception e) {
                throw new Exception("Exception when calMD5FromLocalFile", e);
            }

            /* 如果存在的文件md5与待拷贝文件相同，则无需重新拷贝，直接跳过 */
            if (md5InAsset.equals(md5InData)) {
                Log.i(TAG, "file exists " + Name + ", filesize: " + file.length());
                return;
            } else {
                Log.e(TAG,"file exists " + Name + ", but md5 not match, filesize: "
                        + file.length());
                boolean rm;
                try {
                    rm = file.delete();
                } catch (Exception e) {
                    Log.e(TAG, "delete file failed. " + e.getMessage());
                    throw new Exception("delete file failed.");
                }
                // A failed delete is only logged. The copy below opens the same path with
                // FileOutputStream, which truncates an existing file it can open for writing.
                if (rm) {
                    Log.i(TAG, "delete file and rewrite");
                } else {
                    Log.e(TAG, "delete file failed.");
                }
            }
        }

        /* 拷贝文件 */
        // The asset is opened a second time here, because calMD5FromAssetFile has already
        // consumed and closed its own stream. Both streams are closed on a failed copy too.
        try (FileOutputStream fos = new FileOutputStream(modelFolder + Name);
             InputStream myInput = context.getAssets().open(Name)) {
            // Copies in 1 KB chunks; a read result of 0 or -1 ends the loop.
            byte[] buffer = new byte[1024];
            int length = myInput.read(buffer);
            while (length > 0) {
                fos.write(buffer, 0, length);
                length = myInput.read(buffer);
            }
            fos.flush();
            // The streams are closed explicitly so that every byte is on disk before
            // calMD5FromLocalFile reads the file. Closing them again when the try block exits has
            // no further effect.
            myInput.close();
            fos.close();
            Log.i(TAG, "end copy file " + Name);

            /* 检查拷贝文件MD5 */
            String md5InData = calMD5FromLocalFile(localPath);
            if (!md5InAsset.equals(md5InData)) {
                Log.e(TAG, "md5 check of copied file failed. Please copy again or init sdk again.");
                throw new IOException("md5 check of copied file failed. Please copy again or init sdk " +
                        "again.");
            } else {
                Log.i(TAG, "md5 check of copied file succeed.");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception when copy file " + Name + ": " + e.getMessage());
            // Every copy or check failure, including the hash mismatch above, leaves as an
            // IOException that carries the original message. A partly written file stays on disk;
            // the next run compares its hash again and copies afresh on a mismatch.
            throw new IOException("Exception when copy file " + Name + ": " + e.getMessage());
        } catch (OutOfMemoryError oom) {
            throw new IOException("not enough memory when copy file " + Name + ": "
                    + oom.getMessage());
        }

        return;
    }

    /**
     * 释放DuerVision实例并反初始化 应用主动触发销毁DuerFace实例对象
     */
    public static void destroy() {
        if (duerFaceInstance == null) {
            Log.e(TAG, "DuerFace Instance has already been destroyed.");
            return;
        }
        // uninit is called again until it reports success. It returns true at once when the init
        // flag is already clear, and false when the native release reports failure or throws.
        boolean sdkUnInit = duerFaceInstance.uninit();
        while(!sdkUnInit) {
            sdkUnInit = duerFaceInstance.uninit();
        }
        // Cleared only after uninit succeeds. A later getInstance then builds a new instance and
        // runs init, including the MD5 checks, again.
        duerFaceInstance = null;
    }

    /**
     * Linear head-pose regression from five landmarks. landm holds the five x values at 0..4 (left
     * eye, right eye, nose, left mouth corner, right mouth corner, in the order
     * faceCropResizeAndAlign uses) followed by the five y values at 5..9. It returns {pitch, yaw,
     * roll}, or null on bad input or failed allocation.
     */
    private float[] estimateHeadPose(float[] landm) {
        // Exactly ten values are required. Any other length returns null, and
        // faceCropResizeAndAlign then leaves pitch, yaw, roll and faceQualityConfidence unset.
        if (landm == null || landm.length != 10)
            return null;

        // Weight table of 45 values read as 15 rows of three. Row i weights feature i for pitch,
        // yaw and roll in that order, and the last row meets the constant 1 in vec[14], so it acts
        // as the bias.
        float[] m = {
                0.139791f,27.4028f,7.02636f,-2.48207f,9.59384f,6.03758f,
                1.27402f,10.4795f,6.20801f,1.17406f,29.1886f,1.67768f,
                0.306761f,-103.832f,5.66238f,4.78663f,17.8726f,-15.3623f,
                -5.20016f,9.29488f,-11.2495f,-25.1704f,10.8649f,-29.4877f,
                -5.62572f,9.0871f,-12.0982f,-5.19707f,-8.25251f,13.3965f,
                -23.6643f,-13.1348f,29.4322f,67.239f,0.666896f,1.84304f,
                -2.83223f,4.56333f,-15.885f,-4.74948f,-3.79454f,12.7986f,
                -20.1f,1.47175f,4.03941f
        };
        float[] new_landm;
        try {
            new_landm = new float[14];
        } catch (OutOfMemoryError oom) {
            Log.e(TAG, "OutOfMemoryError in estimateHeadPose: " + oom.getMessage());
            return null;
        }

        // Half the horizontal spread of the mouth corners, divided by 1.75; it offsets two extra
        // points around each eye. landm[3] is the left corner x and landm[4] the right, so corners
        // at x 40 and 60 give (40-60)/2/1.75 ≈ -5.71.
        float eye_width = (landm[3] - landm[4])/2.0f / 1.75f;
        // The same idea vertically, from the mouth-corner y values: (landm[8]-landm[9])/2/1.75,
        // which is 0 when the mouth is level.
        float moutheye_height = (landm[8] - landm[9])/2.0f / 1.75f;

        // new_landm holds seven (x, y) points, interleaved. The first two are around the left eye
        // and the next two around the right eye, placed diagonally using the offsets above; the
        // nose and both mouth corners are copied unchanged.
        new_landm[0] = landm[0] + eye_width;
        new_landm[1] = landm[5] + moutheye_height;
        new_landm[2] = landm[0] - eye_width;
        new_landm[3] = landm[5] - moutheye_height;
        new_landm[4] = landm[1] + eye_width;
        new_landm[5] = landm[6] + moutheye_height;
        new_landm[6] = landm[1] - eye_width;
        new_landm[7] = landm[6] - moutheye_height;
        new_landm[8] = landm[2];
        new_landm[9] = landm[7];
        new_landm[10] = landm[3];
        new_landm[11] = landm[8];
        new_landm[12] = landm[4];
        new_landm[13] = landm[9];

        float center_x = 0, center_y = 0, scale_y = 0;
        // min_y starts very large so that the first point always replaces it. scale_y below is the
        // vertical extent of the seven points.
        float min_y = 10000000000f;
        float max_y = 0;
        for(int i = 0; i < 7; i++) {
            center_x += new_landm[i*2];
            center_y += new_landm[i*2+1];
            min_y = min_y > new_landm[i*2+1] ? new_landm[i*2+1] : min_y;
            max_y = max_y < new_landm[i*2+1] ? new_landm[i*2+1] : max_y;
        }
        // If all seven y values are equal, scale_y is 0. Float division by it then gives infinity
        // or NaN instead of throwing, and those values flow into the pose.
        scale_y = max_y - min_y;
        center_x /= 7;
        center_y /= 7;

        // Features are the seven centred x values, then the seven centred y values, each divided
        // by the vertical extent, then a constant 1 at index 14. That gives 15 entries, one for
        // each row of m.
        float[] vec = new float[15];
        for (int i = 0; i < 7; i++) {
            vec[i] = (new_landm[i*2] - center_x)/scale_y;
            vec[7+i] = (new_landm[i*2+1] - center_y)/scale_y;
        }
        vec[14] = 1;


        float pitch = 0, yaw = 0, roll = 0;
        // Dot products of the 15 features with the three columns of m give pitch, yaw and roll
        // directly.
        for (int i = 0; i < vec.length; i++) {
            pitch += vec[i] * m[3*i+0];
            yaw += vec[i] * m[3*i+1];
            roll += vec[i] * m[3*i+2];
        }

        float[] head_pose;
        try {
            head_pose = new float[3];
        } catch (OutOfMemoryError oom) {
            Log.e(TAG, "OutOfMemoryError in estimateHeadPose: " + oom.getMessage());
            return null;
        }
        head_pose[0] = pitch;
        head_pose[1] = yaw;
        head_pose[2] = roll;
        return head_pose;
    }

    /**
     * Fits a similarity transform (scale, rotation, translation) by least squares, mapping the
     * five detected landmarks onto the template points in DuerVisionParams, then draws the input
     * bitmap through it into a fixed-size aligned face. It fills face_bitmap_bicubic,
     * landmark5_align, both quality scores and the head pose. It returns true only when the
     * transform path succeeds; the plain-crop fallback still returns false.
     */
    private boolean faceCropResizeAndAlign(Bitmap bitmap, Face tempFace,
                                           float[] landmark5)
    {
        // A rect with no width or height is rejected before any math. Only the fallback crop uses
        // the rect, and Bitmap.createBitmap throws on a zero-size crop.
        if (tempFace.rect.width() <= 0 || tempFace.rect.height() <= 0) {
            Log.e(TAG, "Error in faceCropResizeAndAlign: the width and height " +
                    "of input rect must bigger than 0!");
            return false;
        }

        // change to double for better precision
        double[] coordinateLeftEye = new double[] {(double)landmark5[0],
                (double)landmark5[5]};
        double[] coordinateRightEye = new double[] {(double)landmark5[1],
                (double)landmark5[6]};
        double[] coordinateNose = new double[] {(double)landmark5[2],
                (double)landmark5[7]};
        double[] coordinateMouthLeft = new double[] {(double)landmark5[3],
                (double)landmark5[8]};
        double[] coordinateMouthRight = new double[] {(double)landmark5[4],
                (double)landmark5[9]};

        try {
            // Each landmark (x, y) gives two rows for the unknowns [a, b, tx, ty]: a*x - b*y + tx
            // = u and b*x + a*y + ty = v. Five landmarks give ten equations in four unknowns,
            // which are solved in the least-squares sense below.
            RealMatrix A = new Array2DRowRealMatrix(new double[][]{
                    {coordinateLeftEye[0] * 1.0, coordinateLeftEye[1] * -1.0, 1.0, 0.0},
                    {coordinateLeftEye[1] * 1.0, coordinateLeftEye[0] * 1.0, 0.0, 1.0},

                    {coordinateRightEye[0] * 1.0, coordinateRightEye[1] * -1.0, 1.0, 0.0},
                    {coordinateRightEye[1] * 1.0, coordinateRightEye[0] * 1.0, 0.0, 1.0},

                    {coordinateNose[0] * 1.0, coordinateNose[1] * -1.0, 1.0, 0.0},
                    {coordinateNose[1] * 1.0, coordinateNose[0] * 1.0, 0.0, 1.0},

                    {coordinateMouthLeft[0] * 1.0, coordinateMouthLeft[1] * -1.0, 1.0, 0.0},
                    {coordinateMouthLeft[1] * 1.0, coordinateMouthLeft[0] * 1.0, 0.0, 1.0},

                    {coordinateMouthRight[0] * 1.0, coordinateMouthRight[1] * -1.0, 1.0, 0.0},
                    {coordinateMouthRight[1] * 1.0, coordinateMouthRight[0] * 1.0, 0.0, 1.0}},
                    false);

            // Target coordinates in the same interleaved order as the rows of A: u, then v, for
            // each of the five template points.
            ArrayRealVector B = new ArrayRealVector(new double[]{DuerVisionParams.LEFTEYE_DST[0],
                    DuerVisionParams.LEFTEYE_DST[1],

                    DuerVisionParams.RIGHTEYE_DST[0],
                    DuerVisionParams.RIGHTEYE_DST[1],

                    DuerVisionParams.NOSE_DST[0],
                    DuerVisionParams.NOSE_DST[1],

                    DuerVisionParams.MOUTHLEFT_DST[0],
                    DuerVisionParams.MOUTHLEFT_DST[1],

                    DuerVisionParams.MOUTHRIGHT_DST[0],
                    DuerVisionParams.MOUTHRIGHT_DST[1]}, false);
            // QR solving gives the least-squares answer to the 10x4 system. A rank-deficient A,
            // for example with all five points identical, makes the Commons Math solver throw, and
            // control goes to the fallback branch below.
            RealVector X = new QRDecomposition(A).getSolver().solve(B);
            // change to float for transform function
            float[] trans = new float[]{(float)(1.0*X.getEntry(0)), (float)(-1.0*X.getEntry(1)), (float)X.getEntry(2),
                    (float)(1.0*X.getEntry(1)), (float)(1.0*X.getEntry(0)), (float)X.getEntry(3),
                    0, 0, 1};
            Matrix matrix = new Matrix();
            matrix.setValues(trans);

            // createBitmap takes width first, so VERIFICATION_INPUT_SIZE is read here as {height,
            // width}.
            Bitmap resizeAlignedBitMap = Bitmap.createBitmap(
                    DuerVisionParams.VERIFICATION_INPUT_SIZE[1],
                    DuerVisionParams.VERIFICATION_INPUT_SIZE[0],
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resizeAlignedBitMap);
            // Black fill, so any part of the template that the transformed source does not cover
            // stays black rather than transparent.
            canvas.drawColor(Color.BLACK);

            final Paint paint = new Paint();
            // Filtered sampling while drawing through the transform smooths the resampled pixels.
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap, matrix, paint);

            tempFace.face_bitmap_bicubic = resizeAlignedBitMap;

            // calculate face quality confidence
            RealVector X2 = A.operate(X);
            // Fit-based quality is 1 - residual/euclideanDistBase, clamped at 0. For example, a
            // residual of half of euclideanDistBase gives 0.5, and any residual at or beyond
            // euclideanDistBase gives 0.
            tempFace.faceQualityConfidence_ori = (float) Math.max(1.0 -
                    B.getDistance(X2)/DuerVisionParams.euclideanDistBase, 0.0);

            // calculate face pose
            float[] headPose = estimateHeadPose(landmark5);
            if (headPose == null) {
                Log.e(TAG, "estimateHeadPose fails and return null");
            } else {
                tempFace.pitch = headPose[0];
                tempFace.yaw = headPose[1];
                tempFace.roll = headPose[2];
                // Pose-based quality is 1 - 0.4 * ((pitch/20)^2 + (yaw/20)^2 + (roll/30)^2),
                // clamped at 0. Pitch 10 with no yaw or roll gives 1 - 0.4*0.25 = 0.9, and a yaw
                // of about 31.6 alone already reaches 0.
                final float r_pitch = 20;
                final float r_yaw = 20;
                final float r_roll = 30;
                final float r = 0.4f;
                tempFace.faceQualityConfidence = 1 -
                            ((tempFace.pitch*tempFace.pitch)/(r_pitch*r_pitch) +
                            (tempFace.yaw*tempFace.yaw)/(r_yaw*r_yaw) +
                            (tempFace.roll*tempFace.roll)/(r_roll*r_roll)) * r;
                tempFace.faceQualityConfidence = tempFace.faceQualityConfidence < 0 ?
                                                 0.0f : tempFace.faceQualityConfidence;
            }
            // Aligned landmarks are stored interleaved as x, y per point in indices 0..9, unlike
            // the input landmark5, which lists all x values and then all y values.
            tempFace.landmark5_align = new float[10];
            for (int i = 0; i < 10; i++)
                tempFace.landmark5_align[i] = (float) X2.getEntry(i);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "Warning in faceCropResizeAndAlign: " + e.getMessage());
            Log.w(TAG, "Warning in faceCropResizeAndAlign: cannot compute " +
                    "the similarity transform matrix," +
                    " directly crop the image. ");
            // Fallback: a plain crop of the detection rect, quality forced to 0, and the input
            // landmarks re-interleaved into landmark5_align without being transformed. Pose and
            // faceQualityConfidence_ori are not set. Because false is returned even when this crop
            // works, toFaceList discards the whole frame.
            try {
                tempFace.face_bitmap_bicubic = faceOnlyCrop(bitmap, tempFace.rect);
                tempFace.faceQualityConfidence = 0.0f;// quality of return 0
                tempFace.landmark5_align = new float[10];
                for (int i = 0; i < 5; i++) {
                    tempFace.landmark5_align[i*2] = landmark5[i];
                    tempFace.landmark5_align[i*2 + 1] = landmark5[i + 5];
                }
            } catch (OutOfMemoryError oom) {
                Log.e(TAG, "OutOfMemory or Exception when faceOnlyCrop:" + oom.getMessage());
            } catch (Exception ee) {
                Log.e(TAG, "OutOfMemory or Exception when faceOnlyCrop:" + ee.getMessage());
            }
            return false;
        } catch (OutOfMemoryError oom) {
            Log.e(TAG, "not enough memory when faceCropResizeAndAlign: " + oom.getMessage()
                    + ", and return no face");
            return false;
        }
    }

    // directly crop faces from bitmap with input rect
    private Bitmap faceOnlyCrop (Bitmap bitmap, Rect rect) throws Exception {
        Bitmap retBitmap;
        try {
            // Bitmap.createBitmap throws when the rect reaches outside the source. toFaceList
            // clamps rects to the image first, and any remaining failure becomes a plain Exception
            // with a fixed message.
            retBitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(),
                    rect.height());
        } catch (OutOfMemoryError oom) {
            throw new Exception ("Not enough memory when faceOnlyCrop");
        } catch (Exception ee) {
            throw new Exception ("Exception when faceOnlyCrop");
        }
        return retBitmap;
    }

    /**
     * 实例化DuerVision，采用双重校验法对DuerVision进行单例化
     *
     * @param context 应用的context
     * @return DuerFace
     */
    // 请不要修改这里
    public static DuerFace getInstance(Context context) {
        // Double-checked locking. The unsynchronised read covers the common case, and the second
        // check under DuerFace.class stops two threads from both constructing an instance.
        if (duerFaceInstance == null) {
            synchronized (DuerFace.class) {
                if (duerFaceInstance == null) {
                    // The context is checked only on first creation; once an instance exists, the
                    // argument is not read.
                    if (context == null) {
                        Log.e(TAG, "DuerFace getInstance gets a null context");
                        return null;
                    }
                    try {
                        duerFaceInstance = new DuerFace();
                    } catch (Exception e) {
                        Log.e(TAG, "new DuerFace class failed: " + e.getMessage());
                        return null;
                    } catch (OutOfMemoryError oom) {
                        Log.e(TAG, "not enough memory when new DuerFace, return null");
                        return null;
                    }
                    // A failed init leaves no instance and returns null, as for a null context;
                    // the next call tries init again.
                    boolean sdkInit = duerFaceInstance.init(context);
                    if (!sdkInit) {
                        Log.e(TAG, "DuerFace init failed, and return null");
                        duerFaceInstance = null;
                        return null;
                    }
                }
            }
        }
        return duerFaceInstance;
    }

    /**
     * Runs the landmark network on the aligned face and stores the 136-value result on the Face.
     * lipDistance is output 115 minus output 103, and lipDistance_ratio divides that by output 128
     * minus output 120, with 1e-6 added so an equal pair is not divided by exactly zero.
     */
    private boolean getLandmarks(Face tempFace) {
        if (!duerfaceInitFinished) {
            Log.e(TAG, "Error in DuerFace getLandmarks: sdk not init.");
            return false;
        }
        if (tempFace == null) {
            Log.e(TAG,"Error in DuerFace getLandmarks: the input face is null.");
            return false;
        }
        if (tempFace.face_bitmap_bicubic == null) {
            Log.e(TAG, "error in DuerFace getLandmarks: input face must valid " +
                    "face_bitmap_for_age property.");
            return false;
        }

        long start = 0;
        try {
            if (DuerVisionSetting.checkTime)
                start = System.currentTimeMillis();
            // The input is always scaled to 60x60 with filtering, whatever the size of the aligned
            // face.
            Bitmap resizeBitmap = Bitmap.createScaledBitmap(tempFace.face_bitmap_bicubic, 60, 60, true);
            float[] ret = mNCNNFace.FaceLandmark(resizeBitmap);
            if (DuerVisionSetting.checkTime) {
                Log.i(TAG, "getLandmarks takes time: " + (System.currentTimeMillis() - start));
            }
            if (ret != null) {
                // Any length other than 136 is rejected, and tempFace.landmarks then stays as it
                // was.
                if (ret.length == 136) {
                    tempFace.landmarks = ret;
                    tempFace.lipDistance = tempFace.landmarks[115] - tempFace.landmarks[103];
                    tempFace.lipDistance_ratio = (tempFace.landmarks[115] -
                            tempFace.landmarks[103])/(tempFace.landmarks[128] + 1e-6f
                            - tempFace.landmarks[120]);
                    Log.i(TAG, "getLandmarks succeed. lipDistance is: " +
                            tempFace.lipDistance + ", lipDistance_ratio is:" + tempFace.lipDistance_ratio);
                    return true;
                } else {
                    Log.e(TAG,"Output facelandmarks length should be 136.!");
                    return false;
                }
            } else {
                Log.e(TAG, "Net output landmarks is null");
                return false;
            }
        } catch (Exception e){
            Log.e(TAG, "Exception in getLandmark: " + e.getMessage());
            return false;
        }
    }

    /**
     * Java background-subtraction motion counter. Each pixel's R, G and B keep a running mean
     * (frameBackground) and a running variance (frameVar), and a pixel counts as moving when any
     * channel differs from its mean by more than stdMulThresh standard deviations. The first frame
     * of a given size only seeds the model and returns 0.
     */
    private int getMovementPixelNum(byte[] buffer, int width, int height) {
        final int pixelNum = width * height;
        long start = 0;
        if (DuerVisionSetting.checkTime)
            start = System.currentTimeMillis();

        // (re)allocate the RGBA buffer for the current frame size
        if (rgbaFrameData == null || rgbaFrameData.length != pixelNum * 4) {
            try {
                rgbaFrameData = new byte[pixelNum * 4];
            } catch (OutOfMemoryError oom) {
                Log.e(TAG, "OutOfMemory or Exception when getMovementPixelNum: " + oom.getMessage() +
                        ", and return no movement pixels");
                return 0;
            } catch (Exception e) {
                Log.e(TAG, "OutOfMemory or Exception when getMovementPixelNum: " + e.getMessage() +
                        ", and return no movement pixels");
                return 0;
            }
        }

        // Converts the YUV frame to RGBA in the scratch buffer. getMovementStatus has already
        // validated the format, so exactly one of these branches runs.
        if (DuerVisionSetting.cameraDataFormat == CameraDataFormat.NV21) {
            DuerVisionUtils.nv21ToRGBA(buffer, rgbaFrameData, width, height);
        } else if (DuerVisionSetting.cameraDataFormat == CameraDataFormat.YV12) {
            DuerVisionUtils.yv12ToRGBA(buffer, rgbaFrameData, width, height);
        } else if (DuerVisionSetting.cameraDataFormat == CameraDataFormat.NV12) {
            DuerVisionUtils.nv12ToRGBA(buffer, rgbaFrameData, width, height);
        }

        // When the model is missing or the wrong size, it is allocated and seeded from this frame
        // with variance varInit, and 0 moving pixels are reported.
        if (frameBackground == null || frameVar == null || frameBackground.length != pixelNum * 3 ||
                frameVar.length != pixelNum * 3) {
            try {
                frameBackground = new float[pixelNum * 3];
                frameVar = new float[pixelNum * 3];
            } catch (OutOfMemoryError oom) {
                Log.e(TAG, "OutOfMemory or Exception when getMovementPixelNum: " + oom.getMessage()
                        + ", and return no movement pixels");
                return 0;
            } catch (Exception e) {
                Log.e(TAG, "OutOfMemory or Exception when getMovementPixelNum: " + e.getMessage()
                        + ", and return no movement pixels");
                return 0;
            }
            for (int i = 0; i < pixelNum; i++) {
                // & 0xFF turns a signed Java byte into 0..255. The alpha byte at index i*4+3 is
                // never read.
                frameBackground[i*3] = rgbaFrameData[i*4] & 0xFF;
                frameBackground[i*3+1] = rgbaFrameData[i*4+1] & 0xFF;
                frameBackground[i*3+2] = rgbaFrameData[i*4+2] & 0xFF;
                frameVar[i*3] = DuerVisionParams.varInit;
                frameVar[i*3+1] = DuerVisionParams.varInit;
                frameVar[i*3+2] = DuerVisionParams.varInit;
            }
        } else {
            float diff_r, diff_g, diff_b;
            float sq_r, sq_g, sq_b;
            float tempFrameBackground_r, tempFrameBackground_g, tempFrameBackground_b;
            float tempFrameVar_r, tempFrameVar_g, tempFrameVar_b;
            int moveNum = 0;
            final float alpha = DuerVisionParams.updateBackgroundAlpha;
            final float alpha_2 = DuerVisionParams.updateVarAlpha;
            // Comparing the squared difference with threshold*variance avoids a square root. For
            // example, if stdMulThresh were 2.5 and the variance 16, a channel would move when
            // diff^2 > 6.25*16 = 100, that is when |diff| > 10.
            final float threshold = DuerVisionParams.stdMulThresh * DuerVisionParams.stdMulThresh;
            int temp = 0;
            for (int i = 0; i < pixelNum; i++) {
                // get background model for current pixel
                temp = i * 3;
                tempFrameBackground_r = frameBackground[temp];
                tempFrameBackground_g = frameBackground[temp + 1];
                tempFrameBackground_b = frameBackground[temp + 2];
                tempFrameVar_r = frameVar[temp];
                tempFrameVar_g = frameVar[temp + 1];
                tempFrameVar_b = frameVar[temp + 2];

                // get the difference between pixel and background model
                diff_r = ((rgbaFrameData[i * 4]) & 0xFF) - tempFrameBackground_r;
                diff_g = ((rgbaFrameData[i * 4 + 1]) & 0xFF) - tempFrameBackground_g;
                diff_b = ((rgbaFrameData[i * 4 + 2]) & 0xFF) - tempFrameBackground_b;
                sq_r = diff_r * diff_r;
                sq_g = diff_g * diff_g;
                sq_b = diff_b * diff_b;
                // count moving pixel
                if (sq_r > threshold * tempFrameVar_r
                        || sq_g > threshold * tempFrameVar_g
                        || sq_b > threshold * tempFrameVar_b) {
                    moveNum++;
                }

                // The mean moves toward the new value by alpha times the difference, an
                // exponential moving average. Moving pixels are updated too, so a scene that stays
                // changed is absorbed into the background over time.
                tempFrameBackground_r += alpha * diff_r;
                tempFrameBackground_g += alpha * diff_g;
                tempFrameBackground_b += alpha * diff_b;

                // The variance is an exponential average of the squared difference, floored at
                // varInit. The floor keeps a still pixel's threshold above zero.
                tempFrameVar_r = Math.max(alpha_2 * (sq_r) + (1 - alpha_2) * (tempFrameVar_r),
                        DuerVisionParams.varInit);
                tempFrameVar_g = Math.max(alpha_2 * (sq_g) + (1 - alpha_2) * (tempFrameVar_g),
                        DuerVisionParams.varInit);
                tempFrameVar_b = Math.max(alpha_2 * (sq_b) + (1 - alpha_2) * (tempFrameVar_b),
                        DuerVisionParams.varInit);

                frameBackground[temp] = tempFrameBackground_r;
                frameBackground[temp + 1] = tempFrameBackground_g;
                frameBackground[temp + 2] = tempFrameBackground_b;

                frameVar[temp] = tempFrameVar_r;
                frameVar[temp + 1] = tempFrameVar_g;
                frameVar[temp + 2] = tempFrameVar_b;
            }
            if (DuerVisionSetting.checkTime) {
                Log.i(TAG, "movedetection cost time: " +
                        (System.currentTimeMillis() - start));
            }
            return moveNum;
        }
        // Reached only after a new model has been seeded.
        return 0;
    }

    /**
     * Native counterpart. It passes the raw YUV buffer to moveDetect with a format code (0 for
     * NV21, 1 for YV12, 2 for NV12), height before width, and returns its count. It returns -1
     * when the wrapper is gone or the call fails.
     */
    private int getMovementPixelNum_JNI(byte[] buffer, int width, int height) {
        int ret = -1;
        // Under the same lock as every other native call, so destroy cannot release the model
        // during it.
        synchronized (lockModelReleasePredict) {
            try {
                // mNCNNFace is null after uninit. Movement is then marked unavailable, so later
                // getMovementStatus calls on this instance return false before counting.
                if (mNCNNFace == null) {
                    movementIniSuccess = false;
                    Log.e(TAG, "Error in DuerFace getMovementPixelNum_JNI,mNCNNFace is nullptr");
                    return -1;
                }
                if (DuerVisionSetting.cameraDataFormat == CameraDataFormat.NV21) {
                    ret = mNCNNFace.moveDetect(buffer, height, width, 0);
                } else if (DuerVisionSetting.cameraDataFormat == CameraDataFormat.YV12) {
                    ret = mNCNNFace.moveDetect(buffer, height, width, 1);
                } else if (DuerVisionSetting.cameraDataFormat == CameraDataFormat.NV12) {
                    ret = mNCNNFace.moveDetect(buffer, height, width, 2);
                }
            } catch (OutOfMemoryError oom) {
                ret = -1;
                Log.e(TAG, "getMovementPixelNum_JNI failed. " + oom.getMessage());
            } catch (Exception e) {
                ret = -1;
                Log.e(TAG, "getMovementPixelNum_JNI failed. " + e.getMessage());
            }
        }
        return ret;
    }

    // 请不要修改这里
    private synchronized boolean init(Context context) {
        // Repeat calls are no-ops once one attempt has succeeded.
        if (duerfaceInitFinished) {
            Log.i(TAG, "DuerFace sdk has already been initialized.");
            return true;
        }

        Log.i(TAG, "DuerFace sdk initializing, current version is " +
                DuerVisionSetting.DUER_VISION_VERSION);

        if (context == null) {
            Log.e(TAG, "Error: DuerFace sdk init context is null!");
            return false;
        }

        try {
            // Models are stored under the app's private data directory, which Android provides
            // separately for each application.
            modelFolder = context.getApplicationContext()
                    .getApplicationInfo().dataDir ;
            modelFolder += "/facem/";
        } catch(Exception e){
            Log.e(TAG, "Error in init: cannot get application folder path");
            return false;
        }
        Log.i(TAG, "Local model folder: " + modelFolder);

        /* 拷贝模型文件 */
        try {
            // Eighteen files are copied in a fixed order. The first failure aborts init before the
            // native wrapper is created, so NCNNFaceInit only runs once every file has passed its
            // hash check.
            copyBigDataToData("det1.bin", context);
            copyBigDataToData("det2.bin", context);
            copyBigDataToData("det3.bin", context);
            copyBigDataToData("det1.param", context);
            copyBigDataToData("det2.param", context);
            copyBigDataToData("det3.param", context);
            copyBigDataToData(DuerVisionModels.MOBILEFACENET_MODEL_FILE_BIN, context);
            copyBigDataToData(DuerVisionModels.MOBILEFACENET_MODEL_FILE_PARAM, context);
            copyBigDataToData(DuerVisionModels.AGENCNN_MODEL_FILE_BIN, context);
            copyBigDataToData(DuerVisionModels.AGENCNN_MODEL_FILE_PARAM, context);
            copyBigDataToData(DuerVisionModels.LiveDetect_MODEL_FILE_PARAM, context);
            copyBigDataToData(DuerVisionModels.LiveDetect_MODEL_FILE_BIN, context);
            copyBigDataToData(DuerVisionModels.MouthStatus_MODEL_FILE_BIN, context);
            copyBigDataToData(DuerVisionModels.MouthStatus_MODEL_FILE_PARAM, context);
            copyBigDataToData(DuerVisionModels.OBJECTDETECT_MODEL_FILE_PARAM, context);
            copyBigDataToData(DuerVisionModels.OBJECTDETECT_MODEL_FILE_BIN, context);
            copyBigDataToData(DuerVisionModels.LANDMARK_MODEL_FILE_PARAM, context);
            copyBigDataToData(DuerVisionModels.LANDMARK_MODEL_FILE_BIN, context);
            Log.i(TAG, "Models copy success!");
        } catch (Exception e) {
            Log.e(TAG, "FaceSDK Init failed! Copy model files failed."+e.getMessage());
            return false;
        }

        // The wrapper is created under the model lock, so no inference call that holds the lock
        // can run at the same time.
        synchronized (lockModelReleasePredict) {
            /* 模型初始化 */
            try {
                mNCNNFace = new NCNNFace();
                // Loads the models from modelFolder. Both success flags are set only after this
                // call and SetThreadNum return without throwing.
                mNCNNFace.NCNNFaceInit(modelFolder);

                mNCNNFace.SetThreadNum(DuerVisionSetting.threadNum);
                duerfaceInitFinished = true;
                movementIniSuccess = true;
                Log.i(TAG, "FaceSDK init succeed");
            } catch (Exception e) {
                Log.e(TAG, "FaceSDK Init failed! NCNN init failed." + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * 初始化DuerFace实例 业务方也可以选择调用这个方法主动触发提前初始化DuerFace实例
     *
     * @param context 应用的context
     */
    public static void initialize(Context context) {
        // Eager version of getInstance, using the same double-checked locking. It returns nothing,
        // so a caller learns of a failed init only from a later getInstance or from
        // duerfaceInitFinished.
        if (duerFaceInstance == null) {
            synchronized (DuerFace.class) {
                if (duerFaceInstance == null) {
                    if (context == null) {
                        Log.e(TAG, "DuerFace Initialize gets a null context");
                        return;
                    }
                    // Same rule as getInstance: a failed init leaves no instance.
                    duerFaceInstance = new DuerFace();
                    boolean sdkInit = duerFaceInstance.init(context);
                    if (!sdkInit) {
                        duerFaceInstance = null;
                    }
                }
            }
        }
    }

    /**
     * Returns detection indices ordered best first for the strategy. facesInfoSorted[0] is the
     * face count, followed by 15 floats per face: box xmin, ymin, xmax, ymax at offsets 1..4, ten
     * landmark values at 5..14 and the confidence at 15.
     */
    private int[] rankFace(float[] facesInfoSorted, int width, int height, FaceRankStrategy strategy) {
        int facenum = (int) facesInfoSorted[0];
        // When the array is shorter than the count claims, the count is cut to the number of
        // complete records. For example, length 31 with a claimed count of 3 gives (31-1)/15 = 2.
        if (facesInfoSorted.length < facenum * 15 + 1) {
            Log.e(TAG, "the length of faceInfo " + facesInfoSorted.length+
                    " doesnot match the facenum "+ facenum);
            facenum = (facesInfoSorted.length-1)/15;
        }
        // get key value for strategy
        int[] originalRank = new int[facenum];
        for (int faceIdx = 0; faceIdx < facenum; faceIdx++)
            originalRank[faceIdx] = faceIdx;
        // With zero or one face, the identity order is returned without scoring.
        if (facenum > 1){
            float[] rankingScore = new float[facenum];
            for(int faceIdx = 0; faceIdx < facenum; faceIdx++){
                float xmin = facesInfoSorted[15 * faceIdx + 1];
                float ymin = facesInfoSorted[15 * faceIdx + 2];
                float xmax = facesInfoSorted[15 * faceIdx + 3];
                float ymax = facesInfoSorted[15 * faceIdx + 4];

                // Negative widths and heights are clamped to 0, so an inverted box scores as zero
                // area.
                float faceArea = Math.max(0, xmax - xmin) * Math.max(0, ymax - ymin);
                // Integer division happens before the float conversion, so a width of 641 gives a
                // centre x of 320, not 320.5.
                float centerX = width / 2;
                float centerY = height / 2;
                // Squared distance from the box centre to the image centre, in pixels squared.
                float distFromCenter = (float) (Math.pow(centerX - (xmax + xmin) / 2, 2) +
                        Math.pow(centerY - (ymin + ymax) / 2, 2));

                switch(strategy){
                    case LARGEST:
                        rankingScore[faceIdx] = faceArea;
                        break;
                    case CLOSEST_TO_CENTER:
                        rankingScore[faceIdx] = -1 * distFromCenter;
                        break;
                    case LARGE_AND_CLOSE:
                        // The area minus twice the squared distance. A 100x100 face 30 px from the
                        // centre scores 10000 - 2*900 = 8200, which beats a 110x110 face 60 px
                        // away at 12100 - 7200 = 4900.
                        rankingScore[faceIdx] = faceArea - 2 * distFromCenter;
                        break;
                    default:
                        // Any other strategy scores every face 0, and the sort below then leaves
                        // them in detection order.
                        rankingScore[faceIdx] = 0;
                        break;
                }
            }

            // Bubble sort, descending by score, with the index array swapped in step. The strict <
            // keeps equal scores in detection order.
            for (int i = facenum - 1; i >= 0; i--) {
                for (int j = 0; j < i; j++) {
                    if (rankingScore[j] < rankingScore[j+1]) {
                        float temp = rankingScore[j];
                        rankingScore[j] = rankingScore[j+1];
                        rankingScore[j+1] = temp;
                        int tempid = originalRank[j];
                        originalRank[j] = originalRank[j + 1];
                        originalRank[j+1] = tempid;
                    }
                }
            }
        }
        return originalRank;
    }

    /**
     * Dropping the buffers makes the next getMovementPixelNum reseed the background from that
     * frame and return 0.
     */
    private void resetMovementStatusJava() {
        rgbaFrameData = null;
        frameBackground = null;
        frameVar = null;
    }

    /**
     * 设置 Face SDK 计算使用的线程数，最大值为 4。
     *
     * @param threadNum 推理线程个数
     */
    public static void setThreadNum(int threadNum) {
        // Only 1..4 is accepted. The value is passed to the live wrapper only once init has
        // finished; otherwise nothing is stored, and init later reads DuerVisionSetting.threadNum.
        if (threadNum <= 0 || threadNum > 4) {
            Log.e(TAG, "Error in DuerFace setThreadNum:" +
                    " thread number must >0 and <=4! ");
            return;
        }
        if (duerfaceInitFinished) {
            mNCNNFace.SetThreadNum(threadNum);
            Log.i(TAG, "Setting of ThreadNum has been applied to DuerFace.");
        }
    }

    /**
     * Turns the raw detector array into Face objects in ranked order, each with a clamped rect,
     * its confidence, an aligned crop, quality scores and the good and frontal flags. If alignment
     * fails for any one face, the whole call returns null instead of a partial list.
     */
    private Face[] toFaceList(float[] facesInfoSorted, Bitmap bitmap,
                              int width, int height, FaceRankStrategy strategy) {
        // Uses the same layout check as rankFace, but a short array rejects the frame here, so
        // rankFace's trimming of the count never runs on this path.
        if (facesInfoSorted.length < facesInfoSorted[0] * 15 + 1) {
            Log.e(TAG, "the length of faceInfo " + facesInfoSorted.length+
                    " doesnot match the facenum "+ facesInfoSorted[0]);
            return null;
        }
        // get rank key for strategy
        int[] originalRank = rankFace(facesInfoSorted, width, height, strategy);
        // A count of 0 gives an empty order, and null is returned, so callers see null rather than
        // an empty array when there are no faces.
        if (originalRank.length <= 0)
            return null;

        try {
            ArrayList<Face> facesTuple = new ArrayList<>();

            for (int i = 0; i < originalRank.length; i++) {
                int originalIndex = originalRank[i];
                // index keeps the detector's order, so a ranked Face can be mapped back to its
                // record. The rect is clamped to 0 and to the image size and then truncated, so a
                // box from -3.7 to 645.2 on a 640-wide image becomes left 0, right 640.
                Face tempFace = new Face();
                // set indexId
                tempFace.index = originalIndex;
                // set rect
                tempFace.rect = new Rect(
                        (int)Math.max(0, facesInfoSorted[originalIndex * 15 + 1]),
                        (int)Math.max(0, facesInfoSorted[originalIndex * 15 + 2]),
                        (int)Math.min(width, facesInfoSorted[originalIndex * 15 + 3]),
                        (int)Math.min(height, facesInfoSorted[originalIndex * 15 + 4]));
                // set confidence
                tempFace.confidence = facesInfoSorted[originalIndex * 15 + 15];
                // resize and align face
                if (!faceCropResizeAndAlign(bitmap,
                        tempFace,
                        Arrays.copyOfRange(facesInfoSorted, originalIndex * 15 + 5,
                                originalIndex * 15 + 15))) {
                    // A fallback crop from faceCropResizeAndAlign also counts as failure here, and
                    // every face of the frame is discarded.
                    return null;
                }
                Log.i(TAG, (new StringBuilder())
                        .append("face detection succeed. confidence=")
                        .append(tempFace.confidence)
                        .append(", quality=")
                        .append(tempFace.faceQualityConfidence)
                        .append(", strategy=")
                        .append(strategy)
                        .toString());

                // Both tests use a strict >, so a confidence exactly at GOOD_FACE_THRESHOLD does
                // not make a good face.
                if (tempFace.confidence > DuerVisionParams.GOOD_FACE_THRESHOLD)
                    tempFace.isGoodFace = true;
                else
                    tempFace.isGoodFace = false;
                // isFrontalFace uses the pose-based score. When head pose estimation returned
                // null, that score was left unset by faceCropResizeAndAlign.
                if (tempFace.faceQualityConfidence > DuerVisionParams.FRONTAL_FACE_THRESHOLD)
                    tempFace.isFrontalFace = true;
                else
                    tempFace.isFrontalFace = false;
                facesTuple.add(tempFace);
            }
            return facesTuple.toArray(new Face[facesTuple.size()]);
        } catch (OutOfMemoryError oom) {
            Log.e(TAG, "OutOfMemory or Exception when toFaceList: " + oom.getMessage());
            return null;
        } catch (Exception e) {
            Log.e(TAG, "OutOfMemory or Exception when toFaceList: " + e.getMessage());
            return null;
        }
    }

    // each object takes 6 values: label, probability and the box corners relative to the image size
    private ObjectResponse[] toObjectList(float[] netResult, int width, int height) {
        // Returns null for no result and for any length that is not a whole number of 6-value
        // records, so a partial record is never parsed.
        if (netResult == null || netResult.length == 0)
            return null;
        if (netResult.length % 6 != 0)
            return null;

        int objectNum = netResult.length / 6;
        ObjectResponse[] responses = new ObjectResponse[objectNum];
        for (int i = 0; i < objectNum; i++) {
            responses[i] = new ObjectResponse();
            int label = (int) netResult[i * 6];
            // Labels 1 and 2 both map to PET, 3 maps to HUMANBODY, and any other value, including
            // 0, maps to OTHEROBJECT.
            if (label == 1 || label == 2) {
                responses[i].objectDetectionResult = DuerVisionEnum.ObjectDetectionResult.PET;
            } else if (label == 3) {
                responses[i].objectDetectionResult = DuerVisionEnum.ObjectDetectionResult.HUMANBODY;
            } else {
                responses[i].objectDetectionResult = DuerVisionEnum.ObjectDetectionResult.OTHEROBJECT;
            }
            responses[i].probability = netResult[i * 6 + 1];
            // Box corners arrive as fractions of the image and become pixels here; for example,
            // 0.25 on a 640-wide bitmap gives x = 160.
            responses[i].leftTopX = netResult[i * 6 + 2] * width;
            responses[i].leftTopY = netResult[i * 6 + 3] * height;
            responses[i].rightBottomX = netResult[i * 6 + 4] * width;
            responses[i].rightBottomY = netResult[i * 6 + 5] * height;
        }
        return responses;
    }

    /**
     * Releases the native models under the model lock. The init flag and the wrapper are cleared
     * only when NCNNFaceUnInit reports success; a false result or an exception leaves both as they
     * were, and destroy retries.
     */
    private synchronized boolean uninit() {
        if (!duerfaceInitFinished) {
            Log.i(TAG, "DuerFace sdk has already been uninitialized.");
            return true;
        }

        Log.i(TAG, "DuerFace sdk uninitializing");

        synchronized (lockModelReleasePredict) {
            try {
                if (!mNCNNFace.NCNNFaceUnInit())
                    return false;
                duerfaceInitFinished = false;
                mNCNNFace = null;
                Log.i(TAG, "FaceSDK uninit succeed");
                return true;
            } catch (Exception e) {
                Log.e(TAG, "FaceSDK UnInit failed! NCNN uninit failed." + e.getMessage());
                return false;
            }
        }
    }

    /**
     * 目标检测，检测图像中的人体、宠物和其他物体
     *
     * @param buffer 输入相机原始数据（格式NV21、YV12或NV12）
     * @param width  输入图像宽度
     * @param height 输入图像高度
     * @return  返回检测到的物品信息，为ObjectResponse对象数组，其中包含物品类别和坐标信息
     */
    public synchronized ObjectResponse[] detectObject(byte[] buffer, int width, int height) {
        // Converts the raw frame to a rotated Bitmap and hands it to detectObjectFromBitmap. A
        // missing init or a null buffer throws, while a bad size, a short buffer or a bad format
        // returns null.
        Bitmap inputBitmap = null;

        if (width <= 0 || height <= 0) {
            Log.e(TAG, "Error in DuerFace detectObject: input width and height must bigger " +
                    "than 0!");
            return null;
        }

        if (!duerfaceInitFinished) {
            Log.e(TAG, "Error in DuerFace detectObject: sdk not init.");
            throw new RuntimeException("sdk not init.");
        }

        if (buffer == null) {
            Log.e(TAG, "Error in DuerFace detectObject: the input face is null.");
            throw new RuntimeException("The input face is null!");
        }

        // A YUV 4:2:0 frame needs width*height luma bytes plus half as many again for chroma, so
        // 640x480 needs 460800 bytes. The math is integer, so odd sizes round down.
        if (buffer.length < width * height * 3 / 2) {
            Log.e(TAG, "Error in DuerFace detectObject: The length of input byte data " +
                    "doesn't match the width and height!");
            return null;
        }
        if (!checkCameraDataFormat()) {
            Log.e(TAG, "Error in DuerFace detectObject: please check camera data format!");
            return null;
        }

        long start = 0;
        if (DuerVisionSetting.checkTime)
            start = System.currentTimeMillis();
        try {
            if (DuerVisionSetting.cameraDataFormat == CameraDataFormat.NV21) {
                inputBitmap = DuerVisionUtils.nv21ToBitmapWithRotation(buffer,
                        width,
                        height,
                        DuerVisionSetting.rotateDegreeClockwise);
            } else if (DuerVisionSetting.cameraDataFormat == CameraDataFormat.YV12) {
                inputBitmap = DuerVisionUtils.yv12ToBitmapWithRotation(buffer,
                        width,
                        height,
                        DuerVisionSetting.rotateDegreeClockwise);
            } else if (DuerVisionSetting.cameraDataFormat == CameraDataFormat.NV12) {
                inputBitmap = DuerVisionUtils.nv12ToBitmapWithRotation(buffer,
                        width,
                        height,
                        DuerVisionSetting.rotateDegreeClockwise);
            }
            // The nested call takes this object's monitor again, which Java allows for the thread
            // that already holds it.
            ObjectResponse[] response = detectObjectFromBitmap(inputBitmap);
            if (response == null) {
                Log.i(TAG, "ObjectDetect Result is Null");
            } else {
                Log.i(TAG, "ObjectDetect number is " + response.length);
                for (int i = 0 ; i < response.length ; i++) {
                    Log.i(TAG, "ObjectDetect is " + response[i].objectDetectionResult);
                }
            }
            if (DuerVisionSetting.checkTime) {
                Log.i(TAG, "getObjectItems takes: " +
                        (System.currentTimeMillis() - start));
            }
            // The converted bitmap is recycled once the results are built. The response carries
            // only numbers and enum values, so nothing in it refers to the bitmap.
            if (inputBitmap != null && !inputBitmap.isRecycled())
                inputBitmap.recycle();
            return response;
        } catch (Exception e) {
            throw new RuntimeException("Error in getObjectItems inference: " + e.getMessage());
        }
    }

    /**
     *目标检测，检测图像中的人体、宠物和其他物体
     *
     * @param bmp 输入图像
     * @return 返回检测到的物品信息，为ObjectResponse对象数组，其中包含物品类别和坐标信息
     */
    public synchronized ObjectResponse[] detectObjectFromBitmap(Bitmap bmp){
        if (!duerfaceInitFinished) {
            Log.e(TAG, "Error in DuerFace getObjectItems: sdk not init.");
            throw new RuntimeException("sdk not init.");
        }
        long start = 0;
        if (DuerVisionSetting.checkTime)
            start = System.currentTimeMillis();
        // The object detector runs under the model lock, like every other native call.
        synchronized (lockModelReleasePredict) {
            try {
                float[] netResult = mNCNNFace.objectDetect(bmp);
                if (DuerVisionSetting.checkTime) {
                    Log.i(TAG, "getObjectItems takes: " +
                            (System.currentTimeMillis() - start));
                }
                // Boxes are scaled by the bitmap's own size, not by the frame width and height
                // passed to detectObject.
                return toObjectList(netResult, bmp.getWidth(), bmp.getHeight());
            }catch (Exception e) {
                throw new RuntimeException("Error in getObjectItems inference: " + e.getMessage());
            }
        }
    }

    /**
     * 人脸检测，人脸排列策略使用DuerVisionSetting中设置的FaceRankStrategy
     *
     * @param buffer 输入相机原始数据（格式NV21、YV12或NV12）
     * @param width  输入图像宽度
     * @param height 输入图像高度
     * @return 返回检测到人脸信息，为Face对象数组，其中，rect字段为人脸矩形坐标值，face_bitmap_bicubic字段为对齐后的人脸图片
     */
    public synchronized Face[] faceDetect(byte[] buffer, int width, int height) {
        // Uses the ranking strategy held in the global settings at the time of the call.
        return faceDetect(buffer, width, height, DuerVisionSetting.faceRankStrategy);
    }

    /**
     * 人脸检测，按照给定的人脸排列策略对检测到的人脸排序
     *
     * @param buffer 输入相机原始数据（格式NV21、YV12或NV12）
     * @param width  输入图像宽度
     * @param height 输入图像高度
     * @param strategy 人脸排列策略，请参照FaceRankStrategy中定义
     * @return 返回检测到人脸信息，为Face对象数组，其中，rect字段为人脸矩形坐标值，face_bitmap_bicubic字段为对齐后的人脸图片
     */
    public synchronized Face[] faceDetect(byte[] buffer, int width, int height,
                                          FaceRankStrategy strategy) {
        // Validates the frame, converts it to a rotated Bitmap in the configured YUV format and
        // runs faceDetectFromBitmap. Every failure here returns null instead of throwing, and the
        // init check is left to faceDetectFromBitmap.
        Bitmap inputBitmap = null;

        if (width <= 0 || height <= 0) {
            Log.e(TAG, "Error in DuerFace faceDetect: input width and height must bigger" +
                    " than 0!");
            return null;
        }

        if (buffer == null) {
            Log.e(TAG, "Error in DuerFace faceDetect: input byte data is null!");
            return null;
        }

        // Same 4:2:0 size rule as detectObject; here a short buffer returns null.
        if (buffer.length < width * height * 3 / 2) {
            Log.e(TAG, "Error in DuerFace faceDetect: The length of input byte data " +
                    "doesn't match the width and height!");
            return null;
        }
        if (!checkCameraDataFormat()) {
            Log.e(TAG, "Error in DuerFace faceDetect: please check camera data format!");
            return null;
        }

        // A null strategy falls back to DuerVisionSetting.faceRankStrategy.
        if (strategy == null) {
            strategy = DuerVisionSetting.faceRankStrategy;
            Log.w(TAG, "Warning in DuerFace faceDetect: face rank strategy is not specified, " +
                                  "default strategy (LARGEST) is used!");
        }

        long start = 0;

        if (DuerVisionSetting.checkTime)
            start = System.currentTimeMillis();

        if (DuerVisionSetting.cameraDataFormat == CameraDataFormat.NV21) {
            inputBitmap = DuerVisionUtils.nv21ToBitmapWithRotation(buffer,
                    width,
                    height,
                    DuerVisionSetting.rotateDegreeClockwise);
        } else if (DuerVisionSetting.cameraDataFormat == CameraDataFormat.YV12) {
            inputBitmap = DuerVisionUtils.yv12ToBitmapWithRotation(buffer,
                    width,
                    height,
                    DuerVisionSetting.rotateDegreeClockwise);
        } else if (DuerVisionSetting.cameraDataFormat == CameraDataFormat.NV12) {
            inputBitmap = DuerVisionUtils.nv12ToBitmapWithRotation(buffer,
                    width,
                    height,
                    DuerVisionSetting.rotateDegreeClockwise);
        }

        if (DuerVisionSetting.checkTime) {
            Log.i(TAG, "Convert input byte stream to Bitmap takes: " +
                    (System.currentTimeMillis() - start) + "ms");
        }

        Face[] faces = null;
        // If conversion returns null, the call ends with null before any detection.
        if (inputBitmap != null) {
            faces = faceDetectFromBitmap(inputBitmap, strategy);
        } else {
            return null;
        }

        // Recycled after detection. Each returned Face carries a bitmap drawn by Canvas into a new
        // bitmap, since any fallback crop makes toFaceList return null, so recycling the input
        // leaves the returned faces intact.
        if (inputBitmap != null && !inputBitmap.isRecycled())
            inputBitmap.recycle();

        return faces;
    }

    /**
     * 人脸检测，人脸排列策略使用DuerVisionSetting中设置的FaceRankStrategy
     *
     * @param bitmap 输入图像
     * @return 返回检测到人脸信息，为Face对象数组，其中，rect字段为人脸矩形坐标值，confidence为检测置信度
     */
    public synchronized Face[] faceDetectFromBitmap(Bitmap bitmap) {
        // Delegates using the global ranking strategy.
        return faceDetectFromBitmap(bitmap, DuerVisionSetting.faceRankStrategy);
    }

    /**
     * 人脸检测，按照给定的人脸排列策略对检测到的人脸排序
     *
     * @param bitmap 输入图像
     * @param strategy  为空时使用DuerVisionSetting中的设置，可选 LARGEST、LARGE_AND_CLOSE 以及 CLOSEST_TO_CENTER
     * @return 返回检测到人脸信息，为Face对象数组，其中，rect字段为人脸矩形坐标值，confidence为检测置信度，index表示每张脸的序号
     */
    public synchronized Face[] faceDetectFromBitmap(Bitmap bitmap, FaceRankStrategy strategy) {
        // Runs the native detector on the bitmap under the model lock, then ranks and aligns
        // outside it. It returns null for no faces, bad input, a missing init, a native failure or
        // any failed alignment.
        if (!duerfaceInitFinished) {
            Log.e(TAG, "Error in DuerFace faceDetectFromBitmap: sdk not init.");
            return null;
        }

        if (bitmap == null) {
            Log.e(TAG, "Error in DuerFace faceDetectFromBitmap: input Bitmap is null!");
            return null;
        }
        if (strategy == null) {
            strategy = DuerVisionSetting.faceRankStrategy;
        }
        try {
            // retrieve width and height
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            if(width <= 0 || height <= 0) {
                Log.e(TAG, "Error in DuerFace faceDetectFromBitmap: width and height of " +
                        "input Bitmap must be bigger than 0!");
                return null;
            }
            // net inference
            long start = System.currentTimeMillis();
            float[] netResult;
            synchronized (lockModelReleasePredict) {
                try {
                    // The result layout is a face count followed by 15 floats per face, as read by
                    // rankFace and toFaceList.
                    netResult = mNCNNFace.FaceDetectFromBitmap(bitmap);
                } catch (OutOfMemoryError oom) {
                    Log.e(TAG, "Face Detect From Bitmap failed. " + oom.getMessage());
                    return null;
                } catch (Exception e) {
                    Log.e(TAG, "Face Detect From Bitmap failed. " + e.getMessage());
                    return null;
                }
            }
            if (DuerVisionSetting.checkTime) {
                Log.i(TAG, "faceDetect takes: " +
                        (System.currentTimeMillis() - start) + "ms");
            }

            // net result reinterpret
            if (netResult == null || netResult.length <= 1) {
                Log.i(TAG, "No face detected.");
                return null;
            }
            // face alignment
            start = System.currentTimeMillis();
            Face[] retfaces = toFaceList(netResult, bitmap, width, height, strategy);
            if (DuerVisionSetting.checkTime) {
                Log.i(TAG, "faceAlign takes: " +
                        (System.currentTimeMillis() - start) + "ms");
            }
            return retfaces;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * 比较待比较人脸的特征值(feature)问是否为同一个人
     *
     * @param face1 第一个人脸
     * @param face2 第二个人脸
     * @return true表示为同一人，false表示不是同一个人
     */
    public synchronized boolean faceVerification(Face face1, Face face2) {
        // Features are extracted lazily: a face whose floatFeature is missing or not 128 long goes
        // through getExtractFeature first, which caches the feature on the Face. Failures throw
        // instead of returning false.
        if (!duerfaceInitFinished) {
            Log.e(TAG, "Error in DuerFace faceVerification: sdk not init.");
            throw new RuntimeException("sdk not init.");
        }
        if (face1 == null || face2 == null){
            Log.e(TAG,"Error in DuerFace faceVerification: One of the input faces is null!");
            throw new RuntimeException("One of the input faces is null!");
        }

        if (face1.floatFeature == null || face1.floatFeature.length != 128) {
            if (!getExtractFeature(face1)) {
                Log.e(TAG, "Error in faceVerification: Get feature of regFace failed.");
                throw new RuntimeException("Get feature of regFace failed.");
            }
        }
        if (face2.floatFeature == null || face2.floatFeature.length != 128) {
            if (!getExtractFeature(face2)) {
                Log.e(TAG, "Error in faceVerification: Get feature of cmpFace failed.");
                throw new RuntimeException("Get feature of cmpFace failed.");
            }
        }

        try {
            // The catch rethrows unchanged, so RuntimeExceptions from the feature comparison pass
            // through as they are.
            return faceVerification(face1.floatFeature, face2.floatFeature);
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 比较两张人脸之间的分数，如果大于阈值表示两张图片为同一个人
     *
     * @param feature1 第一个人的人脸特征
     * @param feature2 第二个人的人脸特征
     * @return true表示为同一人，false表示不是同一个人
     */
    public synchronized boolean faceVerification(float[] feature1, float[] feature2) {
        // Compares two 128-value features with the native scorer and accepts them as the same
        // person when the score is above FACE_FEATURE_COSINE_DIST_THRESHOLD. Bad state or bad
        // input throws.
        if (!duerfaceInitFinished) {
            Log.e(TAG, "Error in DuerFace faceVerification: sdk not init.");
            throw new RuntimeException("sdk not init.");
        }
        if (feature1 == null || feature2 == null) {
            Log.e(TAG, "Error in DuerFace faceVerification: One of the input features is null!");
            throw new RuntimeException("One of the input features is null!");
        }
        if (feature1.length != 128 || feature2.length != 128) {
            Log.e(TAG, "Error in DuerFace faceVerification: Input features must have length 128!");
            throw new RuntimeException("Input features must have length 128!");
        }

        double compareScore;

        long start = System.currentTimeMillis();
        synchronized (lockModelReleasePredict) {
            try {
                compareScore = mNCNNFace.CompareFaceFeature(feature1, feature2);
            } catch (OutOfMemoryError oom) {
                Log.e(TAG, "OutOfMemory or Exception when CompareFaceFeature");
                throw new RuntimeException(oom);
            } catch (Exception e) {
                Log.e(TAG, "OutOfMemory or Exception when CompareFaceFeature");
                throw new RuntimeException(e);
            }
        }
        // A score below -2 is outside the cosine range of -1 to 1. It is treated as the all-zero
        // feature case, and the method throws.
        if (compareScore < -2) {
            Log.e(TAG, "Error in DuerFace faceVerification: " +
                    "Input features must not be all-zero!");
            throw new RuntimeException("Input features must not be all-zero!");
        }

        if (DuerVisionSetting.checkTime) {
            Log.i(TAG, "getCompareScore takes: " +
                    (System.currentTimeMillis() - start) + "ms");
        }
        // 据两人的人脸特征的余弦距离，判别人脸是否为同一人
        return compareScore > DuerVisionParams.FACE_FEATURE_COSINE_DIST_THRESHOLD;
    }

    /**
     *年龄估计，使用对齐后的人脸判断成人或小孩，结果写入age_exact和age字段
     *
     * @param tempFace 输入人脸
     * @return 是否成功获得年龄结果
     */
    public synchronized boolean getAgeGender(Face tempFace) {
        // Runs the age network on the aligned face and maps the raw value to one of two stored
        // ages: 32 when it is at or above AGE_ADULT_CHILD_THRESHOLD, otherwise 5. getDistance
        // treats age 16 and over as adult, so these two values land on either side of that cut.
        if (!duerfaceInitFinished) {
            Log.e(TAG, "Error in DuerFace getAgeGender: sdk not init.");
            return false;
        }
        if (tempFace == null) {
            Log.e(TAG, "Error in DuerFace getAgeGender: The input face is null.");
            return false;
        }
        if (tempFace.rect == null || tempFace.face_bitmap_bicubic == null) {
            Log.e(TAG, "Error in DuerFace getAgeGender: input " +
                    "face must have valid rect and face_bitmap property. You should do " +
                    "detection before feature extraction.");
            return false;
        }

        long start = System.currentTimeMillis();
        float age_exact;
        synchronized (lockModelReleasePredict) {
            try {
                age_exact = mNCNNFace.AgeGender(tempFace.face_bitmap_bicubic);
            } catch (Exception e) {
                Log.e(TAG, "Error in DuerFace getAgeGender: " + e.getMessage());
                return false;
            }
        }
        if (DuerVisionSetting.checkTime) {
            Log.i(TAG, "getAgeGender takes: " +
                    (System.currentTimeMillis() - start) + "ms");
        }

        // age_exact is stored even when negative, so a failed run still leaves the raw value on
        // the Face. In that case age keeps its previous value.
        tempFace.age_exact = age_exact;
        if (age_exact < 0) {
            Log.i(TAG, "getAgeGender failed: value=" + age_exact);
            return false;
        }
        // A value exactly at the threshold counts as adult.
        if (age_exact >= DuerVisionParams.AGE_ADULT_CHILD_THRESHOLD) {
            tempFace.age = 32;
            Log.i(TAG, "getAgeGender result: Adult, value=" + age_exact);
        } else {
            tempFace.age = 5;
            Log.i(TAG, "getAgeGender result: Child, value=" + age_exact);
        }
        return true;
    }

    /**
     *人脸活体检测，根据对齐后的人脸图像判断是否为活体
     *
     * @param tempFace 输入人脸，需含有face_bitmap_bicubic
     * @return true表示活体，false表示攻击
     */
    public synchronized boolean getAliveStatus(Face tempFace) {
        // Liveness from the aligned face. A score in [0, FACE_LIVENESS_THRESHOLD) means live, a
        // score at or above the threshold means attack, and a negative score is treated as a wrong
        // input size and thrown. Bad state and bad input also throw.
        if (!duerfaceInitFinished) {
            Log.e(TAG, "Error in DuerFace getMouthStatus: sdk not init.");
            throw new RuntimeException("sdk not init.");
        }
        if (tempFace == null) {
            Log.e(TAG, "Error in DuerFace getAliveStatus: the input face is null.");
            throw new RuntimeException("The input face is null!");
        }
        if (tempFace.face_bitmap_bicubic == null) {
            Log.e(TAG, "error in DuerFace getAliveStatus: input face must valid rect " +
                    "and face_bitmap_for_age property.");
            throw new RuntimeException("Input face must has valid rect " +
                    "and face_bitmap_for_age property!");
        }


        long start = 0;
        if (DuerVisionSetting.checkTime)
            start = System.currentTimeMillis();
        synchronized (lockModelReleasePredict) {
            try {
                float liveScore = mNCNNFace.LiveDetect(tempFace.face_bitmap_bicubic);
                // The raw score, including a negative one, is stored on the Face before the
                // classification.
                tempFace.live_scores = liveScore;
                if (DuerVisionSetting.checkTime) {
                    Log.i(TAG, "getAliveStatus takes: " +
                            (System.currentTimeMillis() - start));
                }
                if (liveScore < DuerVisionParams.FACE_LIVENESS_THRESHOLD && liveScore >= 0) {
                    Log.i(TAG, "Detected face is live, score: " + liveScore);
                    return true;
                } else if (liveScore >= DuerVisionParams.FACE_LIVENESS_THRESHOLD) {
                    Log.i(TAG, "Detected face is attack, score: " + liveScore);
                    return false;
                } else {
                    // This RuntimeException is caught by the catch below and wrapped again with
                    // the inference prefix.
                    throw new RuntimeException("Input face face_bitmap_for_age should be 112X112");
                }
            } catch(Exception e){
                throw new RuntimeException("Error in getAliveStatus inference: " + e.getMessage());
            }
        }
    }

    /**
     *全图环境光亮度计算，基于输入图像的Y(亮度)平面
     *
     * @param buffer 输入相机原始数据（格式NV21、YV12或NV12）
     * @param width  输入图像宽度
     * @param height 输入图像高度
     * @return 图像的亮度，值在0～1之间
     */
    public synchronized float getBrightness(byte[] buffer, int width, int height) {
        // Mean of the Y plane scaled to 0..1, computed in Java without any model, so it does not
        // need init. A 2x2 frame with luma 0, 255, 255, 0 gives 510/4/255 = 0.5.
        if (width <= 0 || height <= 0) {
            Log.e(TAG, "Error in DuerFace getBrightness: input " +
                    "width and height must bigger than 0!");
            throw new RuntimeException("input width and height must be positive number!");
        }

        if (buffer == null) {
            Log.e(TAG, "Error in DuerFace getBrightness: input byte data is null!");
            throw new RuntimeException("input byte data is null!");
        }

        // Same 4:2:0 size rule as the other frame methods, but here a short buffer throws.
        if (buffer.length < width * height * 3 / 2) {
            Log.e(TAG, "Error in DuerFace getBrightness: The length of " +
                    "input byte data doesn't match the width and height! " +
                    "Please check whether the image format is NV21.");
            throw new RuntimeException("The length of input byte data doesn't " +
                    "match the width and height! Please check whether the image format is NV21.");
        }

        if (!checkCameraDataFormat()) {
            Log.e(TAG, "Error in DuerFace getBrightness: please check camera data format!");
            throw new RuntimeException("Please check camera data format!");
        }

        long start = 0;
        if (DuerVisionSetting.checkTime)
            start = System.currentTimeMillis();

        // the first width * height bytes are the Y (luma) plane, one byte per pixel
        long brightTotal = 0;
        // Only the first width*height bytes are read. NV21, YV12 and NV12 all put the full luma
        // plane first, so this is the luma of any accepted format.
        final int validPixelLen = width * height;
        int pixelCnt = 0;
        for (int i = 0; i < validPixelLen; i++) {
            // & 0xFF maps byte -1 to 255, so bright pixels are not summed as negative values.
            int pixel = buffer[i] & 0xFF;
            // The sum is a long; even Integer.MAX_VALUE pixels of 255 each fit.
            brightTotal += pixel;
            pixelCnt += 1;
        }

        // normalize to 0~1
        float currBrightness = (float) brightTotal / pixelCnt / 255.0f;
        if (DuerVisionSetting.checkTime) {
            Log.i(TAG, "getBrightness takes: " +
                    (System.currentTimeMillis() - start) + "ms");
        }
        return currBrightness;
    }

    /**
     *获取人脸距离，使用adult/child 和人脸矩形大小来输出距离
     @param face 由detect返回的帧中的face
     @param width 输入的图像宽度
     @param height 输入的图像高度
     @return 人脸距离，单位为米
     */
    public synchronized float getDistance(Face face, int width, int height) {
        // Distance is a per-class ratio divided by the square root of the face's relative area,
        // where the area uses the square of the longer rect side. A 120x100 face in a 640x480
        // frame gives s = 14400/307200 ≈ 0.0469 and sqrt ≈ 0.2165, so an adult ratio of 0.5 gives
        // about 2.31 m.
        if (!duerfaceInitFinished) {
            Log.e(TAG, "Error in DuerFace getDistance: sdk not init.");
            throw new RuntimeException("sdk not init!");
        }
        if (face == null) {
            Log.e(TAG, "Error in DuerFace getDistance: Please use a valid face.");
            throw new RuntimeException("Please use a valid face!");
        }
        if (face.rect == null) {
            Log.e(TAG, "Error in DuerFace getDistance: input " +
                    "face must have valid rect property. You should do " +
                    "detection before feature extraction.");
            throw new RuntimeException("input face must have non-null rect property. " +
                    "You should do detection before feature extraction!");
        }
        if (width <= 0 || height <= 0) {
            Log.e(TAG, "Error in DuerFace getDistance: input width and " +
                    "height must be positive numbers");
            throw new RuntimeException("input width and height must be positive number!");
        }

        // Negative ratios mean they are not set. A ratio of 0 passes this check and yields a
        // distance of 0.
        if (DuerVisionSetting.DISTANCE_SQRTAREA_RATIO_CHILD < 0 ||
                DuerVisionSetting.DISTANCE_SQRTAREA_RATIO_ADULT < 0) {
            Log.e(TAG, "Error in DuerFace getDistance: Distance_Area_Ratio not set. " +
                    "Please use setDeviceType or setDistAreaRatio to set the ratios.");
            throw new RuntimeException("Distance_Area_Ratio not set. Please use " +
                    "setDeviceType or setDistAreaRatio to set the ratios.");
        }

        long start = System.currentTimeMillis();
        float s = Math.max(face.rect.width(), face.rect.height());
        // width*height is an int multiplication done before the float division.
        s = s*s/(width*height);

        // A zero-size rect makes s equal 0 and the result infinity, since floating-point division
        // by zero does not throw.
        try {
            // The child ratio is chosen only when face.age is below 16, for example the 5 that
            // getAgeGender sets for a child.
            if (face.age >= 16) {
                face.distance = (float) (DuerVisionSetting.DISTANCE_SQRTAREA_RATIO_ADULT /
                        Math.sqrt(s));
            } else {
                face.distance = (float) (DuerVisionSetting.DISTANCE_SQRTAREA_RATIO_CHILD /
                        Math.sqrt(s));
            }
        } catch (Exception e) {
            Log.e(TAG, "Division failed in getDistance");
            throw new RuntimeException("DuerFace getDistance: Division failed!");
        }

        Log.i(TAG, "getDistance result: " + face.distance + "m");

        if (DuerVisionSetting.checkTime) {
            Log.i(TAG, "getDistance takes: "+
                    (System.currentTimeMillis() - start) + "ms");
        }

        return face.distance;
    }

    /**
     *获取人脸距离(成人)，使用成人数据来输出距离， 使用人脸矩形大小来输出距离
     @param face 由detect返回的帧中的face
     @param width 输入的图像宽度
     @param height 输入的图像高度
     @return 人脸距离，单位为米
     */
    public float getDistanceAdult(Face face, int width, int height) {
        // Same computation as getDistance but always with the adult ratio, so no age result is
        // needed on the face.
        if (!duerfaceInitFinished) {
            Log.e(TAG, "Error in DuerFace getDistanceAdult: sdk not init.");
            throw new RuntimeException("sdk not init!");
        }
        if (face == null) {
            Log.e(TAG, "Error in DuerFace getDistanceAdult: Please use a valid face.");
            throw new RuntimeException("Please use a valid face!");
        }
        if (face.rect == null) {
            Log.e(TAG, "Error in DuerFace getDistanceAdult: input face must have valid " +
                    "rect property. You should do detection before feature extraction.");
            throw new RuntimeException("input face must have non-null rect property. " +
                    "You should do detection before feature extraction!");
        }
        if (width <= 0 || height <= 0) {
            Log.e(TAG, "Error in DuerFace getDistanceAdult: input width and height " +
                    "must be positive numbers");
            throw new RuntimeException("input width and height must be positive number!");
        }

        long start = System.currentTimeMillis();
        float s = Math.max(face.rect.width(), face.rect.height());
        s = s*s/(width*height);

        try {
            face.distance = (float) (DuerVisionSetting.DISTANCE_SQRTAREA_RATIO_ADULT / Math.sqrt
                    (s));
        } catch (Exception e) {
            Log.e(TAG, "Division failed in getDistanceAdult");
            throw new RuntimeException("DuerFace getDistanceAdult: Division failed!");
        }

        Log.i(TAG, "getDistanceAdult result: " + face.distance + "m");

        if (DuerVisionSetting.checkTime) {
            Log.i(TAG, "getDistanceAdult takes: "+(System.currentTimeMillis() - start) + "ms");
        }

        return face.distance;
    }

    /**
     *获取全图环境光亮度, 算法基于全图环境光亮度计算，Value值0~1，调用getBrightness；根据当前亮度与阈值之间的关系判断当前环境光强度状态，共有三种状态，分别是：TOO_LIGHT、TOO_DARK和MEDIUM
     @param buffer 输入相机原始数据（格式NV21、YV12或NV12）
     @param width  输入图像宽度
     @param height 输入图像高度
     @return 返回环境光状态
     */
    public synchronized EnvLightStatus getEnvLightStatus(byte[] buffer, int width, int height) {
        // Classifies getBrightness against two global thresholds, testing TOO_LIGHT first. If
        // ENV_LIGHT_THRESHOLD were 0.7 and ENV_DARK_THRESHOLD 0.2, a brightness of 0.5 would be
        // MEDIUM and 0.1 TOO_DARK.
        if (width <= 0 || height <= 0) {
            Log.e(TAG, "Error in DuerFace getEnvLightStatus: input width " +
                    "and height must bigger than 0!");
            throw new RuntimeException("input width and height must be positive number!");
        }

        if (buffer == null) {
            Log.e(TAG, "Error in DuerFace getEnvLightStatus: input byte data is null!");
            throw new RuntimeException("input byte data is null!");
        }

        if (buffer.length < width * height * 3 / 2) {
            Log.e(TAG, "Error in DuerFace getEnvLightStatus: The length of " +
                    "input byte data doesn't match the width and " +
                    "height! Please check the image format.");
            throw new RuntimeException("The length of input byte data doesn't " +
                    "match the width and height! Please check the image format.");
        }

        if (!checkCameraDataFormat()) {
            Log.e(TAG, "Error in DuerFace getEnvLightStatus: please check camera data format!");
            throw new RuntimeException("Please check camera data format!");
        }

        // A negative threshold means it has not been set, and the call throws.
        if (DuerVisionSetting.ENV_LIGHT_THRESHOLD < 0 ||
                DuerVisionSetting.ENV_DARK_THRESHOLD < 0) {
            Log.e(TAG, "Error in DuerFace getEnvLightStatus: Env_Brightness_Thresholds not set." +
                    " Please use setDeviceType or setEnvThreshold to set the ratios.");
            throw new RuntimeException("Env_Brightness_Thresholds not set. Please use " +
                    "setDeviceType or setEnvThreshold to set the ratios.");
        }

        long start = 0;
        if (DuerVisionSetting.checkTime)
            start = System.currentTimeMillis();
        try {
            // getBrightness repeats the same validation; the nested synchronized call takes this
            // object's monitor again on the same thread.
            float brightness = getBrightness(buffer, width, height);
            EnvLightStatus ret;
            if (brightness > DuerVisionSetting.ENV_LIGHT_THRESHOLD) {
                ret = EnvLightStatus.TOO_LIGHT;
            } else if (brightness < DuerVisionSetting.ENV_DARK_THRESHOLD) {
                ret = EnvLightStatus.TOO_DARK;
            } else {
                ret = EnvLightStatus.MEDIUM;
            }
            // Logs only on a change; the field is then updated so the next call compares against
            // this result.
            if (ret != previousEnvLightStatus) {
                Log.i(TAG, "getEnvLightStatus changed from "+
                        previousEnvLightStatus + " to " + ret + ", brightness: " + brightness);
                previousEnvLightStatus = ret;
            }
            if (DuerVisionSetting.checkTime) {
                Log.i(TAG, "getEnvLightStatus takes: " +
                        (System.currentTimeMillis() - start) + "ms");
            }
            return ret;
        } catch (OutOfMemoryError oom) {
            throw new RuntimeException("OutOfMemory or Exception when " +
                    "getEnvLightStatus." + oom.getMessage());
        } catch (Exception e) {
            throw new RuntimeException("OutOfMemory or Exception when " +
                    "getEnvLightStatus." + e.getMessage());
        }
    }

    /**
     *根据调用FaceDetect及FaceAlign之后返回的aligned face来获取人脸特征
     @param face 由detect返回的帧中的face
     @return 返回是否成功获得特征
     */
    public synchronized boolean getExtractFeature(Face face) {
        // Runs the feature network on face_bitmap_bicubic and caches the result in
        // face.floatFeature. On failure it returns false and leaves any earlier feature on the
        // face.
        if (!duerfaceInitFinished) {
            Log.e(TAG, "Error in DuerFace getExtractFeature: sdk not init.");
            return false;
        }
        if (face == null) {
            Log.e(TAG, "Error in DuerFace getExtractFeature: Input face is null.");
            return false;
        }
        if (face.rect == null || face.face_bitmap_bicubic == null) {
            Log.e(TAG, "Error in DuerFace getExtractFeature: " +
                    "input face must have valid rect and face_bitmap property. " +
                    "You should do detection before feature extraction.");
            return false;
        }

        long start = System.currentTimeMillis();
        float[] feature = null;
        synchronized (lockModelReleasePredict) {
            try {
                // Exceptions and OutOfMemoryError are only logged here, so both reach the null
                // check below and report failure the same way. The feature length is not checked;
                // the float-array faceVerification accepts only 128.
                feature = mNCNNFace.GetFaceFeature(face.face_bitmap_bicubic);
            } catch (OutOfMemoryError oom) {
                Log.e(TAG, "Error in DuerFace getExtractFeature: feature extraction failed."
                        + oom.getMessage()
                        + ", and regard as not the same person");
            } catch (Exception e) {
                Log.e(TAG, "Error in DuerFace getExtractFeature: feature extraction failed."
                        + e.getMessage()
                        + ", and regard as not the same person");
            }
        }
        if (feature == null) {
            Log.e(TAG, "Error in DuerFace getExtractFeature: feature extraction failed, "+
                    "please check Face.face_bitmap to see whether the input face is valid.");
            return false;
        }

        face.floatFeature = feature;

        if (DuerVisionSetting.checkTime) {
            Log.i(TAG, "getExtractFeature takes: " +
                    (System.currentTimeMillis() - start) + "ms");
        }
        Log.i(TAG, "getExtractFeature succeed.");
        return true;
    }

    /**
     *计算人脸脸部区域的亮度，算法基于 aligned face 去掉左、右、上边缘后的裁剪区域进行亮度计算，基于getBrightness实现
     @param tempFace 由detect返回的帧中的face
     @return 返回人脸亮度（faceBrightness字段），值0~1
     */
    public synchronized float getFaceBrightness(Face tempFace) throws Exception {
        // Brightness of the aligned face without its border: a 72x92 region starting at (20, 20)
        // of the 112x112 crop. That drops 20 px at the left, right and top and none at the bottom;
        // the region is converted by bitmapToNV21 and handed to getBrightness, which averages its
        // first 72*92 bytes.
        int INPUT_H = 112;
        int INPUT_W = 112;
        int CROP_OFFSET = 20;
        int NEW_W = INPUT_W - CROP_OFFSET * 2;
        int NEW_H = INPUT_H - CROP_OFFSET;

        if (!duerfaceInitFinished) {
            Log.e(TAG, "Error in DuerFace getFaceBrightness: sdk not init.");
            throw new Exception("sdk not init.");
        }
        if (tempFace == null) {
            Log.e(TAG, "Error in DuerFace getFaceBrightness: the input face is null.");
            throw new Exception("The input face is null!");
        }
        if (tempFace.face_bitmap_bicubic == null) {
            Log.e(TAG, "error in DuerFace getFaceBrightness: " +
                    "input face must valid rect and face_bitmap_bicubic property.");
            throw new Exception("Input face must has face_bitmap_bicubic property!");
        }
        // Only a 112x112 aligned face is accepted, because the crop offsets above are fixed for
        // that size.
        if (tempFace.face_bitmap_bicubic.getWidth() != INPUT_W ||
                tempFace.face_bitmap_bicubic.getHeight() != INPUT_H) {
            Log.e(TAG, "error in DuerFace getFaceBrightness: " +
                    "face_bitmap_bicubic mush be 112X112!");
            throw new Exception("Input face_bitmap_bicubic mush be 112X112!");
        }

        long start = 0;
        if (DuerVisionSetting.checkTime)
            start = System.currentTimeMillis();
        try {
            // create crop bitmap
            Bitmap cropped_bitmap = Bitmap.createBitmap(tempFace.face_bitmap_bicubic,
                    CROP_OFFSET, CROP_OFFSET, NEW_W, NEW_H);

            // prepare input buffer
            byte[] input_buffer = DuerVisionUtils.bitmapToNV21(cropped_bitmap);

            // calculate brightness of face crop
            float brightness = getBrightness(input_buffer, cropped_bitmap.getWidth(), cropped_bitmap.getHeight());
            if (DuerVisionSetting.checkTime) {
                Log.i(TAG, "getFaceBrightness takes: " +
                        (System.currentTimeMillis() - start) + "ms");
            }
            // The result is stored on the Face as well as returned.
            tempFace.faceBrightness = brightness;
            return brightness;
        } catch (OutOfMemoryError oom) {
            throw new Exception("OutOfMemory or Exception when " +
                    "getEnvLightStatus." + oom.getMessage());
        } catch (Exception e) {
            throw new Exception("OutOfMemory or Exception when " +
                    "getEnvLightStatus." + e.getMessage());
        }
    }

    /**
     * 获得送入SDK模型的图像Bitmap。此函数不调用SDK模型，仅供测试时使用。
     * @param buffer 输入相机原始数据（格式NV21、YV12或NV12）
     * @param width  输入图像宽度
     * @param height 输入图像高度
     * @return 返回Bitmap格式的输入图像
     */
    public Bitmap getInputImageForDebug(byte[] buffer, int width, int height) {
        // Same validation and conversion as faceDetect, but the bitmap is returned without
        // detection. It does not check init and never recycles the bitmap, so that is left to the
        // caller.
        Bitmap inputBitmap = null;

        if (width <= 0 || height <= 0) {
            Log.e(TAG, "Error in DuerFace getInputImageForDebug: input width and height must " +
                    "bigger than 0!");
            return null;
        }

        if (buffer == null) {
            Log.e(TAG, "Error in DuerFace getInputImageForDebug: input byte data is null!");
            return null;
        }

        if (buffer.length < width * height * 3 / 2) {
            Log.e(TAG, "Error in DuerFace getInputImageForDebug: The length of input byte data " +
                    "doesn't match the width and height!");
            return null;
        }
        if (!checkCameraDataFormat()) {
            Log.e(TAG, "Error in DuerFace getInputImageForDebug: please check camera data format!");
            return null;
        }

        long start = System.currentTimeMillis();
        if (DuerVisionSetting.cameraDataFormat == CameraDataFormat.NV21) {
            inputBitmap = DuerVisionUtils.nv21ToBitmapWithRotation(buffer,
                                               width,
                                               height,
                                               DuerVisionSetting.rotateDegreeClockwise);
        } else if (DuerVisionSetting.cameraDataFormat == CameraDataFormat.YV12) {
            inputBitmap = DuerVisionUtils.yv12ToBitmapWithRotation(buffer,
                                               width,
                                               height,
                                               DuerVisionSetting.rotateDegreeClockwise);
        } else if (DuerVisionSetting.cameraDataFormat == CameraDataFormat.NV12) {
            inputBitmap = DuerVisionUtils.nv12ToBitmapWithRotation(buffer,
                                               width,
                                               height,
                                               DuerVisionSetting.rotateDegreeClockwise);
        }

        if (DuerVisionSetting.checkTime) {
            Log.i(TAG, "Convert input byte stream to Bitmap takes: " +
                    (System.currentTimeMillis() - start) + "ms");
        }

        return inputBitmap;
    }

    /**
     *嘴部状态变更检测，基于两张人脸的嘴部状态（getMouthStatus），判断嘴巴是否由闭合变为张开
     @param regFace 由detect返回的帧中的face（regFace为在静默注册的人脸图片中选择，用于用户之后的比对）
     @param cmpFace 由detect返回的帧中的face（cmpFace为弹窗后重新采集后，通过质量度算法选择的用于比对的人脸）
     @return true标识用户按照弹窗指示张了嘴，否则未张嘴
     */
    public synchronized boolean getMouthChangeStatus(Face regFace, Face cmpFace) {
        // Decides whether the mouth went from closed in regFace to open in cmpFace. Each face's
        // mouth score is computed only when that face has no mouth bitmap or a negative score, and
        // every failure throws instead of returning false.
        if (!duerfaceInitFinished) {
            Log.e(TAG, "Error in DuerFace getMouthChangeStatus: sdk not init.");
            throw new RuntimeException("sdk not init.");
        }
        if (regFace == null || cmpFace == null) {
            Log.e(TAG, "Error in DuerFace getMouthChangeStatus: " +
                    "the input face is null.");
            throw new RuntimeException("the input face is null.");
        }
        if (regFace.face_bitmap_bicubic == null ||
                cmpFace.face_bitmap_bicubic == null) {
            Log.e(TAG, "error in DuerFace getMouthChangeStatus: input face must " +
                    "has valid face_bitmap_for_age property.");
            throw new RuntimeException("input face must has valid " +
                    "face_bitmap_for_age property.");
        }
        if (regFace.landmark5_align == null ||
                cmpFace.landmark5_align == null) {
            Log.e(TAG, "error in DuerFace getMouthChangeStatus: " +
                    "input face must has valid landmark5_align property.");
            throw new RuntimeException("input face must has valid " +
                    "landmark5_align property.");
        }

        // get mouth_bitmap and mouth status of regFace
        if(regFace.mouth_bitmap == null || regFace.mouth_open_scores < 0) {
            if (getMouthStatus(regFace) == -1) {
                Log.e(TAG, "error in DuerFace getMouthChangeStatus: Cannot get mouth "+
                        "status of regFace");
                throw new RuntimeException("Cannot get mouth status of regFace");
            } else {
                Log.i(TAG, "mouth status of regFace extracted.");
            }
        } else
            Log.i(TAG, "mouth status of regFace already obtained.");

        // get mouth_bitmap and mouth status of cmpFace
        if(cmpFace.mouth_bitmap == null || cmpFace.mouth_open_scores < 0) {
            if (getMouthStatus(cmpFace) == -1) {
                Log.e(TAG, "error in DuerFace getMouthChangeStatus: Cannot get mouth "+
                        "status of cmpFace");
                throw new RuntimeException("Cannot get mouth status of cmpFace");
            } else {
                Log.i(TAG, "mouth status of cmpFace extracted.");
            }
        } else
            Log.i(TAG, "mouth status of cmpFace already obtained.");

        // changed only if the mouth is closed in regFace and open in cmpFace
        if (regFace.mouth_open_scores < DuerVisionParams.MOUTH_OPEN_CNN_THRESHOLD &&
                cmpFace.mouth_open_scores >= DuerVisionParams.MOUTH_OPEN_CNN_THRESHOLD) {
            Log.i(TAG, "mouth in cmpFace is open");
            return true;
        } else {
            Log.i(TAG, "mouth in cmpFace is closed");
            return false;
        }
    }

    /**
     *嘴部状态变更检测，与getMouthChangeStatus相同，但cmpFace使用MOUTH_OPEN_CNN_THRESHOLD_HARD阈值判断张嘴
     @param regFace 由detect返回的帧中的face（regFace为在静默注册的人脸图片中选择，用于用户之后的比对）
     @param cmpFace 由detect返回的帧中的face（cmpFace为弹窗后重新采集后，通过质量度算法选择的用于比对的人脸）
     @return true标识用户按照弹窗指示张了嘴，否则未张嘴
     */
    public boolean getMouthChangeStatusHard(Face regFace, Face cmpFace) {
        // Same as getMouthChangeStatus, except that cmpFace must reach
        // MOUTH_OPEN_CNN_THRESHOLD_HARD to count as open, while regFace is still tested against
        // the normal threshold. The method itself is not synchronized, but the getMouthStatus
        // calls it makes are.
        if (!duerfaceInitFinished) {
            Log.e(TAG, "Error in DuerFace getMouthChangeStatus: sdk not init.");
            throw new RuntimeException("sdk not init.");
        }
        if (regFace == null || cmpFace == null) {
            Log.e(TAG, "Error in DuerFace getMouthChangeStatus: " +
                    "the input face is null.");
            throw new RuntimeException("the input face is null.");
        }
        if (regFace.face_bitmap_bicubic == null ||
                cmpFace.face_bitmap_bicubic == null) {
            Log.e(TAG, "error in DuerFace getMouthChangeStatus: input face must " +
                    "has valid face_bitmap_for_age property.");
            throw new RuntimeException("input face must has valid " +
                    "face_bitmap_for_age property.");
        }
        if (regFace.landmark5_align == null ||
                cmpFace.landmark5_align == null) {
            Log.e(TAG, "error in DuerFace getMouthChangeStatus: " +
                    "input face must has valid landmark5_align property.");
            throw new RuntimeException("input face must has valid " +
                    "landmark5_align property.");
        }

        // get mouth_bitmap and mouth status of regFace
        if(regFace.mouth_bitmap == null || regFace.mouth_open_scores < 0) {
            if (getMouthStatus(regFace) == -1) {
                Log.e(TAG, "error in DuerFace getMouthChangeStatus: Cannot get mouth "+
                        "status of regFace");
                throw new RuntimeException("Cannot get mouth status of regFace");
            } else {
                Log.i(TAG, "mouth status of regFace extracted.");
            }
        } else
            Log.i(TAG, "mouth status of regFace already obtained.");

        // get mouth_bitmap and mouth status of cmpFace
        if(cmpFace.mouth_bitmap == null || cmpFace.mouth_open_scores < 0) {
            if (getMouthStatus(cmpFace) == -1) {
                Log.e(TAG, "error in DuerFace getMouthChangeStatus: Cannot get mouth "+
                        "status of cmpFace");
                throw new RuntimeException("Cannot get mouth status of cmpFace");
            } else {
                Log.i(TAG, "mouth status of cmpFace extracted.");
            }
        } else
            Log.i(TAG, "mouth status of cmpFace already obtained.");

        // changed only if the mouth is closed in regFace and open in cmpFace
        if (regFace.mouth_open_scores < DuerVisionParams.MOUTH_OPEN_CNN_THRESHOLD &&
                cmpFace.mouth_open_scores >= DuerVisionParams.MOUTH_OPEN_CNN_THRESHOLD_HARD) {
            Log.i(TAG, "mouth in cmpFace is open");
            return true;
        } else {
            Log.i(TAG, "mouth in cmpFace is closed");
            return false;
        }
    }

    /**
     *嘴巴状态检测，根据对齐后的关键点裁剪36x36的嘴部图像，判断嘴巴是否张开
     @param tempFace 由detect返回的帧中的face
     @return -1：算法内部异常， 0：未张嘴，1：张嘴
     */
    public synchronized int getMouthStatus(Face tempFace) {
        // Crops a 36x36 mouth patch from the aligned face around the aligned mouth corners, stores
        // it in mouth_bitmap, scores it with the mouth network and stores the score. It returns 0
        // for closed, 1 for open and -1 on any failure.
        if (!duerfaceInitFinished) {
            Log.e(TAG, "Error in DuerFace getMouthStatus: sdk not init.");
            return -1;
        }
        if (tempFace == null) {
            Log.e(TAG, "Error in DuerFace getMouthStatus: the input face is null.");
            return -1;
        }
        if (tempFace.face_bitmap_bicubic == null) {
            Log.e(TAG, "error in DuerFace getMouthStatus: input face must valid " +
                    "face_bitmap_for_age property.");
            return -1;
        }
        if (tempFace.landmark5_align == null) {
            Log.e(TAG, "error in DuerFace getMouthStatus: input face must valid " +
                    "landmark5_align property.");
            return -1;
        }

        long start = 0;
        if (DuerVisionSetting.checkTime)
            start = System.currentTimeMillis();
        try {
            // get mouth center
            float mouth_center_x = (tempFace.landmark5_align[6] +
                    tempFace.landmark5_align[8])/2;
            float mouth_center_y = (tempFace.landmark5_align[7] +
                    tempFace.landmark5_align[9])/2;
            float[] mouth_center = new float[] {mouth_center_x, mouth_center_y};

            // get mouth crop size
            float w = Math.abs(tempFace.landmark5_align[8]-tempFace.landmark5_align[6]);
            float h = Math.abs(tempFace.landmark5_align[9]-tempFace.landmark5_align[7]);
            float max_edge = w > h ? w : h;
            // Scales so that 1.2 times the longer corner-to-corner extent fills 36 pixels; corners
            // 30 px apart horizontally give 36/(1.2*30) = 1.0. Coincident corners give an infinite
            // scale.
            float resize_ratio = 36.0f/(1.2f*max_edge);

            // affine matrix
            float[] da = new float[9];
            da[0] = resize_ratio;
            da[1] = 0;
            // The translation puts the scaled mouth centre at (17.5, 17.5), the middle of a
            // 36-pixel grid counted from 0.
            da[2] = 17.5f-mouth_center[0]*resize_ratio;
            da[3] = 0;
            da[4] = resize_ratio;
            da[5] = 17.5f-mouth_center[1]*resize_ratio;
            da[6] = 0;
            da[7] = 0;
            da[8] = 1;
            Matrix matrix = new Matrix();
            matrix.setValues(da);

            // create crop mouth bitmap
            Bitmap cropped_bitmap = Bitmap.createBitmap(36, 36,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cropped_bitmap);
            // Black fill, so parts of the patch outside the aligned face stay black.
            canvas.drawColor(Color.BLACK);
            final Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(tempFace.face_bitmap_bicubic, matrix, paint);
            tempFace.mouth_bitmap = cropped_bitmap;
        } catch(OutOfMemoryError oom) {
            Log.e(TAG, "OutOfMemory or Exception when getMouthStatus" + oom.getMessage());
            return -1;
        } catch(Exception e){
            Log.e(TAG, "OutOfMemory or Exception when getMouthStatus" + e.getMessage());
            return -1;
        }

        // inference
        synchronized (lockModelReleasePredict) {
            try {
                float mouthOpenScore = mNCNNFace.MouthStatus(tempFace.mouth_bitmap);
                tempFace.mouth_open_scores = mouthOpenScore;
                if (DuerVisionSetting.checkTime) {
                    Log.i(TAG, "getMouthStatus takes: " +
                            (System.currentTimeMillis() - start));
                }
                // A negative score is treated as an invalid crop and reported as -1. It is still
                // stored first, so getMouthChangeStatus runs this method again for that face next
                // time.
                if (mouthOpenScore < DuerVisionParams.MOUTH_OPEN_CNN_THRESHOLD && mouthOpenScore >= 0) {
                    Log.i(TAG, "Face mouth is closed, score: " + mouthOpenScore);
                    return 0;
                } else if (mouthOpenScore >= DuerVisionParams.MOUTH_OPEN_CNN_THRESHOLD) {
                    Log.i(TAG, "Face mouth is open, score: " + mouthOpenScore);
                    return 1;
                } else {
                    Log.e(TAG, "Input face mouth_bitmap should 36X36");
                    return -1;
                }
            } catch(Exception e){
                Log.i(TAG, "MouthStatus Exception: " + e.getMessage());
                return -1;
            }
        }
    }

    /**
     *提供图像连续帧之间的画面移动状态判定，检测是否在移动；上一帧未处理完时直接返回上一次的结果
     @param buffer 输入相机原始数据（格式NV21、YV12或NV12）
     @param width  输入图像宽度
     @param height 输入图像高度
     @return  true代表画面在移动，false代表画面未移动
     */
    public boolean getMovementStatus(byte[] buffer, int width, int height) {
        // A frame that arrives while another is being processed is not queued; the previous
        // decision is returned at once.
        if (isGettingMovementStatus) {
            Log.e(TAG, "getMovementStatus passed since last frame is not over!");
            return this.isMoving;
        }

        if (width <= 0 || height <= 0) {
            Log.e(TAG, "Error in DuerFace getMovementStatus: input width and height " +
                    "must bigger than 0!");
            return false;
        }

        if (buffer == null) {
            Log.e(TAG, "Error in DuerFace getMovementStatus: input byte data is null!");
            return false;
        }

        if (buffer.length < width * height * 3 / 2) {
            Log.e(TAG, "Error in DuerFace getMovementStatus: The length of input byte data " +
                    "doesn't match the width and height! Please check whether the image format is " +
                    "YUV420.");
            return false;
        }

        if (!checkCameraDataFormat()) {
            Log.e(TAG, "Error in DuerFace getMovementStatus: please check camera data format!");
            return false;
        }

        // Set by init and cleared when the native path finds no wrapper; while it is false, every
        // frame returns false.
        if (!movementIniSuccess) {
            Log.e(TAG, "Error in DuerFace getMovementStatus: please check resetMovementStatus");
            return false;
        }

        // set status to avoid multi-thread situation
        isGettingMovementStatus = true;
        int movementPixelNum = 0;

        synchronized (lockMovement){
            long start = 0;
            if (DuerVisionSetting.checkTime)
                start = System.currentTimeMillis();
            // Chooses the counter by device type. The first type always uses the native counter,
            // the four listed types always use the Java counter, and any other device uses the
            // native counter for NV21 and the Java counter for the other formats.
            if (DuerVisionSetting.deviceType == DeviceType.DuerZaijia_1) {
                movementPixelNum = getMovementPixelNum_JNI(buffer, width, height);
            } else if (DuerVisionSetting.deviceType == DeviceType.DuerZaijia_1S ||
                    DuerVisionSetting.deviceType == DeviceType.DuerZaijia_1L ||
                    DuerVisionSetting.deviceType == DeviceType.DuerZaijia_1C ||
                    DuerVisionSetting.deviceType == DeviceType.DuerZaijia_X8 ) {
                movementPixelNum = getMovementPixelNum(buffer, width, height);
            } else {
                if (DuerVisionSetting.cameraDataFormat == CameraDataFormat.NV21) {
                    movementPixelNum = getMovementPixelNum_JNI(buffer, width, height);
                } else {
                    movementPixelNum = getMovementPixelNum(buffer, width, height);
                }
            }
            if (DuerVisionSetting.checkTime) {
                Log.i(TAG, "getMovementStatus takes: " +
                        (System.currentTimeMillis() - start) + "ms");
            }
        }


        // movement status switch with hysteresis
        boolean lastMoving = this.isMoving;
        // Hysteresis: the state switches on only above MOVEMENT_HIGH_THRESHOLD and off only below
        // MOVEMENT_LOW_THRESHOLD, and counts in between keep the previous state. With thresholds
        // of 500 and 100, a count of 300 leaves a still scene still and a moving scene moving.
        if (!this.isMoving &&
                movementPixelNum > DuerVisionParams.MOVEMENT_HIGH_THRESHOLD) {
            this.isMoving = true;
        } else if (this.isMoving &&
                movementPixelNum < DuerVisionParams.MOVEMENT_LOW_THRESHOLD) {
            this.isMoving = false;
        }
        if (lastMoving != this.isMoving) {
            Log.i(TAG, "getMovementStatus change from " + lastMoving + " to " + this.isMoving +
                    ", moving pixels number: " + movementPixelNum);
        }

        // set status to enable next frame get inside
        isGettingMovementStatus = false;
        return this.isMoving;
    }

    /**
     *重置移动状态，清除之前帧的缓存数据
     */
    public void resetMovementStatus() {
        // Holding lockMovement makes a reset wait until any running frame update has finished.
        Log.i(TAG, "Start to reset movement status.");
        synchronized (lockMovement){
            // The same device split as getMovementStatus.
            if (DuerVisionSetting.deviceType == DeviceType.DuerZaijia_1) {
                // The native reset runs under the model lock. When there is no wrapper, movement
                // is marked unavailable instead.
                synchronized (lockModelReleasePredict) {
                    if (mNCNNFace == null) {
                        movementIniSuccess = false;
                        Log.i(TAG, "Movement status reset failed , mNCNNFace is nullptr");
                    } else
                        mNCNNFace.resetNativeMotionDetect();
                }
            } else if (DuerVisionSetting.deviceType == DeviceType.DuerZaijia_1S ||
                    DuerVisionSetting.deviceType == DeviceType.DuerZaijia_1L ||
                    DuerVisionSetting.deviceType == DeviceType.DuerZaijia_1C ||
                    DuerVisionSetting.deviceType == DeviceType.DuerZaijia_X8) {
                resetMovementStatusJava();
            } else {
                if (DuerVisionSetting.cameraDataFormat == CameraDataFormat.NV21) {
                    synchronized (lockModelReleasePredict) {
                        if (mNCNNFace == null) {
                            movementIniSuccess = false;
                            Log.i(TAG, "Movement status reset failed , mNCNNFace is nullptr");
                        } else
                            mNCNNFace.resetNativeMotionDetect();
                    }
                } else
                    resetMovementStatusJava();
            }
            // isMoving is cleared in every branch, so the next frame starts from the not-moving
            // side of the hysteresis.
            isMoving = false;
        }
        Log.i(TAG, "Movement status is reset.");
    }
}
