/*
 * Reads the device serial by reflectively calling Build's declared getString method with the
 * system property key ro.serialno, and logs the result.
 */
package com.baidu.ihucdm.doctor.utils;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 获取设备序列号
 */

public class SNUtil {

	public static String getDeviceSerial(){
		// Returned as is when any of the four caught reflection exceptions occurs.
		String serial = "unknown";
		try {
			Class<?> c =Class.forName("android.os.Build");
			Method get =c.getDeclaredMethod("getString", Class.forName("java.lang.String"));
			if (!get.isAccessible()){
				get.setAccessible(true);
			}
			serial = (String)get.invoke(new Build(), "ro.serialno");
		} catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			e.printStackTrace();
		}
		Log.d("SNUtil serial number:", serial);
		return serial;
	}
}
