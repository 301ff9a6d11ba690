/*
 * Singleton wrapper around the private preference file named by sDefaultPrefileName, with keys for
 * bundle version codes and load state. init must be called with a Context before any get or put,
 * since mReader and mEditor stay null until then. Every read and write takes the shared sLock
 * monitor, and every write goes through the one editor and is committed synchronously. The Encrypt
 * and Decrypt pair stores strings as Base64 text of their default-charset bytes.
 */
package com.baidu.ihucdm.doctor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

public class SharedPreferenceUtils {
	
	public static final String sDefaultPrefileName = "BambooHealth";
	
	/**
	 * Volatile, so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	public static volatile SharedPreferenceUtils sInstance;
	
	public static final Object sLock = new Object();

	/**
	 * One editor is reused by all writes; commit returns a success flag that each put method
	 * drops.
	 */
	public SharedPreferences.Editor mEditor;

	public SharedPreferences mReader;
	
	public static String RN_BUNDLE_VERSION_CODE = "rn_bundle_version_code";
	
	public static String RN_BUNDLE_VERSION_CODE_NEW = "rn_bundle_version_code_new";

	public static String RN_BUNDLE_VERSION_CODE_CUR = "rn_bundle_version_code_cur";
	
	public static String NEED_RN_BUNDLE_VERSION_CODE = "need_rn_bundle_version_code";
	
	public static String LATEST_LOAD_BUNDLE_VERSION_CODE = "latest_load_bundle_version_code";
	
	public static String ISLOADSUC = "isLoadSuc";


	public static SharedPreferenceUtils getInstance() {
		if (sInstance == null) {
			synchronized (sLock) {
				if (sInstance == null) {
					sInstance = new SharedPreferenceUtils();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Removes every key in this preference file, not only the keys declared here.
	 */
	public void clear() {
		synchronized (sLock) {
			mEditor.clear().commit();
		}
	}

	/**
	 * Missing keys yield the type's default: false here, 0 for the numeric getters and "" for
	 * getString.
	 */
	public boolean getBoolean(String key) {
		synchronized (sLock) {
			return mReader.getBoolean(key, false);
		}
	}

	public float getFloat(String key) {
		synchronized (sLock) {
			return mReader.getFloat(key, 0f);
		}
	}

	public int getInt(String key) {
		synchronized (sLock) {
			return mReader.getInt(key, 0);
		}
	}

	public long getLong(String key) {
		synchronized (sLock) {
			return mReader.getLong(key, 0l);
		}
	}

	public String getString(String key) {
		synchronized (sLock) {
			return mReader.getString(key, "");
		}
	}
	
	/**
	 * An absent or empty value returns "" without decoding; a stored "YWJj" comes back as "abc".
	 */
	public String getStringDecrypt(final String key) {
		synchronized (sLock) {
			String result = mReader.getString(key, "");
			if(!TextUtils.isEmpty(result)) {
				byte[] data = Base64.decode(result, Base64.DEFAULT);
				result = new String(data);
			}
			return result;
		}
	}

	/**
	 * Rebinds both the reader and the editor, so calling it again replaces the editor that later
	 * writes use.
	 */
	public void init(Context context) {
		mReader = context.getSharedPreferences(sDefaultPrefileName,
				Context.MODE_PRIVATE);
		mEditor = mReader.edit();
	}
	
	public void putBoolean(final String key, final boolean value) {
		synchronized (sLock) {
			mEditor.putBoolean(key, value).commit();
		}
	}

	public void putFloat(final String key, final float value) {
		synchronized (sLock) {
			mEditor.putFloat(key, value).commit();
		}
	}

	public void putInt(final String key, final int value) {
		synchronized (sLock) {
			mEditor.putInt(key, value).commit();
		}
	}

	public void putLong(final String key, final long value) {
		synchronized (sLock) {
			mEditor.putLong(key, value).commit();
		}
	}

	public void putString(final String key, final String value) {
		synchronized (sLock) {
			mEditor.putString(key, value).commit();
		}
	}
	
	/**
	 * Base64.DEFAULT appends a line break, so "abc" is stored as "YWJj" plus a newline; null or
	 * empty values are written unencoded.
	 */
	public void putStringEncrypt(final String key, final String value) {
		synchronized (sLock) {
			String result = value;
			if(!TextUtils.isEmpty(result)) {
				byte[] data = Base64.encode(result.getBytes(), Base64.DEFAULT);
				result = new String(data);
			}
			mEditor.putString(key, result).commit();
		}
	}

	public void remove(final String key) {
		synchronized (sLock) {
			mEditor.remove(key).commit();
		}
	}
}
