package com.baidu.duerface.host;

import android.graphics.Bitmap;

import com.baidu.duerface.Libyuv;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/*
 * Stand-in for the image routines of the native library "Face" behind com.baidu.duerface.Libyuv
 * (a Robolectric shadow: the host has no libFace.so). Pure Java, doing the real conversions.
 *
 * Layouts (w x h frame, chroma planes cw x ch with cw = (w+1)/2, ch = (h+1)/2, no row padding):
 *   NV21 = Y plane (w*h bytes), then V,U byte pairs (cw*ch pairs), each pair for a 2x2 block;
 *   NV12 = the same with U,V pairs; YV12 = Y plane, then the V plane, then the U plane.
 *   RGBA = 4 bytes a pixel R,G,B,A in rows (the byte layout of an ARGB_8888 Bitmap), alpha 255.
 * Colour: BT.601, limited (video) range: Y 16..235 and U,V 16..240 map to 0..255, rounded, clamped.
 *   RGBA to NV21 gives Y per pixel and U,V from the mean R,G,B of each 2x2 block.
 * Rotation: clockwise by 0, 90, 180 or 270 degrees; 90 and 270 swap the output's width and
 *   height (the byte count stays the same). There is no mirroring (the API has no such flag).
 *   Into a Bitmap: it must be mutable ARGB_8888 and have the output size (the routine writes
 *   into the given bitmap and cannot reshape it).
 * Resize (NV21Resize, NV12Resize): bilinear with pixel centres aligned, per plane (Y, and the
 *   interleaved chroma plane per channel), so equal sizes copy and halving averages 2x2 blocks.
 * Bad input (null arrays, sizes <= 0, arrays too short, another angle, an unusable Bitmap):
 *   IllegalArgumentException, nothing written, where the native code would read past the end.
 */
@Implements(Libyuv.class)
public class ShadowLibyuv {
    static final int NV21 = 0;
    static final int NV12 = 1;
    static final int YV12 = 2;

    @Implementation
    protected static void NV21ToRGBA(byte[] in, byte[] out, int w, int h) {
        writeRgba(rotate(decode(in, w, h, NV21), w, h, 0), out);
    }

    @Implementation
    protected static void NV21ToRGBAWithRotation(byte[] in, byte[] out, int w, int h, int rotate) {
        writeRgba(rotate(decode(in, w, h, NV21), w, h, rotate), out);
    }

    @Implementation
    protected static void RotateRGBA(byte[] in, byte[] out, int w, int h, int rotate) {
        checkSize(w, h);
        need(in, (long) w * h * 4, "RGBA input");
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            px[i] = (in[4 * i + 3] & 0xff) << 24 | (in[4 * i] & 0xff) << 16
                    | (in[4 * i + 1] & 0xff) << 8 | (in[4 * i + 2] & 0xff);
        }
        writeRgba(rotate(px, w, h, rotate), out);
    }

    @Implementation
    protected static void NV12ToRGBA(byte[] in, byte[] out, int w, int h) {
        writeRgba(rotate(decode(in, w, h, NV12), w, h, 0), out);
    }

    @Implementation
    protected static void YV12ToRGBA(byte[] in, byte[] out, int w, int h) {
        writeRgba(rotate(decode(in, w, h, YV12), w, h, 0), out);
    }

    @Implementation
    protected static void NV21ToBitmapWithRotation(byte[] in, Bitmap bmp, int w, int h, int rotation) {
        writeBitmap(rotate(decode(in, w, h, NV21), w, h, rotation), w, h, rotation, bmp);
    }

    @Implementation
    protected static void NV12ToBitmapWithRotation(byte[] in, Bitmap bmp, int w, int h, int rotation) {
        writeBitmap(rotate(decode(in, w, h, NV12), w, h, rotation), w, h, rotation, bmp);
    }

    @Implementation
    protected static void YV12ToBitmapWithRotation(byte[] in, Bitmap bmp, int w, int h, int rotation) {
        writeBitmap(rotate(decode(in, w, h, YV12), w, h, rotation), w, h, rotation, bmp);
    }

    @Implementation
    protected static void RGBAToNV21(byte[] in, byte[] out, int w, int h) {
        checkSize(w, h);
        need(in, (long) w * h * 4, "RGBA input");
        need(out, yuvLength(w, h), "NV21 output");
        int cw = (w + 1) / 2;
        int ch = (h + 1) / 2;
        for (int i = 0; i < w * h; i++) {
            int r = in[4 * i] & 0xff, g = in[4 * i + 1] & 0xff, b = in[4 * i + 2] & 0xff;
            out[i] = (byte) clamp(16 + 0.256788 * r + 0.504129 * g + 0.097906 * b);
        }
        for (int cy = 0; cy < ch; cy++) {
            for (int cx = 0; cx < cw; cx++) {
                double r = 0, g = 0, b = 0;
                int n = 0;
                for (int y = 2 * cy; y < Math.min(2 * cy + 2, h); y++) {
                    for (int x = 2 * cx; x < Math.min(2 * cx + 2, w); x++) {
                        int p = 4 * (y * w + x);
                        r += in[p] & 0xff;
                        g += in[p + 1] & 0xff;
                        b += in[p + 2] & 0xff;
                        n++;
                    }
                }
                r /= n;
                g /= n;
                b /= n;
                int at = w * h + 2 * (cy * cw + cx);
                out[at] = (byte) clamp(128 + 0.439216 * r - 0.367788 * g - 0.071427 * b);
                out[at + 1] = (byte) clamp(128 - 0.148223 * r - 0.290993 * g + 0.439216 * b);
            }
        }
    }

    @Implementation
    protected static void NV21Resize(byte[] src, byte[] dst, int sw, int sh, int dw, int dh) {
        resize(src, dst, sw, sh, dw, dh);
    }

    @Implementation
    protected static void NV12Resize(byte[] src, byte[] dst, int sw, int sh, int dw, int dh) {
        resize(src, dst, sw, sh, dw, dh);
    }

    /** BT.601 limited range YUV to an ARGB colour int (alpha 255). */
    static int yuvToArgb(int y, int u, int v) {
        double c = 1.164383 * (y - 16);
        double d = u - 128;
        double e = v - 128;
        return 0xff000000 | clamp(c + 1.596027 * e) << 16
                | clamp(c - 0.391762 * d - 0.812968 * e) << 8 | clamp(c + 2.017232 * d);
    }

    /** The w x h frame as ARGB colour ints, in rows. */
    static int[] decode(byte[] in, int w, int h, int layout) {
        checkSize(w, h);
        need(in, yuvLength(w, h), "YUV input");
        int cw = (w + 1) / 2;
        int ch = (h + 1) / 2;
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = (y / 2) * cw + x / 2;
                int u, v;
                if (layout == YV12) {
                    v = in[w * h + c] & 0xff;
                    u = in[w * h + cw * ch + c] & 0xff;
                } else {
                    int first = in[w * h + 2 * c] & 0xff;
                    int second = in[w * h + 2 * c + 1] & 0xff;
                    v = layout == NV21 ? first : second;
                    u = layout == NV21 ? second : first;
                }
                px[y * w + x] = yuvToArgb(in[y * w + x] & 0xff, u, v);
            }
        }
        return px;
    }

    /** The w x h pixels turned clockwise; 90 and 270 give an h x w result. */
    static int[] rotate(int[] px, int w, int h, int rotation) {
        if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
            throw new IllegalArgumentException("rotation must be 0, 90, 180 or 270, not " + rotation);
        }
        int[] out = new int[px.length];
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
                out[to] = px[y * w + x];
            }
        }
        return out;
    }

    static void writeRgba(int[] px, byte[] out) {
        need(out, (long) px.length * 4, "RGBA output");
        for (int i = 0; i < px.length; i++) {
            out[4 * i] = (byte) (px[i] >> 16);
            out[4 * i + 1] = (byte) (px[i] >> 8);
            out[4 * i + 2] = (byte) px[i];
            out[4 * i + 3] = (byte) (px[i] >>> 24);
        }
    }

    static void writeBitmap(int[] px, int w, int h, int rotation, Bitmap bmp) {
        if (bmp == null || !bmp.isMutable() || bmp.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("bitmap must be a mutable ARGB_8888 bitmap");
        }
        int ow = rotation % 180 == 0 ? w : h;
        int oh = rotation % 180 == 0 ? h : w;
        if (bmp.getWidth() != ow || bmp.getHeight() != oh) {
            throw new IllegalArgumentException("bitmap is " + bmp.getWidth() + "x" + bmp.getHeight()
                    + ", the output is " + ow + "x" + oh);
        }
        bmp.setPixels(px, 0, ow, 0, 0, ow, oh);
    }

    static void resize(byte[] src, byte[] dst, int sw, int sh, int dw, int dh) {
        checkSize(sw, sh);
        checkSize(dw, dh);
        need(src, yuvLength(sw, sh), "source frame");
        need(dst, yuvLength(dw, dh), "destination frame");
        scalePlane(src, 0, sw, sh, 1, dst, 0, dw, dh);
        int scw = (sw + 1) / 2, sch = (sh + 1) / 2, dcw = (dw + 1) / 2, dch = (dh + 1) / 2;
        for (int channel = 0; channel < 2; channel++) {
            scalePlane(src, sw * sh + channel, scw, sch, 2, dst, dw * dh + channel, dcw, dch);
        }
    }

    /** Bilinear scaling of one plane whose samples sit `step` bytes apart from `from` on. */
    static void scalePlane(byte[] src, int from, int sw, int sh, int step, byte[] dst, int to, int dw, int dh) {
        for (int dy = 0; dy < dh; dy++) {
            double sy = Math.max(0, Math.min(sh - 1, (dy + 0.5) * sh / dh - 0.5));
            int y0 = (int) sy;
            int y1 = Math.min(y0 + 1, sh - 1);
            double fy = sy - y0;
            for (int dx = 0; dx < dw; dx++) {
                double sx = Math.max(0, Math.min(sw - 1, (dx + 0.5) * sw / dw - 0.5));
                int x0 = (int) sx;
                int x1 = Math.min(x0 + 1, sw - 1);
                double fx = sx - x0;
                double top = (src[from + step * (y0 * sw + x0)] & 0xff) * (1 - fx)
                        + (src[from + step * (y0 * sw + x1)] & 0xff) * fx;
                double bottom = (src[from + step * (y1 * sw + x0)] & 0xff) * (1 - fx)
                        + (src[from + step * (y1 * sw + x1)] & 0xff) * fx;
                dst[to + step * (dy * dw + dx)] = (byte) clamp(top * (1 - fy) + bottom * fy);
            }
        }
    }

    static long yuvLength(int w, int h) {
        return (long) w * h + 2L * ((w + 1) / 2) * ((h + 1) / 2);
    }

    static void checkSize(int w, int h) {
        if (w <= 0 || h <= 0) {
            throw new IllegalArgumentException("width and height must be > 0, not " + w + "x" + h);
        }
    }

    static void need(byte[] data, long length, String what) {
        if (data == null || data.length < length) {
            throw new IllegalArgumentException(what + " needs " + length + " bytes, has "
                    + (data == null ? "none" : String.valueOf(data.length)));
        }
    }

    static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
