/*
 * Keeps a per-day counter in shared preferences under the keys bind_phone_time,
 * bind_phone_frequency and bind_phone_count. On each onCreate, if the stored reset time is unset
 * or has passed, it sets the next reset to the coming local midnight and zeroes the counter, then
 * raises the counter by one while it is below the stored limit.
 */
package com.test.chitusdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TestActivity extends Activity {
    /**
     * Formatting the current time as a day and parsing it back gives today's local midnight in the
     * default time zone; for example 15:30 becomes 00:00 today, and adding one day gives
     * tomorrow's 00:00.
     */
    private long getNextMidnightMillis(){
        long currentTime = System.currentTimeMillis();

        // 获取当前日期的午夜（00:00:00），以此为标准计算次日零点
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = dateFormat.format(currentTime);
        long midnightTime;
        try {
            midnightTime = dateFormat.parse(dateString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // 0 is returned if the date text cannot be parsed back.
            return 0;
        }
        // DAY_IN_MILLIS is one fixed day. On a daylight-saving change day this can land an hour
        // off from the real midnight.
        return midnightTime + DateUtils.DAY_IN_MILLIS; // 次日零点的时间
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long currentTime = System.currentTimeMillis();
        // Stored as text with default "0" and parsed to a long; text that is not a number makes
        // Long.valueOf throw.
        long specifiedTime = Long.valueOf(SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("bind_phone_time","0"));
        // True on the first run, when the default 0 applies, and on the first launch at or after
        // the stored midnight.
        if(currentTime>=specifiedTime || specifiedTime==0){
            // 当前时间大于或等于指定的时间
            long nextMidnightTime = getNextMidnightMillis();
            SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).put("bind_phone_time",nextMidnightTime);
            SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).put("bind_phone_frequency",0);

        }
        int limitCount = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("bind_phone_count",0);
        int frequency = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("bind_phone_frequency",0);
        // Example with a limit of 3: launches raise the counter to 1, 2 and 3, then it stays at 3
        // until the next reset; with the default limit 0 it never rises.
        if(frequency<limitCount){
            frequency++;
            SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).put("bind_phone_frequency", frequency);
        }
    }
}
