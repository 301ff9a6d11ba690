/*
 * Declares native image routines in the "Face" library, which the static block loads when the
 * class is first initialized, before any native call. Callers must pass output arrays or Bitmaps
 * already sized for the result. DuerVisionUtils makes RGBA arrays of width*height*4, YUV arrays of
 * width*height*3/2, and Bitmaps with width and height swapped for 90 and 270 degrees.
 */
package com.baidu.duerface;

import android.graphics.Bitmap;

public class Libyuv{
    static {
        System.loadLibrary("Face");
    }
    public static native void NV21ToRGBA(byte[] InputYUV, byte[] OutputRGBA, int Width, int Height);
    public static native void NV21ToRGBAWithRotation(byte[] InputYUV, byte[] OutputRGBA, int Width, int Height, int rotate);
    public static native void RotateRGBA(byte[] InputRGBA, byte[] OutputRGBA, int Width, int Height, int rotate);
    public static native void NV12ToRGBA(byte[] InputYUV, byte[] OutputRGBA, int Width, int Height);
    /**
     * The target Bitmap is written in place and must already have the rotated size.
     */
    public static native void NV21ToBitmapWithRotation(byte[] input_nv21_frame, Bitmap bmp, int width, int height, int rotation);
    public static native void NV12ToBitmapWithRotation(byte[] input_nv12_frame, Bitmap bmp, int width, int height, int rotation);
    public static native void RGBAToNV21(byte[] input_rgba, byte[] output_nv21, int width, int height);
    public static native void YV12ToRGBA(byte[] InputYUV, byte[] OutputRGBA, int Width, int Height);
    public static native void YV12ToBitmapWithRotation(byte[] input_yv12_frame, Bitmap bmp, int width, int height, int rotation);
    public static native void NV21Resize(byte[] source_data, byte[] dst_data, int src_width, int src_height, int dst_wdith, int dst_height);
    public static native void NV12Resize(byte[] source_data, byte[] dst_data, int src_width, int src_height, int dst_wdith, int dst_height);
}
