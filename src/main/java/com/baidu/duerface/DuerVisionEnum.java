/*
 * Groups the enums shared across the vision classes: face ranking strategy, camera frame format
 * with its image-type code, device type, object detection result and gesture result.
 */
package com.baidu.duerface;

import android.graphics.ImageFormat;

public class DuerVisionEnum {
    //人脸排序策略，当只有一张人脸被返回时排序策略无效
    public enum FaceRankStrategy {
        LARGEST,   //最大图像面积
        CLOSEST_TO_CENTER, //离中心最近
        LARGE_AND_CLOSE    //图像面积较大，距离中心也较近
    }

    //摄像头输出的数据的模式，由摄像头固件支持的输出格式对应位置
    public enum CameraDataFormat {
        NV21 (ImageFormat.NV21),
        /**
         * NV12, I420, RGB and BGR carry literal codes rather than ImageFormat constants.
         */
        NV12 (15),
        YV12 (ImageFormat.YV12),
        I420 (35),
        RGB  (333),
        BGR  (334);

        /**
         * DuerVisionSetting.setCameraDataFormat compares incoming ints with this code to choose a
         * constant.
         */
        public int imageType;
        CameraDataFormat(int imageType){
            this.imageType = imageType;
        }
    }

    //参考设备类型，用于设置不同的识别参数
    public enum DeviceType {
        DuerZaijia_1,   //早期版本
        DuerZaijia_1S,   //在家1S
        DuerZaijia_1L,   //在家智能全面屏
        DuerZaijia_1C,   //在家一体机
        DuerZaijia_X8    //X8设备
    }

    //对象检测结果
    public enum ObjectDetectionResult {
        PET,    //宠物
        HUMANBODY,  //人体
        OTHEROBJECT   //非宠物和人体
    }

    //手势识别的结果
    public enum GestureResult {
        OK, //ok手势
        Palm,   //palm手势
        BothOkAndPalm,  //数个ok和palm手势同时出现的情况
        OtherGesture    //其他手势
    }
}
