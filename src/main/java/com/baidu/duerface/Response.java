/*
 * Element type of the arrays nativePredict returns: a category code, its probability and box
 * corners.
 */
package com.baidu.duerface;

public class Response {
    public int category;
    public float probability;
    public float leftTopX;
    public float leftTopY;
    public float rightBottomX;
    public float rightBottomY;
}
