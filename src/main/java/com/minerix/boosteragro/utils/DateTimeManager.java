package com.minerix.boosteragro.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.minerix.boosteragro.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Manage the DateTime operations
 */
public class DateTimeManager {

    /*
    Attributes
     */
    public static final long HOUR_IN_MILLISECONDS = 1000*60*60;
    /**
     * 1000*60*60 = 3,600,000 fits in an int. Multiplying by 24L makes the day 86,400,000 ms in
     * long arithmetic.
     */
    public static final long DAY_IN_MILLISECONDS = HOUR_IN_MILLISECONDS*24L;
    public static final String DAY_FORMAT = "dd/MM/yyyy";
    public static final String DATE = "date";
    public static final String MILITAR_DAY_FORMAT = "yyyy-MM-dd";
    /**
     * Created eagerly when the class loads.
     */
    private static final DateTimeManager instance = new DateTimeManager();

    public static DateTimeManager getInstance(){
        return instance;
    }





    //Private constructor
    private DateTimeManager(){

    }

    /**
     *
     * @param fromTime The newer time
     * @param toTime The older time
     * @return The absolute difference in days between two times in milliseconds
     */
    public int getDaysBetweenDates(long fromTime, long toTime){
        // The order of the arguments does not matter, because the sign is dropped.
        long milliseconds = fromTime - toTime;
        if(milliseconds < 0){
            milliseconds *= -1;
        }

        // Integer division drops partial days. For example, 47 hours gives 1 day.
        return (int) (milliseconds / DAY_IN_MILLISECONDS);
    }

    /**
     * @return The start hour of the actual day period
     */
    public int getActualDayPeriodStartHour(){
        int dayPeriodStartHour = 0;
        // Hour 0–23 in the device's default time zone.
        int actualHour = new Date().getHours();
        // Buckets: 0–5 → 0, 6–11 → 6, 12–17 → 12, 18–23 → 18.
        if(actualHour >= 6 && actualHour < 12)
            dayPeriodStartHour = 6;
        else if(actualHour >= 12 && actualHour < 18)
            dayPeriodStartHour = 12;
        else if(actualHour >= 18)
            dayPeriodStartHour = 18;

        return dayPeriodStartHour;
    }

    /**
     * Gets the translated text description of the day of the week
     * @param dayIndex The day of the week index
     * @param context The context calling the method
     * @return Day of the week description
     */
    public String getDayOfTheWeek(int dayIndex, Context context){
        // Expects the Calendar constants SUNDAY (1) to SATURDAY (7). Any other value returns
        // Sunday.
        switch (dayIndex){
            case Calendar.SUNDAY:
                return context.getString(R.string.sunday);
            case Calendar.MONDAY:
                return context.getString(R.string.monday);
            case Calendar.TUESDAY:
                return context.getString(R.string.tuesday);
            case Calendar.WEDNESDAY:
                return context.getString(R.string.wednesday);
            case Calendar.THURSDAY:
                return context.getString(R.string.thursday);
            case Calendar.FRIDAY:
                return context.getString(R.string.friday);
            case Calendar.SATURDAY:
                return context.getString(R.string.saturday);
            default:
                return context.getString(R.string.sunday);
        }
    }

    /**
     * Gets the translated text of the month short names
     * @param monthIndex The Calendar month index (from 0 to 11)
     * @param context The context calling the method
     * @return The string translation of the month
     */
    public String getMonthShortName(int monthIndex, Context context){
        // Any index outside 0–10, including negatives, returns entry 11. months_short must have at
        // least 12 entries.
        switch (monthIndex){
            case 0:
                return context.getResources().getStringArray(R.array.months_short)[0];
            case 1:
                return context.getResources().getStringArray(R.array.months_short)[1];
            case 2:
                return context.getResources().getStringArray(R.array.months_short)[2];
            case 3:
                return context.getResources().getStringArray(R.array.months_short)[3];
            case 4:
                return context.getResources().getStringArray(R.array.months_short)[4];
            case 5:
                return context.getResources().getStringArray(R.array.months_short)[5];
            case 6:
                return context.getResources().getStringArray(R.array.months_short)[6];
            case 7:
                return context.getResources().getStringArray(R.array.months_short)[7];
            case 8:
                return context.getResources().getStringArray(R.array.months_short)[8];
            case 9:
                return context.getResources().getStringArray(R.array.months_short)[9];
            case 10:
                return context.getResources().getStringArray(R.array.months_short)[10];
            default:
                return context.getResources().getStringArray(R.array.months_short)[11];
        }
    }

    /**
     *
     * @param dateTimeMillis The datetime in milliseconds
     * @param format The desired output format
     * @return The string representation of the datetime in the selected format
     */
    public String getDateTimeMillisInFormat(Long dateTimeMillis, String format){
        // Uses the default locale and time zone. A null dateTimeMillis throws NullPointerException
        // on unboxing.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(dateTimeMillis));
    }

    /**
     * Gets the string representation of the month and day of the datetime millis
     * @param dateTimeMillis The datetime in milliseconds
     * @param context The context calling the method
     * @return The string representation of the month and day of the datetime millis
     */
    public String getStringMonthAndDay(Long dateTimeMillis, Context context){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTimeMillis);

        // Calendar.MONTH is 0-based, which matches getMonthShortName. For example, March 5 gives
        // index 2 and day 5.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return getMonthShortName(month, context) + " " + day;
    }

    /***
     * Get the updated at format string message
     * @param updatedAt The updated at time in milliseconds
     * @param context The context calling the method
     * @return The updated at format string message
     */
    public String getUpdatedAtMessage(long updatedAt, Context context){
        long currentTimeInMillis = System.currentTimeMillis();
        // A timestamp in the future gives a negative difference, which shows the "right now"
        // message.
        long milliSeconds = currentTimeInMillis - updatedAt;
        long timeDiff = milliSeconds / 1000;
        if(timeDiff < 60){
            //Right now message
            return context.getString(R.string.updated_at_message_right_now);
        }else if(timeDiff < 3600){
            // 60–119 s shows the one-minute message. From 120 s the minutes are floored, so 150 s
            // gives 2.
            if(timeDiff < 120){
                //One minute message
                return context.getString(R.string.updated_at_message_minute);
            }else{
                //N minutes message
                int minutes = (int)(timeDiff / 60);
                String updatedAtMessage = context.getString(R.string.updated_at_message_minutes);
                // The count is passed as a String, so the resource needs a %s placeholder. The
                // same holds for hours and days below.
                return String.format(updatedAtMessage, minutes+"");
            }
        }else if(timeDiff < 86400){
            // Covers 3,600–86,399 s with floored hours. For example, 7,199 s gives 1 hour.
            int hours = (int)((timeDiff/60)/60);
            if (hours == 1) {
                //One hour message
                return context.getString(R.string.updated_at_message_hour);
            } else {
                //N hour message
                String updatedAtMessage = context.getString(R.string.updated_at_message_hours);
                return String.format(updatedAtMessage, hours+"");
            }

        }else{
            // Covers 86,400 s and more with floored days. For example, 172,799 s gives 1 day.
            int days = (int) (((timeDiff/60)/60)/24);
            if(days == 1){
                //One day message
                return context.getString(R.string.updated_at_message_day);
            }else{
                //N days message
                String updatedAtMessage = context.getString(R.string.updated_at_message_days);
                return String.format(updatedAtMessage, days+"");
            }
        }
    }
}
