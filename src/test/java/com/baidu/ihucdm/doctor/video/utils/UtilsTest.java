/*
 * Checks the Utils text and time helpers against fixed inputs, with at() giving the epoch millis
 * of a clock time on one fixed day in the default time zone.
 */
package com.baidu.ihucdm.doctor.video.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

/** Text and time helpers. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static long at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 5, hour, minute, 0);
        // Calendar.set leaves the current milliseconds in place, so they are zeroed to make the
        // times exact.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void phoneMaskingAndMobileNumbers() {
        // The first three and last four digits are kept: 13812345678 becomes 138****5678, while a
        // short number or null gives an empty string.
        assertEquals("138****5678", Utils.forMatPhoneNumber("13812345678"));
        assertEquals("", Utils.forMatPhoneNumber("123456"));
        assertEquals("", Utils.forMatPhoneNumber(null));
        assertTrue(Utils.isMobileNO("13812345678"));
        assertTrue(Utils.isMobileNO("17712345678"));
        // Of the prefixes tried, 154 is refused while 138, 177 and 150 pass.
        assertFalse(Utils.isMobileNO("15412345678"));
        assertTrue(Utils.isMobileNO("15012345678"));
        assertFalse("digits only", Utils.isMobileNO("15a12345678"));
        assertFalse(Utils.isMobileNO("14,12345678"));
        assertFalse(Utils.isMobileNO("1381234567"));
        assertFalse(Utils.isMobileNO(""));
    }

    @Test
    public void durationsAndClockTimes() {
        assertEquals("01:05", Utils.long2String(65_000));
        assertEquals("10:00", Utils.long2String(600_000));
        // 3_000_000_000 ms is 50_000 minutes, so the minutes are neither capped at two digits nor
        // wrapped at the int range.
        assertEquals("over Integer.MAX_VALUE ms", "50000:00", Utils.long2String(3_000_000_000L));
        // Takes seconds: 125 s is 2 min 5 s. formatTime takes ms and drops the fraction, so 65_999
        // gives 65.
        assertEquals("02:05", Utils.getTimeShowString(125));
        assertEquals("65", Utils.formatTime(65_999L));
        assertEquals("上午 09:00", Utils.getStrTime12(at(9, 0)));
        assertEquals("下午 12:30", Utils.getStrTime12(at(12, 30)));
        assertEquals("下午 1:05", Utils.getStrTime12(at(13, 5)));
        // stampToDateStr takes seconds, hence the division by 1000.
        assertEquals("2024-03-05 13:05", Utils.stampToDateStr(at(13, 5) / 1000));
        assertEquals("2024年03月05日 13:05", Utils.getStrTime2(new Date(at(13, 5))));
        assertTrue(Utils.belongCalendar(new Date(at(10, 0)), new Date(at(9, 0)), new Date(at(17, 0))));
        assertFalse(Utils.belongCalendar(new Date(at(9, 0)), new Date(at(9, 0)), new Date(at(17, 0))));
        assertTrue(Utils.isInOneMinute(at(9, 0), at(9, 0) + 59_999));
        assertFalse(Utils.isInTenMinute(at(9, 0), at(9, 10)));
    }

    @Test
    public void dayCountsSlotsAndFastClick() {
        long hour = 3_600_000L;
        // Whole days ahead, rounded down: 49 h gives 2 and 23 h gives 0.
        assertEquals(2, Utils.howManyDays(System.currentTimeMillis() + 49 * hour));
        assertEquals(0, Utils.howManyDays(System.currentTimeMillis() + 23 * hour));
        assertEquals(0, Utils.howManyDays(System.currentTimeMillis() - 49 * hour));
        assertTrue(Utils.getDefaultTimeSlot(0, 0, 23, 59));
        assertFalse(Utils.getDefaultTimeSlot(22, 0, 6, 0));   // across midnight: never

        // The first call is expected to store the current time in the static mLastClickTime, so
        // moving it back 100 ms makes the second call see a gap of about 100 ms.
        Utils.mLastClickTime = System.currentTimeMillis() - 900;
        assertFalse(Utils.isFastClick());                     // outside 800 ms: a click, remembered
        Utils.mLastClickTime -= 100;
        assertTrue(Utils.isFastClick());
    }
}
