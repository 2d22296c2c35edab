/*
 * Draws each day cell of a Caldroid month grid from one day's climatic event data. For each cell,
 * getView builds a zero-padded year-month-day key, looks up an EventsRecord by that key, and uses
 * its rainfall and its four event flags. The rainfall sets the cell colour and the rainfall label,
 * and each flag shows or hides one icon. Days from the neighbouring months are drawn invisible,
 * and today's cell gets a red container. The record map comes in through the constructor and this
 * code only reads it.
 */
package com.minerix.boosteragro.controllers.fields.weather.events;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.models.weather.EventsRecord;
import com.minerix.boosteragro.utils.UnitsConverter;
import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import java.util.HashMap;
import java.util.Map;

public class CalendarCustomAdapter extends CaldroidGridAdapter {
    /**
     * Keyed by the string getMilitaryFormat builds; a date with no entry is drawn as a plain white
     * cell with no icons.
     */
    private final HashMap<String, EventsRecord> mClimaticEventRecords;
    private final UnitsConverter mUnitsConverter = UnitsConverter.getInstance();

    public CalendarCustomAdapter(Context context, int month, int year, Map<String, Object> caldroidData,
                                 Map<String, Object> extraData,
                                 HashMap<String, EventsRecord> climaticEventRecords) {
        super(context, month, year, caldroidData, extraData);
        this.mClimaticEventRecords = climaticEventRecords;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // For reuse
        View cellView = convertView;

        // inflate cellView resource if null
        if (cellView == null) {
            // Inflated without a parent; a recycled convertView skips this and keeps whatever
            // state the last position gave it, so every branch below must reset what it touches.
            cellView = inflater.inflate(R.layout.events_calendar_custom_cell, null);
        }

        // Padding is read before styling and put back at the end, so the cell keeps the padding it
        // had on entry.
        int topPadding = cellView.getPaddingTop();
        int leftPadding = cellView.getPaddingLeft();
        int bottomPadding = cellView.getPaddingBottom();
        int rightPadding = cellView.getPaddingRight();

        RelativeLayout rccContainer = cellView.findViewById(R.id.RCCC_container);
        View rccFrame = cellView.findViewById(R.id.RCCC_frame);
        LinearLayout rccRainfallContainer = cellView.findViewById(R.id.RCCC_rainfall_container);
        TextView rccRainfall = cellView.findViewById(R.id.RCCC_rainfall);
        TextView rccDay = cellView.findViewById(R.id.RCCC_day);


        ImageView rccFrost = cellView.findViewById(R.id.RCCC_frost);
        ImageView rccWindDamage = cellView.findViewById(R.id.RCCC_wind_damage);
        ImageView rccHail = cellView.findViewById(R.id.RCCC_hail);
        ImageView rccHeatstroke = cellView.findViewById(R.id.RCCC_heatstroke);

        // Reset for each call because cells are recycled; the branches below override it.
        rccDay.setTextColor(Color.BLACK);


        // Get dateTime of this cell
        DateTime dateTime = this.datetimeList.get(position);
        rccDay.setText("" + dateTime.getDay());

        // Stays white for days with no record, days outside the shown month, and days with zero
        // rainfall.
        int bgColor = R.color.caldroid_white;

        EventsRecord record = mClimaticEventRecords.get(getMilitaryFormat(dateTime));

        // The month check drops event data for leading or trailing days of adjacent months even
        // when a record exists for them.
        if (record != null && dateTime.getMonth() == month) {
            double rainfall = record.getRainfall();


            // A dry day keeps the white background and uses black text and the blue icon set.
            if (rainfall == 0) {

                rccDay.setTextColor(context.getResources().getColor(R.color.caldroid_black));
                rccRainfallContainer.setVisibility(View.GONE);

                rccFrost.setImageResource(R.drawable.ic_action_frost_blue);
                rccWindDamage.setImageResource(R.drawable.ic_action_wind_damage_blue);
                rccHail.setImageResource(R.drawable.ic_action_hail_blue);
                rccHeatstroke.setImageResource(R.drawable.ic_action_heatstroke_blue);

            } else {
                // Rain below 10 counts as moderate, e.g. 4.5 gives the moderate colour, while 10
                // or more, e.g. 10.0, gives the intense colour.
                if (rainfall < 10) {
                    bgColor = R.color.moderate_rain_color;
                } else {
                    bgColor = R.color.intense_rain_color;
                }
                rccDay.setTextColor(context.getResources().getColor(android.R.color.white));
                rccRainfallContainer.setVisibility(View.VISIBLE);
                String rainfallStr = "" + mUnitsConverter.truncateDecimals(rainfall, 1);
                rainfallStr = mUnitsConverter.deleteUselessDecimals(rainfallStr);
                rccRainfall.setText(rainfallStr);
                rccRainfall.setTextSize(17);
                // Longer labels shrink from size 17 to 14, e.g. a four-character label such as
                // "12.3".
                if (rainfallStr.length() > 3)
                    rccRainfall.setTextSize(14);

                rccFrost.setImageResource(R.drawable.ic_action_frost_white);
                rccWindDamage.setImageResource(R.drawable.ic_action_wind_damage_white);
                rccHail.setImageResource(R.drawable.ic_action_hail_white);
                rccHeatstroke.setImageResource(R.drawable.ic_action_heatstroke_white);
            }

            // Each icon follows only its own flag, whichever rainfall branch picked the icon
            // colour.
            rccFrost.setVisibility(record.isFrost() ? View.VISIBLE : View.GONE);
            rccWindDamage.setVisibility(record.isWindDamage() ? View.VISIBLE : View.GONE);
            rccHail.setVisibility(record.isHail() ? View.VISIBLE : View.GONE);
            rccHeatstroke.setVisibility(record.isHeatStroke() ? View.VISIBLE : View.GONE);

        } else {
            // Everything is hidden explicitly, since a recycled view may still show the rainfall
            // label and icons from another date.
            rccRainfallContainer.setVisibility(View.GONE);

            rccFrost.setVisibility(View.GONE);
            rccWindDamage.setVisibility(View.GONE);
            rccHail.setVisibility(View.GONE);
            rccHeatstroke.setVisibility(View.GONE);

        }

        int color = context.getResources().getColor(bgColor);
        rccFrame.setBackgroundColor(color);
        // Frame and container share the rainfall colour; for today only the container is then
        // repainted red, so the frame keeps the rainfall colour.
        rccContainer.setBackgroundColor(color);
        if (dateTime.equals(getToday())) {
            rccContainer.setBackgroundColor(context.getResources().getColor(android.R.color.holo_red_dark));
        }
        // Hide the dates of the previous / next month
        cellView.setVisibility(View.VISIBLE);
        // Visibility is first reset to VISIBLE because a recycled cell may have been hidden for
        // another month.
        if (dateTime.getMonth() != month) {
            cellView.setVisibility(View.INVISIBLE);
        }


        cellView.setPadding(leftPadding, topPadding, rightPadding,
                bottomPadding);

        // Set custom color if required
        setCustomResources(dateTime, cellView, rccDay);

        // setCustomResources runs just before this, so its styling is applied after everything set
        // above.
        return cellView;
    }


    /**
     * Builds the lookup key with month and day padded to two digits, e.g. year Y, month 3, day 7
     * gives "Y-03-07"; months 10 to 12 and days 10 and up are used as they are.
     */
    private String getMilitaryFormat(DateTime date) {
        String year = "" + date.getYear();
        String month = "" + date.getMonth();
        String day = "" + date.getDay();
        if (month.length() == 1) {
            month = "0" + month;
        }
        if (day.length() == 1) {
            day = "0" + day;
        }
        return year + "-" + month + "-" + day;
    }
}
