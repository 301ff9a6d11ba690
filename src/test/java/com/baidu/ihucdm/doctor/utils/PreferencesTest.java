/*
 * Writes and reads typed values through SharedPreferenceUtils and SpUtil, both set up by App, and
 * checks what actually reaches the underlying preference files.
 */
package com.baidu.ihucdm.doctor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.ihucdm.doctor.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The preference helpers App sets up. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void typedValuesBase64RemoveAndClear() {
        SharedPreferenceUtils sp = SharedPreferenceUtils.getInstance();
        sp.putInt(SharedPreferenceUtils.RN_BUNDLE_VERSION_CODE, 7);
        // 1L << 40 (1099511627776) is outside the int range, which shows the value is stored as a
        // long.
        sp.putLong("l", 1L << 40);
        sp.putFloat("f", 1.5f);
        sp.putBoolean(SharedPreferenceUtils.ISLOADSUC, true);
        // The stored value is the Base64 of the text with a trailing newline, as the read of the
        // raw file below shows.
        sp.putStringEncrypt("token", "ab");
        sp.putStringEncrypt("none", "");
        assertEquals(7, sp.getInt(SharedPreferenceUtils.RN_BUNDLE_VERSION_CODE));
        assertEquals(1L << 40, sp.getLong("l"));
        assertEquals(1.5f, sp.getFloat("f"), 0f);
        assertTrue(sp.getBoolean(SharedPreferenceUtils.ISLOADSUC));

        SharedPreferences file = App.getAppContext()
                .getSharedPreferences(SharedPreferenceUtils.sDefaultPrefileName, Context.MODE_PRIVATE);
        assertEquals("YWI=\n", file.getString("token", null));
        assertEquals("ab", sp.getStringDecrypt("token"));
        assertEquals("", sp.getStringDecrypt("none"));
        // An empty stored value and a missing key both decrypt to "".
        assertEquals("", sp.getStringDecrypt("missing"));

        sp.remove("token");
        // After removal, a string read falls back to "".
        assertEquals("", sp.getString("token"));
        sp.clear();
        // clear empties the file, so the int reads 0 and the boolean reads false.
        assertEquals(0, sp.getInt(SharedPreferenceUtils.RN_BUNDLE_VERSION_CODE));
        assertFalse(sp.getBoolean(SharedPreferenceUtils.ISLOADSUC));
    }

    @Test
    public void spUtilKeysAndItsOwnFile() {
        SpUtil.setPhrCode("P1");
        SpUtil.saveCurrentMeasureMember("M1");
        assertEquals("P1", SpUtil.getPhrCode());
        assertEquals("M1", SpUtil.getDataByKey("memberPhrCode"));
        SpUtil.setArmyFlag();
        // setArmyFlag stores the fixed text "hasVersionType".
        assertEquals("hasVersionType", SpUtil.getArmyFlag());
        assertFalse(SpUtil.isScretModel());
        SpUtil.setScretModel(true);
        assertTrue(SpUtil.isScretModel());
        SpUtil.setData(SpUtil.BLE_CONFIG, "{}");
        assertEquals("{}", SpUtil.getData(SpUtil.BLE_CONFIG));
        // SpUtil writes to its own file, so BLE_CONFIG is absent from the default one.
        assertEquals("", SharedPreferenceUtils.getInstance().getString(SpUtil.BLE_CONFIG));
    }
}
