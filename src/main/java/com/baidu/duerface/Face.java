/*
 * Holds one detected face's results as public fields that callers read and write directly, and
 * makes independent copies of them. Scores, distances and ages start at -1.0f, and the pitch, yaw
 * and roll angles start at 1000.0f. deepClone copies each field: it clones the arrays and copies
 * the bitmaps, so changing the copy never alters the source. Any error during copying is logged,
 * and null is returned instead of a partly built face.
 */
package com.baidu.duerface;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

public class Face {
    public int index;// 人脸索引
    public Rect rect;// 人脸位置
    public float confidence;// 人脸检测置信度
    public float faceQualityConfidence;// 人脸质量分数
    public float faceQualityConfidence_ori;// 原始人脸质量分数
    public float faceBrightness = -1.0f;// 人脸亮度
    public boolean isGoodFace = false;// 是否过曝、噪点或遮挡
    public boolean isFrontalFace = false;// 是否正脸
    public float age = -1.0f;// 年龄
    public float age_exact = -1.0f;// 精确年龄
    public float live_scores = -1.0f;// 活体分数
    public float[] floatFeature;// 人脸特征
    public float distance = -1.0f;// 比对后的分数
    public float[] landmarks = null;// 人脸特征点
    public Bitmap face_bitmap_bicubic;// 人脸图
    public float lipDistance = -1.0f;// 唇的大小
    public float lipDistance_ratio = -1.0f;// 唇大小的比例
    public float[] landmark5_align = null;// 5 个特征点
    public Bitmap mouth_bitmap;
    public float mouth_open_scores = -1.0f;// 张闭嘴活体分数

    public float pitch = 1000.0f;// 角度
    public float yaw = 1000.0f;// 角度
    public float roll = 1000.0f;// 角度


    /**
     * Returns null on any failure, including a null rect, which causes a NullPointerException.
     */
    public Face deepClone() {
        // The whole copy sits in one try, so a null rect, or an out-of-memory error while copying
        // a bitmap, drops the partly filled face.
        try{
            Face face = new Face();
            face.index = index;
            face.confidence = confidence;
            face.faceQualityConfidence = faceQualityConfidence;
            face.faceQualityConfidence_ori = faceQualityConfidence_ori;
            face.faceBrightness = faceBrightness;
            face.age_exact = age_exact;
            face.pitch = pitch;
            face.yaw = yaw;
            face.roll = roll;
            face.isGoodFace = isGoodFace;
            face.isFrontalFace = isFrontalFace;
            face.age = age;
            face.live_scores = live_scores;
            face.distance = distance;
            face.lipDistance = lipDistance;
            face.lipDistance_ratio = lipDistance_ratio;
            face.mouth_open_scores = mouth_open_scores;
            // A new Rect is used so that moving the clone's rect leaves the source's rect
            // unchanged.
            face.rect = new Rect(rect);
            if (floatFeature != null) {
                // Arrays are cloned only when present, so a null feature or landmark array stays
                // null in the copy.
                face.floatFeature = floatFeature.clone();
            }
            if (landmarks != null) {
                face.landmarks = landmarks.clone();
            }
            if (face_bitmap_bicubic != null) {
                // Bitmap.copy with true gives a mutable bitmap with its own pixel memory, so each
                // copy must be recycled separately from the source.
                face.face_bitmap_bicubic = face_bitmap_bicubic.copy(face_bitmap_bicubic.getConfig(), true);
            }
            if (landmark5_align != null) {
                face.landmark5_align = landmark5_align.clone();
            }
            if (mouth_bitmap != null) {
                face.mouth_bitmap = mouth_bitmap.copy(mouth_bitmap.getConfig(), true);
            }
            return face;
        }catch (OutOfMemoryError | Exception e) {
            Log.e("FaceClass", "OutOfMemory or Exception when deepClone Face");
        }
        return null;
    }
}
