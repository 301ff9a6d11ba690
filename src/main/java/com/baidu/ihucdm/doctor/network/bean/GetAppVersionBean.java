/*
 * Holds the version response: an integer code and a data payload. Gson fills the public fields by
 * matching JSON keys to their names.
 */
package com.baidu.ihucdm.doctor.network.bean;

import java.io.Serializable;

public class GetAppVersionBean implements Serializable {

    public int code;
    public GetAppVersionInfoBean data;

    public GetAppVersionBean() {
    }

    public GetAppVersionBean(int code, GetAppVersionInfoBean data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public GetAppVersionInfoBean getData() {
        return data;
    }

    public void setData(GetAppVersionInfoBean data) {
        this.data = data;
    }

}
