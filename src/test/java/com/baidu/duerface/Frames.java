package com.baidu.duerface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** Test frames: a dim grey scene with square "faces" drawn as the NCNNFace stand-in reads them. */
final class Frames {
    static final int W = 320;
    static final int H = 240;
    /**
     * SKIN is the face colour. DARK is used for eyes, bands, lines and mouths.
     */
    static final int SKIN = Color.rgb(230, 180, 150);
    static final int DARK = Color.rgb(100, 30, 30);

    private final Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
    private final Canvas canvas = new Canvas(bitmap);
    private final Paint paint = new Paint();

    Frames() {
        this(Color.rgb(60, 60, 60));
    }

    Frames(int background) {
        canvas.drawColor(background);
    }

    /** A face: a square of the given colour; person 0 or 1 decides where its dark marks are;
     *  lines = a dark line every 4th row (an adult); mouth = 0 closed, 1 half, 2 wide open. */
    Frames face(int left, int top, int size, int colour, int person, boolean lines, int mouth) {
        rect(left, top, left + size, top + size, colour);
        // The face layout is in hundredths of its size. For size 80, s = 0.8 and the left eye
        // starts at left + 17.6.
        float s = size / 100f;
        // Person 0 gets two eye marks; any other value gets one band across the top.
        if (person == 0) {
            rect(left + 22 * s, top + 36 * s, left + 44 * s, top + 54 * s, DARK);
            rect(left + 56 * s, top + 36 * s, left + 78 * s, top + 54 * s, DARK);
        } else {
            rect(left + 10 * s, top + 8 * s, left + 90 * s, top + 25 * s, DARK);
        }
        if (lines) {
            // One-pixel dark rows start 2 rows in and repeat every 4 rows, drawn over the marks.
            for (int y = top + 2; y < top + size; y += 4) {
                rect(left, y, left + size, y + 1, DARK);
            }
        }
        if (mouth == 1) {
            rect(left + 36 * s, top + 72 * s, left + 64 * s, top + 93 * s, DARK);
        } else if (mouth == 2) {
            rect(left + 34 * s, top + 68 * s, left + 66 * s, top + 97 * s, DARK);
        }
        return this;
    }

    Frames rect(float l, float t, float r, float b, int colour) {
        paint.setColor(colour);
        canvas.drawRect(l, t, r, b, paint);
        return this;
    }

    /** A black-and-white print of the scene: every pixel turned to its luma. */
    Frames grey() {
        int[] px = new int[W * H];
        bitmap.getPixels(px, 0, W, 0, 0, W, H);
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            // These are integer BT.601 luma weights. SKIN gives (68770 + 105660 + 17100) / 1000 =
            // 191.
            int y = (299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000;
            px[i] = Color.rgb(y, y, y);
        }
        bitmap.setPixels(px, 0, W, 0, 0, W, H);
        return this;
    }

    Bitmap bitmap() {
        return bitmap;
    }

    /** A camera frame (Y plane then chroma, 128 = no colour) of one luma with a block of another. */
    static byte[] yuv(int y, int l, int t, int r, int b, int blockY) {
        // 115200 bytes, all 128 so chroma is neutral; the Y plane is then overwritten.
        byte[] f = new byte[W * H * 3 / 2];
        java.util.Arrays.fill(f, (byte) 128);
        for (int i = 0; i < W * H; i++) {
            int x = i % W, row = i / W;
            // The block's right and bottom edges are exclusive, unlike YuvFrames.box.
            f[i] = (byte) (x >= l && x < r && row >= t && row < b ? blockY : y);
        }
        return f;
    }

    byte[] nv21() {
        return DuerVisionUtils.bitmapToNV21(bitmap);
    }
}
