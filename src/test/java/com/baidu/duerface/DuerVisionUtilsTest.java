package com.baidu.duerface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * DuerVisionUtils conversions, through the Libyuv stand-in (BT.601 limited range).
 * Host note: a Bitmap's pixel memory is R,G,B,A on Android; Robolectric's native graphics keep it
 * as B,G,R,A (and the legacy shadow as ARGB ints), so the byte-level Bitmap paths (rgbaToBitmap,
 * bitmapToRGBA, bitmapToNV21) are checked on greys, where the two orders agree; colours are
 * checked through getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DuerVisionUtilsTest {
    // 4x2 frames: left 2x2 block pure red (Y 81, U 90, V 240), right block pure blue (Y 41, U 240, V 110)
    private static final byte[] RED_BLUE_NV21 = bytes(81, 81, 41, 41, 81, 81, 41, 41, 240, 90, 110, 240);
    /**
     * NV12 puts U before V in each pair (red 90,240; blue 240,110). NV21 has V first. YV12 has the
     * whole V plane, then the whole U plane.
     */
    private static final byte[] RED_BLUE_NV12 = bytes(81, 81, 41, 41, 81, 81, 41, 41, 90, 240, 240, 110);
    private static final byte[] RED_BLUE_YV12 = bytes(81, 81, 41, 41, 81, 81, 41, 41, 240, 110, 90, 240);

    @Test
    public void cameraFrameToBitmapAndBack() {
        // A 2x2 NV21 frame is four Y bytes then one V,U pair: V 240, U 90 is red.
        Bitmap red = DuerVisionUtils.nv21ToBitmap(bytes(81, 81, 81, 81, 240, 90), 2, 2);
        assertEquals(2, red.getWidth());
        assertEquals(2, red.getHeight());
        assertColor(255, 0, 0, red.getPixel(1, 1));

        // With neutral chroma, Y 71 gives (71 - 16) * 255 / 219 = 64. Grey frames survive the
        // round trip byte for byte.
        byte[] greys = bytes(16, 71, 126, 235, 128, 128);
        Bitmap bmp = DuerVisionUtils.nv21ToBitmap(greys, 2, 2);
        assertEquals(Color.rgb(64, 64, 64), bmp.getPixel(1, 0));
        assertArrayEquals(greys, DuerVisionUtils.bitmapToNV21(bmp));
    }

    @Test
    public void eachLayoutReadsItsOwnChromaOrder() {
        for (byte[] rgba : new byte[][]{DuerVisionUtils.nv21ToRGBA(RED_BLUE_NV21, 4, 2),
                DuerVisionUtils.nv12ToRGBA(RED_BLUE_NV12, 4, 2), DuerVisionUtils.yv12ToRGBA(RED_BLUE_YV12, 4, 2)}) {
            // In the 4-wide frame, pixels 0, 1, 4, 5 are the left 2x2 block and 2, 3, 6, 7 the
            // right.
            for (int i : new int[]{0, 1, 4, 5}) {
                assertColor(255, 0, 0, rgba(rgba, i));
            }
            for (int i : new int[]{2, 3, 6, 7}) {
                assertColor(0, 0, 255, rgba(rgba, i));
            }
        }
        // the same bytes read as NV12 swap U and V: no longer red
        assertEquals(15, DuerVisionUtils.nv12ToRGBA(RED_BLUE_NV21, 4, 2)[0]);

        // The caller's buffer is filled in place; it needs width * height * 4 bytes and is reused
        // below.
        byte[] out = new byte[2 * 2 * 4];
        // Y 16 is black and Y 235 is white in limited range.
        DuerVisionUtils.nv21ToRGBA(bytes(16, 235, 16, 235, 128, 128), out, 2, 2);
        assertColor(0, 0, 0, rgba(out, 0));
        assertColor(255, 255, 255, rgba(out, 1));
        // In a 2x2 YV12 frame, V 34 comes before U 54; with Y 145 this decodes to green.
        DuerVisionUtils.yv12ToRGBA(bytes(145, 145, 145, 145, 34, 54), out, 2, 2);
        assertColor(0, 255, 0, rgba(out, 3));
    }

    @Test
    public void rotationsTurnClockwise() {
        // 4x2 black frame with one white pixel at (1, 0)
        byte[] frame = YuvFrames.box(YuvFrames.grey(4, 2, 16), 4, 1, 0, 1, 0, 235);
        // As indices: 90 gives 1 * 2 + 1 = 3, 180 gives 1 * 4 + 2 = 6, 270 gives 2 * 2 + 0 = 4.
        int[] whiteAt = {1, 3, 6, 4}; // 0: (1,0) of 4x2; 90: (1,1) of 2x4; 180: (2,1) of 4x2; 270: (0,2) of 2x4
        for (int turn = 0; turn < 4; turn++) {
            byte[] rgba = DuerVisionUtils.nv21ToRGBAWithRotation(frame, 4, 2, turn * 90);
            for (int i = 0; i < 8; i++) {
                // This checks the red byte of each pixel: white 255 reads as byte -1, black
                // exactly 0.
                assertEquals("rotation " + turn * 90 + " pixel " + i, i == whiteAt[turn] ? -1 : 0, rgba[4 * i]);
            }
        }

        Bitmap turned = DuerVisionUtils.nv21ToBitmapWithRotation(frame, 4, 2, 90);
        assertEquals(2, turned.getWidth());
        assertEquals(4, turned.getHeight());
        assertEquals(Color.WHITE, turned.getPixel(1, 1));
        // With neutral chroma every layout decodes the same luma, so one frame serves the NV21,
        // NV12 and YV12 paths.
        assertEquals(Color.WHITE, DuerVisionUtils.yv12ToBitmapWithRotation(frame, 4, 2, 270).getPixel(0, 2));
        assertEquals(Color.WHITE, DuerVisionUtils.nv12ToBitmapWithRotation(frame, 4, 2, 180).getPixel(2, 1));
        assertEquals(Color.WHITE, DuerVisionUtils.nv12ToBitmapWithRotation(frame, 4, 2, 90).getPixel(1, 1));

        byte[] upright = DuerVisionUtils.nv21ToRGBA(frame, 4, 2);
        assertArrayEquals(DuerVisionUtils.nv21ToRGBAWithRotation(frame, 4, 2, 180),
                DuerVisionUtils.rotateRGBA(upright, 4, 2, 180));
        // Rotation 0 returns the input array itself, not a copy.
        assertSame(upright, DuerVisionUtils.rotateRGBA(upright, 4, 2, 0));
        // rotateRGBA gives null for a quarter turn, unlike the nv21...WithRotation paths.
        assertNull(DuerVisionUtils.rotateRGBA(upright, 4, 2, 90));
    }

    @Test
    public void rgbaToNV21AveragesChromaOverEachBlock() {
        // red, blue / blue, red
        byte[] rgba = bytes(255, 0, 0, 255, 0, 0, 255, 255, 0, 0, 255, 255, 255, 0, 0, 255);
        // Each pixel keeps its own Y (81 red, 41 blue). Chroma is the block mean in V,U order: V
        // (240 + 110) / 2 = 175, U (90 + 240) / 2 = 165.
        assertArrayEquals(bytes(81, 41, 41, 81, 175, 165), DuerVisionUtils.rgbaToNV21(rgba, 2, 2));

        byte[] grey = bytes(0, 0, 0, 255, 64, 64, 64, 255, 128, 128, 128, 255, 255, 255, 255, 255);
        Bitmap bmp = DuerVisionUtils.rgbaToBitmap(grey, 2, 2);
        // Pixel (0, 1) is the third RGBA entry, the 128 grey.
        assertEquals(Color.rgb(128, 128, 128), bmp.getPixel(0, 1));
        assertArrayEquals(grey, DuerVisionUtils.bitmapToRGBA(bmp));
    }

    @Test
    public void resizeIsBilinearPerPlane() {
        // 4x4 -> 2x2: each output pixel is the mean of its 2x2 block, the chroma pairs likewise
        byte[] big = bytes(10, 20, 100, 100, 30, 40, 100, 100, 0, 0, 200, 200, 0, 0, 200, 202,
                100, 50, 110, 60, 120, 70, 130, 80);
        // Y block means: (10 + 20 + 30 + 40) / 4 = 25, 100, 0, and 802 / 4 = 200.5, rounded to
        // 201. Chroma means: (100 + 110 + 120 + 130) / 4 = 115 and (50 + 60 + 70 + 80) / 4 = 65.
        assertArrayEquals(bytes(25, 100, 0, 201, 115, 65), DuerVisionUtils.nv21Resize(big, 4, 4, 2, 2));

        // 2x2 -> 4x4 (edges held): 0 and 200 become 0, 50, 150, 200
        byte[] small = bytes(0, 200, 0, 200, 128, 128);
        byte[] up = DuerVisionUtils.nv21Resize(small, 2, 2, 4, 4);
        // Only the first Y row is compared: the inner samples fall at a quarter and three quarters
        // of 0..200.
        assertArrayEquals(bytes(0, 50, 150, 200), java.util.Arrays.copyOf(up, 4));
        // 4 * 4 * 3 / 2 = 24 bytes.
        assertEquals(24, up.length);
        // same size copies the frame
        assertArrayEquals(big, new DuerVisionUtils().nv12Resize(big, 4, 4, 4, 4));
    }

    @Test
    public void badSizesAndNullInputGiveNull() {
        byte[] frame = YuvFrames.grey(4, 2, 100);
        assertNull(DuerVisionUtils.nv21ToRGBA(frame, 0, 2));
        assertNull(DuerVisionUtils.nv21ToRGBA(null, 4, 2));
        // A 4x4 frame needs 24 bytes; this one has 12.
        assertNull(DuerVisionUtils.nv21ToRGBA(frame, 4, 4));
        assertNull(DuerVisionUtils.nv12ToBitmapWithRotation(frame, 4, 4, 0));
        assertNull(DuerVisionUtils.yv12ToBitmap(frame, -4, 2));
        assertNull(DuerVisionUtils.nv21ToRGBAWithRotation(null, 4, 2, 90));
        // 31 bytes is one short of the 4 * 2 * 4 = 32 an RGBA 4x2 frame needs.
        assertNull(DuerVisionUtils.rgbaToNV21(new byte[31], 4, 2));
        assertNull(DuerVisionUtils.rgbaToBitmap(new byte[31], 4, 2));
        assertNull(DuerVisionUtils.rotateRGBA(new byte[31], 4, 2, 180));
        assertNull(DuerVisionUtils.bitmapToNV21(null));
    }

    /**
     * Takes ints so values can be written unsigned 0..255; the cast wraps 240 to -16.
     */
    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    private static int rgba(byte[] rgba, int pixel) {
        int p = 4 * pixel;
        // The & 0xff masks undo the sign of the bytes.
        return Color.argb(rgba[p + 3] & 0xff, rgba[p] & 0xff, rgba[p + 1] & 0xff, rgba[p + 2] & 0xff);
    }

    /** Within 2 of the ideal colour (BT.601 rounding), opaque. */
    private static void assertColor(int r, int g, int b, int color) {
        String msg = String.format("expected ~(%d,%d,%d), got %08x", r, g, b, color);
        assertEquals(msg, 255, Color.alpha(color));
        // A delta of 2 absorbs the BT.601 rounding.
        assertEquals(msg, r, Color.red(color), 2);
        assertEquals(msg, g, Color.green(color), 2);
        assertEquals(msg, b, Color.blue(color), 2);
    }
}
