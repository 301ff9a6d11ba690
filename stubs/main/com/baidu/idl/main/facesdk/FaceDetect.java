/*
 * Stand-in for the face SDK class of the same name (a closed SDK that cannot be had), with only the
 * members DuerGaze uses. Rules:
 * - initModel: every non-empty model name must be an asset of the app -> callback 0, "ok";
 *   otherwise callback MODEL_NOT_FOUND (-2) naming the missing file (and detect finds nothing).
 *   uninitModel: 0 when models were loaded, else NOT_LOADED (-1).
 * - detect, on the image turned upright by its rotation (0/90/180/270 clockwise; another angle or
 *   a buffer shorter than width*height*3/2 gives no face): the Y plane (the first width*height
 *   bytes of NV21, NV12 and YV12) is read as luma; the face is the bounding box of the pixels with
 *   luma >= 128 (none -> null). Landmarks are 5 points at fixed fractions (x, y) of that box:
 *   left eye (0.3, 0.4), right eye (0.7, 0.4), nose (0.5, 0.6), mouth corners (0.35, 0.8) and
 *   (0.65, 0.8). With head pose on (config.isHeadPose), yaw = 90 * (box centre x - image centre x)
 *   / (image width / 2) and pitch the same with y and height, in degrees; else both 0.
 */
package com.baidu.idl.main.facesdk;

import android.content.Context;

import com.baidu.idl.main.facesdk.callback.Callback;
import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;
import com.baidu.idl.main.facesdk.model.BDFaceSDKCommon;
import com.baidu.idl.main.facesdk.model.BDFaceSDKConfig;

import java.io.IOException;
import java.io.InputStream;

/** Face detection on the bright region of the frame (see the rules above). */
public class FaceDetect {
    static final int NOT_LOADED = -1;
    static final int MODEL_NOT_FOUND = -2;

    private BDFaceSDKConfig config = new BDFaceSDKConfig();
    private boolean loaded;

    public void loadConfig(BDFaceSDKConfig config) {
        this.config = config;
    }

    public void initModel(Context context, String detectModel, String extraModel, String alignModel, Callback callback) {
        String missing = missingAsset(context, detectModel, extraModel, alignModel);
        loaded = missing == null;
        callback.onResponse(loaded ? 0 : MODEL_NOT_FOUND, loaded ? "ok" : "model not found in assets: " + missing);
    }

    public void uninitModel(Callback callback) {
        boolean was = loaded;
        loaded = false;
        callback.onResponse(was ? 0 : NOT_LOADED, was ? "released" : "models not loaded");
    }

    public FaceInfo[] detect(BDFaceSDKCommon.DetectType type, BDFaceImageInstance image) {
        int[] luma = loaded ? uprightLuma(image) : null;
        if (luma == null) {
            return null;
        }
        int w = uprightWidth(image);
        int h = luma.length / w;
        int left = w, top = h, right = -1, bottom = -1;
        for (int i = 0; i < luma.length; i++) {
            if (luma[i] >= 128) {
                left = Math.min(left, i % w);
                right = Math.max(right, i % w);
                top = Math.min(top, i / w);
                bottom = Math.max(bottom, i / w);
            }
        }
        if (right < 0) {
            return null;
        }
        float bw = right - left + 1;
        float bh = bottom - top + 1;
        float[] fractions = {0.3f, 0.4f, 0.7f, 0.4f, 0.5f, 0.6f, 0.35f, 0.8f, 0.65f, 0.8f};
        FaceInfo face = new FaceInfo();
        face.landmarks = new float[fractions.length];
        for (int i = 0; i < fractions.length; i += 2) {
            face.landmarks[i] = left + fractions[i] * bw;
            face.landmarks[i + 1] = top + fractions[i + 1] * bh;
        }
        if (config != null && config.isHeadPose) {
            face.yaw = 90f * (left + bw / 2 - w / 2f) / (w / 2f);
            face.pitch = 90f * (top + bh / 2 - h / 2f) / (h / 2f);
        }
        return new FaceInfo[]{face};
    }

    /** The first name that is neither empty nor an asset of the app, or null when all are found. */
    static String missingAsset(Context context, String... names) {
        for (String name : names) {
            if (name == null || name.isEmpty()) {
                continue;
            }
            try (InputStream in = context.getAssets().open(name)) {
                in.read();
            } catch (IOException | RuntimeException e) {
                return name;
            }
        }
        return null;
    }

    /** Width of the image once turned upright. */
    static int uprightWidth(BDFaceImageInstance image) {
        return Math.round(image.rotation) % 180 == 0 ? image.width : image.height;
    }

    /** The luma of the image turned upright (clockwise by its rotation), or null if unusable. */
    static int[] uprightLuma(BDFaceImageInstance image) {
        int w = image.width;
        int h = image.height;
        int rotation = Math.round(image.rotation);
        if (image.data == null || w <= 0 || h <= 0 || image.data.length < (long) w * h * 3 / 2
                || rotation % 90 != 0 || rotation < 0 || rotation > 270 || rotation != image.rotation) {
            return null;
        }
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int to;
                if (rotation == 90) {
                    to = x * h + (h - 1 - y);
                } else if (rotation == 180) {
                    to = (h - 1 - y) * w + (w - 1 - x);
                } else if (rotation == 270) {
                    to = (w - 1 - x) * h + y;
                } else {
                    to = y * w + x;
                }
                out[to] = image.data[y * w + x] & 0xff;
            }
        }
        return out;
    }
}
