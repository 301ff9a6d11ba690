/*
 * Callback contract for download events: an int event type plus an untyped payload.
 */
package com.baidu.ihucdm.doctor.utils.update;

/**
 * 功能描述：下载监听
 *
 */

public interface CallBackListener {
    void callBack(int callBackType , Object object);
}
