package com.baidu.duerface.host;

import com.baidu.duerface.Predictor;
import com.baidu.duerface.Response;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the gesture predictor natives of the libraries "anakin_lite" and "Face" behind
 * com.baidu.duerface.Predictor (a Robolectric shadow: the host has neither library).
 *
 * Licence: the native model init checks the licence named by Predictor.licenseFileName. That check
 * stays in force and this stand-in holds no licence, so nativeModelInit always refuses with
 * LICENCE_REFUSED (non-zero): the models never load and DuerGesture.initialize reports failure.
 *
 * Predict rule, for camera frames (NV21, NV12, YV12: the Y plane is the first imgWidth*imgHeight
 * bytes; the buffer must hold imgWidth*imgHeight*3/2 bytes, else null). The Y plane is split into
 * its first and second half (in byte order: the upper and the lower rows). A half with no bright
 * pixel (luma >= 128) gives no response; otherwise one response:
 *   category 3 (palm) when at least 1/2 of the half is bright, 2 (OK) when at least 1/4, else 1;
 *   probability = mean luma of its bright pixels / 255;
 *   box = bounding box of its bright pixels (x = index % imgWidth, y = index / imgWidth).
 * The orientation slot (frontRear) does not change the rule. Bitmap and file inputs are not
 * served (null). nativeRelease answers 0.
 */
@Implements(Predictor.class)
public class ShadowPredictor {
    public static final int LICENCE_REFUSED = 1;

    @Implementation
    protected static int nativeModelInit(String[] modelFullPaths, int numThreads) {
        return LICENCE_REFUSED;
    }

    @Implementation
    protected static Response[] nativePredict(Object input, String recordPath, long timestamp, byte[] nv21Bytes,
                                              byte[] pointsBuffer, int imgWidth, int imgHeight, int frontRear,
                                              int imageFromBitmap) {
        if (nv21Bytes == null || imgWidth <= 0 || imgHeight <= 0
                || nv21Bytes.length < (long) imgWidth * imgHeight * 3 / 2) {
            return null;
        }
        int pixels = imgWidth * imgHeight;
        List<Response> responses = new ArrayList<>();
        addHalf(responses, nv21Bytes, imgWidth, 0, pixels / 2);
        addHalf(responses, nv21Bytes, imgWidth, pixels / 2, pixels);
        return responses.toArray(new Response[0]);
    }

    @Implementation
    protected static int nativeRelease() {
        return 0;
    }

    private static void addHalf(List<Response> out, byte[] y, int width, int from, int to) {
        int bright = 0;
        long sum = 0;
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1;
        for (int i = from; i < to; i++) {
            int luma = y[i] & 0xff;
            if (luma >= 128) {
                bright++;
                sum += luma;
                left = Math.min(left, i % width);
                right = Math.max(right, i % width);
                top = Math.min(top, i / width);
                bottom = Math.max(bottom, i / width);
            }
        }
        if (bright == 0) {
            return;
        }
        Response r = new Response();
        int total = to - from;
        r.category = bright * 2 >= total ? 3 : bright * 4 >= total ? 2 : 1;
        r.probability = sum / (float) bright / 255f;
        r.leftTopX = left;
        r.leftTopY = top;
        r.rightBottomX = right;
        r.rightBottomY = bottom;
        out.add(r);
    }
}
