package com.minerix.boosteragro.utils;

import android.content.Context;

import com.minerix.boosteragro.R;

public class UnitsConverter {

    /*
    Attributes
     */
    private static UnitsConverter instance;

    /*
    Constructor
     */

    private UnitsConverter() {

    }

    public static UnitsConverter getInstance() {
        if(instance == null)
            instance = new UnitsConverter();
        return instance;
    }

    /**
     * According to the temperature unit returns the current temperature in Fahrenheit or Celsius degrees
     * @param temperatureCelsius The temperature in Celsius degrees
     * @param temperatureUnit The temperature unit in which the temperature is returned
     * @param context The context executin the method
     * @return The equivalent temperature in the selected unit
     */
    public int fromCelsiusToUnit(int temperatureCelsius, String temperatureUnit, Context context) {
        int value = temperatureCelsius;

        // A null or unrecognized unit returns the Celsius value unchanged.
        if (temperatureUnit != null) {
            if (temperatureUnit.equals(context.getString(R.string.fahrenheit_degrees))) {
                // Integer math truncates. For example, 21 °C gives 9*21/5 = 37 (37.8), plus 32 =
                // 69.
                value = 9 * temperatureCelsius / 5 + 32;
            }
        }
        return value;
    }

    /**
     *
     * @param windSpeedKmHour Wind speed in Km/Hour
     * @param unit The unit in which the wind speed wants to be converted. Check what unit you want to convert before calling this method to not loss performance
     * @param context The context executin the method
     * @return The equivalent wind speed in the selected unit
     */
    public double fromKmPerHourToUnit(double windSpeedKmHour, String unit, Context context){
        double windSpeed;
        if (unit != null) {
            if (unit.equals(context.getString(R.string.miles_per_hour))) {
                // Divides by 1.6 km per mile and keeps one decimal. For example, 100 km/h gives
                // 62.5.
                windSpeed = truncateDecimals(windSpeedKmHour / 1.6, 1);
            }else if(unit.equals(context.getString(R.string.meters_per_second))){
                // For example, 100 km/h / 3.6 = 27.77…, truncated to 27.7.
                windSpeed = truncateDecimals(windSpeedKmHour / 3.6, 1);
            } else {
                // Any other unit, km/h included, returns the value without truncation.
                windSpeed = windSpeedKmHour;
            }
        }else {
            windSpeed = windSpeedKmHour;
        }
        return windSpeed;
    }

    /**
     * Truncate the decimal number on the desired place
     * @param value The value to truncate
     * @param decimals The desired number of decimals
     * @return The truncated value with only the desired number of decimals
     */
    public double truncateDecimals(double value, int decimals){
        int p = 1;

        // p = 10^decimals. decimals 0 gives p = 1, which keeps the integer part.
        for(int i=0 ; i<decimals ; i++){
            p*=10;
        }

        // The int cast truncates toward zero. For example, -2.78 with 1 decimal gives -2.7, and
        // 2.78 gives 2.7.
        return (double)((int)(value*p))/(double)p;
    }

    /**
     * Removes all zeros decimal place of a number string passed
     * @param number The number string
     * @return the number string without decimal zeros
     */
    public String deleteUselessDecimals(String number){
        // Removes only a trailing ".0". For example, "12.0" becomes "12", while "12.50" and
        // "12.00" are unchanged.
        if(number.endsWith(".0")){
            return  number.substring(0,number.indexOf("."));
        }

        return number;
    }

    /**
     * Convert the density pixel size to pixel size
     * @param dpSize The dp size
     * @param context The context calling the method
     * @return The pixel size
     */
    public int fromDpToPx(int dpSize, Context context){
        float density = context.getResources().getDisplayMetrics().density;
        // Truncates toward zero. For example, 10 dp at density 2.625 gives 26.25, which becomes 26
        // px.
        return Float.valueOf(dpSize * density).intValue();
    }
}
