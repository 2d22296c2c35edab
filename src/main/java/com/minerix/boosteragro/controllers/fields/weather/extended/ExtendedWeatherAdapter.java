/*
 * Renders a list of forecast dates as rows, each split into four day periods keyed by hours 0, 6,
 * 12 and 18, whose detail panels the user can open or close. getView reuses or inflates a row and
 * fills its holder. setDayPeriodsVisibility then hides the periods of the first row that have
 * already passed, and loadData routes each grouped weather by its hour to setDayPeriodWeatherData.
 * That method shows the first weather of a period in the summary views and passes the full list to
 * setSelectedDayPeriod. When the period's flag in mIsOpenPeriod is set, setSelectedDayPeriod fills
 * the per-source panel through loadMultiSourceWeatherContainer with the remaining weathers. Click
 * handlers flip those shared flags and call notifyDataSetChanged, so every visible row is rebuilt
 * from that state, and the unit preferences read once in the constructor drive all temperature and
 * wind text.
 */
package com.minerix.boosteragro.controllers.fields.weather.extended;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.dialogs.Dialogs;
import com.minerix.boosteragro.models.weather.GroupedDateWeather;
import com.minerix.boosteragro.models.weather.GroupedWeather;
import com.minerix.boosteragro.models.weather.Weather;
import com.minerix.boosteragro.models.weather.WeatherSourceData;
import com.minerix.boosteragro.utils.DateTimeManager;
import com.minerix.boosteragro.utils.UnitsConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the extended weather data.
 */
class ExtendedWeatherAdapter extends ArrayAdapter<GroupedDateWeather> {

    /**
     * A set to check if a date panel is open or not.
     * Is a 2D array where the 'i' index represents the date in the data, and the 'j' index is for the day periods ('0' is for DAWN; '1' is for MORNING; '2' is for AFTERNOON; and '3' is for NIGHT).
     * Covers 10 dates of 4 day periods each, all open at start.
     */
    private final Boolean[][] mIsOpenPeriod = new Boolean[][]{{true, true, true, true}, {true, true, true, true}, {true, true, true, true}, {true, true, true, true}, {true, true, true, true}, {true, true, true, true}, {true, true, true, true}, {true, true, true, true}, {true, true, true, true}, {true, true, true, true}};

    /**
     * Context.
     */
    private final Context mContext;

    /**
     * Layout inflater.
     */
    private final LayoutInflater mLayoutInflater;

    /**
     * The user temperature unit preference.
     */
    private final String mTemperatureUnit;

    /**
     * The user speed unit preference.
     */
    private final String mSpeedUnit;

    /**
     * Units converter.
     */
    private final UnitsConverter mUnitsConverter = UnitsConverter.getInstance();

    /**
     * Date time manager.
     */
    private final DateTimeManager mDateTimeManager = DateTimeManager.getInstance();

    /**
     * A reference to the data about the meteorological models which the user is using.
     * The keys are the source string identifier ('Somar', 'AccuWeather', ....), and the values are the source data in the shape of a WeatherSourceData instance.
     */
    private final HashMap<String, WeatherSourceData> mWeatherSourcesData;

    /**
     * Holder for each row views.
     */
    private static class ViewHolder {
        private TextView mDay;

        /**
         * Period row containers. setDayPeriodsVisibility shows or hides the dawn, morning and
         * afternoon ones. The night one is assigned in getViewHolder but never toggled in this
         * class.
         */
        private LinearLayout mRawDawn;
        private LinearLayout mRawMorning;
        private LinearLayout mRawAfternoon;
        private LinearLayout mRawNight;

        /**
         * Clickable period headers. getView attaches the toggle listeners to these, and
         * setSelectedDayPeriod sets their text color and background to match the open state.
         */
        private TextView mHoverDawn;
        private TextView mHoverMorning;
        private TextView mHoverAfternoon;
        private TextView mHoverNight;

        /**
         * Arrow icons that setSelectedDayPeriod switches between the down and up drawables,
         * depending on whether the period is closed or open.
         */
        private ImageView mHoverDawnArrow;
        private ImageView mHoverMorningArrow;
        private ImageView mHoverAfternoonArrow;
        private ImageView mHoverNightArrow;

        /**
         * Line views that receive the same background drawable as their header. An open period
         * also hides the pre-line of the period that follows it.
         */
        private View mHoverDawnPreLine;
        private View mHoverMorningPreLine;
        private View mHoverAfternoonPreLine;
        private View mHoverNightPreLine;

        /**
         * Views whose only use here is a background color, chosen by setWorkabilityIndicator from
         * the weather's workability string.
         */
        private View mWorkabilityDawn;
        private View mWorkabilityMorning;
        private View mWorkabilityAfternoon;
        private View mWorkabilityNight;

        /**
         * Summary texts for each period, all filled from the first weather of that period's list.
         */
        private TextView mMinMaxTemperatureDawn;
        private TextView mMinMaxTemperatureMorning;
        private TextView mMinMaxTemperatureAfternoon;
        private TextView mMinMaxTemperatureNight;
        private TextView mRainfallsDawn;
        private TextView mRainfallsMorning;
        private TextView mRainfallsAfternoon;
        private TextView mRainfallsNight;
        private TextView mHumidityDawn;
        private TextView mHumidityMorning;
        private TextView mHumidityAfternoon;
        private TextView mHumidityNight;
        private TextView mWindVelocityDawn;
        private TextView mWindVelocityMorning;
        private TextView mWindVelocityAfternoon;
        private TextView mWindVelocityNight;
        private TextView mWindDirectionDawn;
        private TextView mWindDirectionMorning;
        private TextView mWindDirectionAfternoon;
        private TextView mWindDirectionNight;
        /**
         * Arrow images rotated by the wind degree of the summary weather.
         */
        private ImageView mWindDirectionIndicatorDawn;
        private ImageView mWindDirectionIndicatorMorning;
        private ImageView mWindDirectionIndicatorAfternoon;
        private ImageView mWindDirectionIndicatorNight;

        /**
         * Per-period panels that receive one inflated source row for each weather after the first.
         * The night panel also sits inside an outer wrapper whose visibility loadData sets.
         */
        private LinearLayout mMultiSourceContainerDawn;
        private LinearLayout mMultiSourceContainerMorning;
        private LinearLayout mMultiSourceContainerAfternoon;
        private LinearLayout mMultiSourceContainerNight;
        private RelativeLayout mMultiSourceContainerNightContainer;
    }

    /**
     * Constructor of ExtendedWeatherAdapter.
     *
     * @param context The Context.
     * @param data    The list data from which the displayed rows will obtain its values.
     */
    ExtendedWeatherAdapter(Context context, HashMap<String, WeatherSourceData> sourcesData, ArrayList<GroupedDateWeather> data) {
        // Passes 0 as the layout resource because getView inflates R.layout.date_weather itself.
        // The base class only holds the list and serves getItem.
        super(context, 0, data);
        this.mContext = context;

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Preferences:
        LocalDataManager localDataManager = LocalDataManager.getInstance();
        // The unit preferences are stored under keys prefixed with the user id, so the id has to
        // be read first. For example, an id of 42 gives the key 42_temperature_unit. A null id
        // would be concatenated as the text null.
        String userId = localDataManager.getUserDataParam("user_id", context);
        // Keeps the caller's map by reference. The source rows and the click dialog look up short
        // names, colors and full names in it at render time, so its contents at that moment are
        // what is shown.
        this.mWeatherSourcesData = sourcesData;

        // Both units are read only once, so a preference change affects only adapters built after
        // it. Every converter call and every speed label uses these strings.
        this.mTemperatureUnit = localDataManager.getUserDataParam(userId + "_temperature_unit", context);
        this.mSpeedUnit = localDataManager.getUserDataParam(userId + "_speed_unit", context);
    }

    /*
     * Methods:
     */

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Position 0 gets a newly inflated row every time, even when a recycled view is offered.
        // Other positions reuse the holder stored in the recycled view's tag.
        if (convertView == null || position == 0) {
            // If there's no view to re-use, inflate a brand new view for row:
            convertView = mLayoutInflater.inflate(R.layout.date_weather, null);
            holder = getViewHolder(convertView);
            // Cache the views to avoid future layout inflations.
            convertView.setTag(holder);
        } else {
            // Re-use the view:
            holder = (ViewHolder) convertView.getTag();
        }

        // Sets the date label, then period visibility, then data. loadData and
        // setSelectedDayPeriod read mIsOpenPeriod during this call, so the row matches the flags
        // as they stand now.
        holder.mDay.setText(getDay(position));
        setDayPeriodsVisibility(position, holder);

        loadData(position, holder);

        // Listeners are set again on every bind so they capture this row's position. Each click
        // flips one flag, and notifyDataSetChanged makes the list call getView again, which
        // redraws the row from the new state. The position has to be within the ten rows of
        // mIsOpenPeriod.
        holder.mHoverDawn.setOnClickListener(v -> {
            // Set the boolean for the value in the array so indicate if it panel (date) is open or not and notify the dataset change:
            mIsOpenPeriod[position][0] = !mIsOpenPeriod[position][0];
            notifyDataSetChanged();
        });
        // Morning, afternoon and night follow the same pattern as dawn, using period indexes 1, 2
        // and 3.
        holder.mHoverMorning.setOnClickListener(v -> {
            mIsOpenPeriod[position][1] = !mIsOpenPeriod[position][1];
            notifyDataSetChanged();
        });
        holder.mHoverAfternoon.setOnClickListener(v -> {
            mIsOpenPeriod[position][2] = !mIsOpenPeriod[position][2];
            notifyDataSetChanged();
        });
        holder.mHoverNight.setOnClickListener(v -> {
            mIsOpenPeriod[position][3] = !mIsOpenPeriod[position][3];
            notifyDataSetChanged();
        });

        return convertView;
    }

    /**
     * Get the holder object for the views.
     */
    private ViewHolder getViewHolder(View rowView) {
        // Looks up every view once for each inflation. Later binds of the same row read them back
        // from the view tag instead of calling findViewById again.
        ViewHolder holder = new ViewHolder();

        holder.mDay = rowView.findViewById(R.id.DW_day);

        holder.mRawDawn = rowView.findViewById(R.id.DW_dawn_raw);
        holder.mRawMorning = rowView.findViewById(R.id.DW_morning_raw);
        holder.mRawAfternoon = rowView.findViewById(R.id.DW_afternoon_raw);
        holder.mRawNight = rowView.findViewById(R.id.DW_night_raw);

        holder.mHoverDawn = rowView.findViewById(R.id.DW_dawn_indicator);
        holder.mHoverMorning = rowView.findViewById(R.id.DW_morning_indicator);
        holder.mHoverAfternoon = rowView.findViewById(R.id.DW_afternoon_indicator);
        holder.mHoverNight = rowView.findViewById(R.id.DW_night_indicator);

        holder.mHoverDawnArrow = rowView.findViewById(R.id.DW_dawn_indicator_arrow);
        holder.mHoverMorningArrow = rowView.findViewById(R.id.DW_morning_indicator_arrow);
        holder.mHoverAfternoonArrow = rowView.findViewById(R.id.DW_afternoon_indicator_arrow);
        holder.mHoverNightArrow = rowView.findViewById(R.id.DW_night_indicator_arrow);

        holder.mHoverDawnPreLine = rowView.findViewById(R.id.DW_dawn_indicator_pre_line);
        holder.mHoverMorningPreLine = rowView.findViewById(R.id.DW_morning_indicator_pre_line);
        holder.mHoverAfternoonPreLine = rowView.findViewById(R.id.DW_afternoon_indicator_pre_line);
        holder.mHoverNightPreLine = rowView.findViewById(R.id.DW_night_indicator_pre_line);

        holder.mWorkabilityDawn = rowView.findViewById(R.id.DW_workability_dawn);
        holder.mWorkabilityMorning = rowView.findViewById(R.id.DW_workability_morning);
        holder.mWorkabilityAfternoon = rowView.findViewById(R.id.DW_workability_afternoon);
        holder.mWorkabilityNight = rowView.findViewById(R.id.DW_workability_night);

        holder.mMinMaxTemperatureDawn = rowView.findViewById(R.id.DW_min_max_temperature_dawn);
        holder.mMinMaxTemperatureMorning = rowView.findViewById(R.id.DW_min_max_temperature_morning);
        holder.mMinMaxTemperatureAfternoon = rowView.findViewById(R.id.DW_min_max_temperature_afternoon);
        holder.mMinMaxTemperatureNight = rowView.findViewById(R.id.DW_min_max_temperature_night);

        holder.mRainfallsDawn = rowView.findViewById(R.id.DW_rainfall_dawn);
        holder.mRainfallsMorning = rowView.findViewById(R.id.DW_rainfall_morning);
        holder.mRainfallsAfternoon = rowView.findViewById(R.id.DW_rainfall_afternoon);
        holder.mRainfallsNight = rowView.findViewById(R.id.DW_rainfall_night);

        holder.mHumidityDawn = rowView.findViewById(R.id.DW_humidity_dawn);
        holder.mHumidityMorning = rowView.findViewById(R.id.DW_humidity_morning);
        holder.mHumidityAfternoon = rowView.findViewById(R.id.DW_humidity_afternoon);
        holder.mHumidityNight = rowView.findViewById(R.id.DW_humidity_night);

        holder.mWindVelocityDawn = rowView.findViewById(R.id.DW_wind_velocity_dawn);
        holder.mWindVelocityMorning = rowView.findViewById(R.id.DW_wind_velocity_morning);
        holder.mWindVelocityAfternoon = rowView.findViewById(R.id.DW_wind_velocity_afternoon);
        holder.mWindVelocityNight = rowView.findViewById(R.id.DW_wind_velocity_night);

        holder.mWindDirectionDawn = rowView.findViewById(R.id.DW_wind_direction_dawn);
        holder.mWindDirectionMorning = rowView.findViewById(R.id.DW_wind_direction_morning);
        holder.mWindDirectionAfternoon = rowView.findViewById(R.id.DW_wind_direction_afternoon);
        holder.mWindDirectionNight = rowView.findViewById(R.id.DW_wind_direction_night);

        holder.mWindDirectionIndicatorDawn = rowView.findViewById(R.id.DW_wind_direction_indicator_dawn);
        holder.mWindDirectionIndicatorMorning = rowView.findViewById(R.id.DW_wind_direction_indicator_morning);
        holder.mWindDirectionIndicatorAfternoon = rowView.findViewById(R.id.DW_wind_direction_indicator_afternoon);
        holder.mWindDirectionIndicatorNight = rowView.findViewById(R.id.DW_wind_direction_indicator_night);

        holder.mMultiSourceContainerDawn = rowView.findViewById(R.id.DW_multi_source_weathers_container_dawn);
        holder.mMultiSourceContainerMorning = rowView.findViewById(R.id.DW_multi_source_weathers_container_morning);
        holder.mMultiSourceContainerAfternoon = rowView.findViewById(R.id.DW_multi_source_weathers_container_afternoon);
        holder.mMultiSourceContainerNight = rowView.findViewById(R.id.DW_multi_source_weathers_container_night);
        // Outer wrapper of the night panel. loadData shows or hides this wrapper in addition to
        // the inner container that setSelectedDayPeriod handles.
        holder.mMultiSourceContainerNightContainer = rowView.findViewById(R.id.DW_multi_source_weathers_container_night_container);

        return holder;
    }

    /**
     * Load the data in the views.
     */
    private void loadData(int position, ViewHolder holder) {
        // When the item or its grouped list is null, nothing is bound, and the views keep whatever
        // they held from inflation or the previous bind.
        if (getItem(position) != null && getItem(position).getGroupedWeathers() != null) {

            ArrayList<GroupedWeather> groupedWeathers = getItem(position).getGroupedWeathers();

            // Each grouped weather is dispatched by its hour value. An hour other than 0, 6, 12 or
            // 18 matches no case and is skipped. Two entries with the same hour bind the same
            // views in turn, so the later one wins.
            for (int weatherIndex = 0; weatherIndex < groupedWeathers.size(); weatherIndex++) {
                GroupedWeather groupedWeather = groupedWeathers.get(weatherIndex);
                switch (groupedWeather.getHour()) {
                    case 0: // Dawn
                        // Passes the morning pre-line as the next line, so an open dawn panel
                        // hides the line in front of the morning header.
                        setDayPeriodWeatherData(groupedWeather.getWeathers(), position, 0, holder.mMinMaxTemperatureDawn, holder.mWorkabilityDawn, holder.mRainfallsDawn, holder.mHumidityDawn, holder.mWindVelocityDawn, holder.mWindDirectionDawn, holder.mWindDirectionIndicatorDawn, holder.mHoverDawn, holder.mHoverDawnPreLine, holder.mHoverMorningPreLine, holder.mHoverDawnArrow, holder.mMultiSourceContainerDawn);
                        break;
                    case 6: // Morning
                        setDayPeriodWeatherData(groupedWeather.getWeathers(), position, 1, holder.mMinMaxTemperatureMorning, holder.mWorkabilityMorning, holder.mRainfallsMorning, holder.mHumidityMorning, holder.mWindVelocityMorning, holder.mWindDirectionMorning, holder.mWindDirectionIndicatorMorning, holder.mHoverMorning, holder.mHoverMorningPreLine, holder.mHoverAfternoonPreLine, holder.mHoverMorningArrow, holder.mMultiSourceContainerMorning);
                        break;
                    case 12: // Afternoon
                        setDayPeriodWeatherData(groupedWeather.getWeathers(), position, 2, holder.mMinMaxTemperatureAfternoon, holder.mWorkabilityAfternoon, holder.mRainfallsAfternoon, holder.mHumidityAfternoon, holder.mWindVelocityAfternoon, holder.mWindDirectionAfternoon, holder.mWindDirectionIndicatorAfternoon, holder.mHoverAfternoon, holder.mHoverAfternoonPreLine, holder.mHoverNightPreLine, holder.mHoverAfternoonArrow, holder.mMultiSourceContainerAfternoon);
                        break;
                    case 18: // Night
                        // Night has no following period, so null is passed for the next pre-line
                        // and setSelectedDayPeriod skips that step.
                        setDayPeriodWeatherData(groupedWeather.getWeathers(), position, 3, holder.mMinMaxTemperatureNight, holder.mWorkabilityNight, holder.mRainfallsNight, holder.mHumidityNight, holder.mWindVelocityNight, holder.mWindDirectionNight, holder.mWindDirectionIndicatorNight, holder.mHoverNight, holder.mHoverNightPreLine, null, holder.mHoverNightArrow, holder.mMultiSourceContainerNight);
                        // The wrapper is hidden first and shown only when the night flag is set.
                        // Closing night therefore collapses both the wrapper and the inner panel.
                        holder.mMultiSourceContainerNightContainer.setVisibility(View.GONE);
                        if (mIsOpenPeriod[position][3]) {
                            holder.mMultiSourceContainerNightContainer.setVisibility(View.VISIBLE);
                        }
                        break;
                }

            }
        }
    }

    /**
     * Get the day in string format.
     *
     * @param index the index of the item.
     * @return The day of the week in string format.
     */
    private String getDay(int index) {
        // Stays empty when the item is null or its day string cannot be parsed, so the label then
        // shows no text.
        String parsedDate = "";

        Date newDate = null;
        // The day string must follow the pattern yyyy-MM-dd. The second format prints only the day
        // of month with no leading zero, so the 5th prints as 5.
        SimpleDateFormat newDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormatToDay = new SimpleDateFormat("d");

        try {
            GroupedDateWeather groupedDateWeather = getItem(index);

            if (groupedDateWeather != null) {
                newDate = newDateFormat.parse(groupedDateWeather.getDay());
                if (newDate != null) {
                    // Only the first row can be labelled with the today string, and only when its
                    // day string equals the current date formatted the same way in the device's
                    // default time zone. Otherwise the weekday name is used, so a Monday on the
                    // 9th shows that weekday name followed by 9.
                    if (index == 0 && groupedDateWeather.getDay().equals(newDateFormat.format(new Date()))) {
                        parsedDate = mContext.getString(R.string.today) + " " + dateFormatToDay.format(newDate);
                    } else {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(newDate);
                        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and that
                        // number is what getDayOfTheWeek receives.
                        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                        parsedDate = mDateTimeManager.getDayOfTheWeek(dayOfWeek, mContext) + " " + dateFormatToDay.format(newDate);
                    }
                }
            }
        } catch (ParseException e) {
            // A parse failure is only printed, and the empty label is returned.
            e.printStackTrace();
        }

        return parsedDate;
    }

    /**
     * Set the weather data of a day period.
     *
     * @param nextPreLineView The view of the line which is displayed left-ward the place of the arrow of the day period (to which is related to that line).
     */
    private void setDayPeriodWeatherData(ArrayList<Weather> weathers, int day, int dayPeriod, TextView minMaxTemperatures, View workability, TextView rainfall, TextView humidity, TextView windVelocity, TextView windDirection, ImageView windDirectionIndicator, TextView hoverButton, View hoverPreLine, View nextPreLineView, ImageView arrow, LinearLayout multiSourceWeathersContainer) {
        // The first weather of the list feeds the period summary, and the rest feed the
        // multi-source panel. The list must have at least one element, because get(0) runs before
        // the null check.
        Weather weather = weathers.get(0);
        if (weather != null) {
            // Temperatures arrive in Celsius and wind speed in km/h, and both are converted to the
            // units read in the constructor. The converter returns whole numbers for temperatures
            // and a double for speed.
            int maxTemperature = mUnitsConverter.fromCelsiusToUnit(weather.getMaxTemperature(), mTemperatureUnit, mContext);
            int minTemperature = mUnitsConverter.fromCelsiusToUnit(weather.getMinTemperature(), mTemperatureUnit, mContext);
            double windSpeed = mUnitsConverter.fromKmPerHourToUnit(weather.getWindSpeed(), mSpeedUnit, mContext);

            setWorkabilityIndicator(weather.getWorkability(), workability);
            // Shown as maximum over minimum, so a max of 25 and a min of 14 read 25°/14°.
            minMaxTemperatures.setText(maxTemperature + "°/" + minTemperature + "°");
            setRainfallSemaphore(weather.getRainfall(), rainfall);
            humidity.setText(weather.getHumidity() + mContext.getString(R.string.percent));

            // First writes the truncated whole number, then overwrites it with the full double
            // when its text does not end in .0. So 12.0 shows as 12 plus the unit, and 12.5 shows
            // as 12.5 plus the unit.
            windVelocity.setText(new Double(windSpeed).intValue() + " " + mSpeedUnit);
            if (!((windSpeed + "").endsWith(".0"))) {
                windVelocity.setText(windSpeed + " " + mSpeedUnit);
            }

            windDirection.setText(weather.getWindDirectionPoint());
            setWindDirectionIndicator(weather.getWindDirectionDegree(), windDirectionIndicator);

            // Receives the full weather list, not only the summary entry, because it cuts off the
            // first element itself before filling the source panel.
            setSelectedDayPeriod(day, dayPeriod, weathers, hoverButton, hoverPreLine, nextPreLineView, arrow, multiSourceWeathersContainer);
        }
    }

    /**
     * Set the decorations of the selected day period in the layout.
     *
     * @param day            The day of the selected day period.
     * @param dayPeriodIndex The index of the selected day period (dawn->0; morning->1; afternoon->2; and night->3).
     * @param nextPreLineView   The line view of the next day period, hidden while this one is open; may be null.
     */
    private void setSelectedDayPeriod(int day, int dayPeriodIndex, ArrayList<Weather> weathers, TextView buttonView, View lineView, View nextPreLineView, ImageView arrow, LinearLayout multiSourceWeathersContainer) {
        Drawable backgroundDrawable;
        int textColor;
        Drawable arrowDrawable;

        // Starts from the closed look: unpressed background, black text, down arrow and a visible
        // next pre-line. The open branch below overrides these values.
        backgroundDrawable = mContext.getResources().getDrawable(R.drawable.day_period_button_shape_unpressed);
        textColor = mContext.getResources().getColor(android.R.color.black);
        arrowDrawable = mContext.getResources().getDrawable(R.drawable.ic_action_down);

        int visibility = View.VISIBLE;

        // An open period gets the pressed background, white text and up arrow, a refilled and
        // visible source panel, and a hidden next pre-line.
        if (mIsOpenPeriod[day][dayPeriodIndex]) {
            // Pressed:
            backgroundDrawable = mContext.getResources().getDrawable(R.drawable.day_period_button_shape_pressed);
            textColor = mContext.getResources().getColor(android.R.color.white);

            //Load multi-source panel:
            loadMultiSourceWeatherContainer(multiSourceWeathersContainer, weathers.subList(1, weathers.size()));
            // subList(1, size) drops the summary weather. With a one-element list it is empty, so
            // the panel is shown with no rows.
            multiSourceWeathersContainer.setVisibility(View.VISIBLE);
            arrowDrawable = mContext.getResources().getDrawable(R.drawable.ic_action_up);

            visibility = View.GONE;
        } else {
            // Closing removes the inflated rows, so reopening inflates them again from the current
            // list.
            multiSourceWeathersContainer.removeAllViews();
            multiSourceWeathersContainer.setVisibility(View.GONE);
        }

        buttonView.setTextColor(textColor);
        buttonView.setBackground(backgroundDrawable);
        // The pre-line gets the same drawable instance as the header, so the two views share one
        // background object.
        lineView.setBackground(backgroundDrawable);
        arrow.setImageDrawable(arrowDrawable);

        // Null for the night period, the only one with no following pre-line.
        if (nextPreLineView != null) {
            nextPreLineView.setVisibility(visibility);
        }
    }

    /**
     * Define which hour of a date will be displayed based on the current local time.
     */
    private void setDayPeriodsVisibility(int position, ViewHolder holder) {
        // Uses the device's local hour of the current moment through Date.getHours, from 0 to 23.
        Date now = new Date();
        // Defaults to 4 when the item has no grouped list, so then only the hour decides for the
        // first row.
        int daysSize = 4;
        if (getItem(position) != null && getItem(position).getGroupedWeathers() != null) {
            daysSize = getItem(position).getGroupedWeathers().size();
        }

        // Rows after the first show every one of these periods. On the first row, a period stays
        // visible only while the current hour is before that period's end and the grouped list
        // still has enough entries. For example, at hour 10 with 3 grouped weathers, dawn is
        // hidden (10 is not below 6), morning shows (10 < 12 and 3 >= 3), and afternoon shows (10
        // < 18 and 3 >= 2).
        if (position != 0 || (now.getHours() < 6 && daysSize >= 4)) {
            holder.mRawDawn.setVisibility(View.VISIBLE);
        } else {
            holder.mRawDawn.setVisibility(View.GONE);
        }

        if (position != 0 || (now.getHours() < 12 && daysSize >= 3)) {
            holder.mRawMorning.setVisibility(View.VISIBLE);
        } else {
            holder.mRawMorning.setVisibility(View.GONE);
        }

        // The night row is not touched here, so it keeps the visibility set by the layout.
        if (position != 0 || (now.getHours() < 18 && daysSize >= 2)) {
            holder.mRawAfternoon.setVisibility(View.VISIBLE);
        } else {
            holder.mRawAfternoon.setVisibility(View.GONE);
        }
    }

    /**
     * Load the multi-source weather data.
     */
    private void loadMultiSourceWeatherContainer(LinearLayout basicContainer, List<Weather> multiSourceWeathers) {
        // This first inflation is the only view left in container when the list is empty. The
        // margin step after the loop then acts on that unattached view rather than on a null
        // reference.
        View container = mLayoutInflater.inflate(R.layout.source_weather_row, null);
        // Clears earlier rows, because every bind of an open period fills this panel again.
        basicContainer.removeAllViews();

        for (int i = 0; i < multiSourceWeathers.size(); i++) {
            // Inflates a new row for each source weather, so each one owns its own views.
            container = mLayoutInflater.inflate(R.layout.source_weather_row, null);

            Weather multiSourceWeather = multiSourceWeathers.get(i);
            final String weatherSource = multiSourceWeather.getSource();

            TextView sourceName = container.findViewById(R.id.SWR_name);
            // Each weather's source key must exist in mWeatherSourcesData. The short name labels
            // the row, and the stored color string, parsed by Color.parseColor in a form such as
            // #RRGGBB, fills the label's background.
            sourceName.setText(mWeatherSourcesData.get(weatherSource).getShortName());
            sourceName.setBackgroundColor(Color.parseColor(mWeatherSourcesData.get(weatherSource).getColor()));
            // The lambda captures the source key, so a click opens a dialog with that row's source
            // icon and full name, inflated fresh on each click.
            sourceName.setOnClickListener(v -> {
                // Click on source name, display the source description:
                View sourceDescription = mLayoutInflater.inflate(R.layout.weather_source_description, null);
                ImageView sourceIcon = sourceDescription.findViewById(R.id.WSD_logo);
                sourceIcon.setImageDrawable(getWeatherSourceIcon(weatherSource));
                TextView sourceNameDescription = sourceDescription.findViewById(R.id.WSD_source);
                sourceNameDescription.setText(mWeatherSourcesData.get(weatherSource).getName());

                // The dialog's button listener has an empty body, so pressing the button runs no
                // code of this class.
                Dialogs.getInstance().getSingleButtonCustomViewDialog(mContext.getString(R.string.meteorological_model_of), sourceDescription, mContext.getString(R.string.close_lower_case), mContext, new Dialogs.SingleButtonDialogListener() {
                    @Override
                    public void onButtonPressed() {
                    }
                }).show();
            });

            // Uses the same rain banding, temperature text and speed formatting as the period
            // summary, applied to this row's own views.
            setRainfallSemaphore(multiSourceWeather.getRainfall(), container.findViewById(R.id.SWR_rainfall));

            int maxTemperature = mUnitsConverter.fromCelsiusToUnit(multiSourceWeather.getMaxTemperature(), mTemperatureUnit, mContext);
            int minTemperature = mUnitsConverter.fromCelsiusToUnit(multiSourceWeather.getMinTemperature(), mTemperatureUnit, mContext);
            ((TextView) container.findViewById(R.id.SWR_max_min_temperature)).setText(maxTemperature + "°/" + minTemperature + "°");

            ((TextView) container.findViewById(R.id.SWR_humidity)).setText(multiSourceWeather.getHumidity() + mContext.getString(R.string.percent));

            double windSpeed = mUnitsConverter.fromKmPerHourToUnit(multiSourceWeather.getWindSpeed(), mSpeedUnit, mContext);
            TextView windVelocity = container.findViewById(R.id.SWR_wind_velocity);
            // Same rule as the summary speed: a value with a zero fraction prints as a whole
            // number, and any other value prints as the full double.
            windVelocity.setText(new Double(windSpeed).intValue() + " " + mSpeedUnit);
            if (!((windSpeed + "").endsWith(".0"))) {
                windVelocity.setText(windSpeed + " " + mSpeedUnit);
            }

            ((TextView) container.findViewById(R.id.SWR_wind_direction)).setText(multiSourceWeather.getWindDirectionPoint());
            ImageView indicator = container.findViewById(R.id.SWR_wind_direction_indicator);
            setWindDirectionIndicator(multiSourceWeather.getWindDirectionDegree(), indicator);

            View workability = container.findViewById(R.id.SWR_workability);
            setWorkabilityIndicator(multiSourceWeather.getWorkability(), workability);

            // Rows are appended in list order, which is the order of the period's weathers after
            // the first one.
            basicContainer.addView(container);
        }

        // Remove the margin bottom of the last row:
        View lastColumnBorderLine = container.findViewById(R.id.SWR_icons_column_close_line_container);
        // Replaces the last row's border line parameters with full width and a fixed height of 3.
        // LayoutParams sizes are in pixels, so the height does not scale with screen density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
        lastColumnBorderLine.setLayoutParams(layoutParams);
    }

    /**
     * Set the rainfall semaphore based on value taken by the rainfall.
     */
    private void setRainfallSemaphore(double value, TextView view) {
        // Uses three bands: below 1, from 1 up to but not including 10, and 10 or more. So 0.4
        // gets the no-rain colors, 9.9 moderate and 10 intense. A NaN value matches no band and
        // keeps the view's previous colors.
        if (value < 1) { // No rain:
            view.setBackgroundColor(mContext.getResources().getColor(R.color.no_rain_color));
            view.setTextColor(mContext.getResources().getColor(android.R.color.black));
        }
        if (value >= 1 && value < 10) { // Moderate rain:
            view.setBackgroundColor(mContext.getResources().getColor(R.color.moderate_rain_color));
            view.setTextColor(mContext.getResources().getColor(android.R.color.white));
        }
        if (value >= 10) { // Intense rain:
            view.setBackgroundColor(mContext.getResources().getColor(R.color.intense_rain_color));
            view.setTextColor(mContext.getResources().getColor(android.R.color.white));
        }
        // intValue truncates toward zero, so 9.9 shows as 9 followed by the mm string.
        view.setText(new Double(value).intValue() + " " + mContext.getString(R.string.mm));
    }

    /**
     * Set the workability indicator color.
     */
    private void setWorkabilityIndicator(String workability, View view) {
        // Matches exact lowercase strings, and any other value, including an empty one, falls
        // through to gray. The value must not be null, because equals is called on it.
        if (workability.equals("workable")) { // Field is workable:
            view.setBackgroundColor(mContext.getResources().getColor(android.R.color.holo_green_dark));
        } else if (workability.equals("caution")) { // Caution:
            view.setBackgroundColor(mContext.getResources().getColor(android.R.color.holo_orange_light));
        } else if (workability.equals("unworkable")) { // Field is not workable:
            view.setBackgroundColor(mContext.getResources().getColor(android.R.color.holo_red_dark));
        } else { // No forecast data for workability:
            view.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
        }
    }

    /**
     * Set the wind direction indicator angle.
     */
    private void setWindDirectionIndicator(int currentWindDirectionDegree, ImageView currentWindDirectionIndicator) {
        // setRotation takes degrees clockwise around the view's pivot, so a value of 90 turns the
        // arrow a quarter turn from its drawn direction.
        currentWindDirectionIndicator.setRotation(currentWindDirectionDegree);
    }

    /*
     * Constants:
     */

    /**
     * Key for accuWeather source.
     */
    private static final String AccuWeather = "AccuWeather";

    /**
     * Key for climaCell source.
     */
    private static final String ClimaCell = "ClimaCell";

    /**
     * Key for climatempo source.
     */
    private static final String Climatempo = "Climatempo";

    /**
     * Key for DarkSky source.
     */
    private static final String DarkSky = "DarkSky";

    /**
     * Key for meteoblue source.
     */
    private static final String Meteoblue = "Meteoblue";

    /**
     * Key for meteored source.
     */
    private static final String Meteored = "Meteored";

    /**
     * Key for openWeatherMap source.
     */
    private static final String OpenWeatherMap = "OpenWeatherMap";

    /**
     * Key for SMN source.
     */
    private static final String SMN = "SMN";

    /**
     * Key for somar source.
     */
    private static final String Somar = "Somar";

    /**
     * Key for theWeatherChannel source.
     */
    private static final String TheWeatherChannel = "TheWeatherChannel";

    /**
     * Key for weatherUnderground source.
     */
    private static final String WeatherUnderground = "WeatherUnderground";

    /**
     * Key for windguru source.
     */
    private static final String Windguru = "Windguru";

    /**
     * Key for yrDotNo source.
     */
    private static final String YrDotNo = "YrDotNo";

    /**
     * Get the drawable to use for the icon of the element of a specific weather source.
     *
     * @param weatherSource the key string to identify the weather source.
     * @return The icon as a Drawable.
     */
    private Drawable getWeatherSourceIcon(String weatherSource) {
        // A switch on a String compares with equals, so matching is case-sensitive. An unknown key
        // falls back to the launcher icon, and a null key throws NullPointerException before any
        // case is tested.
        switch (weatherSource) {
            case OpenWeatherMap:
                return mContext.getResources().getDrawable(R.drawable.ic_action_open_weather_map);
            case WeatherUnderground:
                return mContext.getResources().getDrawable(R.drawable.ic_action_weather_underground);
            case DarkSky:
                return mContext.getResources().getDrawable(R.drawable.ic_action_dark_sky);
            case Windguru:
                return mContext.getResources().getDrawable(R.drawable.ic_action_windguru);
            case AccuWeather:
                return mContext.getResources().getDrawable(R.drawable.ic_action_accuweather);
            case Meteored:
                return mContext.getResources().getDrawable(R.drawable.ic_action_meteored);
            case SMN:
                return mContext.getResources().getDrawable(R.drawable.ic_action_smn);
            case Somar:
                return mContext.getResources().getDrawable(R.drawable.ic_action_somar);
            case ClimaCell:
                return mContext.getResources().getDrawable(R.drawable.ic_action_climacell);
            case YrDotNo:
                return mContext.getResources().getDrawable(R.drawable.ic_action_yr_dot_no);
            case Meteoblue:
                return mContext.getResources().getDrawable(R.drawable.ic_action_meteoblue);
            case Climatempo:
                return mContext.getResources().getDrawable(R.drawable.ic_action_climatempo);
            case TheWeatherChannel:
                return mContext.getResources().getDrawable(R.drawable.ic_action_the_weather_channel);
            default:
                return mContext.getResources().getDrawable(R.drawable.ic_action_launcher);
        }
    }
}
