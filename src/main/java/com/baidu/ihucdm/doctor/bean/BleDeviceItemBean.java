/*
 * Serializable record of one device: display name, address, channel number and a selection flag.
 * The address is what BleDeviceListAdapter uses to spot repeats and to decide which row gets the
 * selected mark.
 */
package com.baidu.ihucdm.doctor.bean;

import java.io.Serializable;

public class BleDeviceItemBean implements Serializable {

    public String name;
    public String address;//设备地址
    public int channal;

    public String getAddress() {
        return address;
    }

    public int getChannal() {
        return channal;
    }

    public String getName() {
        return name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setChannal(int channal) {
        this.channal = channal;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Starts false; the public field and the isSelected() method share one name, which Java
     * allows.
     */
    public boolean isSelected = false;// 是否选中


    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }


    public BleDeviceItemBean(String name, String address, int channal) {
        this.name = name;
        this.address = address;
        this.channal = channal;
    }

    public BleDeviceItemBean() { }
}
