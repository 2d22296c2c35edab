/*
 * Decides at launch whether a user is already known. When a stored user id exists, it shows the
 * splash advertisement, records a tracking event and moves on to the dashboard. Otherwise it
 * reveals login and register buttons that open dialog forms, which onCreate builds once and
 * reuses. Each form's two-button listener sends the first button to closing the dialog and the
 * second to validation, then to a web-service call. Errors appear in a single-button dialog that
 * can reopen the form, while success stores the user id and user and finishes into the dashboard.
 */
package com.minerix.boosteragro.controllers.launch;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.dashboard.DashboardActivity;
import com.minerix.boosteragro.data.FirebaseTracker;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.dialogs.Dialogs;
import com.minerix.boosteragro.models.User;
import com.minerix.boosteragro.models.advertising.Advertisement;
import com.minerix.boosteragro.models.advertising.Tracking;
import com.minerix.boosteragro.utils.AdvertisingManager;
import com.minerix.boosteragro.utils.ContactCarrier;
import com.minerix.boosteragro.webservices.LoginUserService;
import com.minerix.boosteragro.webservices.RegisterUserService;
import com.minerix.boosteragro.webservices.WebServicesManager;

import java.util.Objects;

/**
 * The form, dialog and inflater fields are only filled on the login/register path of onCreate, so
 * on the advertisement path they stay null.
 */
public class LauncherActivity extends AppCompatActivity {

    private WebServicesManager mWebServicesManager;
    private LocalDataManager mLocalDataManager;

    private Context mContext;
    /**
     * A single progress dialog field is shared by login and registration; each request replaces it
     * before showing it, and both callbacks of each request cancel it first.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Used as the key both for the stored advertisement lookup and for the tracking record, so the
     * two refer to the same screen.
     */
    private static final String SCREEN = "splash";

    /**
     * The login and register dialogs and their editors are built once by the setup methods and
     * shown again on each button press; nothing in this class clears the editors, so typed text
     * stays between openings.
     */
    private Dialog mLoginDialog;
    private EditText mLoginEmailEditor;
    private EditText mLoginPasswordEditor;

    private Dialog mRegisterDialog;
    private ScrollView mRegisterFormScroll;
    private EditText mRegisterFirstNameEditor;
    private EditText mRegisterLastNameEditor;
    private EditText mRegisterEmailEditor;
    private EditText mRegisterPhoneNumberEditor;
    private EditText mRegisterPasswordEditor;
    /**
     * Page opened in a custom tab when the terms text under the register form is tapped.
     */
    private static final String TERMS_AND_CONDITIONS = "http://terms.farmapp.example";

    private Dialogs mDialogs;
    private LayoutInflater mLayoutInflater;

    private FirebaseTracker mFirebaseTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_activity);

        // 1. Instances:
        mWebServicesManager = WebServicesManager.getInstance();
        mLocalDataManager = LocalDataManager.getInstance();
        mContext = this;
        // A non-null stored user id is the only test for being logged in; both success callbacks
        // below write it.
        String userId = LocalDataManager.getInstance().getUserDataParam("user_id", mContext);
        // 2. Determinar actividad:
        if (userId != null) {
            // 2.1. Cargar publicidad:
            ImageView adContainer = findViewById(R.id.SA_ad_container);
            // The advertisement is read from local storage by screen key, and loadAdvertisement is
            // handed startDashboardActivity as a callback, so on this path the dashboard is opened
            // by the advertising manager rather than here.
            final Advertisement advertisement = mLocalDataManager.getAdvertisement(SCREEN);
            final AdvertisingManager advertising = AdvertisingManager.getInstance();
            advertising.loadAdvertisement(adContainer, advertisement, 2000, mContext, this::startDashboardActivity);
            // A tracking record, stamped with the current time in milliseconds, is sent only when
            // the advertisement has at least one image URL.
            if (advertisement.getImageUrls().size() > 0) {
                Tracking tracking = new Tracking(SCREEN, System.currentTimeMillis());
                advertising.trackAdvertisement(tracking, userId);
            }
        } else {
            // 2.2. Cargar vista de inicio de sesión / registro:
            // 2.2.1. Mostrar vistas de login / register:
            findViewById(R.id.SA_login_register_container).setVisibility(View.VISIBLE);
            // 2.2.2. Obtener recursos:
            mDialogs = Dialogs.getInstance();
            // mDialogs and mLayoutInflater are set only on this path, and both setup methods below
            // depend on them; with a null inflater the dialogs stay null and the button listeners
            // do nothing.
            mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 2.2.3. Botón de inicio de sesión:
            TextView loginButton = findViewById(R.id.SA_login_button);
            // The listener fields are initialized when the instance is constructed, before
            // onCreate runs, so they are already non-null when attached here.
            loginButton.setOnClickListener(mLoginButtonListener);
            // 2.2.4. Vistas de formulario de inicio de sesión:
            setupLoginFormViews();
            // 2.2.5. Botón de registro de usuario:
            TextView registerButton = findViewById(R.id.SA_register_button);
            registerButton.setOnClickListener(mRegisterButtonListener);
            // 2.2.6. Vistas de formulario de registro de usuario:
            setupRegisterFormViews();
            // 2.2.7. Botón de contacto (olvidé mi contraseña):
            findViewById(R.id.SA_forgot_password_text).setOnClickListener(mForgotPasswordLinkListener);
        }
        // Created after the branch so it exists on both paths before onResume uses it.
        mFirebaseTracker = FirebaseTracker.getInstance(mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the same screen name on every resume, whichever branch onCreate took.
        mFirebaseTracker.trackEvent("screen_view",
                "screen_name", "Login");
    }

    private void startDashboardActivity() {
        // Both success callbacks and the advertisement callback end here; finish is called before
        // the dashboard starts so this activity does not stay on the back stack.
        finish();
        Intent intent = new Intent(mContext, DashboardActivity.class);
        startActivity(intent);
    }

    //////////
    // UTILS
    //////////

    // 1. Revisa que el formato de un email sea válido:
    private boolean isEmailFormatCorrect(String email) {
        // TextUtils.isEmpty handles null, so a null or empty address is invalid without reaching
        // the matcher.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // 2. Mostrar diálogo con un botón de acción y reabrir el formulario (Login)
    private void showLoginSingleButtonDialog(String title, String message, boolean reopenForm) {
        // The close callback reopens the login form only when reopenForm is true, so the user can
        // correct what they already typed.
        Dialog singleButtonDialog = mDialogs.getSingleButtonTextDialog(
                title,
                message,
                getString(R.string.close_lower_case),
                mContext,
                () -> {
                    if (reopenForm)
                        mLoginDialog.show();
                });
        singleButtonDialog.show();
    }

    // 3. Mostrar diálogo con un botón de acción y reabrir el formulario (Registro)
    private void showRegisterSingleButtonDialog(String title, String message, boolean reopenForm) {
        Dialog singleButtonDialog = mDialogs.getSingleButtonTextDialog(
                title,
                message,
                getString(R.string.close_lower_case),
                mContext,
                () -> {
                    // After the form reopens, focus is cleared from every editor, the same as when
                    // the register button first opens it.
                    if (reopenForm) {
                        mRegisterDialog.show();
                        clearRegisterFormEditorsFocus();
                    }
                });
        singleButtonDialog.show();
    }

    /////////////////////////////////////////
    // FORMULARIO DE REGISTRO DE USUARIO:
    /////////////////////////////////////////

    // Obtención de vistas / preparación de Dialog de formulario de registro:
    private void setupRegisterFormViews() {
        // Does nothing when the inflater is null, leaving mRegisterDialog null.
        if (mLayoutInflater != null) {
            // Inflated without a parent because the view is handed to the dialog as its content.
            View registerView = mLayoutInflater.inflate(R.layout.register_form, null);
            mRegisterFormScroll = registerView.findViewById(R.id.RF_scroll);
            mRegisterFirstNameEditor = registerView.findViewById(R.id.RF_first_name_editor);
            mRegisterLastNameEditor = registerView.findViewById(R.id.RF_last_name_editor);
            mRegisterEmailEditor = registerView.findViewById(R.id.RF_email_editor);
            mRegisterPhoneNumberEditor = registerView.findViewById(R.id.RF_phone_number_editor);
            mRegisterPasswordEditor = registerView.findViewById(R.id.RF_password_editor);
            // Must run after all editor fields are assigned, because it attaches listeners to
            // them.
            setupRegisterFormEditorsListeners();
            // The first button is cancel and the second is create, matching the first and second
            // callbacks of mRegisterTwoButtonsDialogListener.
            mRegisterDialog = mDialogs.getTwoButtonsCustomViewDialog(
                    getString(R.string.create_account_lower_case),
                    registerView,
                    getString(R.string.cancel_lower_case),
                    getString(R.string.create_lower_case),
                    mContext,
                    mRegisterTwoButtonsDialogListener);
            // Runs on the inflated form because it looks up the terms TextView inside it.
            setupTermsAndConditions(registerView);
        }
    }

    private void setupTermsAndConditions(View registerView) {
        String terms_1 = getString(R.string.terms_and_conditions_1);
        String terms_2 = getString(R.string.terms_and_conditions_2);
        String terms_3 = getString(R.string.terms_and_conditions_3);
        // The three parts are joined with single spaces. For lengths 5, 4 and 3 the text has 14
        // characters, the bold span covers 6 to 10 (exactly terms_2), and the underline covers 0
        // to 14, the whole text.
        String all_terms_text = terms_1 + " " + terms_2 + " " + terms_3;
        SpannableString spannableString = new SpannableString(all_terms_text);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), terms_1.length() + 1, terms_1.length() + terms_2.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), 0, terms_1.length() + terms_2.length() + terms_3.length() + 2, 0);
        TextView termsAndConditionsText = registerView.findViewById(R.id.RF_terms_and_conditions);
        termsAndConditionsText.setText(spannableString);
        // Tapping the text opens the terms page in a custom tab with the green toolbar, the page
        // title and fade animations on entry and exit.
        termsAndConditionsText.setOnClickListener(view -> {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder()
                    .setToolbarColor(ContextCompat.getColor(mContext, R.color.main_green))
                    .setShowTitle(true)
                    .setStartAnimations(mContext, android.R.anim.fade_in, android.R.anim.fade_out)
                    .setExitAnimations(mContext, android.R.anim.fade_in, android.R.anim.fade_out);
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            customTabsIntent.launchUrl(this, Uri.parse(TERMS_AND_CONDITIONS));
        });
    }

    private void setupLoginFormViews() {
        if (mLayoutInflater != null) {
            View loginView = mLayoutInflater.inflate(R.layout.login_form, null);
            mLoginEmailEditor = loginView.findViewById(R.id.LF_email_editor);
            mLoginPasswordEditor = loginView.findViewById(R.id.LF_password_editor);
            // Same two-button layout as registration: cancel first and login second, dispatched by
            // mLoginTwoButtonsDialogListener.
            mLoginDialog = mDialogs.getTwoButtonsCustomViewDialog(
                    getString(R.string.login_lower_case),
                    loginView,
                    getString(R.string.cancel_lower_case),
                    getString(R.string.login_lower_case),
                    mContext,
                    mLoginTwoButtonsDialogListener);
        }
    }

    /**
     * Every form editor loses focus here, including the password one; this is called each time the
     * register dialog is shown.
     */
    private void clearRegisterFormEditorsFocus() {
        mRegisterFirstNameEditor.clearFocus();
        mRegisterLastNameEditor.clearFocus();
        mRegisterEmailEditor.clearFocus();
        mRegisterPhoneNumberEditor.clearFocus();
        mRegisterPasswordEditor.clearFocus();
    }

    /**
     * Scrolls to the view it receives, which is the field that just gained focus.
     */
    private void scrollToEditor(View view) {
        // getTop is measured from the editor's parent. For a top of 600 and a height of 90, the
        // third is 30 and the scroll goes to 600 - 90 + 30 = 540, so the editor's top sits 60
        // pixels, two thirds of its height, below the visible top.
        int height = view.getHeight();
        int thirdOfHeight = height / 3;
        mRegisterFormScroll.scrollTo(0, view.getTop() - height + thirdOfHeight);
    }

    /**
     * Only four editors get the listener; the password editor has none, so giving it focus does
     * not scroll the form.
     */
    private void setupRegisterFormEditorsListeners() {
        mRegisterFirstNameEditor.setOnFocusChangeListener(onFocusChangeListener);
        mRegisterLastNameEditor.setOnFocusChangeListener(onFocusChangeListener);
        mRegisterEmailEditor.setOnFocusChangeListener(onFocusChangeListener);
        mRegisterPhoneNumberEditor.setOnFocusChangeListener(onFocusChangeListener);
    }

    ////////////////
    // DE LOGIN
    ////////////////

    // 1. Cancelar formulario de login
    private void onLoginCancelButtonPressed() {
        mLoginDialog.cancel();
    }

    // 2. Iniciar sesión:
    private void onLoginLoginButtonPressed() {
        // 2.1. Obtener datos de formulario:
        String email = mLoginEmailEditor.getText().toString();
        String password = mLoginPasswordEditor.getText().toString();
        // 2.2. Revisar campos vacíos:
        if (email.equals("") || password.equals("")) {
            String title = getString(R.string.incomplete_login_title);
            String message = getString(R.string.incomplete_login_message);
            // The isFinishing guard keeps a dialog from being shown once this activity is
            // finishing, for example after the dashboard has been started.
            if (!isFinishing())
                showLoginSingleButtonDialog(title, message, true);
            return;
        }
        // 2.3. Revisar que el formato del email sea válido:
        if (!isEmailFormatCorrect(email)) {
            String title = getString(R.string.incorrect_email_format_title);
            String message = getString(R.string.incorrect_email_format_message);
            if (!isFinishing())
                showLoginSingleButtonDialog(title, message, true);
            return;
        }
        // 2.4. Esconder el teclado:
        hideKeyboard();
        // 2.5. Procesar solicitud http:
        mProgressDialog = mDialogs.getProgressDialog(getString(R.string.logging), mContext);
        mProgressDialog.show();
        mWebServicesManager.loginUser(email, password, new LoginUserService.LoginUserServiceListener() {
            @Override
            public void onSuccess(final User user) {
                // The user id is stored before leaving so that the next launch takes the
                // advertisement path in onCreate.
                mLocalDataManager.storeUserDataParam("user_id", user.getId(), mContext);
                mLocalDataManager.storeUser(user);
                mLoginDialog.cancel();
                mProgressDialog.cancel();
                startDashboardActivity();
            }

            @Override
            public void onError(int errorCode) {
                // The progress dialog is closed before any error dialog is shown.
                mProgressDialog.cancel();
                String title = "";
                String message = "";
                // Incorrect credentials are shown inside the switch with reopenForm true so the
                // user can retry at once. The check below excludes that code so its dialog appears
                // only once, and the other listed errors close without reopening the form.
                switch (errorCode) {
                    case WebServicesManager.CONNECTION_ERROR:
                        title = getString(R.string.connection_error_title);
                        message = getString(R.string.connection_error_message);
                        break;
                    case WebServicesManager.INTERNAL_SERVER_ERROR:
                        title = getString(R.string.technical_problems_title);
                        message = getString(R.string.technical_problems_message);
                        break;
                    case WebServicesManager.INCORRECT_CREDENTIALS:
                        title = getString(R.string.incorrect_credentials_title);
                        message = getString(R.string.incorrect_credentials_message);
                        if (!isFinishing())
                            showLoginSingleButtonDialog(title, message, true);
                        break;
                    case WebServicesManager.INACTIVE_USER:
                        title = getString(R.string.subscription_required_title);
                        message = getString(R.string.subscription_required_message);
                        break;
                }
                if (errorCode != WebServicesManager.INCORRECT_CREDENTIALS && !isFinishing())
                    showLoginSingleButtonDialog(title, message, false);
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Both forms call this method, so it always hides the keyboard from the login dialog's
            // window and also from the register dialog's window when that form exists.
            imm.hideSoftInputFromWindow(mLoginPasswordEditor.getWindowToken(), 0);
            // The register form has a dialog window of its own.
            if (mRegisterPasswordEditor != null)
                imm.hideSoftInputFromWindow(mRegisterPasswordEditor.getWindowToken(), 0);
        }
    }

    ////////////////////
    // DE REGISTRO
    ////////////////////

    // 1. Cancelar formulario de registro de usuario:
    private void onRegisterCancelButtonPressed() {
        mRegisterDialog.cancel();
    }

    // 2. Registrar usuario:
    private void onRegisterButtonPressed() {
        // 2.1. Obtener datos del formulario:
        String firstName = mRegisterFirstNameEditor.getText().toString();
        String lastName = mRegisterLastNameEditor.getText().toString();
        String email = mRegisterEmailEditor.getText().toString();
        String phoneNumber = mRegisterPhoneNumberEditor.getText().toString();
        String password = mRegisterPasswordEditor.getText().toString();
        // 2.2. Comprobar campos vacíos:
        if (firstName.equals("") || lastName.equals("") || email.equals("") ||
                phoneNumber.equals("") || password.equals("")) {
            String title = getString(R.string.incomplete_registration_title);
            String message = getString(R.string.incomplete_registration_message);
            if (!isFinishing())
                showRegisterSingleButtonDialog(title, message, true);
            return;
        }
        // 2.3. Comprobar que el formato del email sea correcto:
        if (!isEmailFormatCorrect(email)) {
            String title = getString(R.string.incorrect_email_format_title);
            String message = getString(R.string.incorrect_email_format_message);
            if (!isFinishing())
                showRegisterSingleButtonDialog(title, message, true);
            return;
        }
        // 2.4. Esconder el teclado
        hideKeyboard();
        // 2.5. Realizar solicitud http:
        mProgressDialog = mDialogs.getProgressDialog(getString(R.string.registering_user), mContext);
        mProgressDialog.show();
        mWebServicesManager.registerUser(
                firstName,
                lastName,
                email,
                phoneNumber,
                password,
                new RegisterUserService.RegisterUserServiceListener() {
                    @Override
                    public void onSuccess(User user) {
                        // Same storage steps as login, then a long toast confirms the new account
                        // before the dashboard opens.
                        mLocalDataManager.storeUserDataParam("user_id", user.getId(), mContext);
                        mLocalDataManager.storeUser(user);
                        mRegisterDialog.cancel();
                        mProgressDialog.cancel();
                        Toast.makeText(
                                mContext,
                                getString(R.string.successfully_registration_title),
                                Toast.LENGTH_LONG).show();
                        startDashboardActivity();
                    }

                    @Override
                    public void onError(int errorCode) {
                        mProgressDialog.cancel();
                        String title = "";
                        String message = "";
                        // Every registration error is shown with reopenForm false, so the user has
                        // to press register again to get back to the form.
                        switch (errorCode) {
                            case WebServicesManager.EXISTENT_USER:
                                title = getString(R.string.existent_user_title);
                                message = getString(R.string.existent_user_message);
                                break;
                            case WebServicesManager.CONNECTION_ERROR:
                                title = getString(R.string.connection_error_title);
                                message = getString(R.string.connection_error_message);
                                break;
                            case WebServicesManager.INTERNAL_SERVER_ERROR:
                                title = getString(R.string.technical_problems_title);
                                message = getString(R.string.technical_problems_message);
                                break;
                        }
                        if (!isFinishing())
                            showRegisterSingleButtonDialog(title, message, false);
                    }
                });
    }

    // 6. Abrir whatsapp con chat de soporte técnico:
    private View.OnClickListener mForgotPasswordLinkListener = view -> {
        // Sends a WhatsApp message to the support number with a preset lost-password text, both
        // taken from string resources.
        ContactCarrier.getInstance().sendWhatsApp(
                mContext,
                getString(R.string.phone_general_support),
                getString(R.string.admin_message_lost_password)
        );
    };

    // 7. Centrar edit texts en el scroll al ganar foco:
    private View.OnFocusChangeListener onFocusChangeListener = (view, hasFocus) -> {
        // hasFocus is true only when the view gains focus; losing focus does not scroll.
        if (hasFocus)
            scrollToEditor(view);
    };

    /////////////////////////////////////
    // LISTENERS DE DIALOGS
    ////////////////////////////////////
    private View.OnClickListener mLoginButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Null when the inflater was unavailable. Forcing the soft keyboard visible needs the
            // dialog's window, which requireNonNull asserts after show.
            if (mLoginDialog != null) {
                mLoginDialog.show();
                Objects.requireNonNull(mLoginDialog.getWindow()).setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
    };

    private Dialogs.TwoButtonsDialogListener mLoginTwoButtonsDialogListener
            = new Dialogs.TwoButtonsDialogListener() {
        @Override
        public void onFirstButtonPressed() {
            onLoginCancelButtonPressed();
        }

        @Override
        public void onSecondButtonPressed() {
            onLoginLoginButtonPressed();
        }
    };

    private View.OnClickListener mRegisterButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Null when the inflater was unavailable; focus is cleared after show so the form
            // opens with no editor selected.
            if (mRegisterDialog != null) {
                mRegisterDialog.show();
                clearRegisterFormEditorsFocus();
            }
        }
    };

    private Dialogs.TwoButtonsDialogListener mRegisterTwoButtonsDialogListener
            = new Dialogs.TwoButtonsDialogListener() {
        @Override
        public void onFirstButtonPressed() {
            onRegisterCancelButtonPressed();
        }

        @Override
        public void onSecondButtonPressed() {
            onRegisterButtonPressed();
        }
    };

    //////////////////////////////////////////
    // MÉTODOS RUTINARIOS
    //////////////////////////////////////////

    @Override
    protected void onPause() {
        // Only defers to the superclass; nothing is paused or released here.
        super.onPause();
    }
}
