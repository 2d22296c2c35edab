package com.minerix.boosteragro.controllers.fields.crops;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.data.FirebaseTracker;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.dialogs.Dialogs;
import com.minerix.boosteragro.models.crop.Crop;
import com.minerix.boosteragro.models.crop.CropName;
import com.minerix.boosteragro.models.crop.Lot;
import com.minerix.boosteragro.models.field.Field;
import com.minerix.boosteragro.utils.DateTimeManager;
import com.minerix.boosteragro.utils.UnitsConverter;
import com.minerix.boosteragro.utils.view.PolygonBuilder;
import com.minerix.boosteragro.webservices.CropOperationsService;
import com.minerix.boosteragro.webservices.GetCropsNamesService;
import com.minerix.boosteragro.webservices.WebServicesManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;

public class CropOperationsActivity extends AppCompatActivity implements OnMapReadyCallback, Dialogs.TwoButtonsDialogListener {

    // UI Attributes
    private TextView    mCropOperationButton;
    private RelativeLayout  mDrawPolygonTutorial;
    private ImageView   mPolygonImageExample;
    private AnimationDrawable mDrawPolygonAnimation;
    private RelativeLayout  mUndoActionButton;
    private Dialog      mSaveCropDialog;
    private EditText    mLotNameEditor;
    private Spinner     mCropSelector;
    private TextView    mPlantingDateSelector;
    private String      mProgressDialogText;

    private Crop        mCrop;
    private Field       mField;
    private String      mUserId, mId;
    private String      mCropOperation; // This attribute could be "EDIT" "ADD" or "REUSE" operations
    private static final float  MAP_LOCATION_ZOOM_VALUE = 14.6f;
    private static final float  MAP_LOCATION_ZOOM_VALUE_ADD = 16.6f;

    private boolean     mPolygonChange = false;
    private int         mSelectedCropNameId = 0;
    private long        mSelectedPlantingDate = 0;
    private boolean     mFieldMarkerVisible = true;
    private boolean     mMarkerInfoViewVisible = false;

    private Context     mContext;
    private PolygonBuilder mPolygonBuilder;
    private Dialogs     mDialogs;
    private LocalDataManager mLocalDataManager;
    private WebServicesManager mWebServicesManager;
    private ArrayList<CropName> mCropsNames;
    private DatePickerDialog    mDatePickerDialog;

    private FirebaseTracker mFirebaseTracker;



    /**
     * ACTIVITY INITIALIZATION
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.crop_map_activity);
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.GM_map);
        mapFragment.getMapAsync(this);

        mCropOperationButton    = findViewById(R.id.CMA_operation_button);
        mDrawPolygonTutorial    = findViewById(R.id.CMA_draw_polygon_tutorial);
        mPolygonImageExample    = findViewById(R.id.CMA_draw_polygon_animation);
        mUndoActionButton       = findViewById(R.id.CMA_markers_actions_button);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        mContext            = this;
        mLocalDataManager   = LocalDataManager.getInstance();
        mUserId             = mLocalDataManager.getUserDataParam("user_id", mContext);
        mField              = BoosterAgro.getInstance().getField();
        mCrop               = BoosterAgro.getInstance().getCrop();
        // getExtras() is dereferenced here, before the null check in setupInterfaceByOperation
        // runs.
        mCropOperation      = getIntent().getExtras().getString("OPERATION");
        mCropsNames         = new ArrayList<>();
        mDialogs            = Dialogs.getInstance();
        mWebServicesManager = WebServicesManager.getInstance();

        setupDrawPolygonAnimation();
        // Reads mCropOperation, so it must run after the intent extra is read above.
        setupActionBar();

        mUndoActionButton.setVisibility(View.INVISIBLE);
        mUndoActionButton.setOnClickListener(mUndoActionButtonOnClickListener);


        // Firebase analytics init
        mFirebaseTracker = FirebaseTracker.getInstance(mContext);
    }

    @Override
    public void onResume() {
        super.onResume();
        mFirebaseTracker.trackEvent(
                "screen_view",
                "screen_name", "Add Crop");
    }

    /**
     * This method prepares the activity based on the operation that is performed. It chooses
     * the adequate labels text for the dialog text and buttons.
     * @param googleMap - google maps object where the field marker or the lot polygon is drawn
     *                    and whose camera is moved to it.
     */
    private void setupInterfaceByOperation(GoogleMap googleMap) {
        Bundle  operationExtras = getIntent().getExtras();

        if(operationExtras != null) {
            if (mCropOperation != null) {
                String  dialogTitle = getString(R.string.add_lot_of_crop);
                String  operationTitle = getString(R.string.add_upper_case);

                if(mCropOperation.equals("ADD")) {
                    mFieldMarkerVisible = true;
                    // In ADD the service receives the field id; in EDIT and REUSE it receives the
                    // crop id.
                    mId = mField.getId();
                    mProgressDialogText = getString(R.string.adding_lot_of_crop);

                    // Field centroid marker
                    LatLng  fieldCoordinates = new LatLng(mField.getLatitude(), mField.getLongitude());
                    googleMap  .addMarker(new MarkerOptions()
                            .position(fieldCoordinates)
                            .draggable(false));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(fieldCoordinates, getPolygonAreaBasedZoom()));
                }
                else {
                    mFieldMarkerVisible = false;
                    mId = mCrop.getId();
                    TextView    tutorialTitle = findViewById(R.id.CMA_title);
                    tutorialTitle.setText(R.string.edit_the_perimeter_of_your_lot);
                    mDrawPolygonTutorial.setVisibility(View.GONE);
                    mCropOperationButton.setVisibility(View.VISIBLE);

                    // Add current crop polygon markers and move the zoom to the crop
                    ArrayList<LatLng> cropPolygonMarkers = mCrop.getLot().getPolygon();
                    for(int i = 0; i < cropPolygonMarkers.size(); i++) {
                        // Existing vertices are added with their original index so the loaded
                        // order of the polygon is kept.
                        mPolygonBuilder.addVertex(cropPolygonMarkers.get(i), i);
                    }
                    mPolygonBuilder.setOperation(mCropOperation);
                    LatLng  centroidOfPolygon = mPolygonBuilder.computeCentroid(cropPolygonMarkers);
                    if(mCropOperation.equals("EDIT")) {
                        mCropOperationButton.setText(R.string.edit_lot_of_crop);
                        dialogTitle = getString(R.string.edit_lot_of_crop);
                        operationTitle = getString(R.string.edit_upper_case);
                        mProgressDialogText = getString(R.string.editing_lot_of_crop);
                    }
                    else {
                        mCropOperationButton.setText(R.string.reuse_lot_of_crop);
                        dialogTitle = getString(R.string.reuse_lot_of_crop);
                        operationTitle = getString(R.string.reuse_upper_case);
                        mProgressDialogText = getString(R.string.reusing_lot_of_crop);
                    }

                    // Clear action button history since no edit has been made until this execution
                    mPolygonBuilder.resetPolygonVertexActions();

                    // Center map on the polygon centroid and zoom
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centroidOfPolygon, getPolygonAreaBasedZoom()));
                }

                // Setup Add Crop dialog
                setupCropOperationDialog(dialogTitle, operationTitle);
                mCropOperationButton.setOnClickListener(mCropOperationButtonListener);
                setPolygonTutorialVisibility();
            } else {
                finish();
            }
        }
        else {
            finish();
        }
    }

    /**
     * Setups the animation where you can see how to draw a polygon.
     */
    private void setupDrawPolygonAnimation() {
        mPolygonImageExample.setBackgroundResource(R.drawable.draw_polygon_animation);
        mDrawPolygonAnimation = (AnimationDrawable) mPolygonImageExample.getBackground();
    }

    /**
     * Setups the action bar title, area subtitle and home button.
     */
    private void setupActionBar() {
        Toolbar         toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar       actionBar = getSupportActionBar();

        if(actionBar!=null) {
            double  areaValue = 0;
            if(mCropOperation.equals("ADD") && mField != null) {
                actionBar.setTitle(mField.getName());
                areaValue = mField.getArea();
            }
            else if(mCrop != null) {
                actionBar.setTitle(mCrop.getLot().getName() + " - " + mCrop.getName());
                areaValue = mCrop.getLot().getArea();
            }
            if(areaValue>0) {
                String  areaString = areaValue + "";
                // A whole-number area such as 12.0 is shown as "12 ha"; any other value goes
                // through truncateDecimals with 1 decimal.
                if(!areaString.endsWith(".0")) {
                    actionBar.setSubtitle(getString(R.string.area) + ": " +
                                          UnitsConverter.getInstance().truncateDecimals(areaValue, 1) + " ha");
                }
                else {
                    areaString = Double.valueOf(areaValue).intValue() + "";
                    actionBar.setSubtitle(getString(R.string.area) + ": " +
                                          areaString + " ha");
                }
            }
            else {
                actionBar.setSubtitle(getString(R.string.area) + ": " + "-");
            }
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Setups the crop operation dialog depending on the operation that is carried out.
     * This way the adequate text is set to the dialog and buttons
     * @param dialogTitle - dialog title label
     * @param operationTitle - label for the positive button in the dialog
     */
    private void setupCropOperationDialog(String dialogTitle, String operationTitle) {
        // Inflate the custom view of the crop operation dialog
        View    dialogView = getLayoutInflater().inflate(R.layout.crop_operation_dialog, null);
        mSaveCropDialog = Dialogs.getInstance().getTwoButtonsCustomViewDialog(
                dialogTitle,
                dialogView,
                getString(R.string.cancel_lower_case),
                operationTitle,
                this, this);
        mLotNameEditor = dialogView.findViewById(R.id.COD_lot_name);
        mCropSelector = dialogView.findViewById(R.id.COD_crop_name);
        mPlantingDateSelector = dialogView.findViewById(R.id.COD_planting_date);
        setupPlantingDateSelector();

        // Load or edit or reuse data if required
        if(!mCropOperation.equals("ADD")) {
            // Must run before loadCropsNamesSelector, because the spinner preselection reads
            // mSelectedCropNameId set here.
            loadCropOperationDialogData();
        }
        loadCropsNamesSelector();
    }

    /*
     *  This method is called only when operation required is edit or reuse.
     *  Its function is to report the current crop data when the respective dialog is loaded.
     */
    private void loadCropOperationDialogData() {
        mLotNameEditor.setText(mCrop.getLot().getName());
        mSelectedCropNameId = mCrop.getNameId();
        // mId was already set to the crop id, and the planting date is kept in epoch milliseconds.
        mSelectedPlantingDate = mCrop.getPlantingDate();

        Calendar plantingDate = Calendar.getInstance();
        plantingDate.setTimeInMillis(mSelectedPlantingDate);
        mPlantingDateSelector.setTextColor(getResources().getColor(R.color.caldroid_black));
        mPlantingDateSelector.setText(DateTimeManager.getInstance().getDayOfTheWeek(plantingDate.get(Calendar.DAY_OF_WEEK), mContext) + " " +
                                      plantingDate.get(Calendar.DAY_OF_MONTH) + "/" +
                                      (plantingDate.get(Calendar.MONTH) + 1) + "/" +
                                      plantingDate.get(Calendar.YEAR));
    }

    /**
     * Implements the behavior of the back button in the action bar.
     * @param item - selected item of the action bar
     * @return if the back button was pressed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        else {
            return (super.onOptionsItemSelected(item));
        }
    }



    /**
     * DIALOG INTERFACE UTILITIES
     */

    @Override
    public void onFirstButtonPressed() {
        closeSaveCropDialog();
    }

    @Override
    public void onSecondButtonPressed() {
        if(isSaveCropDialogComplete()){
            executeCropOperation();
            closeSaveCropDialog();
        }
        else{
            mDialogs.getSingleButtonTextDialog(
                    getString(R.string.incomplete_field_data_title),
                    getString(R.string.incomplete_crop_data_message),
                    getString(R.string.close_lower_case),
                    mContext,
                    new Dialogs.SingleButtonDialogListener() {
                        @Override
                        public void onButtonPressed() {
                            // The incomplete-data notice returns the user to the same dialog, with
                            // the values entered so far.
                            mSaveCropDialog.show();
                            mLotNameEditor.clearFocus();
                        }
                    })
                    .show();
        }
    }

    /**
     * Closes the save crop dialog.
     */
    private void closeSaveCropDialog() {
        mSaveCropDialog.dismiss();
    }

    /**
     * Checks if the save crop dialog is completed.
     * @return if the dialog is complete
     */
    private boolean isSaveCropDialogComplete() {
        boolean isLotNameOk = mLotNameEditor.getText()!=null &&
                              !mLotNameEditor.getText().toString().equals("");
        // 0 is the unset value for both the crop name id and the planting date, matching their
        // initial field values.
        boolean isCropNameOk = mSelectedCropNameId != 0;
        boolean isPlantingDateOk = mSelectedPlantingDate != 0;
        return isLotNameOk && isCropNameOk && isPlantingDateOk;
    }

    /**
     * Executes the required crop operation, which can be ADD, EDIT or REUSE.
     */
    private void executeCropOperation() {
        final ProgressDialog progressDialog = mDialogs.getProgressDialog(mProgressDialogText, mContext);
        progressDialog.show();

        // The lot is built with an empty polygon, and the vertices are attached only if the user
        // tapped, dragged or deleted a vertex on the map. An empty polygon therefore tells the
        // service, and the REUSE branch below, that the perimeter was left as loaded.
        final Lot   lot = new Lot(mLotNameEditor.getText().toString(), mPolygonBuilder.getPolygonArea(),
                                new ArrayList<LatLng>(), "");
        if(mPolygonChange) {
            lot.setPolygon(mPolygonBuilder.getPolygonVertices());
        }
        mWebServicesManager.executeCropOperation(
                mId,
                mSelectedCropNameId,
                mSelectedPlantingDate,
                lot,
                mCropOperation,
                new CropOperationsService.CropOperationsServiceListener() {

                    @Override
                    public void onSuccess(Crop newCrop) {
                        progressDialog.dismiss();
                        Toast.makeText(mContext, getOperationSuccessMessage(), Toast.LENGTH_LONG).show();

                        // Indicate that the user has performed its first crop addition
                        if(mLocalDataManager.getUserDataParam(mUserId + "_crop_added", mContext) == null) {
                            mLocalDataManager.storeUserDataParam(mUserId + "_crop_added", "crop_added", mContext);
                        }

                        // When reusing, move the previous crop's local folder to the new crop, or delete it if the polygon changed
                        if(mCropOperation.equals("REUSE")) {
                            // An empty polygon means the reused perimeter was not changed, so the
                            // previous crop's local folder is moved to the new crop id; otherwise
                            // the old folder no longer matches the lot and is deleted.
                            if(lot.getPolygon().isEmpty()) {
                                mLocalDataManager.renameCropFolder(mUserId, mField.getId(), mId, newCrop.getId());
                                mLocalDataManager.renameCropFolder(mUserId, mField.getId(), mId, newCrop.getId());
                            }
                            else {
                                mLocalDataManager.deleteCropDirectory(mUserId, mField.getId(), mId);
                                mLocalDataManager.deleteCropDirectory(mUserId, mField.getId(), mId);
                            }
                        }

                        // Indicate that the loading should be shown again
                        BoosterAgro.getInstance().setMustShowLoading(true);

                        // Finish the activity
                        finish();
                    }

                    @Override
                    public void onError(int errorCode) {
                        progressDialog.dismiss();
                        mDialogs.showCustomCodeDialog(
                                errorCode,
                                getString(R.string.cancel_lower_case),
                                getString(R.string.close_lower_case),
                                mContext);
                    }
                });
    }

    private String getOperationSuccessMessage() {
        String message = getString(R.string.lot_of_crop_successfully_added);
        if(mCropOperation.equals("EDIT")) {
            message = getString(R.string.lot_of_crop_successfully_edited);
        }
        else if(mCropOperation.equals("REUSE")) {
            message = getString(R.string.lot_of_crop_successfully_reused);
        }
        return message;
    }



    /**
     * GOOGLE MAP INPUT MANAGEMENT
     */

    /**
     * Initializes the polygon builder, the interface for the current operation and the map listeners.
     * @param googleMap provides access to the map in order to initialize it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Google maps initializing actions
        mPolygonBuilder = new PolygonBuilder(googleMap, "ADD");
        MapsInitializer.initialize(this);
        // The dialog and the operation button listener are created here, only after the map is
        // ready, so the operation button has no click listener before this runs.
        setupInterfaceByOperation(googleMap);
        googleMap.setOnMapClickListener(mOnMapClickListener);

        // Setup the custom view of the map markers tap on popup and its listener
        setupMarkerCustomPopup(googleMap);
        googleMap.setOnMarkerDragListener(mOnMarkerDragListener);
    }

    /**
     * Setups the custom popup for each marker and its onClick listener.
     * @param googleMap google maps map object
     */
    private void setupMarkerCustomPopup(final GoogleMap googleMap) {
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // The delete popup is offered only for polygon vertices. While the field centroid
                // marker is shown, returning null here and from getInfoContents falls back to the
                // default info window.
                if(!mFieldMarkerVisible) {
                    View markerCustomPopUp = getLayoutInflater().inflate(R.layout.on_map_marker_click_popup, null);
                    googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            mPolygonBuilder.removeVertex(marker.getPosition());
                            mUndoActionButton.setVisibility(View.VISIBLE);
                            mPolygonChange = true;
                            setPolygonTutorialVisibility();
                            // Cleared here so the next map tap adds a vertex instead of being used
                            // to close the popup.
                            mMarkerInfoViewVisible = false;
                        }
                    });
                    mMarkerInfoViewVisible = true;
                    return markerCustomPopUp;
                }
                else {
                    return null;
                }
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
    }

    /**
     * This method implements all the required behavior in order to draw a polygon in the map.
     */
    private GoogleMap.OnMapClickListener mOnMapClickListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            // This will allow the map to be clicked when the crop map popup is not visible
            if(!mMarkerInfoViewVisible) {
                // In ADD, the first tap clears the field centroid marker before the first vertex
                // is placed; later taps only add vertices.
                if(mCropOperation.equals("ADD") && mFieldMarkerVisible) {
                    mPolygonBuilder.clearMap();
                    mFieldMarkerVisible = false;
                }
                mPolygonBuilder.addVertex(latLng, -1);
                mUndoActionButton.setVisibility(View.VISIBLE);
                setPolygonTutorialVisibility();
                mPolygonChange = true;
            }
            else {
                // A tap while a marker popup is open only closes the popup and does not add a
                // vertex.
                mMarkerInfoViewVisible = false; // This will only happen in the event that the crop map info view is visible
            }
        }
    };

    /**
     * This method implements the listener for the drag event of a marker in the map.
     */
    private GoogleMap.OnMarkerDragListener mOnMarkerDragListener = new GoogleMap.OnMarkerDragListener() {
        @Override
        public void onMarkerDragStart(Marker marker) {
            // Do nothing
        }

        @Override
        public void onMarkerDrag(Marker marker) {
            // Do nothing
        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            // A drag counts as a polygon change, so the new vertices are sent with the lot.
            mPolygonBuilder.moveVertex(marker);
            mUndoActionButton.setVisibility(View.VISIBLE);
            mPolygonChange = true;
        }
    };



    /**
     * Controlls the visibility of the image that represents how to use the draw polygon feature to the user.
     * This tutorial will only be visible if the user has less than 3 markers before finishing the polygon.
     */
    private void setPolygonTutorialVisibility() {
        // Fewer than 3 vertices cannot form a polygon, so the operation button stays hidden and
        // the dialog cannot be opened.
        if(mPolygonBuilder.getPolygonMarkers().size()<3) {
            mCropOperationButton.setVisibility(View.INVISIBLE);
            mDrawPolygonTutorial.setVisibility(View.VISIBLE);

            // Start animation
            if(!mDrawPolygonAnimation.isRunning()){
                mDrawPolygonAnimation.start();
            }
        }
        else {
            mDrawPolygonTutorial.setVisibility(View.GONE);

            // Stop animation
            if(mDrawPolygonAnimation.isRunning()){
                mDrawPolygonAnimation.stop();
            }
            mCropOperationButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Button for the add crop marker button, that shows the crop dialog
     */
    private View.OnClickListener    mCropOperationButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mSaveCropDialog.show();
            mLotNameEditor.clearFocus();
        }
    };





    /**
     * CROP NAME MANAGER
     */

    private void loadCropsNamesSelector() {
        mCropsNames = mLocalDataManager.getCropsNames();
        setupCropsNamesSelector();
        downloadCropsNames();
    }

    private void setupCropsNamesSelector() {
        ArrayList<String>   cropsNames = new ArrayList<>();
        // Position 0 is a non-selectable placeholder, so every crop name sits one position after
        // its index in mCropsNames; the preselection below adds 1 and the selection listener
        // subtracts 1.
        cropsNames.add(getString(R.string.select_crop));
        for(int i = 0; i<mCropsNames.size(); i++) {
            cropsNames.add(mCropsNames.get(i).getName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.crops_names_spinner_item, cropsNames) {
            @Override
            public boolean isEnabled(int position){
                return position != 0;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                CheckedTextView tv = (CheckedTextView) view;
                if(position == 0){
                    tv.setTextColor(getResources().getColor(R.color.gray));
                }
                else {
                    tv.setTextColor(getResources().getColor(R.color.caldroid_black));
                }
                // Runs every time a drop-down row is rendered, so opening the spinner drops the
                // lot name focus and hides the keyboard.
                takeLotNameEditorFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm!=null) {
                    imm.hideSoftInputFromWindow(mLotNameEditor.getWindowToken(), 0);
                }
                return view;
            }
        };
        adapter.setDropDownViewResource(R.layout.crops_names_spinner_item);
        mCropSelector.setAdapter(adapter);
        mCropSelector.setOnItemSelectedListener(mOnCropNameSelectedListener);

        // Load current crop name if required
        if(!mCropOperation.equals("ADD")) {
            boolean cropNameSet = false;
            // Preselects the crop whose id matches the one loaded from the current crop; if no id
            // matches, the placeholder stays selected and the dialog counts as incomplete.
            for(int i = 0; i<mCropsNames.size() && !cropNameSet; i++) {
                if(mCropsNames.get(i).getId() == mSelectedCropNameId) {
                    mCropSelector.setSelection(i+1);
                    cropNameSet = true;
                }
            }
        }
    }

    private AdapterView.OnItemSelectedListener mOnCropNameSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // The placeholder resets the id to 0, which isSaveCropDialogComplete treats as "no
            // crop chosen".
            if(position==0) {
                // The selected view is the spinner's first child; it is recolored so the
                // placeholder looks like a hint.
                TextView    textForCropSelector = (TextView) adapterView.getChildAt(0);
                textForCropSelector.setTextColor(getResources().getColor(R.color.caldroid_gray));
                mSelectedCropNameId = 0;
            }
            else {
                mSelectedCropNameId = mCropsNames.get(position-1).getId();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // Do nothing
        }
    };

    private void downloadCropsNames() {
        mWebServicesManager.getCropsNames(new GetCropsNamesService.GetCropsNamesServicesListener() {
            @Override
            public void onSuccess(ArrayList<CropName> newCropsNames) {
                mLocalDataManager.storeCropsNames(newCropsNames);
                // The downloaded list is always stored locally, but the spinner is rebuilt only
                // when the size or the id order differs from what is shown.
                if(mCropsNames.size() != newCropsNames.size() ||
                   areCropsNamesModified(newCropsNames)) {
                    mCropsNames = newCropsNames;
                    setupCropsNamesSelector();
                }
            }

            @Override
            public void onError(int errorCode) {
                // Fail silently since the user already had a version of the crop names list
            }
        });
    }

    private boolean areCropsNamesModified(ArrayList<CropName> newCropsNames) {
        boolean areCropsNamesModified = false;
        // Only reached when both lists have the same size, because the caller's size check
        // short-circuits first, so indexing newCropsNames by i stays in range. Only ids are
        // compared in order, so a renamed entry with the same id counts as unchanged.
        for(int i = 0; i<mCropsNames.size(); i++) {
            int currentCropNameId = mCropsNames.get(i).getId();
            int newCropId = newCropsNames.get(i).getId();
            if(currentCropNameId != newCropId) {
                areCropsNamesModified = true;
                break;
            }
        }
        return areCropsNamesModified;
    }



    /**
     * PLANTING DATE MANAGER
     */

    /**
     * Computes the map zoom from the area of the current crop's lot.
     */
    private float getPolygonAreaBasedZoom() {
        if(mCrop!=null) {
            // Integer division makes the factor 0 for any area below 90, so this branch yields
            // 14.6; e.g. area 45 gives 45 / 90 = 0 and 14.6 + 0 = 14.6. When there is no current
            // crop, the ADD zoom of 16.6 is used.
            if(mCrop.getLot().getArea()<90) {
                return (MAP_LOCATION_ZOOM_VALUE +
                        ((float) (mCrop.getLot().getArea().intValue() / 90) * 2.4f));
            }
            else {
                // The area is floored to whole 90-unit steps before scaling, so the zoom drops 0.4
                // per step; e.g. area 200 gives 200 / 90 = 2 and 14.6 - 0.8 = 13.8, while area 179
                // still gives 14.6 - 0.4 = 14.2.
                return (MAP_LOCATION_ZOOM_VALUE -
                        ((float) (mCrop.getLot().getArea().intValue() / 90) * 0.4f));
            }
        }
        else {
            return MAP_LOCATION_ZOOM_VALUE_ADD;
        }
    }

    /**
     * Prepares the listener to open the date picker dialog when the selector is tapped.
     * This gives the way to fill the planting date value when adding or editing a crop.
     */
    private void setupPlantingDateSelector() {
        mPlantingDateSelector.setOnClickListener(v-> {
            takeLotNameEditorFocus();
            Calendar    calendar = Calendar.getInstance();
            mDatePickerDialog = new DatePickerDialog(mContext, R.style.DatePickerDialogTheme, onDateSetListener,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            DatePicker datePicker = mDatePickerDialog.getDatePicker();
            datePicker.setCalendarViewShown(false);
            mDatePickerDialog.show();
        });
    }

    private void takeLotNameEditorFocus() {
        // Turning focusability off and back on makes the editor lose its current focus while still
        // letting the user tap it again.
        mLotNameEditor.setFocusableInTouchMode(false);
        mLotNameEditor.setFocusable(false);
        mLotNameEditor.setFocusableInTouchMode(true);
        mLotNameEditor.setFocusable(true);
    }

    /**
     * Setups the onDateSet listener in order to get the date that is chosen in the date picker dialog.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar    selectedDate = Calendar.getInstance();
            // Only the date fields are set, so the stored milliseconds keep the current time of
            // day from getInstance().
            selectedDate.set(year, monthOfYear, dayOfMonth);
            mSelectedPlantingDate = selectedDate.getTimeInMillis();
            mPlantingDateSelector.setTextColor(getResources().getColor(R.color.caldroid_black));
            mPlantingDateSelector.setText(DateTimeManager.getInstance().getDayOfTheWeek(selectedDate.get(Calendar.DAY_OF_WEEK), mContext) + " " +
                    dayOfMonth + "/" +
                    (monthOfYear+1) + "/" +
                    year);
        }
    };





    /**
     * POLYGON ACTIONS ACTION BUTTON
     */

    private View.OnClickListener mUndoActionButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mPolygonBuilder.undoLastPolygonVertexAction();
            setPolygonTutorialVisibility();
            // The undo button is hidden once the action history is empty.
            if(mPolygonBuilder.getPolygonVertexActionsCount()>0) {
                mUndoActionButton.setVisibility(View.VISIBLE);
            }
            else {
                mUndoActionButton.setVisibility(View.GONE);
            }
        }
    };





    /**
     * ANDROID FRAMEWORK HANDLING
     */

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the tutorial animation while the screen is not visible;
        // setPolygonTutorialVisibility starts it again when needed.
        if(mDrawPolygonAnimation.isRunning()){
            mDrawPolygonAnimation.stop();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
