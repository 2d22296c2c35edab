/*
 * Lets the user move a stored field's point on a map and edit its name and area, then sends the
 * edited field to a web service and mirrors the result in local storage. onCreate loads the field
 * from the BoosterAgro singleton, builds the save dialog and toolbar, and asks for the map;
 * onMapReady then places the field's marker, wires map taps and marker drags into
 * mSelectedLocation, and hooks up the edit button. The edit button opens the prefilled dialog, and
 * its save button validates the name, builds a Field and calls updateField. On success the local
 * field list is rewritten, cached location data is invalidated if the point moved, and the screen
 * finishes.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.minerix.boosteragro.models.weather.GroupedExtendedWeather;
import com.minerix.boosteragro.webservices.UpdateFieldService;
import com.minerix.boosteragro.webservices.WebServicesManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class EditFieldActivity extends AppCompatActivity implements OnMapReadyCallback, Dialogs.TwoButtonsDialogListener {

    /**
     * Used both for the initial jump to the stored field and for the jump to the device's current
     * location.
     */
    private final static float MAP_LOCATION_ZOOM_VALUE = 14.6f;

    // View elements
    private GoogleMap mEditFieldMap;
    private EditText mFieldNameEditor;
    private EditText mFieldAreaEditor;

    /**
     * Built once in onCreate and reused; each save attempt only shows and dismisses it, so the
     * editors keep their views between openings.
     */
    private Dialog mSaveFieldDialog;

    // Data and files management
    private LocalDataManager mLocalDataManager;
    private WebServicesManager mWebServicesManager;
    private FirebaseTracker mFirebaseTracker;

    private Context mContext;
    private Dialogs mDialogs;

    // Field to be edited
    private Field mOldField;
    /**
     * Keys every local-storage call here: the field list, the zonal records file and the cached
     * grouped weather.
     */
    private String mUserId;

    // Map control
    private LatLng mSelectedLocation = null;
    /**
     * Stays null until onMapReady, which is why the current-location action and onDestroy check it
     * before use.
     */
    private LocationManager mLocationManager;

    /**
     * A tap makes the tapped point the selection and clears the map first, so only one marker
     * shows, including removing the titled marker placed in onMapReady. The new marker is
     * draggable, so later drags still reach the drag listener.
     */
    private GoogleMap.OnMapClickListener mEditFieldMapListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng placeClicked) {
            mSelectedLocation = placeClicked;
            mEditFieldMap.clear();
            mEditFieldMap.addMarker(new MarkerOptions()
                    .position(mSelectedLocation)
                    .visible(true)
                    .draggable(true));
        }
    };

    /**
     * A dragged marker moves the selected location to where it is dropped.
     */
    private GoogleMap.OnMarkerDragListener mMarkerDragListener = new GoogleMap.OnMarkerDragListener() {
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
     * Every callback is empty; the listener is only registered in onMapReady and removed in
     * onDestroy.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.field_map_activity);
        mContext = this;

        // Setup map
        MapFragment myMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.GM_map);
        // The map arrives later in onMapReady, and the edit button is only wired there, so a save
        // cannot start before mSelectedLocation holds the stored point.
        myMapFragment.getMapAsync(this);

        // Access to dialogs, local data and
        // web services manager instances
        mDialogs = Dialogs.getInstance();
        mLocalDataManager = LocalDataManager.getInstance();
        mWebServicesManager = WebServicesManager.getInstance();

        // Load the selected field
        mOldField = BoosterAgro.getInstance().getField();
        mUserId = mLocalDataManager.getUserDataParam("user_id", mContext);

        // Setup the dialog to edit the new field
        setupSaveFieldDialog();
        // The save dialog above is built only after mOldField is loaded, because it prefills its
        // editors from that field.
        setupActionBar();

        // Fetched last in onCreate but first used in onResume, which runs after onCreate, so the
        // order holds.
        mFirebaseTracker = FirebaseTracker.getInstance(mContext);
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen from another one logs a further
        // screen view.
        mFirebaseTracker.trackEvent("screen_view", "screen_name", "Edit Field");
    }

    private void setupActionBar() {
        // Setup action bar
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        ActionBar myActionBar = getSupportActionBar();
        myActionBar.setHomeButtonEnabled(true);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home, which finishes the
        // screen without saving.
        myActionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void setupSaveFieldDialog() {
        // Setup edit field dialog
        View myDialogView = getLayoutInflater().inflate(R.layout.save_field_dialog, null);
        // The activity is passed twice, serving as the Context and as the
        // Dialogs.TwoButtonsDialogListener whose callbacks handle cancel and save.
        mSaveFieldDialog = Dialogs.getInstance().getTwoButtonsCustomViewDialog(
                getString(R.string.edit_field),
                myDialogView,
                getString(R.string.cancel_lower_case),
                getString(R.string.save_lower_case),
                this,
                this
        );

        mFieldNameEditor = myDialogView.findViewById(R.id.SFD_name);
        mFieldAreaEditor = myDialogView.findViewById(R.id.SFD_area);

        if(mOldField != null){
            mFieldNameEditor.setText(mOldField.getName());
            // An area of 0 or less counts as unset and leaves the editor empty; a positive area is
            // written by string concatenation, so 12.5 becomes "12.5".
            if(mOldField.getArea() > 0)
                mFieldAreaEditor.setText(mOldField.getArea() + "");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater myInflater = getMenuInflater();
        // The shared add-field menu supplies the current-location button that is handled below.
        myInflater.inflate(R.menu.add_field_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.AFM_current_location_button:
                onCurrentLocationButtonPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Close save field dialog
     */
    private void closeSaveFieldDialog(){
        mSaveFieldDialog.dismiss();
    }

    /**
     * Check if all the dialog fields are complete
     *
     * @return true if everything is complete, false otherwise
     */
    private boolean isSaveFieldDialogComplete(){

        // Only the name is required; a name of spaces passes because it is not trimmed, and the
        // area may stay empty.
        if(mFieldNameEditor.getText() != null && !mFieldNameEditor.getText().toString().equals("")){
            return true;
        }

        return false;
    }

    /**
     * Build the new field with data from dialog
     *
     * @return the new field created
     */
    private Field buildField(){
        // The id, GMT offset and permissions are copied from mOldField, name and area come from
        // the dialog, the coordinates come from the current marker selection, and two further
        // string arguments are passed empty.
        Field myField;
        String myFieldName;
        double myArea;
        double myLatitude;
        double myLongitude;

        // Get data from the dialog
        myFieldName = mFieldNameEditor.getText().toString();
        // An empty area field is saved as 0, which is also the value the editors treat as "no
        // area" when prefilling; so is one that is no number, such as a lone separator. A comma
        // separator, as a comma locale's keyboard types it, reads as a point: "12,5" gives 12.5.
        if(mFieldAreaEditor.getText() != null && !mFieldAreaEditor.getText().toString().equals("")){
            try {
                myArea = Double.parseDouble(mFieldAreaEditor.getText().toString().replace(',', '.'));
            } catch (NumberFormatException e) {
                myArea = 0;
            }
        }else{
            myArea = 0;
        }

        // Get data from the marker on the map
        myLatitude = mSelectedLocation.latitude;
        myLongitude = mSelectedLocation.longitude;

        myField = new Field(
                mOldField.getId(),
                myFieldName,
                "",
                "",
                myArea,
                myLatitude,
                myLongitude,
                mOldField.getGmtOffset(),
                mOldField.getPermissions()
        );

        return myField;
    }

    /**
     * Save field through the web services
     *
     * @param field the field to be saved or updated
     */
    private void saveField(Field field){
        // The request is asynchronous; its callbacks may arrive while the activity is already
        // finishing, hence the isFinishing checks before showing UI.
        hideKeyboard();

        final ProgressDialog myProgressDialog = mDialogs.getProgressDialog(getString(R.string.editing_field), mContext);
        myProgressDialog.show();

        UpdateFieldService.UpdateFieldServiceListener myUpdateFieldServiceListener;
        myUpdateFieldServiceListener = new UpdateFieldService.UpdateFieldServiceListener() {
            @Override
            public void onSuccess(Field field) {
                // Local storage is updated only after the server accepts the edit, with the Field
                // the service returned rather than the one sent.
                updateFieldOnLocalStorage(field);
                BoosterAgro myBoosterAgro = BoosterAgro.getInstance();
                myBoosterAgro.setHomeSelectedTab(-2);

                myProgressDialog.dismiss();

                if(!isFinishing()) {
                    Toast myToast = Toast.makeText(mContext,
                            getString(R.string.field_successfully_edited),
                            Toast.LENGTH_LONG
                    );
                    myToast.show();
                }
                // Finishes whether or not the toast was shown, so a successful save always leaves
                // the screen.
                finish();
            }

            @Override
            public void onError(int code) {
                // The save dialog was already dismissed right after the request started, so after
                // this error the user reopens it through the edit button.
                myProgressDialog.dismiss();

                if(!isFinishing()){
                    mDialogs.showCustomCodeDialog(
                            code,
                            getString(R.string.cancel_lower_case),
                            getString(R.string.close_lower_case),
                            mContext
                    );
                }
            }
        };

        mWebServicesManager.updateField(field, myUpdateFieldServiceListener);
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The area editor's token serves for the whole dialog window, which also holds the
            // name editor.
            imm.hideSoftInputFromWindow(mFieldAreaEditor.getWindowToken(), 0);
        }
    }

    private void updateFieldOnLocalStorage(Field field){
        try{

            // If the location was changed, then delete the records to force
            // re-download.
            if((field.getLatitude() != mOldField.getLatitude()) ||
                    (field.getLongitude() != mOldField.getLongitude())){

                // Delete zonal records
                mLocalDataManager.deleteFieldFile(
                        mUserId,
                        field.getId(),
                        "zonal-records.txt"
                );

                // Force to refresh
                BoosterAgro myBoosterAgro = BoosterAgro.getInstance();
                // Flags the shared state to show loading while the removed records are fetched
                // again.
                myBoosterAgro.setMustShowLoading(true);

                // Reset last update of grouped extended weather
                GroupedExtendedWeather groupedExtendedWeather;
                groupedExtendedWeather = mLocalDataManager.getGroupedExtendedWeather(mUserId, field.getId());
                if(groupedExtendedWeather != null){
                    // An update time of 0 makes the cached weather read as older than any real
                    // update, while its data stays in place.
                    groupedExtendedWeather.setUpdatedAt(0L);
                    mLocalDataManager.storeGroupedExtendedWeather(mUserId, field.getId(), groupedExtendedWeather);
                }
            }

            // Update in local storage
            ArrayList<Field> myFieldList = mLocalDataManager.getFields(mUserId);
            boolean myFieldUpdatedStatus = false;

            int i = 0;
            while(i < myFieldList.size() && !myFieldUpdatedStatus){
                Field storedField = myFieldList.get(i);
                if(storedField.getId().equals(field.getId())){
                    myFieldList.set(i, field);
                    mLocalDataManager.storeFields(mUserId, myFieldList);
                    myFieldUpdatedStatus = true;
                }
                i ++;
            }
        } catch(Exception ex){
            // Any storage failure is only printed; the caller still shows the success toast and
            // finishes.
            ex.printStackTrace();
        }
    }

    /**
     * Obtain the current location and set the
     * map to that
     */
    public void onCurrentLocationButtonPressed(){

        // Either fine or coarse permission is enough; with neither, the button does nothing and no
        // permission is asked for.
        if ((ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            // Only the network provider's cached fix is read; no new fix is requested here. Before
            // onMapReady there is no location manager yet, and the no-location dialog shows.
            Location myLastKnownLocation = null;
            if (mLocationManager != null)
                myLastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if(myLastKnownLocation != null){
                // Clearing first keeps a single marker on the map, as a map tap does.
                mEditFieldMap.clear();

                mSelectedLocation = new LatLng(
                        myLastKnownLocation.getLatitude(),
                        myLastKnownLocation.getLongitude()
                );

                mEditFieldMap.addMarker(new MarkerOptions()
                        .position(mSelectedLocation)
                        .visible(true)
                        .draggable(true));

                mEditFieldMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mSelectedLocation, MAP_LOCATION_ZOOM_VALUE));
            }else{
                // The empty callback means the dialog's button only closes it and leaves the
                // selection unchanged.
                mDialogs.getSingleButtonTextDialog(
                        getString(R.string.no_current_location_obtained_title),
                        getString(R.string.no_current_location_obtained_message),
                        getString(R.string.close_lower_case),
                        mContext,
                        () -> {
                        }
                ).show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The updates asked for in onMapReady stop with the screen.
        if (mLocationManager != null)
            mLocationManager.removeUpdates(mLocationListener);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mEditFieldMap = googleMap;

        // Listen to location updates
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if ((ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // A minimum time and distance of 0 ask for updates as often as the network provider
            // gives them, until onDestroy removes the listener.
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0,0,mLocationListener);
        }

        // Zoom to the selected field
        mSelectedLocation = new LatLng(mOldField.getLatitude(), mOldField.getLongitude());
        mEditFieldMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mSelectedLocation, MAP_LOCATION_ZOOM_VALUE));

        // Add a marker for selected field
        mEditFieldMap.addMarker(
                new MarkerOptions()
                        .position(mSelectedLocation)
                        .visible(true)
                        .draggable(true)
                        .title(mOldField.getName())
        );

        if (mEditFieldMap != null) {
            // From here on taps and drag ends replace mSelectedLocation, the value buildField
            // reads.
            mEditFieldMap.setOnMapClickListener(mEditFieldMapListener);
            mEditFieldMap.setOnMarkerDragListener(mMarkerDragListener);
        }

        // Setup the button
        TextView editButton = findViewById(R.id.FMA_add_button);
        // The layout's add button is relabelled, since this screen edits an existing field.
        editButton.setText(getString(R.string.edit_lower_case));
        editButton.setOnClickListener(mEditButtonListener);
    }

    /**
     * Each opening resets the name to the stored one, discarding typed but unsaved text; the area
     * is reset only when the stored area is positive, so with a stored area of 0 earlier typing
     * stays.
     */
    private View.OnClickListener mEditButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mFieldNameEditor.setText(mOldField.getName());
            if(mOldField.getArea() > 0){
                mFieldAreaEditor.setText(mOldField.getArea() + "");
            }
            mSaveFieldDialog.show();
        }
    };

    @Override
    public void onFirstButtonPressed() {
        // Cancel only hides the dialog; the map selection is kept for the next attempt.
        closeSaveFieldDialog();
    }

    @Override
    public void onSecondButtonPressed() {
        // On a valid name the request starts and the dialog closes at once; the outcome arrives
        // later through the service listener.
        if(isSaveFieldDialogComplete()){
            saveField(buildField());
            closeSaveFieldDialog();
        }else{
            mDialogs.getSingleButtonTextDialog(
                    getString(R.string.incomplete_field_data_title),
                    getString(R.string.incomplete_field_data_message),
                    getString(R.string.close_lower_case),
                    mContext,
                    () -> {
                        // Closing the message reopens the save dialog with the typed values intact
                        // and focus on the empty name.
                        mSaveFieldDialog.show();
                        mFieldNameEditor.requestFocus();
                    }
            ).show();
        }
    }
}
