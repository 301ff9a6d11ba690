package com.baidu.duerface;

import java.util.Arrays;

/** Test frames: 4:2:0 buffers (Y plane, then chroma at 128 = no colour) and luma rectangles. */
final class YuvFrames {
    private YuvFrames() {
    }

    /** A w x h frame whose Y plane is all `luma`, chroma neutral (fits NV21, NV12 and YV12). */
    static byte[] grey(int w, int h, int luma) {
        // Assumes even w and h; odd sizes truncate the chroma size.
        byte[] f = new byte[w * h * 3 / 2];
        // Only the Y plane gets the luma; the rest is 128.
        Arrays.fill(f, 0, w * h, (byte) luma);
        Arrays.fill(f, w * h, f.length, (byte) 128);
        return f;
    }

    /** Sets luma of the pixels x0..x1, y0..y1 (inclusive). */
    static byte[] box(byte[] f, int w, int x0, int y0, int x1, int y1, int luma) {
        // Bounds are inclusive and only the Y plane is touched. The array is changed in place and
        // returned.
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                f[y * w + x] = (byte) luma;
            }
        }
        return f;
    }
}
