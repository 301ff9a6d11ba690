package com.baidu.ihucdm.doctor.im.bean;

/**
 * Request body of the device activation: the device's serial number.
 */
public class ActivateDuDeviceParams {
    /**
     * An int, so the request carries the serial number as a number.
     */
    public int serialNumber;

    public ActivateDuDeviceParams(int serialNumber) {
        this.serialNumber = serialNumber;
    }
}
