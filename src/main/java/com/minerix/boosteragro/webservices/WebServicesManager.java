package com.minerix.boosteragro.webservices;

import android.content.Context;
import android.util.Base64;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.models.User;
import com.minerix.boosteragro.models.advertising.Tracking;
import com.minerix.boosteragro.models.crop.Lot;
import com.minerix.boosteragro.models.field.Field;
import com.minerix.boosteragro.models.field.share.FieldMemberRequest;
import com.minerix.boosteragro.models.field.share.SendInvitationRequest;
import com.minerix.boosteragro.models.field.share.ShareFieldReceiver;
import com.minerix.boosteragro.models.weather.EventsRecord;

import java.util.ArrayList;

public class WebServicesManager {

    public static final String SERVER_URL_BASE = System.getProperty("boosteragro.server.url", "https://api.service.example:9443/");
    public static final String SERVER_URL = SERVER_URL_BASE + "Service/";

    private static WebServicesManager instance;

    public WebServicesManager() {
    }

    /**
     * Lazily creates one shared instance. The constructor is public and the manager keeps no
     * per-instance fields, so a separately built instance behaves the same.
     */
    public static WebServicesManager getInstance() {
        if (instance == null) {
            instance = new WebServicesManager();
        }
        return instance;
    }

    private static final String USERNAME = "YOUR_USERNAME";
    private static final String PASSWORD = "YOUR_PASSWORD";

    /**
     * Built once when the class loads from USERNAME and PASSWORD joined by a colon. NO_WRAP keeps
     * the encoded text on one line, so it can be used as a header value. Basic authentication
     * takes the standard Base64 alphabet. getBytes() uses the platform default charset.
     */
    public static final String AUTH = new String(Base64.encode((USERNAME + ":" + PASSWORD).getBytes(), Base64.NO_WRAP));

    //Properties of headers
    public static final String AUTHORIZATION = "Authorization";
    public static final String CONTENT_TYPE = "Content-Type";
    /**
     * The trailing space is part of the value, so BASIC + AUTH already reads "Basic <encoded>"
     * with no extra separator.
     */
    public static final String BASIC = "Basic ";
    public static final String APPLICATION_JSON = "application/json";
    public static final String SOURCE = "source";
    public static final String STATUS = "status";

    //Response status codes.
    public static final int OK = 200;

    /**
     * This is an in-app code, not an HTTP status, so it can never collide with a real response
     * code. getTitle and getMessage give it its own connection-error text.
     */
    public static final int CONNECTION_ERROR = 1;
    /**
     * These are the server's own status codes, compared against a response code alongside OK. Only
     * 526, 600 and CONNECTION_ERROR get dedicated dialog text.
     */
    public static final int EXISTENT_USER = 525;
    /**
     * This one is private, so outside code can only match 526 as a literal. getTitle and
     * getMessage still give it field-specific text.
     */
    private static final int EXISTENT_FIELD = 526;
    public static final int INCORRECT_CREDENTIALS = 535;
    public static final int INACTIVE_USER = 540;

    public static final int INTERNAL_SERVER_ERROR = 500;
    public static final int OUTDATED_VERSION = 600;

    /**
     * Both values are in milliseconds: 20 000 ms allowed to connect, 25 000 ms allowed between
     * reads.
     */
    public static final int connectionTimeout = 20 * 1000;
    public static final int socketTimeout = 25 * 1000;

    //Gets user.
    public void getUser(String userToken, GetUserService.GetUserServiceListener getUserServiceListener) {
        // Each call builds a fresh service object and runs it, so no request object is ever
        // reused. These methods return nothing, and results reach the caller only through the
        // listener.
        new GetUserService(userToken, getUserServiceListener).execute();
    }

    //Register user
    public void registerUser(String username, String password, String name, String lastName, String email, RegisterUserService.RegisterUserServiceListener registUserServiceListener) {
        new RegisterUserService(username, password, name, lastName, email, registUserServiceListener).execute();
    }

    //Login user.
    public void loginUser(String userName, String password, LoginUserService.LoginUserServiceListener loginUserServiceListener) {
        new LoginUserService(userName, password, loginUserServiceListener).execute();
    }

    //Updates user information.
    public void updateUser(User user, UpdateUserService.UpdateUserServiceListener updateUserServiceListener) {
        new UpdateUserService(user, updateUserServiceListener).execute();
    }

    //Get list of user fields
    public void getFields(String token, GetFieldsService.GetFieldsServiceListener getFieldsServiceListener) {
        new GetFieldsService(token, getFieldsServiceListener).execute();
    }

    //Add new field
    public void addField(String token, Field field, AddFieldService.AddFieldServiceListener addFieldServiceListener) {
        new AddFieldService(token, field, addFieldServiceListener).execute();
    }

    //Update a user field
    public void updateField(Field field, UpdateFieldService.UpdateFieldServiceListener updateFieldServiceListener) {
        new UpdateFieldService(field, updateFieldServiceListener).execute();
    }

    //Delete a user field
    public void deleteField(String token, String fieldId, DeleteFieldService.DeleteFieldServiceListener deleteFieldServiceListener) {
        new DeleteFieldService(token, fieldId, deleteFieldServiceListener).execute();
    }

    public void getCurrentWeathers(String token, ArrayList<Field> fields, GetCurrentWeathersService.GetCurrentWeathersServiceListener getCurrentWeathersServiceListener) {
        new GetCurrentWeathersService(token, fields, getCurrentWeathersServiceListener).execute();
    }

    /**
     * latitude, longitude and days are passed through unchecked. Any range rules belong to the
     * service or the server.
     */
    public void getGroupedExtendedWeather(String token, double latitude, double longitude, int days, GetGroupedExtendedWeatherService.GetGroupedExtendedWeatherServiceListener getGroupedExtendedWeatherServiceListener) {
        new GetGroupedExtendedWeatherService(token, latitude, longitude, days, getGroupedExtendedWeatherServiceListener).execute();
    }

    public void getEventsRecords(String token, GetEventsRecordsService.GetRainfallRecordsServiceListener getEventsRecordsServiceListener) {
        new GetEventsRecordsService(token, getEventsRecordsServiceListener).execute();
    }

    public void registerEventsRecords(String token, ArrayList<EventsRecord> eventsRecordRequest, RegisterEventsRecordsService.RegisterEventsRecordsServiceListener registerEventsRecordsServiceListener) {
        new RegisterEventsRecordsService(token, eventsRecordRequest, registerEventsRecordsServiceListener).execute();
    }

    public void getFieldMembers(String token, GetFieldMembersService.GetFieldMembersServiceListener getFieldMembersServiceListener) {
        new GetFieldMembersService(token, getFieldMembersServiceListener).execute();
    }

    public void shareField(String token, String fieldId, ArrayList<ShareFieldReceiver> receivers, ShareFieldService.ShareFieldListener shareFieldListener) {
        new ShareFieldService(token, fieldId, receivers, shareFieldListener).execute();
    }

    public void confirmFieldMembership(String token, String fieldId, ConfirmFieldMembershipService.ConfirmFieldMembershipServiceListener mConfirmFieldMembershipServiceListener) {
        new ConfirmFieldMembershipService(token, fieldId, mConfirmFieldMembershipServiceListener).execute();
    }

    public void updateFieldMember(FieldMemberRequest fieldMemberRequest, UpdateFieldMemberService.UpdateFieldMemberServiceListener updateFieldMemberServiceListener) {
        new UpdateFieldMemberService(fieldMemberRequest, updateFieldMemberServiceListener).execute();
    }

    public void deleteFieldMember(FieldMemberRequest fieldMemberRequest, DeleteFieldMemberService.DeleteFieldMemberServiceListener deleteFieldMemberServiceListener) {
        new DeleteFieldMemberService(fieldMemberRequest, deleteFieldMemberServiceListener).execute();
    }

    /**
     * cropOperation is a plain int code and date is a long, both forwarded unchanged. oldCrop goes
     * to the service alongside the Lot it applies to.
     */
    public void executeCropOperation(String token, int cropOperation, long date, Lot lot, String oldCrop, CropOperationsService.CropOperationsServiceListener cropOperationsServiceListener) {
        new CropOperationsService(token, cropOperation, date, lot, oldCrop, cropOperationsServiceListener).execute();
    }

    /**
     * page and year go to the service exactly as given, with no bounds checks here.
     */
    public void getCrops(String token, int page, int year, GetCropsService.GetCropsServiceListener getCropsServiceListener) {
        new GetCropsService(token, page, year, getCropsServiceListener).execute();
    }

    public void getCropsNames(GetCropsNamesService.GetCropsNamesServicesListener getCropsNamesServicesListener) {
        new GetCropsNamesService(getCropsNamesServicesListener).execute();
    }

    public void deleteCrop(String cropId, DeleteCropService.DeleteCropServiceListener getDeleteCropsServiceListener) {
        new DeleteCropService(cropId, getDeleteCropsServiceListener).execute();
    }

    public void sendEmailInvitation(SendInvitationRequest sendInvitationRequest, SendEmailInvitationService.SendEmailInvitationListener sendEmailInvitationListener) {
        new SendEmailInvitationService(sendInvitationRequest, sendEmailInvitationListener).execute();
    }

    public void getGreenIndexImages(String token, String idField, int month, int day, GetGreenIndexImagesService.GetGreenIndexImagesServiceListener getGreenIndexImagesServiceListener) {
        new GetGreenIndexImagesService(token, idField, month, day, getGreenIndexImagesServiceListener).execute();
    }

    public void getRainfallMapData(String token, GetRainfallMapDataService.GetRainfallMapDataServiceListener getRainfallMapDataServiceListener) {
        new GetRainfallMapDataService(token, getRainfallMapDataServiceListener).execute();
    }

    public void getRadarData(GetRadarDataService.GetRadarDataServiceListener getRadarDataServiceListener) {
        new GetRadarDataService(getRadarDataServiceListener).execute();
    }

    public void getAdvertisement(String language, String placement, GetAdvertisementService.GetAdvertisementServiceListener getAdvertisementServiceListener) {
        new GetAdvertisementService(language, placement, getAdvertisementServiceListener).execute();
    }

    public void trackAdvertisements(ArrayList<Tracking> trackers, String token, TrackAdvertisementsService.TrackAdvertisementServiceListener trackAdvertisementServiceListener) {
        new TrackAdvertisementsService(trackers, token, trackAdvertisementServiceListener).execute();
    }

    public void getLabors(String token, GetLaborsService.GetLaborsServiceListener getLaborsServiceListener) {
        new GetLaborsService(token, getLaborsServiceListener).execute();
    }

    public void makeOrder(String token, String data, MakeOrderService.MakeOrderServiceListener makeOrderServiceListener) {
        new MakeOrderService(token , data , makeOrderServiceListener).execute();
    }

    public void getScreenSetup(String token, String code, GetScreenSetupService.GetScreenSetupServiceListener getScreenSetupServiceListener) {
        new GetScreenSetupService(token, code, getScreenSetupServiceListener).execute();
    }

    /**
     * Keep this switch in step with getMessage, so that a title and its message always describe
     * the same case. Every other code falls to the technical-problems text, including OK, 500,
     * 525, 535 and 540.
     */
    public String getTitle(Context context, int responseCode) {
        String title;

        switch (responseCode) {
            case EXISTENT_FIELD:
                title = context.getString(R.string.existing_field_title);
                break;
            case OUTDATED_VERSION:
                title = context.getString(R.string.outdated_version_title);
                break;
            case CONNECTION_ERROR:
                title = context.getString(R.string.connection_error_title);
                break;
            default:
                title = context.getString(R.string.technical_problems_title);
                break;
        }

        return title;
    }

    /**
     * Uses the same cases as getTitle. An unknown or new code still gets a generic message rather
     * than none.
     */
    public String getMessage(Context context, int responseCode) {
        String message;

        switch (responseCode) {
            case EXISTENT_FIELD:
                message = context.getString(R.string.existing_field_message);
                break;
            case OUTDATED_VERSION:
                message = context.getString(R.string.outdated_version_message);
                break;
            case CONNECTION_ERROR:
                message = context.getString(R.string.connection_error_message);
                break;
            default:
                message = context.getString(R.string.technical_problems_message);
                break;
        }

        return message;
    }
}
