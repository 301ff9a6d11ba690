/*
 * Static helpers over the app's default SharedPreferences, holding login flags, a device serial
 * set by the app, health record codes, version type and BLE settings. init must run before any
 * other method, since prefs stays null until then. Writes use apply, which updates the in-memory
 * values at once and saves to disk in the background, unlike the synchronous commit in
 * SharedPreferenceUtils. Reads return "", false or 0 when a key is absent, so a stored default
 * cannot be told apart from a missing entry.
 */
package com.baidu.ihucdm.doctor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SpUtil {

    public static SharedPreferences prefs;

    /**
     * These three keys have no dedicated accessors and are meant for the generic setBoolean and
     * setData methods.
     */
    public static final String IS_INSTALL_CERTIFICATE = "isInstallCertificate";

    public static final String BLE_CONFIG = "bleConfig";

    public static final String BLE_CONFIG_VERSION = "bleConfigVersion";

    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reads the value stored by setVirtualSn under "deviceSN", not the system serial that SNUtil
     * reads.
     */
    public static String getVirtualSn() {
        return prefs.getString("deviceSN", "");
    }

    /**
     * Shares the "isScretModel" key with setScretModel and reads false until that method is
     * called.
     */
    public static boolean isScretModel() {
        return prefs.getBoolean("isScretModel", false);
    }

    public static void setVirtualSn(String sn) {
        prefs.edit().putString("deviceSN", sn).apply();
    }

    public static void setBoolean(String k, boolean v) {
        prefs.edit().putBoolean(k, v).apply();
    }

    public static boolean getBoolean(String k) {
        return prefs.getBoolean(k, false);
    }

    public static void setData(String k, String v) {
        prefs.edit().putString(k, v).apply();
    }

    /**
     * Reads the same way as getDataByKey: both return "" for a missing key.
     */
    public static String getData(String k) {
        return prefs.getString(k, "");
    }
    public static String getDataByKey(String k) {
        return prefs.getString(k, "");
    }

    public static String getSafeNum() {
        return prefs.getString("safeNum", "");
    }

    public static void setSafeNum(String safeNum) {
        prefs.edit().putString("safeNum", safeNum).apply();
    }

    public static String getPhrCode() {
        return prefs.getString("phrCode", "");
    }

    public static void setPhrCode(String phrCode) {
        prefs.edit().putString("phrCode", phrCode).apply();
    }

    public static String getVersionType() {
        return prefs.getString("versionType", "");
    }

    public static void setVersionType(String type) {
        prefs.edit().putString("versionType", type).apply();
    }

    /**
     * Stores the fixed marker "hasVersionType"; getArmyFlag returns "" until this has run once.
     */
    public static void setArmyFlag() {
        prefs.edit().putString("checkArmyFlag", "hasVersionType").apply();
    }

    public static String getArmyFlag() {
        return prefs.getString("checkArmyFlag", "");
    }

    public static void setScretModel(boolean isScret) {
        prefs.edit().putBoolean("isScretModel", isScret).apply();
    }

    /**
     * Written under "memberPhrCode", which is a different key from the "phrCode" used by
     * getPhrCode and setPhrCode.
     */
    public static void saveCurrentMeasureMember(String phrCode) {
        prefs.edit().putString("memberPhrCode", phrCode).apply();
    }

    public static void setCommunalLogined(boolean isLogin) {
        prefs.edit().putBoolean("isCommunalLogined", isLogin).apply();
    }

    public static boolean isCommunalLogined() {
        return prefs.getBoolean("isCommunalLogined", false);
    }
    public static void setLoginSuccess(boolean isLogin) {
        prefs.edit().putBoolean("loginSuccess", isLogin).apply();
    }

    public static boolean getLoginSuccess() {
        return prefs.getBoolean("loginSuccess", false);
    }

    public static String getBaiduUserId() {
        return prefs.getString("baiduUserId", "");

    }

    public static void setBaiduUserId(String baiduUserId) {
        prefs.edit().putString("baiduUserId", baiduUserId).apply();
    }

    public static void setLong(String k, long v) {
        prefs.edit().putLong(k, v).apply();
    }

    /**
     * A missing key returns 0, the same as a stored 0.
     */
    public static long getLong(String k) {
        return prefs.getLong(k, 0);
    }
}
