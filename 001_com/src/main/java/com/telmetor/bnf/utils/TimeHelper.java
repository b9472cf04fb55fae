/*
 * Static helpers that turn "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss" strings into display text with
 * Chinese labels, and that compute relative days, month ends and elapsed or remaining time. The
 * current moment comes from DateUtil in two ways: DateUtil.GEWARA_TIME (adjusted by
 * DateUtil.LOCAL_TIME in the two getCurrentTime methods), or DateUtil.timeMillis() in the week and
 * countdown helpers. The today/tomorrow labels compare each input string with getCurrentDate() and
 * addDay(getCurrentDate(), n). The shared static fields are written on each call, so they hold
 * whichever value was formatted last. Most methods catch parse failures and return null, the input
 * unchanged, or an empty string.
 */
package com.telmetor.bnf.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeHelper {

    /**
     * Written by getCurrentTime and getCurrentTimeAddYear and then returned; it only ever holds
     * the most recent result, in either of their two formats.
     */
    private static String CurrentTime;
    /**
     * Written by both getCurrentDate ("yyyy-MM-dd") and getDate8Bit ("yyyyMMdd"), so its format
     * depends on which of the two ran last.
     */
    private static String CurrentDate;

    /**
     * Formats DateUtil.GEWARA_TIME directly, without the elapsed-time step that getCurrentTime
     * applies; the Month and Day variants below do the same.
     */
    public static String getCurrentYear() {
        Date date = new Date(DateUtil.GEWARA_TIME);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        return sdf.format(date);
    }

    public static String getCurrentMonth() {
        Date date = new Date(DateUtil.GEWARA_TIME);
        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        return sdf.format(date);
    }

    public static String getCurrentDay() {
        Date date = new Date(DateUtil.GEWARA_TIME);
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        return sdf.format(date);
    }

    public static String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        long mills;
        // once 9 minutes have passed since the sync, advance the server time by the elapsed local time
        if (now - DateUtil.LOCAL_TIME >= 9 * 60 * 1000) {
            // With DateUtil.LOCAL_TIME ten minutes (600000 ms) in the past, the result is
            // GEWARA_TIME + 600000; at five minutes it would still be GEWARA_TIME exactly.
            mills = DateUtil.GEWARA_TIME + (now - DateUtil.LOCAL_TIME);
        } else {
            mills = DateUtil.GEWARA_TIME;
        }
        Date date = new Date(mills);
        CurrentTime = sdf.format(date);
        return CurrentTime;
    }

    /**
     * Applies the same nine-minute rule as getCurrentTime but returns the raw milliseconds instead
     * of a formatted string.
     */
    public static long getCurrentTimeLong() {
        long now = System.currentTimeMillis();
        long mills;
        if (now - DateUtil.LOCAL_TIME >= 9 * 60 * 1000) {
            mills = DateUtil.GEWARA_TIME + (now - DateUtil.LOCAL_TIME);
        } else {
            mills = DateUtil.GEWARA_TIME;
        }
        return mills;
    }

    /**
     * DateFormat.parse(String) reads from the start of the text and may leave the rest unused, so
     * a full "yyyy-MM-dd HH:mm:ss" string also parses to its date at midnight. Any failure,
     * including null input, is caught, and the method returns null.
     */
    public static Date convertToDate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Expects "yyyy-MM-dd HH:mm..."; characters 11 to 16 give "HH:mm". The result is "MM月dd日", two
     * spaces, the weekday from getWeek2 (which ends in a space), two spaces, then the time. A
     * string that is too short throws inside the try, and the input comes back unchanged.
     */
    public static String getFormatTime(String time) {
        try {
            String mm = time.substring(11, 16);
            String week = getWeek2(time);
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
            Date date = null;
            date = convertToDate(time);

            if (date != null) {
                time = sdf.format(date) + "  " + week + "  " + mm;
            }
        } catch (Exception e) {
        }
        return time;
    }

    /**
     * Entries must be zero-padded "yyyy-MM-dd", because the label test is plain string equality:
     * an entry that parses but is not padded falls through to the unlabelled branch. One
     * unparseable entry makes the whole result null. A null array throws before the try is
     * entered.
     */
    public static String[] convertFormat(String[] strArr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日");

        Date date = null;
        String[] datestr = new String[strArr.length];
        try {
            for (int i = 0; i < strArr.length; i++) {
                date = sdf.parse(strArr[i]);

                // 今天, 明天 and 后天 mark today, tomorrow and the day after tomorrow, judged against
                // GEWARA_TIME through getCurrentDate. Labelled entries get a leading space; the
                // others do not.
                if (getCurrentDate().equals(strArr[i])) {
                    datestr[i] = " " + sdf2.format(date) + " " + "今天";
                } else if (addDay(getCurrentDate(), 1).equals(strArr[i])) {
                    datestr[i] = " " + sdf2.format(date) + " " + "明天";
                } else if (addDay(getCurrentDate(), 2).equals(strArr[i])) {
                    datestr[i] = " " + sdf2.format(date) + " " + "后天";
                } else {
                    datestr[i] = sdf2.format(date);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            datestr = null;
        }
        return datestr;
    }

    /**
     * Only the part before the first space is compared with today and the next two days. The time
     * is then appended as "HH:mm", after the label or after the month and day.
     */
    public static String convertFormat(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日");
        SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdf4 = new SimpleDateFormat("MM月dd日 HH:mm");

        Date date = null;
        String datestr = null;
        try {
            date = sdf.parse(str);
            String strs[] = str.split(" ");
            String day = strs[0];

            if (getCurrentDate().equals(day)) {
                datestr = " " + sdf2.format(date) + " " + "今天" + "  "
                        + sdf3.format(date);
            } else if (addDay(getCurrentDate(), 1).equals(day)) {
                datestr = " " + sdf2.format(date) + " " + "明天" + "  "
                        + sdf3.format(date);
            } else if (addDay(getCurrentDate(), 2).equals(day)) {
                datestr = " " + sdf2.format(date) + " " + "后天" + "  "
                        + sdf3.format(date);
            } else {
                datestr = sdf4.format(date);

            }
        } catch (Exception e) {
            e.printStackTrace();
            datestr = null;
        }
        return datestr;
    }

    /**
     * Works like convertFormat(String[]), but a matching entry becomes only the label, and every
     * other entry becomes "MM-dd".
     */
    public static String[] convertFormatSimple(String[] strArr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd");

        Date date = null;
        String[] datestr = new String[strArr.length];
        try {
            for (int i = 0; i < strArr.length; i++) {
                date = sdf.parse(strArr[i]);

                if (getCurrentDate().equals(strArr[i])) {
                    datestr[i] = "今天";
                } else if (addDay(getCurrentDate(), 1).equals(strArr[i])) {
                    datestr[i] = "明天";
                } else if (addDay(getCurrentDate(), 2).equals(strArr[i])) {
                    datestr[i] = "后天";
                } else {
                    datestr[i] = sdf2.format(date);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            datestr = null;
        }
        return datestr;
    }

    public static String convertFormatMix(String str) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date_to_string = str;
        try {
            Date date = format.parse(str);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar.MONTH counts from 0, hence the +1. The numbers are not zero-padded, so
            // month 03 and day 08 print as "3月8日". On any failure the input string is returned
            // unchanged.
            date_to_string = (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DATE)
                    + "日";
        } catch (Exception e) {

        }
        return date_to_string;
    }

    /**
     * Returns "" for null, and the input itself when it does not parse.
     */
    public static String getWeek(String str) {

        String[] weekDay = {"周日 ", "周一 ", "周二 ", "周三 ", "周四 ", "周五 ", "周六 "};
        String s = str;
        if (str == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        // This value is replaced by setTime below whenever the date parses, and the method returns
        // without reading the calendar when it does not.
        calendar.setTimeInMillis(DateUtil.timeMillis());
        Date date = convertToDate(str);
        if (date != null) {
            calendar.setTime(date);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes weekDay from 0 to
            // 6; the % 7 leaves these values unchanged.
            int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;

            s = weekDay[day % 7];
        }
        return s;
    }

    /**
     * Uses the long "星期" names. There is no null check: null input reaches convertToDate, which
     * returns null, so the method returns null.
     */
    public static String getWeek2(String str) {
        String[] weekDay = {"星期日 ", "星期一 ", "星期二 ", "星期三 ", "星期四 ", "星期五 ", "星期六 "};
        String s = str;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(DateUtil.timeMillis());
        Date date = convertToDate(str);
        if (date != null) {
            calendar.setTime(date);
            int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;

            s = weekDay[day % 7];
        }
        return s;
    }

    /**
     * Returns "" both for null input and for text that does not parse, unlike getWeek, which
     * echoes unparseable input.
     */
    public static String getWeek3(String str) {
        String[] weekDay = {"周日 ", "周一 ", "周二 ", "周三 ", "周四 ", "周五 ", "周六 "};
        String s = "";
        if (str == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(DateUtil.timeMillis());
        Date date = convertToDate(str);
        if (date != null) {
            calendar.setTime(date);
            int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;

            s = weekDay[day % 7];
        }
        return s;
    }

    /**
     * Any exception raised while formatting is swallowed, and the method returns null.
     */
    public static String convertToString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String str = null;
        try {
            str = sdf.format(date);
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Builds the year from getCurrentYear() plus addYear. The rest is formatted from GEWARA_TIME
     * with a colon between date and time, giving "yyyy-MM-dd:HH:mm:ss". A negative addYear moves
     * the year back.
     */
    public static String getCurrentTimeAddYear(int addYear) {
        Date date = new Date(DateUtil.GEWARA_TIME);
        String year;

        getCurrentYear();
        year = String.valueOf(Integer.parseInt(getCurrentYear()) + addYear);

        SimpleDateFormat sdf = new SimpleDateFormat("-MM-dd:HH:mm:ss");
        CurrentTime = sdf.format(date);
        return year + CurrentTime;
    }

    public static String getCurrentDate() {
        Date date = new Date(DateUtil.GEWARA_TIME);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        CurrentDate = sdf.format(date);
        return CurrentDate;
    }

    public static String getDate8Bit() {
        Date date = new Date(DateUtil.GEWARA_TIME);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        CurrentDate = sdf.format(date);
        return CurrentDate;
    }

    /**
     * Reads the year, month and day from fixed positions, so the input must be zero-padded
     * "yyyy-MM-dd". GregorianCalendar rolls over month and year ends, so the last day of a month
     * plus 1 gives the first day of the next. num may be negative. Bad input returns null.
     */
    public static String addDay(String date, int num) {
        String datestr = null;
        int day = 0, month = 0, year = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            year = Integer.parseInt(date.substring(0, 4));
            month = Integer.parseInt(date.substring(5, 7)) - 1;
            day = Integer.parseInt(date.substring(8, 10));
            Calendar tempData = new GregorianCalendar(year, month, day);
            tempData.add(Calendar.DATE, num);
            datestr = sdf.format(tempData.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            datestr = null;
        }
        return datestr;
    }

    public static String getStartDateInPeriod(String startTime) {
        // Appends "01" to the given text without parsing or checking it.
        return new StringBuffer(startTime).append("01").toString();
    }

    /**
     * Reads the year from characters 0 to 4 and the month from 5 to 7. The calendar is set to the
     * first of that month, then moved one month forward and one day back, which gives the month's
     * last day, including 29 for February in a leap year.
     */
    public static String getEndDateInPeriod(String Time) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        int year = Integer.parseInt(Time.substring(0, 4));
        int month = Integer.parseInt(Time.substring(5, 7));
        System.err.println(month);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(DateUtil.timeMillis());

        cal.set(year, month - 1, 1);
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DATE, -1);
        String maxDate = dateFormat.format(cal.getTime());
        return maxDate;
    }

    /**
     * Inserts hyphens into an eight-digit "yyyyMMdd" string. Null or empty input gives "", and
     * non-empty input shorter than eight characters throws.
     */
    public static String convertStr(String time) {
        String str = "";
        if (time != null && !time.equals("")) {
            str = time.substring(0, 4) + "-";
            str += time.substring(4, 6) + "-";
            str += time.substring(6, 8);
        }
        return str;
    }

    /**
     * Removes every hyphen, the reverse of convertStr. Null or empty input gives "".
     */
    public static String convert(String time) {
        String str = "";
        if (time != null && !time.equals("")) {
            String[] parts = time.split("-");
            for (int i = 0; i < parts.length; i++)
                str += parts[i];
        }
        return str;

    }

    public static String CountTime(String time) {
        String str = "";
        if (time != null && !"".equals(time)) {
            Date begin = null;
            Date end = null;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                begin = sdf.parse(time);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(DateUtil.timeMillis());
                end = cal.getTime();
            } catch (ParseException e) {

                e.printStackTrace();
                return str;
            }
            // The difference runs from the parsed time to DateUtil.timeMillis().
            long between = (end.getTime() - begin.getTime()) / 1000;// 除以1000是为了转换成秒

            // Year and month here are fixed spans of 360 and 30 days. The checks below print only
            // the largest unit that is non-zero: 90000 seconds gives month 0 and week 0 but day 1,
            // so the result is "1天前". A zero difference matches no branch and returns "".
            long year = between / (24 * 3600 * 360);
            long month = between / (24 * 3600 * 30);
            long week = between / (24 * 3600 * 7);
            long day = between / (24 * 3600);
            long hour = between % (24 * 3600) / 3600;
            long minute = between % 3600 / 60;
            long second = between % 60;

            StringBuffer sb = new StringBuffer();
            if (year != 0) {
                sb.append(year + "年");
                str = sb.toString() + "前";
            } else if (month != 0) {
                sb.append(month + "个月");
                str = sb.toString() + "前";
            } else if (week != 0) {
                sb.append(week + "周");
                str = sb.toString() + "前";
            } else if (day != 0) {
                sb.append(day + "天");
                str = sb.toString() + "前";
            } else if (hour != 0) {
                sb.append(hour + "小时");
                str = sb.toString() + "前";
            } else if (minute != 0) {
                sb.append(minute + "分钟");
                str = sb.toString() + "前";
            } else if (second != 0) {
                sb.append(second + "秒");
                str = sb.toString() + "前";
            }
        }
        return str;
    }

    /**
     * Drops the seconds field. Text that does not parse is returned unchanged.
     */
    public static String trimSecond(String time) {
        Date begin = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            begin = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return time;
        }
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        time = sdf1.format(begin);
        return time;
    }

    /**
     * Only the leading zero of the month is removed, so month "05" and day "08" give "5月08日".
     * Input that does not split into exactly three parts returns "".
     */
    public static String Date2MonthAndDayChinese(String date) {
        String mmDate = "";
        if (StringUtils.isEmpty(date))
            return mmDate;
        String[] partDate = date.split("-");
        if (partDate.length == 3) {
            mmDate = partDate[1] + "月" + partDate[2] + "日";
            if (mmDate.startsWith("0"))
                mmDate = mmDate.substring(1);
        }

        return mmDate;
    }

    /**
     * Input must have exactly one space. The time is cut at its last colon, so "19:30:00" becomes
     * "19:30", and a time without a colon is dropped. getWeek's trailing space plus the added
     * space put two spaces before the time.
     */
    public static String Date2MonthAndDayChinese2(String date) {
        String mmDate = "";
        if (StringUtils.isEmpty(date)) {
            return mmDate;
        }
        String[] partDate = date.split(" ");
        if (partDate.length == 2) {
            String timeTmp = partDate[1];
            if (timeTmp.indexOf(":") != -1) {
                timeTmp = timeTmp.substring(0, timeTmp.lastIndexOf(":"));
            } else {
                timeTmp = "";
            }
            mmDate = Date2MonthAndDayChinese(partDate[0]) + " " + getWeek(partDate[0]) + " "
                    + timeTmp;
        }
        return mmDate;
    }

    public static String CountTimeLeft(String time) {
        String str = "";
        if (time != null && !"".equals(time)) {
            Date begin = null;
            Date end = null;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                begin = sdf.parse(time);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(DateUtil.timeMillis());
                end = cal.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                return str;
            }
            // A time that has already passed gives "".
            if (end.getTime() > begin.getTime()) {
                return str;
            }
            long between = (begin.getTime() - end.getTime()) / 1000;// 除以1000是为了转换成秒

            // Units that are zero are left out and seconds are never printed: 90061 seconds gives
            // 1 day, 1 hour and 1 minute, that is "1天1小时1分钟", while anything under a minute gives
            // "".
            long day = between / (24 * 3600);
            long hour = between % (24 * 3600) / 3600;
            long minute = between % 3600 / 60;
            long second = between % 60 / 60;

            StringBuffer sb = new StringBuffer();
            if (day != 0) {
                sb.append(day + "天");
            }

            if (hour != 0) {
                sb.append(hour + "小时");
            }
            if (minute != 0) {
                sb.append(minute + "分钟");
            }
            str = sb.toString();
        }
        return str;
    }

    /**
     * Adds one day to maxTime, and if minTime is set and falls later, uses minTime instead. Either
     * date that does not parse makes the result null.
     */
    public static String getSpecifiedDayAfter(String maxTime, String minTime) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dayAfter = null;
        try {
            Date date = null;

            date = addDateOfYear(sdf.parse(maxTime), 1);

            if (StringUtils.isNotBlank(minTime)) {
                Date minDate = sdf.parse(minTime);
                if (minDate.after(date)) {
                    date = minDate;
                }
            }

            c.setTime(date);
            int day = c.get(Calendar.DATE);
            c.set(Calendar.DATE, day);

            dayAfter = sdf.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            dayAfter = null;
        }

        return dayAfter;
    }

    /**
     * Calendar.add on DAY_OF_YEAR shifts by addYear days and rolls into the next or previous year
     * when needed.
     */
    public static Date addDateOfYear(Date date, int addYear) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR, addYear);
        return cal.getTime();
    }
}
