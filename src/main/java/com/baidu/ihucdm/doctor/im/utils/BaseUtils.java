package com.baidu.ihucdm.doctor.im.utils;

/**
 * 描述：工具类的基类
 */
public class BaseUtils {
}
