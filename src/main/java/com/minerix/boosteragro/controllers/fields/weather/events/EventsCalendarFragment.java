/*
 * Shows a month calendar of one field's daily weather events (rainfall in mm plus frost, hail,
 * wind damage and a free-text note) and lets users with permission record them. Records are loaded
 * once from a local file, indexed by day in a map shared with the child calendar fragment, and
 * then refreshed from the server. Uploads that failed earlier are sent first. Month and year
 * spinners and two arrow buttons drive the shown month and the rainfall totals. New entries update
 * the map, the local file and the screen at once. They are then uploaded, and kept in a pending
 * file if the upload fails.
 */
package com.minerix.boosteragro.controllers.fields.weather.events;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.commons.ViewPagerFragment;
import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.data.UserPlanManager;
import com.minerix.boosteragro.dialogs.Dialogs;
import com.minerix.boosteragro.models.field.Field;
import com.minerix.boosteragro.models.weather.EventsRecord;
import com.minerix.boosteragro.utils.DateTimeManager;
import com.minerix.boosteragro.utils.UnitsConverter;
import com.minerix.boosteragro.webservices.GetEventsRecordsService;
import com.minerix.boosteragro.webservices.RegisterEventsRecordsService;
import com.minerix.boosteragro.webservices.WebServicesManager;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventsCalendarFragment extends ViewPagerFragment
{
    /**
     * Singletons and the current user and field are captured in onAttach, so every later method
     * depends on the fragment having been attached first.
     */
    private LocalDataManager mLocalDataManager;
    private WebServicesManager mWebServicesManager;
    private Dialogs mDialogs;
    private UnitsConverter mUnitsConverter;
    private String mUserId;
    private Field mField;
    /**
     * Null means the local file has not been read yet; loadEventsCalendar reads it only while this
     * is null, so recreating the view does not reload from disk.
     */
    private ArrayList<EventsRecord> mEventsRecords = null;
    /**
     * Keyed by day as formatted by mSimpleDateFormat ("yyyy-MM-dd"), so there is at most one
     * record per day and a later put for the same day replaces the earlier one. The same map
     * instance is handed to the calendar fragment for drawing.
     */
    private HashMap<String, EventsRecord> mClimaticEventRecordsHash;
    /**
     * Formats in the device's default time zone, so a record's day key depends on the local zone
     * of the stored millis.
     */
    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private CalendarCustomFragment mCalendarFragment;
    private Spinner mMonthsSpinner, mYearsSpinner;
    private RelativeLayout mMonthsLeftArrow, mMonthsRightArrow;
    /**
     * mSelectedMonth is 1-based (1 to 12), unlike Calendar.MONTH and the months spinner position,
     * which are 0-based; conversions add or subtract 1 everywhere.
     */
    private int mSelectedMonth, mSelectedYear;
    private TextView mMonthlyRainfallTitle, mMonthlyRainfall, mAnnualRainfallTitle, mAnnualRainfall;
    private Context mContext;
    /**
     * Counts taps on calendar days during the current one-second window; onSelectDate uses it to
     * ignore repeated taps.
     */
    private int mCalendarClicksCounter;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mContext = context;
        mWebServicesManager = WebServicesManager.getInstance();
        mLocalDataManager = LocalDataManager.getInstance();
        mUnitsConverter = UnitsConverter.getInstance();
        mUserId = mLocalDataManager.getUserDataParam("user_id", mContext);
        mField = BoosterAgro.getInstance().getField();
        mDialogs = Dialogs.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.events_calendar_fragment, container, false);

        mMonthsSpinner = view.findViewById(R.id.RCF_month_selector);
        mYearsSpinner = view.findViewById(R.id.RCF_year_selector);
        mMonthsLeftArrow = view.findViewById(R.id.RCF_left_arrow);
        mMonthsRightArrow = view.findViewById(R.id.RCF_right_arrow);

        mMonthlyRainfallTitle = view.findViewById(R.id.RCF_monthly_rainfall_title);
        mMonthlyRainfall = view.findViewById(R.id.RCF_monthly_rainfall);
        mAnnualRainfallTitle = view.findViewById(R.id.RCF_annual_rainfall_title);
        mAnnualRainfall = view.findViewById(R.id.RCF_annual_rainfall);

        Calendar calendar = Calendar.getInstance();
        mSelectedYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 1 is added to keep mSelectedMonth in the 1 to 12 range.
        mSelectedMonth = calendar.get(Calendar.MONTH)+1;

        // The day map outlives the view, like the records it is filled from.
        if(mClimaticEventRecordsHash == null) mClimaticEventRecordsHash = new HashMap<>();
        // Reset with every new view so a pending tap window from an earlier view cannot block the
        // first tap.
        mCalendarClicksCounter = 0;
        loadEventsCalendar();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    private void loadEventsCalendar()
    {
        // Only the first load reads the local file. After that, the in-memory list and the day map
        // built from it are reused.
        if(mEventsRecords == null)
        {
            mEventsRecords = mLocalDataManager.getEventsRecords(mUserId, mField.getId(), "events-records.txt");
            mapClimaticEventRecords();
        }

        // The calendar, spinners and sync all need the fragment attached (child fragment manager,
        // resources, context), so they are skipped otherwise.
        if(isAdded())
        {
            setupCalendar();
            setupSpinners();
            loadEventsRecords();
        }
    }

    private void setupSpinners()
    {
        Calendar calendar = Calendar.getInstance();

        ArrayAdapter<CharSequence> monthsAdapter = ArrayAdapter.createFromResource(
                mContext, R.array.months, R.layout.events_calendar_spinner_item);
        monthsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMonthsSpinner.setAdapter(monthsAdapter);
        // The spinner position is the 0-based Calendar.MONTH, matching the 1-based mSelectedMonth
        // set in onCreateView. The years spinner needs no selection call because position 0 is
        // already the current year.
        mMonthsSpinner.setSelection(calendar.get(Calendar.MONTH));
        mMonthsSpinner.setOnItemSelectedListener(mMonthsSpinnerItemSelectedListener);

        // Years are listed from the current one down to 1900
        List<String> yearsList = new ArrayList<>();
        for (int i = calendar.get(Calendar.YEAR); i >= 1900; i--) yearsList.add(""+i);

        ArrayAdapter<String> yearsAdapter = new ArrayAdapter<>(
                mContext, R.layout.events_calendar_spinner_item, yearsList);
        yearsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mYearsSpinner.setAdapter(yearsAdapter);
        mYearsSpinner.setOnItemSelectedListener(mYearsSpinnerItemSelectedListener);

        mMonthsLeftArrow.setOnClickListener(mMonthsLeftArrowOnClickListener);
        mMonthsRightArrow.setOnClickListener(mMonthsRightArrowOnClickListener);
    }

    /**
     * Moves the calendar to the first day of the chosen month and recomputes the totals. If the
     * calendar fragment is not attached yet, it only refreshes the calendar's data.
     */
    private final AdapterView.OnItemSelectedListener mMonthsSpinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
        {
            // Spinner position 0 is January, so position 2 gives mSelectedMonth 3 (March).
            mSelectedMonth = position+1;
            Calendar calendar = Calendar.getInstance();
            calendar.set(mSelectedYear, mSelectedMonth-1, 1);
            if(mCalendarFragment.isAdded()) mCalendarFragment.moveToDate(calendar.getTime());
            else loadCalendar();
            loadMonthlyAndAnnualRainfall();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {}
    };

    private final AdapterView.OnItemSelectedListener mYearsSpinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
        {
            Calendar calendar = Calendar.getInstance();
            // The year list runs from the current year downward, so the position counts the years
            // before the current one. Position 0 is this year and position 3 is three years
            // earlier.
            mSelectedYear = calendar.get(Calendar.YEAR)-position;
            calendar = Calendar.getInstance();
            calendar.set(mSelectedYear, mSelectedMonth-1, 1);
            // Keeps the currently selected month and changes only the year, the same way the
            // months listener keeps the year.
            if(mCalendarFragment.isAdded()) mCalendarFragment.moveToDate(calendar.getTime());
            else loadCalendar();
            loadMonthlyAndAnnualRainfall();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {}
    };

    /**
     * Steps one month back. From January it wraps to December of the previous year, which is one
     * position further down the year list because that list is in descending order.
     */
    private final View.OnClickListener mMonthsLeftArrowOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            int monthsSelectedPosition = mMonthsSpinner.getSelectedItemPosition()-1;
            if(monthsSelectedPosition >= 0) mMonthsSpinner.setSelection(monthsSelectedPosition, true);
            else
            {
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                int yearsSelectedPosition = mYearsSpinner.getSelectedItemPosition()+1;
                // The last entry of the year list is 1900, at position currentYear-1900, so
                // stepping back from January 1900 does nothing.
                if(yearsSelectedPosition <= currentYear-1900)
                {
                    mMonthsSpinner.setSelection(11, true);
                    mYearsSpinner.setSelection(yearsSelectedPosition);
                }
            }
        }
    };

    /**
     * Steps one month forward. From December it wraps to January of the next year, one position up
     * the year list.
     */
    private final View.OnClickListener mMonthsRightArrowOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            int monthsSelectedPosition = mMonthsSpinner.getSelectedItemPosition()+1;
            if(monthsSelectedPosition < 12) mMonthsSpinner.setSelection(monthsSelectedPosition, true);
            else
            {
                int yearsSelectedPosition = mYearsSpinner.getSelectedItemPosition()-1;
                // Position 0 is the current year, so moving past December of the current year does
                // nothing.
                if(yearsSelectedPosition >= 0)
                {
                    mMonthsSpinner.setSelection(0, true);
                    mYearsSpinner.setSelection(yearsSelectedPosition);
                }
            }
        }
    };

    /**
     * Creates a new calendar fragment each time, opened at mSelectedMonth/mSelectedYear. Swiping
     * is turned off so the month changes only through the spinners and arrows, which keep the
     * totals in step.
     */
    private void setupCalendar()
    {
        mCalendarFragment = new CalendarCustomFragment();
        mCalendarFragment.setCaldroidListener(mCalendarListener);
        Bundle args = new Bundle();
        args.putInt("year", mSelectedYear);
        args.putInt("month", mSelectedMonth);
        args.putBoolean("enableSwipe", false);
        args.putBoolean("sixWeeksInCalendar", false);
        mCalendarFragment.setArguments(args);
        // Passes the shared day map itself, so later puts into mClimaticEventRecordsHash show
        // after a refreshView.
        mCalendarFragment.setRainfallRecords(mClimaticEventRecordsHash);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.RCF_calendar, mCalendarFragment);
        // Any exception from the commit is discarded, leaving the previous calendar in the
        // container.
        try { transaction.commit(); }
        catch(Exception ex) {}
    }

    /**
     * Redraws the calendar from the current day map without rebuilding the fragment.
     */
    private void loadCalendar()
    {
        mCalendarFragment.setRainfallRecords(mClimaticEventRecordsHash);
        mCalendarFragment.refreshView();
    }

    private final CaldroidListener mCalendarListener = new CaldroidListener()
    {
        @Override
        public void onSelectDate(Date date, View view)
        {
            // Users with permission level 0 or lower only get a message and cannot open the form.
            if(mField.getPermissions() > 0)
            {
                // Only the first click within one second opens the dialog
                mCalendarClicksCounter++;
                if(mCalendarClicksCounter == 1)
                {
                    Calendar selectedDateCalendar = Calendar.getInstance();
                    long currentMillis = selectedDateCalendar.getTimeInMillis();
                    selectedDateCalendar.setTime(date);
                    // Days after the current moment are refused. A day's Date is compared with
                    // now, so any past day is accepted.
                    if(selectedDateCalendar.getTimeInMillis() <= currentMillis)
                    {
                        showFixedDateRegisterRainfallDialog(date.getTime());
                    }
                    else
                    {
                        mDialogs.getSingleButtonTextDialog(
                                getString(R.string.cannot_register_rainfall_title),
                                getString(R.string.cannot_register_rainfall_message),
                                getString(R.string.close_lower_case),
                                mContext,
                                () -> {}).show();
                    }
                }
                // Each tap schedules a reset one second later, so the counter returns to 0 at the
                // latest one second after the last tap and the next tap can open a dialog again.
                new Handler().postDelayed(() -> mCalendarClicksCounter = 0, 1000);
            }
            else
            {
                mDialogs.getSingleButtonTextDialog(
                        getString(R.string.insufficient_permissions_title),
                        getString(R.string.insufficient_permissions_modify_calendar),
                        getString(R.string.close_lower_case),
                        mContext,
                        () -> {}).show();
            }
        }

        @Override
        public void onChangeMonth(int month, int year) {}

        @Override
        public void onLongClickDate(Date date, View view) {}

        @Override
        public void onCaldroidViewCreated() {}
    };

    /**
     * Shows what is cached at once if there is anything, then starts the network sync, which
     * redraws again when the download arrives.
     */
    private void loadEventsRecords()
    {
        if(!mClimaticEventRecordsHash.isEmpty()) loadInterface();
        synchronizeEventsRecords();
    }

    /**
     * Pending records are uploaded before the download so the server's list already includes them.
     * If the upload fails, the pending file is kept and the download is skipped for this round.
     */
    private void synchronizeEventsRecords()
    {
        ArrayList<EventsRecord> unsynchronizedRecords = mLocalDataManager.getEventsRecords(
                mUserId, mField.getId(), "unsynchronized-events-records.txt");
        if(unsynchronizedRecords != null && unsynchronizedRecords.size() > 0)
        {
            mWebServicesManager.registerEventsRecords(mField.getId(), unsynchronizedRecords, new RegisterEventsRecordsService.RegisterEventsRecordsServiceListener() {
                @Override
                public void onSuccess()
                {
                    // The pending file is deleted only after the server accepted its records.
                    mLocalDataManager.deleteFieldFile(mUserId, mField.getId(), "unsynchronized-events-records.txt");
                    downloadRainfallRecords();
                }

                @Override
                public void onError(int errorCode) {}
            });
        }
        else downloadRainfallRecords();
    }

    /**
     * Replaces the in-memory list with the server's list and overwrites the local cache file with
     * it.
     */
    private void downloadRainfallRecords()
    {
        mWebServicesManager.getEventsRecords(mField.getId(), new GetEventsRecordsService.GetRainfallRecordsServiceListener()
        {
            @Override
            public void onSuccess(ArrayList<EventsRecord> eventsRecordsList)
            {
                mEventsRecords = eventsRecordsList;
                // Adds or replaces day entries in the map but never removes any, so days that
                // exist only in the map stay on screen.
                mapClimaticEventRecords();
                // The response can arrive after the fragment is detached, so the UI is updated
                // only while it is attached. The map and file are still updated.
                if(isAdded()) loadInterface();
                mLocalDataManager.storeEventsRecords(
                        mUserId, mField.getId(), mEventsRecords, "events-records.txt");
            }

            @Override
            public void onError(int errorCode) {}
        });
    }

    /**
     * Opens the entry form for one day, pre-filled from that day's record if the map has one, and
     * on confirm passes the values to registerEvents.
     */
    private void showFixedDateRegisterRainfallDialog(long millis)
    {
        View registerRainfallView = getRegisterRainfallForm(millis);
        if(registerRainfallView != null)
        {
            final EditText rainfallInput = registerRainfallView.findViewById(R.id.RRF_rainfall_input);
            final CheckBox frostInput = registerRainfallView.findViewById(R.id.RRF_frost_input);
            final CheckBox hailInput = registerRainfallView.findViewById(R.id.RRF_hail_input);
            final CheckBox windDamageInput = registerRainfallView.findViewById(R.id.RRF_wind_damage_input);
            final EditText otherInput = registerRainfallView.findViewById(R.id.RRF_other_input);

            // Looks the day up with the same yyyy-MM-dd key used to fill the map.
            EventsRecord eventsRecord = mClimaticEventRecordsHash.get(mSimpleDateFormat.format(new Date(millis)));
            if(eventsRecord != null)
            {
                rainfallInput.setText(mUnitsConverter.deleteUselessDecimals(eventsRecord.getRainfall()+""));
                frostInput.setChecked(eventsRecord.isFrost());
                hailInput.setChecked(eventsRecord.isHail());
                windDamageInput.setChecked(eventsRecord.isWindDamage());
                otherInput.setText(eventsRecord.getOther());
            }

            // Automatic closing is turned off while the form is open, and both buttons and a
            // cancel (back or a tap outside) turn it back on before the dialog ends.
            mDialogs.setCloseOnPressed(false);
            Dialog registerRainfallDialog = mDialogs.getTwoButtonsCustomViewDialog(
                    null,
                    registerRainfallView,
                    getString(R.string.cancel_lower_case),
                    getString(R.string.register),
                    mContext,
                    new Dialogs.TwoButtonsDialogListener() {
                        @Override
                        public void onFirstButtonPressed()
                        {
                            mDialogs.setCloseOnPressed(true);
                        }

                        @Override
                        public void onSecondButtonPressed()
                        {
                            String rainfallInputText = rainfallInput.getText().toString();
                            // An empty field or a lone decimal point would make Double.valueOf
                            // throw, so both are treated as 0 mm.
                            if(rainfallInputText.equals("") || rainfallInputText.equals("."))
                                rainfallInputText = "0";
                            mDialogs.setCloseOnPressed(true);
                            registerEvents(
                                    millis,
                                    Double.valueOf(rainfallInputText),
                                    frostInput.isChecked(),
                                    hailInput.isChecked(),
                                    windDamageInput.isChecked(),
                                    otherInput.getText().toString());
                        }
                    });
            // Keeps the closing flag from staying off when the dialog is dismissed without
            // pressing either button.
            registerRainfallDialog.setOnCancelListener(dialog -> mDialogs.setCloseOnPressed(true));
            registerRainfallDialog.show();
        }
    }

    /**
     * Returns null if the inflater service is not available, and the caller then shows no dialog.
     */
    @SuppressLint("InflateParams")
    private View getRegisterRainfallForm(long millis)
    {
        View view = null;
        LayoutInflater layoutInflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(layoutInflater != null)
        {
            // Inflated without a parent because the view becomes the content of a dialog.
            view = layoutInflater.inflate(R.layout.register_event_form, null);

            Calendar selectedDateCalendar = Calendar.getInstance();
            selectedDateCalendar.setTimeInMillis(millis);
            String dayOfTheWeek = DateTimeManager.getInstance().getDayOfTheWeek(
                    selectedDateCalendar.get(Calendar.DAY_OF_WEEK), mContext);
            int dayOfTheMonth = selectedDateCalendar.get(Calendar.DAY_OF_MONTH);
            String selectedMonth = getResources().getStringArray(
                    R.array.months)[selectedDateCalendar.get(Calendar.MONTH)].toLowerCase();
            // Lowercases the name and then capitalises its first letter, so "MARCH" or "march"
            // both become "March".
            selectedMonth = selectedMonth.substring(0,1).toUpperCase()+selectedMonth.substring(1);
            String titleText = getString(R.string.enter_the_millimeters_of_rain_on) + " " +
                    dayOfTheWeek + " " + dayOfTheMonth + " " + getString(R.string.of) + " " +
                    selectedMonth + " " + getString(R.string.of) + " " +
                    selectedDateCalendar.get(Calendar.YEAR);

            TextView titleView = view.findViewById(R.id.RRF_subtitle);
            titleView.setText(titleText);

            // Users whose plan does not allow frost do not see the frost row. Its checkbox then
            // stays unchecked, or keeps the value pre-filled from an existing record.
            if(!UserPlanManager.getInstance().canUserSetFrost(mUserId, mContext))
                view.findViewById(R.id.RRF_frost).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Saves locally first so the entry shows at once, then uploads only this one record. On
     * failure the record is appended to the pending file that synchronizeEventsRecords sends on
     * the next load.
     */
    private void registerEvents(long millis, double rainfall, boolean frost,
                                boolean hail, boolean windDamage, String other)
    {
        final EventsRecord eventsRecord = new EventsRecord(
                millis, rainfall, frost, hail, windDamage, other);
        // Replaces any record already on that day, so editing a day overwrites it in the map.
        mClimaticEventRecordsHash.put(mSimpleDateFormat.format(new Date(eventsRecord.getDate())), eventsRecord);
        // Appends to the cache file, so it can hold more than one record for a day. When the file
        // is mapped, the later entry in list order wins the day key.
        storeEventsRecord(eventsRecord, "events-records.txt");

        loadInterface();

        ArrayList<EventsRecord> eventsRecordsList = new ArrayList<>();
        eventsRecordsList.add(eventsRecord);
        mWebServicesManager.registerEventsRecords(mField.getId(), eventsRecordsList, new RegisterEventsRecordsService.RegisterEventsRecordsServiceListener() {
            @Override
            public void onSuccess()
            {
            }

            @Override
            public void onError(int errorCode)
            {
                storeEventsRecord(eventsRecord, "unsynchronized-events-records.txt");
            }
        });
    }

    /**
     * Totals are recomputed before the calendar is redrawn, both from the same day map.
     */
    private void loadInterface()
    {
        loadMonthlyAndAnnualRainfall();
        loadCalendar();
    }

    /**
     * Sums rainfall from the day map by key prefix, so only the map decides the totals, not the
     * calendar's visible range.
     */
    private void loadMonthlyAndAnnualRainfall()
    {
        double currentMonthAccumulatedRainfall = 0;
        double currentYearAccumulatedRainfall = 0;
        String monthNumberString = mSelectedMonth+"";
        // Pads single-digit months so the prefix matches the key format. For month 3 the prefix is
        // the year followed by "-03", which cannot match "-30" or similar.
        if(mSelectedMonth < 10) monthNumberString = "0" + monthNumberString;

        if(!mClimaticEventRecordsHash.isEmpty())
        {
            for(Map.Entry<String, EventsRecord> entry : mClimaticEventRecordsHash.entrySet())
            {
                // A bare year prefix is enough because every key starts with the four-digit year
                // and a dash.
                if(entry.getKey().startsWith(mSelectedYear+""))
                    currentYearAccumulatedRainfall += entry.getValue().getRainfall();
                if(entry.getKey().startsWith(mSelectedYear+"-"+monthNumberString))
                    currentMonthAccumulatedRainfall += entry.getValue().getRainfall();
            }
        }

        mMonthlyRainfallTitle.setText(getString(R.string.accumulated_rainfall_of) + " " +
                getResources().getStringArray(R.array.months)[mSelectedMonth-1]);
        mMonthlyRainfall.setText(mUnitsConverter.deleteUselessDecimals(
                        Math.round(currentMonthAccumulatedRainfall * 10) / 10.0+"")+" "+
                        getString(R.string.mm));

        mAnnualRainfallTitle.setText(getString(R.string.accumulated_rainfall_of) + " " +mSelectedYear);
        mAnnualRainfall.setText(mUnitsConverter.deleteUselessDecimals(
                        Math.round(currentYearAccumulatedRainfall * 10) / 10.0+"")+" "+
                        getString(R.string.mm));
    }
    
    private void mapClimaticEventRecords()
    {
        // A null list leaves the map unchanged. Entries are added or replaced but never removed.
        if(mEventsRecords != null) for(EventsRecord eventsRecord : mEventsRecords)
            mClimaticEventRecordsHash.put(mSimpleDateFormat.format(new Date(
                    eventsRecord.getDate())), eventsRecord);
    }

    /**
     * Read-modify-write of one file: reads the list (or starts an empty one if there is none),
     * appends the record and writes the whole list back.
     */
    private void storeEventsRecord(EventsRecord eventsRecord, String fileName)
    {
        ArrayList<EventsRecord> eventsRecords;
        if((eventsRecords = mLocalDataManager.getEventsRecords(mUserId, mField.getId(), fileName)) == null)
            eventsRecords = new ArrayList<>();

        eventsRecords.add(eventsRecord);
        mLocalDataManager.storeEventsRecords(mUserId, mField.getId(), eventsRecords, fileName);
    }
}
