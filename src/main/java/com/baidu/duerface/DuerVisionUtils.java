package com.baidu.duerface;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Static helpers that check sizes, allocate output buffers and call the native Libyuv routines.
 * Every failure is logged and reported as a null return or an untouched output, never thrown.
 */
public class DuerVisionUtils {
    public static String TAG_UTILS = "DUER_FACE_UTILS";

    /**
     * 将 nv12 转 RGBA
     * @param input 输入的 nv12 帧数据
     * @param width 输入的 nv12 的宽
     * @param height 输入的 nv12 的高
     * @return 返回的是 RGBA 格式的帧数据，byte 数组
     */
    public static byte[] nv12ToRGBA(byte[] input, int width, int height) {
        if (width <= 0 || height <= 0) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils nv21ToRGBA: input width and height must bigger than 0!");
            return null;
        }
        if (input == null) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils nv21ToRGBA: input byte data is null!");
            return null;
        }
        // A 4:2:0 frame is a full-size Y plane plus chroma at a quarter of that size, so 640x480
        // needs 640*480*3/2 = 460800 bytes. Longer input is accepted and the tail is ignored.
        if (input.length < (width * height * 3 / 2)) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils nv21ToRGBA: The length of input byte data doesn't match the width and height!");
            return null;
        }
        byte[] frameRGBA = null;
        try {
            // RGBA takes 4 bytes per pixel, so 640x480 needs 1228800 bytes. If allocation fails,
            // frameRGBA stays null and null is returned.
            frameRGBA = new byte[width * height * 4];
            Libyuv.NV12ToRGBA(input, frameRGBA, width, height);
        } catch (OutOfMemoryError e) {
            Log.e(TAG_UTILS, "Out of memory when convert nv12 to RGBA and return null as result: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG_UTILS, "Exception when convert nv12 to RGBA and return null as result: " + e.getMessage());
        }
        return frameRGBA;
    }

    /**
     * 将 nv12 转成 RGBA
     * @param input 输入的 nv12 数据
     * @param output 输出的 RGBA 数据
     * @param width 输入的 nv12 的宽
     * @param height 输入的 nv12 的高
     */
    public static void nv12ToRGBA(byte[] input, byte[] output, int width, int height) {
        if (width <= 0 || height <= 0) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils nv21ToRGBA: input width and height must bigger than 0!");
            return;
        }
        if (input == null) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils nv21ToRGBA: input byte data is null!");
            return;
        }
        if (input.length < (width * height * 3 / 2)) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils nv21ToRGBA: The length of input byte data doesn't match the width and height!");
            return;
        }
        try {
            Libyuv.NV12ToRGBA(input, output, width, height);
        } catch (Exception e) {
            Log.e(TAG_UTILS, "Exception when convert nv12 to RGBA and return null as result: " + e.getMessage());
        }
    }

    /**
     * nv12 缩放
     * @param input 输入的 nv12 帧数据
     * @param srcWidth 输入的 nv12 的缩放前的宽度
     * @param srcHeight 输入的 nv12 的缩放前的高
     * @param dstWidth 输入的 nv12 的缩放后的宽度
     * @param dstHeight 输入的 nv12 的缩放后的高度
     * @return 返回的是 nv12 数据
     */
    public byte[] nv12Resize(byte[] input, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        byte[] output = null;
        try {
            // The size of the resized 4:2:0 frame is derived from the destination dimensions. For
            // 320x240 that is 115200 bytes.
            output = new byte[dstWidth * dstHeight * 3 / 2];
            Libyuv.NV12Resize(input, output, srcWidth, srcHeight, dstWidth, dstHeight);
        } catch (OutOfMemoryError e) {
            Log.e(TAG_UTILS, "Out of memory when nv12Resize and return null as result: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG_UTILS, "Exception when nv12Resize and return null as result: " + e.getMessage());
        }
        return output;
    }

    /**
     * 将 nv12 转 Bitmap 并旋转
     * @param nv12Data 输入的 nv12 帧数据
     * @param width 输入的 nv12 的宽
     * @param height 输入的 nv12 的高度
     * @param rotation 旋转角度
     * @return 返回的是 Bitmap，需要自己释放
     */
    public static Bitmap nv12ToBitmapWithRotation(byte[] nv12Data, int width, int height, int rotation) {
        if (width <= 0 || height <= 0) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils yv12ToBitmap: input width and height must bigger than 0!");
            return null;
        }
        if (nv12Data == null) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils yv12ToBitmap: input byte data is null!");
            return null;
        }
        if (nv12Data.length < (width * height * 3 / 2)) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils yv12ToBitmap: The length of input byte data doesn't match the width and height!");
            return null;
        }
        Bitmap bmp = null;
        try {
            // The bitmap has the rotated size: 90 and 270 degrees swap width and height.
            bmp = Bitmap.createBitmap(rotation % 180 == 0 ? width : height, rotation % 180 == 0 ? height : width, Bitmap.Config.ARGB_8888);
            Libyuv.NV12ToBitmapWithRotation(nv12Data, bmp, width, height, rotation);
        } catch (OutOfMemoryError e) {
            Log.e(TAG_UTILS, "Out of memory when convert nv12 to Bitmap with rotation and return null as result: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG_UTILS, "Exception when convert nv12 to Bitmap with rotation and return null as result: " + e.getMessage());
        }
        return bmp;
    }

    // 缩放结果缓冲区，在目标尺寸不变时复用
    public static byte[] yuvResizeBytes = null;
    /**
     * 将 nv21 缩放
     * @param input 输入的 nv21 帧数据
     * @param srcWidth 输入的 nv21 的缩放前的宽度
     * @param srcHeight 输入的 nv21 的缩放前的高
     * @param dstWidth 输出的 nv21 的缩放后的宽度
     * @param dstHeight 输出的 nv21 的缩放后的高度
     * @return 返回的是 nv21 数据
     */
    public static byte[] nv21Resize(byte[] input, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        try {
            // The buffer is reallocated only when the destination size changes. Frames that
            // alternate between two sizes allocate on every call.
            if(yuvResizeBytes == null || yuvResizeBytes.length != dstWidth * dstHeight *3 / 2){
                yuvResizeBytes = new byte[dstWidth * dstHeight *3 / 2];
                Log.e(TAG_UTILS, "new a nv21 resize buffer");
            }
            Libyuv.NV21Resize(input, yuvResizeBytes, srcWidth, srcHeight, dstWidth, dstHeight);
        } catch (OutOfMemoryError e) {
            Log.e(TAG_UTILS, "Out of memory when nv21Resize and return null as result: " + e.getMessage());
            return null;
        } catch (Exception e) {
            Log.e(TAG_UTILS, "Exception when nv21Resize and return null as result: " + e.getMessage());
            return null;
        }
        return yuvResizeBytes;
    }

    /**
     * 将 nv21 转 RGBA
     * @param input 输入的 nv21 帧数据
     * @param width 输入的 nv21 的宽
     * @param height 输入的 nv21 的高
     * @return 返回的是 RGBA 格式的帧数据，byte 数组
     */
    public static byte[] nv21ToRGBA(byte[] input, int width, int height) {
        if (width <= 0 || height <= 0) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils nv21ToRGBA: input width and height must bigger than 0!");
            return null;
        }
        if (input == null) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils nv21ToRGBA: input byte data is null!");
            return null;
        }
        if (input.length < (width * height * 3 / 2)) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils nv21ToRGBA: The length of input byte data doesn't match the width and height!");
            return null;
        }
        byte[] frameRGBA = null;
        try {
            frameRGBA = new byte[width * height * 4];
            Libyuv.NV21ToRGBA(input, frameRGBA, width, height);
        } catch (OutOfMemoryError e) {
            Log.e(TAG_UTILS, "Out of memory when convert nv21 to RGBA and return null as result: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG_UTILS, "Exception when convert nv21 to RGBA and return null as result: " + e.getMessage());
        }
        return frameRGBA;
    }

    /**
     * 将 nv21 转 RGBA。
     * @param input 输入的 nv21 帧数据
     * @param width 输入的 nv21 的宽
     * @param height 输入的 nv21 的高
     * @param output 输出的 RGBA 数据
     */
    public static void nv21ToRGBA(byte[] input, byte[] output, int width, int height) {
        if (width <= 0 || height <= 0) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils nv21ToRGBA: input width and height must bigger than 0!");
            return;
        }
        if (input == null) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils nv21ToRGBA: input byte data is null!");
            return;
        }
        if (input.length < (width * height * 3 / 2)) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils nv21ToRGBA: The length of input byte data doesn't match the width and height!");
            return;
        }
        try {
            Libyuv.NV21ToRGBA(input, output, width, height);
        } catch (Exception e) {
            Log.e(TAG_UTILS, "Exception when convert nv21 to RGBA and return null as result: " + e.getMessage());
        }
    }

    /**
     * 将 nv21 转 Bitmap 并旋转
     * @param nv21Data 输入的 nv21 帧数据
     * @param width 输入的 nv21 的宽
     * @param height 输入的 nv21 的高度
     * @param rotation 旋转角度
     * @return 返回的是 Bitmap，需要自己释放
     */
    public static Bitmap nv21ToBitmapWithRotation(byte[] nv21Data, int width, int height, int rotation) {
        if (width <= 0 || height <= 0) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils nv21ToBitmap: input width and height must bigger than 0!");
            return null;
        }
        if (nv21Data == null) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils nv21ToBitmap: input byte data is null!");
            return null;
        }
        if (nv21Data.length < (width * height * 3 / 2)) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils nv21ToBitmap: The length of input byte data doesn't match the width and height!");
            return null;
        }
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(rotation % 180 == 0 ? width : height, rotation % 180 == 0 ? height : width, Bitmap.Config.ARGB_8888);
            Libyuv.NV21ToBitmapWithRotation(nv21Data, bmp, width, height, rotation);
        } catch (OutOfMemoryError e) {
            Log.e(TAG_UTILS, "Out of memory when convert bytes to Bitmap and return null Bitmap: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG_UTILS, "Exception when convert bytes to Bitmap and return null Bitmap: " + e.getMessage());
        }
        return bmp;
    }

    /**
     * 将 nv21 转 Bitmap
     * @param nv21Data 输入的 nv21 帧数据
     * @param width 输入的 nv21 的宽
     * @param height 输入的 nv21 的高度
     * @return 返回的是 Bitmap
     */
    public static Bitmap nv21ToBitmap(byte[] nv21Data, int width, int height) {
        if (width <= 0 || height <= 0) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils nv21ToBitmap: input width and height must bigger than 0!");
            return null;
        }
        if (nv21Data == null) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils nv21ToBitmap: input byte data is null!");
            return null;
        }
        if (nv21Data.length < (width * height * 3 / 2)) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils nv21ToBitmap: The length of input byte data doesn't match the width and height!");
            return null;
        }
        // These checks repeat those in nv21ToBitmapWithRotation. Rotation 0 keeps the bitmap in
        // the input orientation.
        return nv21ToBitmapWithRotation(nv21Data, width, height, 0);
    }

    /**
     * 将 nv21 转 RGBA。如果传入 rotation 角度，将对输出 RGBA 旋转相应的角度
     * @param bytes_nv21 输入的 nv21 帧数据
     * @param width 输入的 nv21 的宽
     * @param height 输入的 nv21 的高
     * @param rotation 输出的 RGBA 相对于输入的 nv21 旋转多少度
     * @return 返回 RGBA 格式的帧数据，byte 数组
     */
    public static byte[] nv21ToRGBAWithRotation(byte[] bytes_nv21, int width, int height, int rotation) {
        if (width <= 0 || height <= 0) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils nv21ToRGBA: input width and height must bigger than 0!");
            return null;
        }
        if (bytes_nv21 == null) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils nv21ToRGBA: input byte data is null!");
            return null;
        }
        if (bytes_nv21.length < (width * height * 3 / 2)) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils nv21ToRGBA: The length of input byte data doesn't match the width and height!");
            return null;
        }
        byte[] frameRGBA = null;
        try {
            // The rotated output has the same byte count as the input, width*height*4, for any
            // rotation. Only the layout differs.
            frameRGBA = new byte[width * height * 4];
            Libyuv.NV21ToRGBAWithRotation(bytes_nv21, frameRGBA, width, height, rotation);
        } catch (OutOfMemoryError e) {
            Log.e(TAG_UTILS, "Out of memory when convert nv21 to RGBA with rotation and return null as result: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG_UTILS, "Exception when convert nv21 to RGBA with rotation and return null as result: " + e.getMessage());
        }
        return frameRGBA;
    }

    /**
     * RGBA 格式转换为 Bitmap。
     * @param frameRGBA rgba 数据
     * @param width frameRGBA 数据的宽
     * @param height frameRGBA 数据的高
     * @return Bitmap，需要手动进行回收处理
     */
    public static Bitmap rgbaToBitmap(byte[] frameRGBA, int width, int height) {
        if (width <= 0 || height <= 0) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils rgbaToBitmap: input width and height must bigger than 0!");
            return null;
        }
        if (frameRGBA == null) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils rgbaToBitmap: input byte data is null!");
            return null;
        }
        if (frameRGBA.length < (width * height * 4)) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils rgbaToBitmap: The length of input byte data doesn't match the width and height!");
            return null;
        }
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(ByteBuffer.wrap(frameRGBA));
        } catch (OutOfMemoryError e) {
            Log.e(TAG_UTILS, "Out of memory when convert RGBA to Bitmap and return null as result: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG_UTILS, "Exception when convert RGBA to Bitmap and return null as result: " + e.getMessage());
        }
        return bmp;
    }

    /**
     * 将 RGBA 格式转为 nv21 格式。
     * @param rgbaData 输入的 rgba 数据
     * @param width rgba 数据的宽
     * @param height rgba 数据的高
     * @return nv21 格式帧数据
     */
    public static byte[] rgbaToNV21(byte[] rgbaData, int width, int height) {
        if (width <= 0 || height <= 0) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils rgbaToNV21: input width and height must bigger than 0!");
            return null;
        }
        if (rgbaData == null) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils rgbaToNV21: input byte data is null!");
            return null;
        }
        if (rgbaData.length < (width * height * 4)) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils rgbaToNV21: The length of input byte data doesn't match the width and height!");
            return null;
        }
        byte[] frameNV21 = null;
        try {
            // 640x480 RGBA yields 460800 bytes of NV21.
            frameNV21 = new byte[width * height * 3 / 2];
            Libyuv.RGBAToNV21(rgbaData, frameNV21, width, height);
        } catch (OutOfMemoryError e) {
            Log.e(TAG_UTILS, "Out of memory when convert RGBA to nv21 and return null as result: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG_UTILS, "Exception when convert RGBA to nv21 and return null as result: " + e.getMessage());
        }
        return frameNV21;
    }

    /**
     * 将 rgba 格式的数据旋转指定角度，旋转角度只支持 [0, 180]
     * @param rgbaData 需要旋转的 rgba 数据
     * @param width rgba 数据的宽
     * @param height rgba 数据的高
     * @param rotation 旋转角度，只支持 [0, 180]
     * @return 旋转之后的 rgba 数据，角度为 0 时返回输入数据本身
     */
    public static byte[] rotateRGBA(byte[] rgbaData, int width, int height, int rotation) {
        if (width <= 0 || height <= 0) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils rotateRGBA: input width and height must bigger than 0!");
            return null;
        }
        if (rgbaData == null) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils rotateRGBA: input byte data is null!");
            return null;
        }
        if (rgbaData.length < (width * height * 4)) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils rotateRGBA: The length of input byte data doesn't match the width and height!");
            return null;
        }
        // Any value other than 0 or 180 returns null. A 90 degree rotation would swap width and
        // height, and that is not handled here.
        if (rotation != 0 && rotation != 180) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils rotateRGBA: only support rotate 0 or 180 degree currently!");
            return null;
        }
        byte[] frameRGBA = null;
        if (rotation == 0) {
            // Rotation 0 returns the same array, not a copy. Changes to the result also change the
            // input.
            frameRGBA = rgbaData;
        } else {
            try {
                frameRGBA = new byte[rgbaData.length];
                Libyuv.RotateRGBA(rgbaData, frameRGBA, width, height, rotation);
            } catch (OutOfMemoryError e) {
                Log.e(TAG_UTILS, "Out of memory when rotateRGBA and return null as result: " + e.getMessage());
            } catch (Exception e) {
                Log.e(TAG_UTILS, "Exception when rotateRGBA and return null as result: " + e.getMessage());
            }
        }
        return frameRGBA;
    }

    /**
     * 将 YV12 转 RGBA
     * @param input 输入的 YV12 帧数据
     * @param width 输入的 YV12 的宽
     * @param height 输入的 YV12 的高
     * @return 返回 RGBA 格式的帧数据，byte 数组
     */
    public static byte[] yv12ToRGBA(byte[] input, int width, int height) {
        if (width <= 0 || height <= 0) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils yv12ToRGBA: input width and height must bigger than 0!");
            return null;
        }
        if (input == null) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils yv12ToRGBA: input byte data is null!");
            return null;
        }
        // YV12 is also 4:2:0 and needs 3/2 bytes per pixel. It differs from NV21 only in plane
        // layout.
        if (input.length < (width * height * 3 / 2)) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils yv12ToRGBA: The length of input byte data doesn't match the width and height!");
            return null;
        }
        byte[] frameRGBA = null;
        try {
            frameRGBA = new byte[width * height * 4];
            Libyuv.YV12ToRGBA(input, frameRGBA, width, height);
        } catch (OutOfMemoryError e) {
            Log.e(TAG_UTILS, "Out of memory when convert yv12 to RGBA and return null as result: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG_UTILS, "Exception when convert yv12 to RGBA and return null as result: " + e.getMessage());
        }
        return frameRGBA;
    }

    /**
     * 将 YV12 转 RGBA。
     * @param input 输入的 YV12 帧数据
     * @param width 输入的 YV12 的宽
     * @param height 输入的 YV12 的高
     * @param output 输出的 RGBA 数据
     */
    public static void yv12ToRGBA(byte[] input, byte[] output, int width, int height) {
        if (width <= 0 || height <= 0) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils yv12ToRGBA: input width and height must bigger than 0!");
            return;
        }
        if (input == null) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils yv12ToRGBA: input byte data is null!");
            return;
        }
        if (input.length < (width * height * 3 / 2)) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils yv12ToRGBA: The length of input byte data doesn't match the width and height!");
            return;
        }
        try {
            Libyuv.YV12ToRGBA(input, output, width, height);
        } catch (Exception e) {
            Log.e(TAG_UTILS, "Exception when convert yv12 to RGBA and return null as result: " + e.getMessage());
        }
    }

    /**
     * 将 YV12 转 Bitmap
     * @param input 输入的 YV12 帧数据
     * @param width 输入的 YV12 的宽
     * @param height 输入的 YV12 的高
     * @return 返回的是 Bitmap
     */
    public static Bitmap yv12ToBitmap(byte[] input, int width, int height) {
        if (width <= 0 || height <= 0) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils yv12ToBitmap: input width and height must bigger than 0!");
            return null;
        }
        if (input == null) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils yv12ToBitmap: input byte data is null!");
            return null;
        }
        if (input.length < (width * height * 3 / 2)) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils yv12ToBitmap: The length of input byte data doesn't match the width and height!");
            return null;
        }
        return yv12ToBitmapWithRotation(input, width, height, 0);
    }

    /**
     * 将 YV12 转 Bitmap 并旋转
     * @param yv12Data 输入的 yv12 帧数据
     * @param width 输入的 yv12 的宽
     * @param height 输入的 yv12 的高度
     * @param rotation 旋转角度
     * @return 返回的是 Bitmap，需要自己释放
     */
    public static Bitmap yv12ToBitmapWithRotation(byte[] yv12Data, int width, int height, int rotation) {
        if (width <= 0 || height <= 0) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils yv12ToBitmap: input width and height must bigger than 0!");
            return null;
        }
        if (yv12Data == null) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils yv12ToBitmap: input byte data is null!");
            return null;
        }
        if (yv12Data.length < (width * height * 3 / 2)) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils yv12ToBitmap: The length of input byte data doesn't match the width and height!");
            return null;
        }
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(rotation % 180 == 0 ? width : height, rotation % 180 == 0 ? height : width, Bitmap.Config.ARGB_8888);
            Libyuv.YV12ToBitmapWithRotation(yv12Data, bmp, width, height, rotation);
        } catch (OutOfMemoryError e) {
            Log.e(TAG_UTILS, "Out of memory when convert yv12 to Bitmap with rotation and return null as result: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG_UTILS, "Exception when convert yv12 to Bitmap with rotation and return null as result: " + e.getMessage());
        }
        return bmp;
    }

    /**
     * Bitmap 转 RGBA
     * @param bitmap 输入的 Bitmap 对象
     * @return 返回 RGBA 格式数据
     */
    public static byte[] bitmapToRGBA(Bitmap bitmap) {
        if (bitmap == null) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils bitmapToRGBA: input Bitmap is null!");
            return null;
        }

        byte[] frameRGBA = null;
        try {
            // getByteCount equals rowBytes*height. Only an ARGB_8888 bitmap yields the 4-byte RGBA
            // layout that rgbaToNV21 expects. Other configs give a different size, which can then
            // fail its length check.
            ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(byteBuffer);
            frameRGBA = byteBuffer.array();
        } catch (OutOfMemoryError e) {
            Log.e(TAG_UTILS, "Out of memory when bitmapToRGBA and return null as result: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG_UTILS, "Exception when bitmapToRGBA and return null as result: " + e.getMessage());
        }
        return frameRGBA;
    }

    /**
     * Bitmap 转 NV21
     * @param bitmap 输入的 Bitmap 对象
     * @return 返回 NV21 格式数据
     */
    public static byte[] bitmapToNV21(Bitmap bitmap) {
        if (bitmap == null) {
            Log.e(TAG_UTILS, "Error in DuerVisionUtils bitmapToNV21: input Bitmap is null!");
            return null;
        }

        byte[] frameRGBA = bitmapToRGBA(bitmap);
        if (frameRGBA == null) {
            return null;
        }
        // Passes the pixel width and height. This matches the buffer only when rowBytes is exactly
        // width*4.
        return rgbaToNV21(frameRGBA, bitmap.getWidth(), bitmap.getHeight());
    }
}
