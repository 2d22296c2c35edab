/*
 * Holds the shared settings for the app's server calls: the server address, the Basic
 * authorization value, header names, response codes and timeouts. Each public wrapper method
 * builds one service object from its arguments and a listener, then calls execute() on it.
 * getTitle and getMessage turn a response code into a matching pair of localized strings to show
 * the user. The class keeps no per-request state. Its only mutable field is the lazily created
 * instance that getInstance returns.
 */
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

    /**
     * Read once when the class loads. If the JVM system property is set, its value wins, and
     * otherwise the built-in default is used. Setting the property later has no effect, because
     * the value is already fixed in a static final.
     */
    public static final String SERVER_URL_BASE = System.getProperty("boosteragro.server.url", "https://api.service.example:9443/");
    /**
     * The parts are joined with no separator, so SERVER_URL_BASE must end with a slash. A base
     * without one would run straight into "Service/".
     */
    public static final String SERVER_URL = SERVER_URL_BASE + "Service/";

    private static WebServicesManager instance;

    public WebServicesManager() {
    }

    /**
     * The object is created on the first call and handed back unchanged on every later call.
     * Because the class has no instance fields, instances made through the public constructor
     * behave the same as this one.
     */
    public static WebServicesManager getInstance() {
        if (instance == null) {
            instance = new WebServicesManager();
        }
        return instance;
    }

    /**
     * USERNAME and PASSWORD are read only by the AUTH initializer below. Changing either one
     * changes the header value only after AUTH is rebuilt when the class loads again.
     */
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
     * BASIC ends with a space so that BASIC + AUTH forms a complete Authorization header value.
     * Without the space the scheme and the token would run together.
     */
    public static final String BASIC = "Basic ";
    public static final String APPLICATION_JSON = "application/json";
    public static final String SOURCE = "source";
    public static final String STATUS = "status";

    //Response status codes.
    public static final int OK = 200;

    /**
     * CONNECTION_ERROR is 1, which is outside the HTTP status range, so it cannot be confused with
     * a real server reply. getTitle and getMessage treat it as a case of its own.
     */
    public static final int CONNECTION_ERROR = 1;
    public static final int EXISTENT_USER = 525;
    /**
     * EXISTENT_FIELD is private, so code outside this class reaches it only through the texts from
     * getTitle and getMessage.
     */
    private static final int EXISTENT_FIELD = 526;
    public static final int INCORRECT_CREDENTIALS = 535;
    public static final int INACTIVE_USER = 540;

    public static final int INTERNAL_SERVER_ERROR = 500;
    public static final int OUTDATED_VERSION = 600;

    /**
     * Both values are constant expressions: 20 * 1000 is 20000 here, and 25 * 1000 is 25000 for
     * socketTimeout.
     */
    public static final int connectionTimeout = 20 * 1000;
    public static final int socketTimeout = 25 * 1000;

    //Gets user.
    public void getUser(String userId, GetUserService.GetUserServiceListener getUserServiceListener) {
        // Like every wrapper below, this method creates a fresh service object for each call and
        // starts it with execute(). No reference is kept, so nothing in this class can cancel or
        // reuse a request once it has started.
        new GetUserService(userId, getUserServiceListener).execute();
    }

    //Register user
    public void registerUser(String firstName, String lastName, String email, String phoneNumber, String password, RegisterUserService.RegisterUserServiceListener registerUserServiceListener) {
        new RegisterUserService(firstName, lastName, email, phoneNumber, password, registerUserServiceListener).execute();
    }

    //Login user.
    public void loginUser(String email, String password, LoginUserService.LoginUserServiceListener loginUserServiceListener) {
        new LoginUserService(email, password, loginUserServiceListener).execute();
    }

    //Updates user information.
    public void updateUser(User user, UpdateUserService.UpdateUserServiceListener updateUserServiceListener) {
        new UpdateUserService(user, updateUserServiceListener).execute();
    }

    //Get list of user fields
    public void getFields(String userId, GetFieldsService.GetFieldsServiceListener getFieldsServiceListener) {
        new GetFieldsService(userId, getFieldsServiceListener).execute();
    }

    //Add new field
    public void addField(String userId, Field field, AddFieldService.AddFieldServiceListener addFieldServiceListener) {
        new AddFieldService(userId, field, addFieldServiceListener).execute();
    }

    //Update a user field
    public void updateField(Field field, UpdateFieldService.UpdateFieldServiceListener updateFieldServiceListener) {
        new UpdateFieldService(field, updateFieldServiceListener).execute();
    }

    //Delete a user field
    public void deleteField(String userId, String fieldId, DeleteFieldService.DeleteFieldServiceListener deleteFieldServiceListener) {
        new DeleteFieldService(userId, fieldId, deleteFieldServiceListener).execute();
    }

    /**
     * The fields list is handed over as is, so later changes the caller makes to it may be seen by
     * the service.
     */
    public void getCurrentWeathers(String userId, ArrayList<Field> fields, GetCurrentWeathersService.GetCurrentWeathersServiceListener getCurrentWeathersServiceListener) {
        new GetCurrentWeathersService(userId, fields, getCurrentWeathersServiceListener).execute();
    }

    /**
     * latitude, longitude and gmtOffset are passed through unchecked. Any range rules belong to the
     * service or the server.
     */
    public void getGroupedExtendedWeather(String userId, double latitude, double longitude, int gmtOffset, GetGroupedExtendedWeatherService.GetGroupedExtendedWeatherServiceListener getGroupedExtendedWeatherServiceListener) {
        new GetGroupedExtendedWeatherService(userId, latitude, longitude, gmtOffset, getGroupedExtendedWeatherServiceListener).execute();
    }

    public void getEventsRecords(String fieldId, GetEventsRecordsService.GetRainfallRecordsServiceListener getEventsRecordsServiceListener) {
        new GetEventsRecordsService(fieldId, getEventsRecordsServiceListener).execute();
    }

    public void registerEventsRecords(String fieldId, ArrayList<EventsRecord> eventsRecords, RegisterEventsRecordsService.RegisterEventsRecordsServiceListener registerEventsRecordsServiceListener) {
        new RegisterEventsRecordsService(fieldId, eventsRecords, registerEventsRecordsServiceListener).execute();
    }

    public void getFieldMembers(String fieldId, GetFieldMembersService.GetFieldMembersServiceListener getFieldMembersServiceListener) {
        new GetFieldMembersService(fieldId, getFieldMembersServiceListener).execute();
    }

    /**
     * The receivers list is passed by reference along with the sharing user's id and the field id.
     * No check for an empty or null list is made here.
     */
    public void shareField(String userId, String fieldId, ArrayList<ShareFieldReceiver> receivers, ShareFieldService.ShareFieldListener shareFieldListener) {
        new ShareFieldService(userId, fieldId, receivers, shareFieldListener).execute();
    }

    public void confirmFieldMembership(String userId, String fieldId, ConfirmFieldMembershipService.ConfirmFieldMembershipServiceListener confirmFieldMembershipServiceListener) {
        new ConfirmFieldMembershipService(userId, fieldId, confirmFieldMembershipServiceListener).execute();
    }

    public void updateFieldMember(FieldMemberRequest fieldMemberRequest, UpdateFieldMemberService.UpdateFieldMemberServiceListener updateFieldMemberServiceListener) {
        new UpdateFieldMemberService(fieldMemberRequest, updateFieldMemberServiceListener).execute();
    }

    public void deleteFieldMember(FieldMemberRequest fieldMemberRequest, DeleteFieldMemberService.DeleteFieldMemberServiceListener deleteFieldMemberServiceListener) {
        new DeleteFieldMemberService(fieldMemberRequest, deleteFieldMemberServiceListener).execute();
    }

    /**
     * nameId is a plain int code and plantingDate is a long, both forwarded unchanged. operation
     * goes to the service alongside the Lot it applies to.
     */
    public void executeCropOperation(String id, int nameId, long plantingDate, Lot lot, String operation, CropOperationsService.CropOperationsServiceListener cropOperationsServiceListener) {
        new CropOperationsService(id, nameId, plantingDate, lot, operation, cropOperationsServiceListener).execute();
    }

    /**
     * width and height go to the service exactly as given, with no bounds checks here.
     */
    public void getCrops(String fieldId, int width, int height, GetCropsService.GetCropsServiceListener getCropsServiceListener) {
        new GetCropsService(fieldId, width, height, getCropsServiceListener).execute();
    }

    public void getCropsNames(GetCropsNamesService.GetCropsNamesServicesListener getCropsNamesServicesListener) {
        new GetCropsNamesService(getCropsNamesServicesListener).execute();
    }

    public void deleteCrop(String cropId, DeleteCropService.DeleteCropServiceListener deleteCropServiceListener) {
        new DeleteCropService(cropId, deleteCropServiceListener).execute();
    }

    public void sendEmailInvitation(SendInvitationRequest sendInvitationRequest, SendEmailInvitationService.SendEmailInvitationListener sendEmailInvitationListener) {
        new SendEmailInvitationService(sendInvitationRequest, sendEmailInvitationListener).execute();
    }

    /**
     * yearMonth stays a String and is forwarded unparsed, so its format must be whatever the
     * service expects. width and height also go through unchecked.
     */
    public void getGreenIndexImages(String cropId, String yearMonth, int width, int height, GetGreenIndexImagesService.GetGreenIndexImagesServiceListener getGreenIndexImagesServiceListener) {
        new GetGreenIndexImagesService(cropId, yearMonth, width, height, getGreenIndexImagesServiceListener).execute();
    }

    public void getRainfallMapData(String timeRange, GetRainfallMapDataService.GetRainfallMapDataServiceListener getRainfallMapDataServiceListener) {
        new GetRainfallMapDataService(timeRange, getRainfallMapDataServiceListener).execute();
    }

    public void getRadarData(GetRadarDataService.GetRadarDataServiceListener getRadarDataServiceListener) {
        new GetRadarDataService(getRadarDataServiceListener).execute();
    }

    public void getAdvertisement(String screen, String userId, GetAdvertisementService.GetAdvertisementServiceListener getAdvertisementServiceListener) {
        new GetAdvertisementService(screen, userId, getAdvertisementServiceListener).execute();
    }

    public void trackAdvertisements(ArrayList<Tracking> trackings, String userId, TrackAdvertisementsService.TrackAdvertisementServiceListener trackAdvertisementServiceListener) {
        new TrackAdvertisementsService(trackings, userId, trackAdvertisementServiceListener).execute();
    }

    public void getLabors(String language, GetLaborsService.GetLaborsServiceListener getLaborsServiceListener) {
        new GetLaborsService(language, getLaborsServiceListener).execute();
    }

    public void makeOrder(String userId, String laborCode, MakeOrderService.MakeOrderServiceListener makeOrderServiceListener) {
        new MakeOrderService(userId, laborCode, makeOrderServiceListener).execute();
    }

    public void getScreenSetup(String screen, String language, GetScreenSetupService.GetScreenSetupServiceListener getScreenSetupServiceListener) {
        new GetScreenSetupService(screen, language, getScreenSetupServiceListener).execute();
    }

    /**
     * Only three codes get specific titles. Every other value falls to the default, including OK,
     * 500, EXISTENT_USER and INCORRECT_CREDENTIALS. For example, getTitle(context, 535) returns
     * the technical problems title.
     */
    public String getTitle(Context context, int responseCode) {
        String title;

        // The switch can use these constants in case labels because each one is a compile-time
        // int. Adding a new case needs a constant of the same kind.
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
            // The default also covers codes this class never names, so an unknown server status
            // still yields text that can be shown rather than null.
            default:
                title = context.getString(R.string.technical_problems_title);
                break;
        }

        return title;
    }

    /**
     * getMessage mirrors getTitle case for case, so that a dialog built from both shows a matching
     * title and body. A code added to one switch must be added to the other, or the pair will
     * mismatch.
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
            // Any code not listed above, OUTDATED_VERSION aside, gets the generic technical
            // problems message. For example, 540 lands here, just as it does in getTitle.
            default:
                message = context.getString(R.string.technical_problems_message);
                break;
        }

        return message;
    }
}
