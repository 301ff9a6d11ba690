/*
 * Serializable three-level configuration: a version number over a list of types, each type over a
 * list of channel entries, each channel over a list of device names. Every level has a no-arg
 * constructor plus setters, and a full constructor, so it can be built by hand or filled field by
 * field. The lists are held as given, never copied, so a caller that keeps a reference and changes
 * it changes this object too.
 */
package com.baidu.ihucdm.doctor.bean;

import java.io.Serializable;
import java.util.List;

public class BleConfigBean implements Serializable {
    public int versionCode;
    public List<BleConfigTypeBean> bleConfigList;

    public List<BleConfigTypeBean> getBleConfigList() {
        return bleConfigList;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setBleConfigList(List<BleConfigTypeBean> bleConfigList) {
        this.bleConfigList = bleConfigList;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public BleConfigBean(int versionCode, List<BleConfigTypeBean> bleConfigList) {
        this.versionCode = versionCode;
        this.bleConfigList = bleConfigList;
    }

    /**
     * Leaves versionCode 0 and bleConfigList null, so readers must check the list before
     * iterating.
     */
    public BleConfigBean() {
    }

    /**
     * One group in bleConfigList: an int type with a display name and the channel entries under
     * it.
     */
    public static class BleConfigTypeBean implements  Serializable{
        public int type;
        public String typeName;
        public List<BleConfigDeviceBean> deviceList;

        public List<BleConfigDeviceBean> getDeviceList() {
            return deviceList;
        }

        public int getType() {
            return type;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setDeviceList(List<BleConfigDeviceBean> deviceList) {
            this.deviceList = deviceList;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public BleConfigTypeBean(int type, String typeName, List<BleConfigDeviceBean> deviceList) {
            this.type = type;
            this.typeName = typeName;
            this.deviceList = deviceList;
        }

        /**
         * Leaves deviceList null until set.
         */
        public BleConfigTypeBean() {
        }
    }

    /**
     * One channel entry: an int channal with a display name and the device names listed under it;
     * BleDeviceItemBean carries a field of the same name and type.
     */
    public static class BleConfigDeviceBean implements Serializable{
        public int channal;
        public String channalName;
        public List<String> deviceNameList;

        public int getChannal() {
            return channal;
        }

        public String getChannalName() {
            return channalName;
        }

        public List<String> getDeviceNameList() {
            return deviceNameList;
        }

        public void setChannal(int channal) {
            this.channal = channal;
        }

        public void setChannalName(String channalName) {
            this.channalName = channalName;
        }

        public void setDeviceNameList(List<String> deviceNameList) {
            this.deviceNameList = deviceNameList;
        }

        /**
         * Keeps the list passed in rather than a copy, and the parameter name differs from the
         * field it fills.
         */
        public BleConfigDeviceBean(int channal, String channalName, List<String> deviceNames) {
            this.channal = channal;
            this.channalName = channalName;
            this.deviceNameList = deviceNames;
        }

        public BleConfigDeviceBean() {
        }
    }

}
