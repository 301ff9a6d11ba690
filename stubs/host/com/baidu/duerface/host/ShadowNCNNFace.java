package com.baidu.duerface.host;

import android.graphics.Bitmap;

import com.baidu.duerface.DuerVisionModels;
import com.baidu.duerface.NCNNFace;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the network models of the native library "Face" behind com.baidu.duerface.NCNNFace
 * (a Robolectric shadow: the host has no libFace.so and no models). No network runs: each model
 * call is a plain rule computed from its input. Shadowed: the natives DuerFace calls.
 *
 * luma = (299 R + 587 G + 114 B) / 1000 of a pixel; "bright" = luma >= 128; "dark" = luma < 64;
 * "colourless" = max(R,G,B) - min(R,G,B) < 16.
 *
 * FaceModelInit(folder): true when the folder holds the detector files det1..det3 .param/.bin
 *   (DuerFace.init copies them there from the assets). Create*Object: fixed non-zero handles;
 *   the object detector's and the landmark net's only when the folder also holds their model
 *   files (OBJECTDETECT_*, LANDMARK_*), else 0.
 *   moveDetect, resetNativeMotionDetect and objectDetect answer only for the handle they were
 *   given by their create call (else -1, nothing, and no object); the other rules do not consult
 *   the handles. faceModelUnInit: true. SetThreadNum: kept.
 * FaceDetectFromBitmap(ptr, initOk, bmp): null when initOk is false. The columns holding a
 *   bright pixel form runs of adjacent columns; each run is one face: box = bounding box of its
 *   bright pixels (right, bottom exclusive), confidence = bright share of the box. Five landmarks
 *   (left eye, right eye, nose, left and right mouth corner) at fixed fractions of the box,
 *   x: .34 .66 nose .37 .63, y: .46 .46 .64 .82 .82; the nose x is the mean x of the box's bright
 *   pixels (a head turned aside moves it off centre). Output {n, then per face xmin, ymin, xmax,
 *   ymax, 5 landmark x, 5 landmark y, confidence}, faces by confidence, highest first.
 * GetFaceFeatureFromBitmap: 128 values = mean luma of a 16 (rows) x 8 (columns) grid over the
 *   image, minus the mean of the 128 (so a plain image gives all zeros).
 * CompareFaceFeature: the cosine of the two features; -3 when one is null, all-zero or of
 *   another length.
 * AgeGender: age = 100 x share of vertically adjacent pixel pairs whose luma differs by more
 *   than 32 (wrinkles: horizontal lines); -1 for no image.
 * LiveDetect: attack score = share of colourless pixels (a grey print or screen scores high,
 *   coloured skin low); -1 for no image.
 * MouthStatus: mouth open score = dark share of the mouth crop; -1 for no image.
 * moveDetect(ptr, frame, a, b, fmt): the first a*b bytes are the Y plane (any of the three
 *   formats); answer = pixels whose luma changed by more than 24 since the previous frame;
 *   0 for the first frame or after a size change, -1 for a short or null frame.
 *   resetNativeMotionDetect forgets the previous frame.
 * objectDetect: the bounding box of all bright pixels as a human body (label 3), probability =
 *   bright share of that box, box corners as fractions of the image: {3, p, l, t, r, b}; no
 *   bright pixel -> an empty array.
 */
@Implements(NCNNFace.class)
public class ShadowNCNNFace {
    public static final String[] DETECTOR_FILES = {
            "det1.param", "det1.bin", "det2.param", "det2.bin", "det3.param", "det3.bin"};
    public static final float[] LANDMARK_X = {0.34f, 0.66f, 0.50f, 0.37f, 0.63f};
    public static final float[] LANDMARK_Y = {0.46f, 0.46f, 0.64f, 0.82f, 0.82f};
    public static final int MOTION_STEP = 24;
    public static final long MOTION_HANDLE = 6;
    public static final long OBJECT_HANDLE = 7;
    public static final long LANDMARK_HANDLE = 8;

    private int threadNum = 1;
    private String modelPath;
    private byte[] previousLuma = null;

    @Implementation
    protected void SetThreadNum(int t) {
        threadNum = t;
    }

    @Implementation
    protected boolean FaceModelInit(String modelPath) {
        this.modelPath = modelPath;
        for (String name : DETECTOR_FILES) {
            if (!new File(modelPath, name).isFile()) {
                return false;
            }
        }
        return true;
    }

    @Implementation
    protected boolean faceModelUnInit(boolean sdkInitOk, long detectPtr, long recognitionPtr, long agegenderPtr,
                                      long livenessPtr, long landmarkPtr, long mouthstatusPtr,
                                      long motiondetectPtr, long objectdetectPtr) {
        previousLuma = null;
        return true;
    }

    @Implementation
    protected long CreateNativeDetectObject() {
        return 1;
    }

    @Implementation
    protected long CreateNativeRecognizeObject() {
        return 2;
    }

    @Implementation
    protected long CreateNativeAgeGenderObject() {
        return 3;
    }

    @Implementation
    protected long CreateNativeLivenessObject() {
        return 4;
    }

    @Implementation
    protected long CreateNativeMouthStatusObject() {
        return 5;
    }

    @Implementation
    protected long createNativeMotionDetectObject() {
        return MOTION_HANDLE;
    }

    @Implementation
    protected long createNativeObjectDetectObject() {
        boolean models = new File(modelPath, DuerVisionModels.OBJECTDETECT_MODEL_FILE_PARAM).isFile()
                && new File(modelPath, DuerVisionModels.OBJECTDETECT_MODEL_FILE_BIN).isFile();
        return models ? OBJECT_HANDLE : 0;
    }

    @Implementation
    protected long CreateNativeLandmarkObject() {
        boolean models = new File(modelPath, DuerVisionModels.LANDMARK_MODEL_FILE_PARAM).isFile()
                && new File(modelPath, DuerVisionModels.LANDMARK_MODEL_FILE_BIN).isFile();
        return models ? LANDMARK_HANDLE : 0;
    }

    @Implementation
    protected float[] FaceDetectFromBitmap(long ptr, boolean initOk, Bitmap bmp) {
        if (!initOk || bmp == null) {
            return null;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] px = pixels(bmp);
        List<float[]> faces = new ArrayList<>();
        int x = 0;
        while (x < w) {
            if (!columnHasBright(px, w, h, x)) {
                x++;
                continue;
            }
            int x0 = x;
            while (x < w && columnHasBright(px, w, h, x)) {
                x++;
            }
            faces.add(face(px, w, h, x0, x));
        }
        faces.sort((a, b) -> Float.compare(b[14], a[14]));
        float[] out = new float[1 + 15 * faces.size()];
        out[0] = faces.size();
        for (int i = 0; i < faces.size(); i++) {
            System.arraycopy(faces.get(i), 0, out, 1 + 15 * i, 15);
        }
        return out;
    }

    private static float[] face(int[] px, int w, int h, int x0, int x1) {
        int top = h, bottom = -1, count = 0;
        double sumX = 0;
        for (int y = 0; y < h; y++) {
            for (int x = x0; x < x1; x++) {
                if (luma(px[y * w + x]) >= 128) {
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    count++;
                    sumX += x + 0.5;
                }
            }
        }
        float left = x0, right = x1, bw = x1 - x0, bh = bottom + 1 - top;
        float[] f = new float[15];
        f[0] = left;
        f[1] = top;
        f[2] = right;
        f[3] = bottom + 1;
        for (int i = 0; i < 5; i++) {
            f[4 + i] = left + LANDMARK_X[i] * bw;
            f[9 + i] = top + LANDMARK_Y[i] * bh;
        }
        f[6] = (float) (sumX / count);
        f[14] = count / (bw * bh);
        return f;
    }

    @Implementation
    protected float[] GetFaceFeatureFromBitmap(long ptr, Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] px = pixels(bmp);
        float[] sum = new float[128];
        int[] n = new int[128];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int cell = (y * 16 / h) * 8 + x * 8 / w;
                sum[cell] += luma(px[y * w + x]);
                n[cell]++;
            }
        }
        float mean = 0;
        for (int i = 0; i < 128; i++) {
            sum[i] = n[i] == 0 ? 0 : sum[i] / n[i];
            mean += sum[i] / 128;
        }
        for (int i = 0; i < 128; i++) {
            sum[i] -= mean;
        }
        return sum;
    }

    @Implementation
    protected double CompareFaceFeature(float[] a, float[] b) {
        if (a == null || b == null || a.length != b.length) {
            return -3;
        }
        double dot = 0, na = 0, nb = 0;
        for (int i = 0; i < a.length; i++) {
            dot += a[i] * b[i];
            na += a[i] * a[i];
            nb += b[i] * b[i];
        }
        if (na == 0 || nb == 0) {
            return -3;
        }
        return dot / Math.sqrt(na * nb);
    }

    @Implementation
    protected float AgeGender(long ptr, Bitmap bmp) {
        if (bmp == null) {
            return -1;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] px = pixels(bmp);
        int lines = 0;
        for (int y = 0; y + 1 < h; y++) {
            for (int x = 0; x < w; x++) {
                if (Math.abs(luma(px[y * w + x]) - luma(px[(y + 1) * w + x])) > 32) {
                    lines++;
                }
            }
        }
        return h < 2 ? 0 : 100f * lines / (w * (h - 1));
    }

    @Implementation
    protected float LiveDetect(long ptr, Bitmap bmp) {
        if (bmp == null) {
            return -1;
        }
        int[] px = pixels(bmp);
        int grey = 0;
        for (int p : px) {
            int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
            if (Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) < 16) {
                grey++;
            }
        }
        return (float) grey / px.length;
    }

    @Implementation
    protected float MouthStatus(long ptr, Bitmap bmp) {
        if (bmp == null) {
            return -1;
        }
        int[] px = pixels(bmp);
        int dark = 0;
        for (int p : px) {
            if (luma(p) < 64) {
                dark++;
            }
        }
        return (float) dark / px.length;
    }

    @Implementation
    protected void resetNativeMotionDetect(long ptr) {
        if (ptr == MOTION_HANDLE) {
            previousLuma = null;
        }
    }

    @Implementation
    protected int moveDetect(long ptr, byte[] data, int a, int b, int format) {
        int n = a * b;
        if (ptr != MOTION_HANDLE || data == null || n <= 0 || data.length < n) {
            return -1;
        }
        byte[] luma = java.util.Arrays.copyOf(data, n);
        byte[] previous = previousLuma;
        previousLuma = luma;
        if (previous == null || previous.length != n) {
            return 0;
        }
        int moved = 0;
        for (int i = 0; i < n; i++) {
            if (Math.abs((luma[i] & 0xFF) - (previous[i] & 0xFF)) > MOTION_STEP) {
                moved++;
            }
        }
        return moved;
    }

    @Implementation
    protected float[] objectDetect(long ptr, Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        if (ptr != OBJECT_HANDLE) {
            return new float[0];
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] px = pixels(bmp);
        int left = w, top = h, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (luma(px[y * w + x]) >= 128) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    count++;
                }
            }
        }
        if (count == 0) {
            return new float[0];
        }
        float area = (right + 1 - left) * (float) (bottom + 1 - top);
        return new float[]{3, count / area, (float) left / w, (float) top / h,
                (float) (right + 1) / w, (float) (bottom + 1) / h};
    }

    private static boolean columnHasBright(int[] px, int w, int h, int x) {
        for (int y = 0; y < h; y++) {
            if (luma(px[y * w + x]) >= 128) {
                return true;
            }
        }
        return false;
    }

    private static int[] pixels(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        return px;
    }

    static int luma(int argb) {
        return (299 * ((argb >> 16) & 0xFF) + 587 * ((argb >> 8) & 0xFF) + 114 * (argb & 0xFF)) / 1000;
    }
}
