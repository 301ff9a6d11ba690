/*
 * Static helpers for the app's screens: they format timestamps and durations, mask and validate
 * phone numbers, check time-of-day windows, convert dp to pixels, probe the camera and throttle
 * clicks. Each date formatter builds a new SimpleDateFormat per call, in the default locale and
 * time zone. getNewChatTime picks among getHourAndMin, getTime and getYearTime, and isBelong
 * delegates to belongCalendar. The only shared state is mLastClickTime, which isFastClick reads
 * and writes under the class lock.
 */
package com.baidu.ihucdm.doctor.video.utils;

import android.content.Context;
import android.hardware.Camera;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Time in milliseconds of the last click that isFastClick let through; it starts at 0.
     */
    public static long mLastClickTime;

    /**
     * Both bounds are exclusive: a nowTime equal to beginTime or endTime gives false.
     */
    public static boolean belongCalendar(Date nowTime, Date beginTime, Date endTime) {
        //设置当前时间
        Calendar date = Calendar.getInstance();
        date.setTime(nowTime);

        //设置开始时间
        Calendar begin = Calendar.getInstance();
        begin.setTime(beginTime);

        //设置结束时间
        Calendar end = Calendar.getInstance();
        end.setTime(endTime);

        //处于开始时间之后，和结束时间之前的判断
        return date.after(begin) && date.before(end);
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Keeps indices 0-2 and 7 onward and stars indices 3-6, so "13812345678" becomes "138****5678"
     * and "1234567" becomes "123****". Null, empty or up to six characters gives an empty string.
     */
    public static String forMatPhoneNumber(String num) {
        if (!TextUtils.isEmpty(num) && num.length() > 6) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < num.length(); i++) {
                char a = num.charAt(i);
                if (i < 3 || i > 6) {
                    builder.append(a);
                } else {
                    builder.append('*');
                }
            }
            return builder.toString();
        } else {
            return "";
        }
    }

    /**
     * Returns whole seconds as text, truncating, so 12345 gives "12". time is unboxed, so it must
     * not be null.
     */
    public static String formatTime(Long time) {
        Integer minute = 60;
        Integer hour = minute * 60;
        Integer day = hour * 24;
        int seconds = 1000;
        Log.e("gaoxy", "utils formatTime " + time / seconds);
        StringBuffer sb = new StringBuffer();
        long post = time / seconds;
        sb.append(post);
        return sb.toString();
    }

    public static String formatillisecond(long millisecond) {
        // The epoch-millisecond value is shown as a calendar day in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(millisecond);
    }

    public static String getBirthdayStr(long birthday) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(birthday);
    }

    public static String getCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(System.currentTimeMillis());
    }

    public static String getCurrentTimeMinutes() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        return format.format(System.currentTimeMillis());
    }

    /**
     * Compares minutes since midnight with both ends inclusive. For example, 9:00 to 17:30 is 540
     * to 1050, so 17:30 itself passes. A window whose start is after its end, such as 22:00 to
     * 06:00, matches no time.
     */
    public static boolean getDefaultTimeSlot(int defaultStartHourTime, int defaultStartMinuteTime, int defaultEndHourTime, int defaultEndMinuteTime) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int timeNow = hour * 60 + minute;
        int startTime = defaultStartHourTime * 60 + defaultStartMinuteTime;
        int endTime = defaultEndHourTime * 60 + defaultEndMinuteTime;
        return timeNow >= startTime && timeNow <= endTime;
    }

    public static SpannableString getEmotionContent(Context context, TextView emotiontext, String source) {
        SpannableString spannableString = new SpannableString(source);
        context.getResources();

        // Matches a bracketed run of CJK ideographs or word characters, such as "[smile]".
        String regex = "\\[([\u4e00-\u9fa5\\w])+\\]";
        Pattern patten = Pattern.compile(regex);
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            int start = matcher.start();
        }
        return spannableString;
    }

    public static String getHourAndMin(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(time));
    }

    public static String getNewChatTime(long timesamp) {
        String result = "";
        Calendar curCal = Calendar.getInstance();
        Calendar otherCal = Calendar.getInstance();
        otherCal.setTimeInMillis(timesamp);
        String TimePeriod = "";
        int timeHour = otherCal.get(Calendar.HOUR_OF_DAY);
        // Hour bands are 0-5 凌晨, 6-11 早上, 12 中午, 13-17 下午 and 18-23 晚上. The label goes before
        // HH:mm, which stays on the 24-hour clock.
        if (timeHour >= 0 && timeHour < 6) {
            TimePeriod = "凌晨";
        } else if (timeHour >= 6 && timeHour < 12) {
            TimePeriod = "早上";
        } else if (timeHour == 12) {
            TimePeriod = "中午";
        } else if (timeHour > 12 && timeHour < 18) {
            TimePeriod = "下午";
        } else if (timeHour >= 18) {
            TimePeriod = "晚上";
        }
        // SimpleDateFormat treats only ASCII letters as pattern letters, so the Chinese label and
        // 年, 月 and 日 pass through as literal text.
        String dateFormat = "M月d日 " + TimePeriod + "HH:mm";
        String sameDateFormat = "yyyy年M月d日 " + TimePeriod + "HH:mm";
        // A different year shows the year. Within the same year and month, the same day of month
        // shows only HH:mm. Every other case, including future days, shows month and day, so 15:20
        // yesterday reads as month, day and 下午15:20.
        if (curCal.get(Calendar.YEAR) != otherCal.get(Calendar.YEAR)) {
            result = getYearTime(timesamp, sameDateFormat);
        } else {
            if (curCal.get(Calendar.MONTH) == otherCal.get(Calendar.MONTH)) {
                int dayOffset = curCal.get(Calendar.DAY_OF_MONTH) - otherCal.get(Calendar.DAY_OF_MONTH);
                switch (dayOffset) {
                    case 0:
                        result = getHourAndMin(timesamp);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        result = getTime(timesamp, dateFormat);
                        break;
                    default:
                        result = getTime(timesamp, dateFormat);
                        break;
                }
            } else {
                result = getTime(timesamp, dateFormat);
            }
        }
        return result;
    }

    /**
     * Both getStrTime overloads give "yyyy-MM-dd HH:mm:ss"; the long form takes epoch
     * milliseconds.
     */
    public static String getStrTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    public static String getStrTime(long stamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(stamp);
    }

    public static String getStrTime12(long stamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String date = sdf.format(stamp);
        // Hours 0 to 11 are 上午; 12:30 reads "下午 12:30" and 13:05 "下午 1:05", with no leading
        // zero.
        int hour = Integer.valueOf(date.substring(0, 2));
        if (hour < 12) {
            date = "上午 " + date;
        } else {
            date = "下午 " + (hour > 12 ? hour - 12 : hour) + date.substring(2);
        }
        return date;
    }

    public static String getStrTime2(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return sdf.format(date);
    }

    public static String getStrTime3(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        return sdf.format(date);
    }

    public static String getStrTime4(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    public static String getStrTimeNoss(long stamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(stamp);
    }

    /**
     * Works the same as getYearTime: format is a SimpleDateFormat pattern, and an invalid one
     * throws IllegalArgumentException.
     */
    public static String getTime(long time, String format) {
        return new SimpleDateFormat(format).format(new Date(time));
    }

    public static String getTimeShowString(long seconds) {
        // 125 seconds gives "02:05".
        long minute = seconds / 60;
        long second = seconds % 60;
        String minuteStr = (minute >= 10 ? "" : "0") + minute;
        String secondStr = (second >= 10 ? "" : "0") + second;
        return minuteStr + ":" + secondStr;
    }

    public static String getYearTime(long time, String format) {
        return new SimpleDateFormat(format).format(new Date(time));
    }

    public static long howManyDays(long endStamp) {
        long nowStamp = System.currentTimeMillis();
        // Returns whole days left, truncated, and a past or current end gives 0: an end 36 hours
        // ahead gives 1.
        if (endStamp <= nowStamp) {
            return 0;
        }
        return (endStamp - nowStamp) / 1000 / 60 / 60 / 24;
    }

    public static boolean isBelong() {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");//设置日期格式
        Date now = null;
        Date beginTime = null;
        Date endTime = null;
        try {
            // Formatting and then parsing now as HH:mm puts all three dates on the same epoch day,
            // so only the time of day is compared. 09:00 and 17:00 themselves fall outside because
            // belongCalendar is exclusive.
            now = df.parse(df.format(new Date()));
            beginTime = df.parse("09:00");
            endTime = df.parse("17:00");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return belongCalendar(now, beginTime, endTime);
    }

    public static boolean isCameraCanUse() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            // Opens camera 0 as a probe and releases it; any exception, including a busy camera,
            // counts as unusable, and a camera that did open is released all the same.
            mCamera = Camera.open(0);
            mCamera.setDisplayOrientation(90);
        } catch (Exception e) {
            canUse = false;
        }
        if (mCamera != null) {
            mCamera.release();
        }
        return canUse;
    }

    /**
     * 是否快速点击，用于控制控件快速点击，主要是在一个时间间隔内只能点击一次
     *
     * @return false：表示间隔内未点击过 true：表示间隔内已经点击过
     */
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - mLastClickTime;
        // 用于控制一个时间间隔内只能指定控件点击一次
        if (0 < timeD && timeD < 800) {
            return true;
        }
        mLastClickTime = time;
        return false;
    }

    public static boolean isMobileNO(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        // Eleven digits with fixed allowed prefixes; 15 is followed by any digit but 4.
        String regex = "^((13[0-9])|(14[579])|(15[0-35-9])|(18[0-9])|(17[0135678]))\\d{8}$";
        return number.matches(regex);
    }

    public static String long2String(long millisecond) {
        String format;
        // 65000 gives "01:05".
        int second = (int) (millisecond / 1000);
        int min = second / 60;
        int sec = second % 60;
        if (min >= 10) {
            if (sec >= 10) {
                format = min + ":" + sec;
            } else {
                format = min + ":0" + sec;
            }
        } else {
            if (sec >= 10) {
                format = "0" + min + ":" + sec;
            } else {
                format = "0" + min + ":0" + sec;
            }
        }
        return format;
    }

    public static String stampToDateStr(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Takes seconds, not milliseconds, and scales by 1000 before formatting.
        return sdf.format(new Date(time * 1000));
    }

    public static boolean isInOneMinute(long begin, long end) {
        // The difference must be strictly under 60000 ms; a negative difference, with end before
        // begin, also counts.
        return end - begin < 1 * 60 * 1000L;
    }

    public static boolean isInTenMinute(long begin, long end) {
        // Same rule as isInOneMinute with a limit of 600000 ms.
        return end - begin < 10 * 60 * 1000L;
    }
}
