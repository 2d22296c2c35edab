/*
 * Lets the user pick a point on a map, name the field and optionally give its area, then sends it
 * to the add-field web service. onCreate asks for the map asynchronously and starts with the pin
 * hint visible and the add button hidden. onMapReady centres the camera and attaches the tap and
 * drag listeners. A tap or the current-location menu item places a single draggable pin in
 * mSelectedLocation and swaps the hint for the add button. The add button opens the save dialog,
 * whose save button validates the name, builds a Field from the pin and the text and calls
 * addField behind a progress dialog. Success closes the screen and error keeps it open.
 */
package com.minerix.boosteragro.controllers.fields.manager;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.data.FirebaseTracker;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.dialogs.Dialogs;
import com.minerix.boosteragro.models.field.Field;
import com.minerix.boosteragro.webservices.AddFieldService;
import com.minerix.boosteragro.webservices.WebServicesManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Acts as its own map-ready callback and as the listener for the save dialog's two buttons, so
 * both flows report back to methods of this activity.
 */
public class AddFieldActivity extends AppCompatActivity implements
        OnMapReadyCallback,
        Dialogs.TwoButtonsDialogListener
{
    // Firebase events tracker
    private FirebaseTracker mFirebaseTracker;

    // Web services manager
    private WebServicesManager mWebServicesManager;

    // Map
    private static final float MAP_PARTIAL_LOCATION_ZOOM_VALUE = 3.8f;
    /**
     * The partial value gives the wide first view from onMapReady, even when a real location is
     * known; MAP_LOCATION_ZOOM_VALUE zooms in closer when the current-location item places the
     * pin.
     */
    private static final float MAP_LOCATION_ZOOM_VALUE = 14.6f;

    // Context
    private Context mContext;

    // UI
    private TextView mAddFieldButton;
    /**
     * Shown until a location is chosen; the add button is shown in its place from then on, and the
     * two are never shown together by this code.
     */
    private RelativeLayout mAddPinOnMapIndicator;


    /**
     * Assigned only in onMapReady, so it stays null until the map has loaded.
     */
    private GoogleMap mAddFieldMap;
    /**
     * Stays null until a tap, a drag end or the current-location item sets it; the add button
     * checks it before opening the save dialog, and buildField reads it.
     */
    private LatLng mSelectedLocation = null;
    /**
     * Also assigned in onMapReady, which is why the location code and onDestroy check it for null.
     */
    private LocationManager mLocationManager;

    private GoogleMap.OnMapClickListener mAddFieldMapListener = new GoogleMap.OnMapClickListener()
    {
        @Override
        public void onMapClick(LatLng point) {
            // Each tap replaces the earlier pin: clear() removes every marker before the new one
            // is added, so at most one pin is on the map.
            mSelectedLocation = point;
            mAddFieldMap.clear();
            mAddFieldMap.addMarker(new MarkerOptions()
                    .position(mSelectedLocation)
                    .visible(true)
                    .draggable(true));
            // After the first tap the hint gives way to the add button, and nothing here changes
            // them back.
            mAddPinOnMapIndicator.setVisibility(View.GONE);
            mAddFieldButton.setVisibility(View.VISIBLE);
        }
    };
    // A dragged pin moves the selected location to where it is dropped.
    private GoogleMap.OnMarkerDragListener mMarkerDragListener = new GoogleMap.OnMarkerDragListener()
    {
        @Override
        public void onMarkerDragStart(Marker marker) {}

        @Override
        public void onMarkerDrag(Marker marker) {}

        @Override
        public void onMarkerDragEnd(Marker marker) {
            mSelectedLocation = marker.getPosition();
        }
    };
    /**
     * Its callbacks are empty; the instance exists so onMapReady can request updates and onDestroy
     * can remove the same listener.
     */
    private LocationListener mLocationListener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location) {}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    };

    // Other
    private Dialogs mDialogs;
    /**
     * Built once in setupSaveFieldDialog and shown again on each save attempt; the two editors
     * belong to its custom view and keep their text until closeSaveFieldDialog clears them.
     */
    private Dialog mSaveFieldDialog;
    private EditText mFieldNameEditor;
    private EditText mFieldAreaEditor;

    // User info
    private String mUserId;


    // -------------
    // Activity life cycle
    // -------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.field_map_activity);

        mContext = this;

        // Get the map fragment
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.GM_map);
        // onMapReady runs later, when the map is loaded, so no map work can happen in the rest of
        // onCreate.
        mapFragment.getMapAsync(this);

        mAddPinOnMapIndicator =
                findViewById(R.id.FMA_add_pin_on_map_indicator);
        mAddFieldButton = findViewById(R.id.FMA_add_button);

        // Add user info
        mUserId = LocalDataManager.getInstance().getUserDataParam("user_id", mContext);

        // Get a Dialogs instance
        mDialogs = Dialogs.getInstance();

        // Get a Web Services instance
        mWebServicesManager = WebServicesManager.getInstance();

        // Set up map buttons
        mAddFieldButton.setOnClickListener(mAddButtonListener);
        // Starting state: no location yet, so only the pin hint is visible.
        mAddFieldButton.setVisibility(View.GONE);
        mAddPinOnMapIndicator.setVisibility(View.VISIBLE);

        // Set up view
        setupSaveFieldDialog();
        setupActionBar();

        // Get a Firebase events tracker instance
        mFirebaseTracker = FirebaseTracker.getInstance(mContext);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }
    
    @Override
    public void onResume()
    {
        // Runs on every return to the foreground, so one screen_view event is sent per resume
        // rather than once per screen.
        super.onResume();

        // Send screen name to Firebase
        mFirebaseTracker.trackEvent(
                "screen_view",
                "screen_name",
                "Add Field");
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The updates asked for in onMapReady stop with the screen.
        if (mLocationManager != null)
            mLocationManager.removeUpdates(mLocationListener);
    }


    // -------------
    // Setup view
    // -------------

    private void setupActionBar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Add back arrow to action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        // With the up arrow on, a press arrives in onOptionsItemSelected as android.R.id.home and
        // finishes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupSaveFieldDialog()
    {
        // Set up save field dialog
        View dialogView = getLayoutInflater().inflate(R.layout.save_field_dialog, null);
        // The activity is passed as both context and button listener; cancel is the first button
        // and save the second, matching onFirstButtonPressed and onSecondButtonPressed.
        mSaveFieldDialog = Dialogs.getInstance().getTwoButtonsCustomViewDialog(
                getString(R.string.new_field), dialogView,
                getString(R.string.cancel_lower_case), getString(R.string.save_lower_case),
                this, this);
        // The editors come from the inflated dialog view, not from the activity layout, so
        // findViewById on the activity would not find them.
        mFieldNameEditor = dialogView.findViewById(R.id.SFD_name);
        mFieldAreaEditor = dialogView.findViewById(R.id.SFD_area);
    }


    // -------------
    // Options menu
    // -------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the options menu.
        getMenuInflater().inflate(R.menu.add_field_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returning true marks the two handled items as consumed; any other item falls through to
        // the superclass.
        switch (item.getItemId())
        {
            case R.id.AFM_current_location_button: {
                // User pressed the "current location" button
                onCurrentLocationButtonPressed();
                return true;
            }

            case android.R.id.home: {
                // User pressed the "back" button
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Emptying both editors makes the next opening of the dialog start blank.
     */
    private void closeSaveFieldDialog()
    {
        mSaveFieldDialog.dismiss();
        mFieldNameEditor.setText("");
        mFieldAreaEditor.setText("");
    }

    /**
     * Only the name is required, since an empty area becomes 0 in buildField. The check compares
     * with the empty string exactly, so a name of only spaces counts as complete.
     */
    private boolean isSaveFieldDialogComplete()
    {
        boolean isComplete = false;
        if (mFieldNameEditor.getText() != null &&
                !mFieldNameEditor.getText().toString().equals(""))
            isComplete = true;

        return isComplete;
    }

    private Field buildField()
    {
        String name = mFieldNameEditor.getText().toString();
        double area = 0;
        // An empty area or a lone "." or "," gives 0, since Double.parseDouble throws
        // NumberFormatException on them. Any other text goes to parseDouble with a comma separator,
        // as a comma locale's keyboard types it, read as a point: "12.5" and "12,5" give 12.5.
        if (mFieldAreaEditor.getText() != null &&
                !mFieldAreaEditor.getText().toString().equals("") &&
                !mFieldAreaEditor.getText().toString().equals(".") &&
                !mFieldAreaEditor.getText().toString().equals(","))
            area = Double.parseDouble(mFieldAreaEditor.getText().toString().replace(',', '.'));

        // Relies on mSelectedLocation being set, which holds on this path because the save dialog
        // is opened only by the add button after that check.
        double latitude = mSelectedLocation.latitude;
        double longitude = mSelectedLocation.longitude;
        int mapType = 0;

        return new Field("", name, "", "", area, latitude, longitude, mapType);
    }

    private void saveField(Field field)
    {
        // The keyboard is hidden before the progress dialog appears, so it does not stay over the
        // progress dialog.
        hideKeyboard();

        // Create a progress dialog
        final ProgressDialog progressDialog =
                mDialogs.getProgressDialog(getString(R.string.adding_field), mContext);
        progressDialog.show();

        // The callback closes over the final progressDialog so either outcome can dismiss it.
        mWebServicesManager.addField(mUserId, field,
                new AddFieldService.AddFieldServiceListener()
                {
                    @Override
                    public void onSuccess()
                    {
                        progressDialog.dismiss();
                        // Set before finish so that the screen returned to opens on tab index 1.
                        BoosterAgro.getInstance().setHomeSelectedTab(1);
                        // Show a Toast
                        if (!isFinishing())
                        {
                            // isFinishing guards the toast in case the screen was already closing
                            // when the reply arrived; finish below runs in either case.
                            Toast.makeText(
                                    mContext,
                                    getString(R.string.field_successfully_added),
                                    Toast.LENGTH_LONG).show();
                        }
                        finish();
                    }
                    
                    @Override
                    public void onError(int error)
                    {
                        // On error the activity stays open with the pin kept, but the save dialog
                        // was already closed and cleared, so the name and area must be typed
                        // again.
                        progressDialog.dismiss();
                        if (!isFinishing())
                        {
                            // Show error dialog
                            mDialogs.showCustomCodeDialog(
                                    error,
                                    getString(R.string.cancel_lower_case),
                                    getString(R.string.close_lower_case),
                                    mContext);
                        }
                    }
                });
    }

    private void hideKeyboard()
    {
        // Hide keyboard
        InputMethodManager inputManager =
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputManager != null)
            inputManager.hideSoftInputFromWindow(
                    mFieldAreaEditor.getWindowToken(), 0);
    }

    // Listener for pressing the add field button
    private View.OnClickListener mAddButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Without a pin there is nothing to save, so a notice appears instead of the save
            // dialog; its button listener does nothing beyond closing.
            if (mSelectedLocation != null)
            {
                // A location has been selected. Show the SaveFieldDialog
                mSaveFieldDialog.show();
            }
            else
            {
                // Show a simple dialog
                mDialogs.getSingleButtonTextDialog(
                        getString(R.string.undefined_location_title),
                        getString(R.string.undefined_location_message),
                        getString(R.string.close_lower_case),
                        mContext,
                        new Dialogs.DialogListener()
                        {
                            @Override
                            public void onButtonPressed() {}
                        }).show();
            }
        }
    };


    // -----------------------
    // Extra UI user actions
    // -----------------------

    public void onCurrentLocationButtonPressed()
    {
        // Get current location
        boolean permission = true;
        // Location is allowed if either fine or coarse permission is granted; only when both are
        // missing does the method do nothing, with no message shown.
        if (ActivityCompat.checkSelfPermission(
                mContext, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                        mContext, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED)
        {
            // No location permission granted
            permission = false;
        }

        if (permission)
        {
            Location currentLocation = null;
            // Reads only the cached network fix, with no new request, so the result can be null
            // even with permission; mLocationManager is also null until the map is ready.
            if (mLocationManager != null)
                currentLocation = mLocationManager.
                        getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (currentLocation != null)
            {
                // Check that current location is not null
                mAddFieldMap.clear();
                // Does the same as a map tap, plus moving the camera, so a later drag still
                // updates mSelectedLocation through the drag listener.
                mSelectedLocation = new LatLng(currentLocation.getLatitude(),
                        currentLocation.getLongitude());
                mAddFieldMap.addMarker(new MarkerOptions()
                        .position(mSelectedLocation)
                        .visible(true)
                        .draggable(true));
                // Zooms in to 14.6, closer than the 3.8 of the first view, so the pin's
                // surroundings are visible.
                mAddFieldMap.animateCamera(CameraUpdateFactory.
                        newLatLngZoom(mSelectedLocation, MAP_LOCATION_ZOOM_VALUE));

                mAddPinOnMapIndicator.setVisibility(View.GONE);
                mAddFieldButton.setVisibility(View.VISIBLE);
            }
            else
            {
                // Show a simple dialog
                mDialogs.getSingleButtonTextDialog(
                        getString(R.string.no_current_location_obtained_title),
                        getString(R.string.no_current_location_obtained_message),
                        getString(R.string.close_lower_case),
                        mContext,
                        new Dialogs.DialogListener()
                        {
                            @Override
                            public void onButtonPressed() {}
                        }).show();
            }
        }
    }


    // ------------------
    // Map overrides
    // ------------------

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mAddFieldMap = googleMap;
        if (mAddFieldMap != null)
        {
            // Fixed fallback centre, used when permission is missing, the manager is unavailable
            // or no cached network fix exists.
            LatLng selectedLocation = new LatLng(-31.125848, -61.826873);

            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // Get current location
            boolean permission = true;
            if (ActivityCompat.checkSelfPermission(
                    mContext, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(
                            mContext, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED)
            {
                // No location permission granted
                permission = false;
            }

            if (permission)
            {
                Location currentLocation = null;
                if (mLocationManager != null)
                {
                    // A minimum time and distance of 0 ask for every network update; onDestroy
                    // removes them with the same listener.
                    mLocationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
                    // Read right after the request, so it gives the fix already cached, not one
                    // from the new updates.
                    currentLocation = mLocationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                    if (currentLocation != null)
                        selectedLocation = new LatLng(
                                currentLocation.getLatitude(),
                                currentLocation.getLongitude());
                }
            }

            // Only the camera moves here; no pin is placed, so mSelectedLocation stays null until
            // the user taps or uses the current-location item.
            mAddFieldMap.animateCamera(CameraUpdateFactory.
                    newLatLngZoom(selectedLocation, MAP_PARTIAL_LOCATION_ZOOM_VALUE));

            // Listeners are attached only after the map exists, so taps before this point place
            // nothing.
            mAddFieldMap.setOnMapClickListener(mAddFieldMapListener);
            mAddFieldMap.setOnMarkerDragListener(mMarkerDragListener);
        }
    }


    // ---------------
    // Dialog listener
    // ---------------

    @Override
    public void onFirstButtonPressed()
    {
        // Cancel keeps the pin and only dismisses and clears the dialog.
        closeSaveFieldDialog();
    }

    @Override
    public void onSecondButtonPressed()
    {
        if (isSaveFieldDialogComplete())
        {
            // buildField reads the editors before closeSaveFieldDialog clears them; reversing
            // these two calls would send an empty name and a 0 area.
            saveField(buildField());
            closeSaveFieldDialog();
        }
        else
        {
            // Show an error dialog
            mDialogs.getSingleButtonTextDialog(
                    getString(R.string.incomplete_field_data_title),
                    getString(R.string.incomplete_field_data_message),
                    getString(R.string.close_lower_case),
                    mContext,
                    new Dialogs.DialogListener()
                    {
                        @Override
                        public void onButtonPressed() {
                            // Open the SaveFieldDialog again
                            mSaveFieldDialog.show();
                            mFieldNameEditor.requestFocus();
                        }
                    }).show();
        }
    }
}
