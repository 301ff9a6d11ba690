/*
 * Maps a failure to a short Chinese message by testing its type in a fixed order. Anything that
 * matches no test, including null, gets the unknown-error text.
 */
package com.baidu.ihucdm.doctor.network;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * Turns a stream error into a short message by the kind of failure.
 */
public class RxExceptionUtils {

    public static String exceptionHandler(Throwable e) {
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时";
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return "网络连接失败";
        } else if (e instanceof HttpException) {
            // An HTTP error appends the status code, so a 404 reads as the server-error text
            // followed by 404.
            return "服务器错误" + ((HttpException) e).code();
        } else if (e instanceof JsonParseException) {
            return "数据解析错误";
        }
        return "未知错误";
    }
}
