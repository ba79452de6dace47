/*
 * Converts timestamp strings to Unix seconds and turns an end time into a short remaining-time
 * label in day, hour or minute units.
 */
package com.tencent.zb.utils;

import java.sql.Timestamp;

public class DatetimeUtil {

    public static long StringToTimestamp(String format){
        long unixTime =0;
        try {

            // valueOf needs the yyyy-[m]m-[d]d hh:mm:ss[.f] form and reads it in the default time
            // zone; other input is caught and yields 0.
            Timestamp ts = Timestamp.valueOf(format);
            unixTime=ts.getTime()/1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unixTime;
    }

    public static String TimeStampToLeftTime(long endTime, long offsetTime){
        long currentTime = System.currentTimeMillis()/1000;
        long leftTime = endTime - currentTime - offsetTime;
        int day=1*24*60*60;
        int hour=60*60;
        int min=60;
        // Each unit rounds up: 90000 seconds left gives ceil(1.04) = 2 days, 3601 gives 2 hours,
        // and anything from 1 to 59 seconds gives 1 minute; zero or less returns null.
        if (leftTime >= day) {
            return (int) Math.ceil(leftTime / (double) day) + "天";
        }else if(leftTime >=hour) {
            return (int) Math.ceil(leftTime / (double) hour) + "小时";
        }else if(leftTime >=min){
            return (int) Math.ceil(leftTime / (double) min) + "分钟";
        }else if(leftTime >0){
            return "1分钟";
        } else {
            return null;
        }
    }
}
