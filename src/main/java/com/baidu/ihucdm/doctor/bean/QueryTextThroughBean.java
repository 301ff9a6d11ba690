/*
 * Pairs a URL with a map of string keys and values; it is not Serializable, and the constructor
 * keeps the caller's map rather than copying it.
 */
package com.baidu.ihucdm.doctor.bean;

import java.util.HashMap;

public class QueryTextThroughBean {
    public String url;
    public HashMap<String, String> hashMap;

    public HashMap<String, String> getHashMap() {
        return hashMap;
    }

    public String getUrl() {
        return url;
    }

    public void setHashMap(HashMap<String, String> hashMap) {
        this.hashMap = hashMap;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public QueryTextThroughBean(String url, HashMap<String, String> hashMap) {
        this.url = url;
        this.hashMap = hashMap;
    }

    public QueryTextThroughBean() {
    }
}
