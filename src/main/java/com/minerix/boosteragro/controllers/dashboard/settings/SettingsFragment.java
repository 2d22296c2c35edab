/*
 * Settings screen where the user edits their name and phone number and picks temperature and speed
 * units. It also offers suggestion email, app sharing and logout. On view creation it first fills
 * the form from locally stored units and the cached user, then asks the web service for a fresh
 * user and overwrites the form when that user arrives. Saving writes the units locally, sends the
 * edited user to the server, and on success caches the user and records a units-changed marker if
 * either unit differs from the loaded one. The unit selectors are plain TextViews whose displayed
 * label is the state that the save reads back.
 */
package com.minerix.boosteragro.controllers.dashboard.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.launch.LauncherActivity;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.dialogs.Dialogs;
import com.minerix.boosteragro.models.User;
import com.minerix.boosteragro.utils.ContactCarrier;
import com.minerix.boosteragro.webservices.GetUserService;
import com.minerix.boosteragro.webservices.UpdateUserService;
import com.minerix.boosteragro.webservices.WebServicesManager;

import org.json.JSONException;

public class SettingsFragment extends Fragment
{
    /**
     * Used both as a key suffix and as the stored value: a save that changes a unit writes it
     * under userId + "_units_changed".
     */
    public static final String UNITS_CHANGED = "units_changed";

    private Context mContext;
    private LocalDataManager mLocalDataManager;
    private Dialogs mDialogs;
    private WebServicesManager mWebServicesManager;

    /**
     * Null until local storage or the server supplies a user; setUserDataFromForm builds one from
     * the form if it is still null at save time.
     */
    private User mUser;
    private String mUserId;
    /**
     * Units as loaded or last saved successfully; a save compares the selectors against these to
     * decide whether to write the units-changed marker.
     */
    private String mTemperatureUnit;
    private String mSpeedUnit;
    /**
     * Created anew on each save and dismissed by whichever update callback runs.
     */
    private ProgressDialog mProgressDialog;

    private EditText mUserFirstNameEditor;
    private EditText mUserLastNameEditor;
    private TextView mUserEmailText;
    private EditText mUserPhoneNumberEditor;
    private TextView mTemperatureUnitSelector;
    private TextView mSpeedUnitSelector;

    /**
     * The managers are fetched here so they exist before onViewCreated calls loadUserSettings.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mContext = context;

        mLocalDataManager = LocalDataManager.getInstance();
        mWebServicesManager = WebServicesManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.settings_fragment, container, false);
    }

    /**
     * Views must be bound before loadUserSettings, which writes into them; the listener fields are
     * set when the fragment is constructed, so they are non-null here.
     */
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mUserFirstNameEditor = view.findViewById(R.id.UIC_name_editor);
        mUserLastNameEditor = view.findViewById(R.id.UIC_surname_editor);
        mUserPhoneNumberEditor = view.findViewById(R.id.UIC_phone_number_editor);
        mUserEmailText = view.findViewById(R.id.UIC_email_text);

        mTemperatureUnitSelector = view.findViewById(R.id.SA_temperature_unit_selector);
        mSpeedUnitSelector = view.findViewById(R.id.SA_speed_unit_selector);

        TextView saveSettingsButton = view.findViewById(R.id.SF_save_settings_button);

        view.findViewById(R.id.SF_send_suggestions_button).setOnClickListener(clickedView -> onSendSuggestionsEmailButtonPressed());
        view.findViewById(R.id.SF_share_application_button).setOnClickListener(clickedView -> onShareApplicationButtonPressed());
        view.findViewById(R.id.SF_logout_button).setOnClickListener(clickedView -> onLogoutButtonPressed());

        mTemperatureUnitSelector.setOnClickListener(mTemperatureUnitSelectorListener);
        mSpeedUnitSelector.setOnClickListener(mSpeedUnitSelectorListener);

        mDialogs = Dialogs.getInstance();

        loadUserSettings();

        saveSettingsButton.setOnClickListener(mSaveButtonListener);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Two stages: stored values appear at once, then the server copy replaces the form fields.
     * Keys are built from the user id, so user "42" reads "42_temperature_unit" and
     * "42_speed_unit".
     */
    private void loadUserSettings()
    {
        mUserId = mLocalDataManager.getUserDataParam("user_id", mContext);

        //Get units from local data store to display them temporarily
        mTemperatureUnit = mLocalDataManager.getUserDataParam(mUserId + "_temperature_unit", mContext);
        mSpeedUnit = mLocalDataManager.getUserDataParam(mUserId + "_speed_unit", mContext);
        loadUserFromLocalStorage(mUserId, mTemperatureUnit, mSpeedUnit);

        mWebServicesManager.getUser(mUserId, new GetUserService.GetUserServiceListener()
        {
            @Override
            public void onSuccess(@NonNull User user)
            {
                // The response can arrive after the fragment is detached, when touching its views
                // and resources is no longer valid.
                if (isAdded())
                {
                    mUser = user;

                    mLocalDataManager.storeUser(mUser);

                    loadUserSettingsInterface(user);
                }
            }

            // Errors are ignored, so the form keeps the locally loaded values.
            @Override
            public void onError(int errorCode)
            {
            }
        });
    }

    /**
     * The stored temperature value is the degree string, while the selector shows the short label.
     * Any stored value other than celsius_degrees is shown as Fahrenheit.
     */
    private void loadUserFromLocalStorage(String userId, String temperatureUnit, String speedUnit)
    {
        if(temperatureUnit.equals(getString(R.string.celsius_degrees)))
        {
            mTemperatureUnitSelector.setText(R.string.celsius);
        }
        else
        {
            mTemperatureUnitSelector.setText(R.string.fahrenheit);
        }
        // Shown unchanged, because a save stores the selector text as it is.
        mSpeedUnitSelector.setText(speedUnit);
        try
        {
            // A null result means no cached user, and the name and phone fields stay empty until
            // the server answers. A parse failure is only logged.
            mUser = mLocalDataManager.getUser(userId);
            if(mUser != null)
            {
                loadUserSettingsInterface(this.mUser);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void loadUserSettingsInterface(@NonNull User user)
    {
        mUserFirstNameEditor.setText(user.getFirstName());
        mUserLastNameEditor.setText(user.getLastName());
        mUserPhoneNumberEditor.setText(user.getPhoneNumber());
        mUserEmailText.setText(user.getEmail());
    }

    /**
     * Toggles between the two labels; any text other than the Celsius label becomes Celsius.
     */
    private View.OnClickListener mTemperatureUnitSelectorListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if(mTemperatureUnitSelector.getText().toString().equals(getString(R.string.celsius)))
            {
                mTemperatureUnitSelector.setText(getString(R.string.fahrenheit));
            }
            else
            {
                mTemperatureUnitSelector.setText(getString(R.string.celsius));
            }
        }
    };

    /**
     * Cycles km/h to mph to m/s and back to km/h; any unrecognised text resets to km/h.
     */
    private View.OnClickListener mSpeedUnitSelectorListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if(mSpeedUnitSelector.getText().toString().equals(getString(R.string.km_per_hour)))
            {
                mSpeedUnitSelector.setText(getString(R.string.miles_per_hour));
            }
            else if(mSpeedUnitSelector.getText().toString().equals(getString(R.string.miles_per_hour)))
            {
                mSpeedUnitSelector.setText(getString(R.string.meters_per_second));
            }
            else
            {
                mSpeedUnitSelector.setText(getString(R.string.km_per_hour));
            }
        }
    };

    /**
     * Any view in this window supplies a usable token; the email text is used because it is always
     * bound.
     */
    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            imm.hideSoftInputFromWindow(mUserEmailText.getWindowToken(), 0);
        }
    }

    /**
     * An existing user is edited in place, so properties not on the form are kept. Email is read
     * only, so it is copied only when a new user is built from mUserId.
     */
    private void setUserDataFromForm()
    {
        if (mUser != null)
        {
            mUser.setFirstName(mUserFirstNameEditor.getText().toString());
            mUser.setLastName(mUserLastNameEditor.getText().toString());
            mUser.setPhoneNumber(mUserPhoneNumberEditor.getText().toString());
        }
        else
        {
            mUser = new User(mUserId,
                    mUserFirstNameEditor.getText().toString(),
                    mUserLastNameEditor.getText().toString(),
                    mUserEmailText.getText().toString(),
                    mUserPhoneNumberEditor.getText().toString());
        }
    }

    /**
     * Units are written locally before the server call, so they persist even if the update then
     * fails. Only the user goes to the server.
     */
    private View.OnClickListener mSaveButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            hideKeyboard();

            //Get Selected units from screen
            String newTemperatureUnit;
            // Only the Fahrenheit label maps to Fahrenheit; any other text is saved as Celsius,
            // matching the fallback in loadUserFromLocalStorage.
            if(mTemperatureUnitSelector.getText().toString().equals(getString(R.string.fahrenheit)))
            {
                newTemperatureUnit = getString(R.string.fahrenheit_degrees);
            }
            else
            {
                newTemperatureUnit = getString(R.string.celsius_degrees);
            }
            String newSpeedUnit = mSpeedUnitSelector.getText().toString();

            //Save units to local storage
            mLocalDataManager.storeUserDataParam(mUserId + "_temperature_unit", newTemperatureUnit, mContext);
            mLocalDataManager.storeUserDataParam(mUserId + "_speed_unit", newSpeedUnit, mContext);

            //Create progress dialog
            mProgressDialog = mDialogs.getProgressDialog(getString(R.string.saving_changes), mContext);
            mProgressDialog.show();

            setUserDataFromForm();

            mWebServicesManager.updateUser(mUser, new UpdateUserService.UpdateUserServiceListener()
            {
                @Override
                public void onSuccess()
                {
                    // Same detachment guard as in loadUserSettings; without it, getString and the
                    // Toast would run without an attached fragment.
                    if (isAdded())
                    {
                        mProgressDialog.dismiss();
                        Toast.makeText(mContext, getString(R.string.changes_successfully_saved), Toast.LENGTH_SHORT).show();

                        mLocalDataManager.storeUser(mUser);

                        // For example, loaded "km/h" and saved "mph" writes the marker. Updating
                        // the fields means a second save with the same units does not write it
                        // again.
                        if (!mTemperatureUnit.equals(newTemperatureUnit) || !mSpeedUnit.equals(newSpeedUnit))
                        {
                            mLocalDataManager.storeUserDataParam(mUserId + "_" + UNITS_CHANGED, UNITS_CHANGED, mContext);
                            mTemperatureUnit = newTemperatureUnit;
                            mSpeedUnit = newSpeedUnit;
                        }
                    }
                }

                @Override
                public void onError(int errorCode)
                {
                    if (isAdded())
                    {
                        mProgressDialog.dismiss();
                        // The server error code is passed to the shared dialog helper, labelled
                        // with cancel and close.
                        mDialogs.showCustomCodeDialog(errorCode, getString(R.string.cancel_lower_case), getString(R.string.close_lower_case), mContext);
                    }
                }
            });
        }
    };

    /**
     * Passes string resource ids to the shared ContactCarrier helper, which builds and sends the
     * email.
     */
    private void onSendSuggestionsEmailButtonPressed()
    {
        ContactCarrier.getInstance().sendEmail(mContext,
                R.string.send_email,
                R.string.email_german,
                R.string.admin_subject_contact,
                R.string.admin_message_contact);
    }

    /**
     * Opens a WhatsApp web link whose text is the app's store page. Failures such as no app able
     * to handle the intent are caught and only logged.
     */
    private void onShareApplicationButtonPressed()
    {
        try
        {
            Intent shareIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://api.whatsapp.com/send?" +
                            "text=https://play.google.com/store/apps/details?id=com.minerix.boosteragro"));
            startActivity(shareIntent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * "No" closes the dialog with no action. "Yes" removes only the stored user id, opens
     * LauncherActivity and finishes the host activity so back does not return here.
     */
    private void onLogoutButtonPressed()
    {
        Dialog dialog = mDialogs.getTwoButtonsTextDialog(getString(R.string.logout_dialog_title),
                getString(R.string.logout_dialog_message),
                getString(R.string.no_lower_case),
                getString(R.string.yes_lower_case), mContext, new Dialogs.TwoButtonsDialogListener()
                {
                    @Override
                    public void onFirstButtonPressed()
                    {
                        return;
                    }

                    @Override
                    public void onSecondButtonPressed()
                    {
                        LocalDataManager.getInstance().deleteUserDataParam("user_id", mContext);
                        startActivity(new Intent(mContext, LauncherActivity.class));
                        //noinspection ConstantConditions
                        getActivity().finish();
                    }
                });
        dialog.show();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
}
