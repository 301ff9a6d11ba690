/*
 * Holds the version payload: two integer codes and a modified string. Gson, as configured in
 * RetrofitUtils, maps JSON keys to these field names, so renaming a field changes which key it
 * reads. An absent key leaves the code at 0 or the string null.
 */
package com.baidu.ihucdm.doctor.network.bean;

import java.io.Serializable;

public class GetAppVersionInfoBean implements Serializable {

    public int nativeCode;
    public int bundleCode;
    public String modified;

    public GetAppVersionInfoBean() {
    }

    public GetAppVersionInfoBean(int nativeCode, int bundleCode, String modified) {
        this.nativeCode = nativeCode;
        this.bundleCode = bundleCode;
        this.modified = modified;
    }

    public int getBundleCode() {
        return bundleCode;
    }

    public void setBundleCode(int bundleCode) {
        this.bundleCode = bundleCode;
    }

    public int getNativeCode() {
        return nativeCode;
    }

    public void setNativeCode(int nativeCode) {
        this.nativeCode = nativeCode;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

}
