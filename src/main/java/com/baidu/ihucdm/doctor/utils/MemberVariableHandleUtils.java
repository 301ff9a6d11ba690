/*
 * Process-wide holder for a code, a JSON string and an id, reached through one lazily created
 * instance; callers set the values and later read or reset them.
 */
package com.baidu.ihucdm.doctor.utils;

/**
 * @Description : MemberVariableHandleUtils,线程安全的单例形式
 */
public class MemberVariableHandleUtils {

    public static volatile MemberVariableHandleUtils mInstance;

    public String tpCode;
    public String dataJsonStr;
    public int id;

    public static MemberVariableHandleUtils getInstance() {
        // Double-checked locking: the volatile field lets the second check under the lock see an
        // instance another thread already published, so only one gets created.
        if (mInstance == null) {
            synchronized (MemberVariableHandleUtils.class) {
                if (mInstance == null) {
                    mInstance = new MemberVariableHandleUtils();
                }
            }
        }
        return mInstance;
    }


    public String getTpCode() {
        return tpCode;
    }

    public void setTpCode(String tpCode) {
        this.tpCode = tpCode;
    }

    public String getDataJsonStr() {
        return dataJsonStr;
    }

    public void setDataJsonStr(String dataJsonStr) {
        this.dataJsonStr = dataJsonStr;
    }

    /**
     * Resets to empty strings and zero, not null, so getters after a clear return "" and 0.
     */
    public void clearData(){
        setTpCode("");
        setId(0);
        setDataJsonStr("");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


}
