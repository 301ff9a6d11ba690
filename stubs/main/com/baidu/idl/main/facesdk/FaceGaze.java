/*
 * Stand-in for the face SDK class of the same name (a closed SDK that cannot be had), with only the
 * members DuerGaze uses. Rules:
 * - initModel: the model name is an asset of the app -> callback 0, "ok"; otherwise callback
 *   MODEL_NOT_FOUND (-2) naming it. uninitGazeModel: 0 when loaded, else NOT_LOADED (-1).
 * - gazeRun (null when not loaded, the image is unusable, see FaceDetect, or fewer than 4
 *   landmark values): the first two landmarks are the eyes; d = their distance. Each eye's window
 *   is the square of half-side r = d/2 around it (upright luma). The pupil is the darkest pixel
 *   there (first in row order); none darker than 128 -> "closed", confidence 0. Otherwise, with
 *   its offset (ox, oy) from the eye divided by r: "front" when both |ox| and |oy| <= 1/3, else
 *   the larger one names the side ("left"/"right" for x, "up"/"down" for y); confidence =
 *   (window mean - pupil luma) / 255. Both eyes together: the same test on the mean offset of the
 *   two pupils (only when both are open). frontCount() counts the "front" among the left eye,
 *   the right eye and both eyes together (0..3).
 */
package com.baidu.idl.main.facesdk;

import android.content.Context;

import com.baidu.idl.main.facesdk.callback.Callback;
import com.baidu.idl.main.facesdk.model.BDFaceGazeInfo;
import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;

/** Gaze estimation from where the darkest spot sits around each eye (see the rules above). */
public class FaceGaze {
    private boolean loaded;

    public void initModel(Context context, String gazeModel, Callback callback) {
        String missing = gazeModel == null || gazeModel.isEmpty() ? "(no name)"
                : FaceDetect.missingAsset(context, gazeModel);
        loaded = missing == null;
        callback.onResponse(loaded ? 0 : FaceDetect.MODEL_NOT_FOUND,
                loaded ? "ok" : "model not found in assets: " + missing);
    }

    public void uninitGazeModel(Callback callback) {
        boolean was = loaded;
        loaded = false;
        callback.onResponse(was ? 0 : FaceDetect.NOT_LOADED, was ? "released" : "model not loaded");
    }

    public BDFaceGazeInfo gazeRun(BDFaceImageInstance image, float[] landmarks) {
        int[] luma = loaded && landmarks != null && landmarks.length >= 4 ? FaceDetect.uprightLuma(image) : null;
        if (luma == null) {
            return null;
        }
        int w = FaceDetect.uprightWidth(image);
        float r = (float) Math.hypot(landmarks[2] - landmarks[0], landmarks[3] - landmarks[1]) / 2;
        float[] left = eye(luma, w, landmarks[0], landmarks[1], r);
        float[] right = eye(luma, w, landmarks[2], landmarks[3], r);
        BDFaceGazeInfo info = new BDFaceGazeInfo();
        info.leftEyeGaze = left == null ? "closed" : direction(left[0], left[1]);
        info.leftEyeConf = left == null ? 0 : left[2];
        info.rightEyeGaze = right == null ? "closed" : direction(right[0], right[1]);
        info.rightEyeConf = right == null ? 0 : right[2];
        info.bothEyesGaze = left == null || right == null ? "closed"
                : direction((left[0] + right[0]) / 2, (left[1] + right[1]) / 2);
        return info;
    }

    /** {ox, oy, confidence} of the pupil in the eye window, or null when there is none. */
    private static float[] eye(int[] luma, int w, float ex, float ey, float r) {
        int h = luma.length / w;
        int darkest = 256, px = 0, py = 0;
        long sum = 0;
        int count = 0;
        for (int y = Math.max(0, (int) Math.ceil(ey - r)); y <= Math.min(h - 1, (int) Math.floor(ey + r)); y++) {
            for (int x = Math.max(0, (int) Math.ceil(ex - r)); x <= Math.min(w - 1, (int) Math.floor(ex + r)); x++) {
                int v = luma[y * w + x];
                sum += v;
                count++;
                if (v < darkest) {
                    darkest = v;
                    px = x;
                    py = y;
                }
            }
        }
        if (count == 0 || darkest >= 128 || r <= 0) {
            return null;
        }
        return new float[]{(px - ex) / r, (py - ey) / r, (sum / (float) count - darkest) / 255f};
    }

    private static String direction(float ox, float oy) {
        if (Math.abs(ox) <= 1 / 3f && Math.abs(oy) <= 1 / 3f) {
            return "front";
        }
        if (Math.abs(ox) >= Math.abs(oy)) {
            return ox < 0 ? "left" : "right";
        }
        return oy < 0 ? "up" : "down";
    }
}
