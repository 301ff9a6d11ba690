/*
 * Holds tunable thresholds and reference constants for the vision pipeline as public static
 * fields. None is final, so a change applies to every later read.
 */
package com.baidu.duerface;

public class DuerVisionParams {

    //frontal face threshold
    public static float FRONTAL_FACE_THRESHOLD = 0.6f;
    //正脸阈值
    public static float GAZE_FRONTAL_FACE_THRESHOLD = 0.70f;
    //优质人脸阈值
    public static float GOOD_FACE_THRESHOLD = 0.90f;

    //人脸校验时输入人脸大小
    public static int[] VERIFICATION_INPUT_SIZE = {112, 112};

    //人脸匹配余弦距离阈值
    public static double FACE_FEATURE_COSINE_DIST_THRESHOLD = 0.365;

    //成人小孩分界点年龄
    public static double AGE_ADULT_CHILD_THRESHOLD = 18.0;
    public static double AGE_ADULT_CHILD_THRESHOLD_FOR_UNLOCK = 18.0;

    //活体阈值
    public static double FACE_LIVENESS_THRESHOLD = 0.43;

    //cnn嘴部状态阈值：预测值 prob > THRESHOLD 表示开嘴
    public static double MOUTH_OPEN_CNN_THRESHOLD = 0.5;
    public static double MOUTH_OPEN_CNN_THRESHOLD_HARD = 0.8;

    //点预测的嘴部状态阈值
    public static double MOUTH_OPEN_LIPDIST_THRESHOLD = 0.05;
    public static double MOUTH_OPEN_LIPDIST_RATIO_DIFF_THRESHOLD = 0.1;
    public static double MOUTH_OPEN_LIPDIST_THRESHOLD_HARD = 0.1;
    public static double MOUTH_OPEN_LIPDIST_RATIO_DIFF_THRESHOLD_HARD = 0.2;

    //人脸配准时的参考位置
    public static double[] LEFTEYE_DST = {38.2946, 51.6963};
    public static double[] RIGHTEYE_DST = {73.5318, 51.5014};
    public static double[] NOSE_DST = {56.0252, 71.7366};
    public static double[] MOUTHLEFT_DST = {41.5493, 92.3655};
    public static double[] MOUTHRIGHT_DST = {70.7299, 92.2041};

    //人脸位置长期缓存中使用到的相应参数
    public static int sizeConfidenceBase = 70*70;
    public static double euclideanDistBase = 20.0;  //欧氏距离增长的平缓度

    //画面移动检测中的参数
    public static float updateBackgroundAlpha = 0.06f;
    public static float updateVarAlpha = 0.03f;
    public static float stdInit = 10;
    /**
     * Computed once at class load from stdInit (10 × 10 = 100); changing stdInit later does not
     * update it.
     */
    public static float varInit = stdInit * stdInit;  //方差的初始值
    public static float stdMulThresh = 3f;            //判断方向方差值的阈值：超出背景均值std_mul_的这么多std，则判定存在移动

    //画面移动幅度判断阈值
    public static int MOVEMENT_HIGH_THRESHOLD = 5000;
    public static int MOVEMENT_LOW_THRESHOLD = 300;

    //手势识别阈值
    public static float gestureProbThresh = 0.84f;    //普通模式阈值
    /**
     * DuerGesture uses this instead of gestureProbThresh in hard mode, and a response must lie
     * strictly above the active value; for example 0.86 passes in easy mode but not in hard mode.
     */
    public static float gestureProbThreshHard = 0.87f;  //手势识别硬阈值模式

}
