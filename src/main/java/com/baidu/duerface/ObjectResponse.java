/*
 * Holds one detected object's box corners, its probability and its DuerVisionEnum result category.
 */
package com.baidu.duerface;

public class ObjectResponse {
    public float leftTopX;
    public float leftTopY;
    public float rightBottomX;
    public float rightBottomY;
    public float probability;
    public DuerVisionEnum.ObjectDetectionResult objectDetectionResult;
}
