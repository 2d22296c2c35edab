/*
 * Persists the app's cached data in internal storage. Small key/value strings go to a private
 * SharedPreferences file, and every structured model goes into its own text file as one JSON
 * string. A lazily created singleton holds the application context and the files directory in
 * static fields, which every other method uses to build its paths. Per-user data sits under
 * user-<id>, per-field data in a subfolder named after the field, and crop URL lists and cached
 * images one level deeper; shared data sits in fixed files or folders at the root. Readers create
 * a missing file before reading, so absent data reaches the JSON parser as an empty string and
 * ends in a fallback (null, an empty list or a default object), except in getUser, which lets the
 * JSONException reach its caller.
 */
package com.minerix.boosteragro.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.models.User;
import com.minerix.boosteragro.models.advertising.Advertisement;
import com.minerix.boosteragro.models.advertising.Tracking;
import com.minerix.boosteragro.models.crop.Crop;
import com.minerix.boosteragro.models.crop.CropName;
import com.minerix.boosteragro.models.crop.GreenIndexImage;
import com.minerix.boosteragro.models.field.Field;
import com.minerix.boosteragro.models.market.Labor;
import com.minerix.boosteragro.models.screen.ScreenSetup;
import com.minerix.boosteragro.models.weather.CurrentWeather;
import com.minerix.boosteragro.models.weather.EventsRecord;
import com.minerix.boosteragro.models.weather.GroupedExtendedWeather;
import com.minerix.boosteragro.models.weather.RadarTilesData;
import com.minerix.boosteragro.models.weather.rainfall.RainfallMapData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalDataManager {

    /**
     * Log tag for most caught failures; they are logged at info level and swallowed, so callers
     * see only the fallback return value or nothing at all.
     */
    private static final String INPUT_OUTPUT_EXCEPTION = "IO_EXCEPTION";

    /**
     * Name of the private SharedPreferences file behind getUserDataParam, storeUserDataParam and
     * deleteUserDataParam; all three open it with MODE_PRIVATE, so they share one store whatever
     * Context is passed.
     */
    private static final String USER_DATA = "user_data";
    public static final String USER_ID = "user_id";

    public static final String ZONAL_RECORDS_FILE = "zonal-records.txt";
    /**
     * EVENTS_RECORDS_FILE and UNSYNCHRONIZED_EVENTS_RECORDS_FILE are plain file names, the kind of
     * value storeEventsRecords and getEventsRecords take as fileType, so one field folder can hold
     * both lists side by side.
     */
    public static final String EVENTS_RECORDS_FILE = "events-records.txt";
    public static final String UNSYNCHRONIZED_EVENTS_RECORDS_FILE = "unsynchronized-events-records.txt";

    public static final String GREEN_INDEX_SECTION_PRESSED = "-green_index_section_pressed";

    public static final String CARD_PRESSED = "card_pressed";
    public static final String CROP_CARD_PRESSED = "crop_card_pressed";
    public static final String CROP_ADDED = "crop_added";

    public static final String SHOW_MAPS_NEW_FEATURE_LABEL = "show_maps_new_feature_label";
    public static final String SHOW_MARKET_NEW_FEATURE_LABEL = "show_market_new_feature_label";

    public static final String TEMPERATURE_UNIT = "temperature_unit";
    public static final String SPEED_UNIT = "speed_unit";

    public static final String SHOW_MARKET_TOOL = "show_contractors_tool";

    /**
     * Private layout names. For user id 42, field North and crop Wheat, per-user files land in
     * filesDir/user-42, field files in filesDir/user-42/North, and green index URL lists and
     * cached images in filesDir/user-42/North/Wheat; the other names are files or folders directly
     * under filesDir, shared by all users.
     */
    private static final String USER_FOLDER_PREFIX = "user-";
    private static final String USER_FILE = "user.txt";
    private static final String FIELDS_FILE = "fields.txt";
    private static final String CROPS_FILE = "crops.txt";
    private static final String LABORS_FILE = "labors.txt";
    private static final String CROPS_NAMES_FILE = "crops-names.txt";
    private static final String CURRENT_WEATHER_FILE = "current-weather.txt";
    private static final String GROUPED_EXTENDED_WEATHER_FILE = "grouped-extended-weather.txt";
    private static final String RADAR_DATA_FILE = "radar-data.txt";
    private static final String URLS = "urls";
    private static final String ADVERTISING_DATA_FOLDER = "advertising-data";
    private static final String ADVERTISING_PENDING_TRACKINGS_FILE = "advertising-pending-trackings.txt";
    private static final String ORDERS_DATA_FOLDER = "market-data";
    private static final String SCREENS_SETUPS_DATA_FOLDER = "screens-setups-data";
    private static final String RAINFALL_MAP_DATA_FOLDER = "rainfall-map-data";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static LocalDataManager instance;

    /**
     * Both are static and are set only during the first getInstance call, so every instance method
     * finds them ready; mContext holds the application context, so keeping it in a static field
     * does not keep any Activity alive.
     */
    private static Context mContext;
    private static File mInternalStorageFolder;

    /**
     * Takes the application context from BoosterAgro's singleton, so that singleton must already
     * exist when getInstance is first called, or this line throws a NullPointerException.
     */
    private LocalDataManager() {
        mContext = BoosterAgro.getInstance().getApplicationContext();
    }

    public static LocalDataManager getInstance() {

        // The constructor sets mContext, which the next lines need to find the files directory, so
        // this order must stay.
        if (instance == null) {
            instance = new LocalDataManager();

            // getFilesDir points at the app's private internal storage; the mkdir below only acts
            // if that directory is missing.
            mInternalStorageFolder = mContext.getFilesDir();
            if (!mInternalStorageFolder.exists()) {
                mInternalStorageFolder.mkdir();
            }
        }

        return instance;
    }

    /**
     * Returns null when the key was never stored or was removed by deleteUserDataParam.
     */
    public String getUserDataParam(String key, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, null);
    }

    /**
     * commit writes to disk synchronously on the calling thread and returns whether it succeeded,
     * a result this method drops; a null param is treated by Android as removing the key.
     */
    public void storeUserDataParam(String key, String param, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, param);
        editor.commit();
    }

    /**
     * Removing a key that is not there has no effect; commit again blocks until the change is on
     * disk.
     */
    public void deleteUserDataParam(String key, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Writes the user's JSON to user-<id>/user.txt, replacing earlier content; any exception,
     * including one thrown by getJson, is logged and not passed on.
     */
    public void storeUser(User user) {
        try {
            File userFolder = new File(mInternalStorageFolder, USER_FOLDER_PREFIX + user.getId());
            if (!userFolder.exists()) {
                userFolder.mkdir();
            }
            File file = new File(userFolder, USER_FILE);
            // Ensures every missing ancestor of user.txt exists; after the mkdir above this
            // normally does nothing.
            file.getParentFile().mkdirs();
            // createNewFile does nothing when the file already exists; creating it here gives
            // isMemoryAvailable an existing path to query.
            file.createNewFile();
            // The JSON text is built before any file is opened so its length can drive the space
            // check.
            String json = user.getJson().toString();
            // The stream, which truncates the file, opens only after this check, so when it fails
            // the stored user stays as it was.
            if (isMemoryAvailable(file, json)) {
                // Closing the writer flushes its buffer into the file; the JSON goes out as a
                // single line with no trailing newline.
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                outputStreamWriter.write(json);
                outputStreamWriter.close();
            }
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
    }

    /**
     * Reads user-<id>/user.txt back into a User. A missing folder or file is created empty first;
     * an empty or malformed file makes new JSONObject throw, and because only I/O exceptions are
     * caught here, that JSONException reaches the caller. null is returned only after a logged I/O
     * failure.
     */
    public User getUser(String userId) throws JSONException {
        try {
            File userFolder = new File(mInternalStorageFolder, USER_FOLDER_PREFIX + userId);
            if (!userFolder.exists()) {
                userFolder.mkdir();
            }
            try {
                File file = new File(userFolder, USER_FILE);
                file.createNewFile();
                FileInputStream fileInputStream = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String receiveString;
                // readLine strips line breaks and the pieces are joined; the JSON written by
                // storeUser is a single line, so nothing is lost.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                // Closing the reader also closes the FileInputStream beneath it.
                inputStreamReader.close();

                return new User(new JSONObject(stringBuilder.toString()));
            } catch (FileNotFoundException e) {
                Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
            }
        } catch (IOException e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
        return null;
    }

    /**
     * Serializes the whole list into user-<id>/fields.txt, replacing the stored list; an empty
     * list is stored as [].
     */
    public void storeFields(String userId, ArrayList<Field> fields) {
        try {
            File userFolder = new File(mInternalStorageFolder, USER_FOLDER_PREFIX + userId);
            if (!userFolder.exists()) {
                userFolder.mkdir();
            }
            File fieldsFile = new File(userFolder, FIELDS_FILE);
            fieldsFile.createNewFile();
            String json = getJsonArrayFromFields(fields).toString();
            // Same rule as storeUser: if space is short, fields.txt keeps the fields stored
            // before.
            if (isMemoryAvailable(fieldsFile, json)) {
                FileOutputStream fileOutputStream = new FileOutputStream(fieldsFile);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                outputStreamWriter.write(json);
                outputStreamWriter.close();
            }
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
    }

    /**
     * Keeps list order, so getFields returns fields in the order they were stored.
     */
    private JSONArray getJsonArrayFromFields(ArrayList<Field> fields) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (Field f : fields) {
            jsonArray.put(f.getJson());
        }
        return jsonArray;
    }

    /**
     * Never returns null: any caught failure yields a new empty list. Example: the first call for
     * a new user creates fields.txt with no content, new JSONArray("") throws a JSONException, the
     * inner catch takes it, and the result is [].
     */
    public ArrayList<Field> getFields(String userId) {
        try {
            File userFolder = new File(mInternalStorageFolder, USER_FOLDER_PREFIX + userId);
            if (!userFolder.exists()) {
                userFolder.mkdir();
            }
            try {
                File file = new File(userFolder, FIELDS_FILE);
                file.createNewFile();
                FileInputStream fileInputStream = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String receiveString;
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                inputStreamReader.close();

                return getFieldsFromJsonArray(new JSONArray(stringBuilder.toString()));
            } catch (FileNotFoundException e) {
                Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
        return new ArrayList<>();
    }

    /**
     * An element that is not a JSON object makes getJSONObject throw, and getFields then returns
     * an empty list rather than skipping that element.
     */
    private ArrayList<Field> getFieldsFromJsonArray(JSONArray jsonArray) throws JSONException {
        ArrayList<Field> fields = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            fields.add(new Field(jsonArray.getJSONObject(i)));
        }
        return fields;
    }

    /**
     * Deletes one file inside the field folder. The user and field folders are created when
     * missing, so a call for an unknown field leaves those empty folders behind; deleting a file
     * that is not there has no effect.
     */
    public void deleteFieldFile(String userId, String fieldName, String fileName) {
        try {
            File userFolder = new File(mInternalStorageFolder, USER_FOLDER_PREFIX + userId);
            if (!userFolder.exists()) {
                userFolder.mkdir();
            }
            File fieldFolder = new File(userFolder, fieldName);
            if (!fieldFolder.exists()) {
                fieldFolder.mkdir();
            }
            File file = new File(fieldFolder, fileName);
            file.delete();
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
    }

    /**
     * Removes the field folder with its files and one level of crop subfolders. The user folder is
     * created if missing; if the field folder is not a directory, the loop is skipped and the
     * final delete removes a plain file of that name or does nothing.
     */
    public void deleteFieldDirectory(String userId, String fieldName) {
        try {
            File userFolder = new File(mInternalStorageFolder, USER_FOLDER_PREFIX + userId);
            if (!userFolder.exists()) {
                userFolder.mkdir();
            }
            File fieldFolder = new File(userFolder, fieldName);
            if (fieldFolder.isDirectory()) {
                File[] entries = fieldFolder.listFiles();
                if (entries != null) {
                    // File.delete() fails on a non-empty directory, so each crop subfolder's files
                    // (url files, images) are deleted before the subfolder itself.
                    for (File entry : entries) {
                        // listFiles returns null for a plain file such as crops.txt, so file
                        // entries skip the inner loop and are removed directly below.
                        File[] cropEntries = entry.listFiles();
                        if (cropEntries != null) {
                            for (File cropEntry : cropEntries) cropEntry.delete();
                        }
                        entry.delete();
                    }
                }
            }
            // Runs after the loop because File.delete only removes an empty directory.
            fieldFolder.delete();
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
    }

    /**
     * Overwrites <field>/current-weather.txt with the latest snapshot, guarded by the same
     * free-space check as storeUser.
     */
    public void storeCurrentWeather(String userId, String fieldName, CurrentWeather currentWeather) {
        try {
            File userFolder = new File(mInternalStorageFolder, USER_FOLDER_PREFIX + userId);
            if (!userFolder.exists()) {
                userFolder.mkdir();
            }
            File fieldFolder = new File(userFolder, fieldName);
            if (!fieldFolder.exists()) {
                fieldFolder.mkdir();
            }
            File file = new File(fieldFolder, CURRENT_WEATHER_FILE);
            file.createNewFile();
            String json = currentWeather.getJson().toString();
            if (isMemoryAvailable(file, json)) {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                outputStreamWriter.write(json);
                outputStreamWriter.close();
            }
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
    }

    /**
     * Returns null when nothing is stored: the file is created empty if missing, new
     * JSONObject("") throws, and the broad catch turns that, and any other failure, into null.
     */
    public CurrentWeather getCurrentWeather(String userId, String fieldName) {
        try {
            File userFolder = new File(mInternalStorageFolder, USER_FOLDER_PREFIX + userId);
            if (!userFolder.exists()) {
                userFolder.mkdir();
            }
            File fieldFolder = new File(userFolder, fieldName);
            if (!fieldFolder.exists()) {
                fieldFolder.mkdir();
            }
            File file = new File(fieldFolder, CURRENT_WEATHER_FILE);
            file.createNewFile();
            FileInputStream fileInputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String receiveString;
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
            inputStreamReader.close();

            return new CurrentWeather(new JSONObject(stringBuilder.toString()));
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
        return null;
    }

    /**
     * Same write pattern as storeCurrentWeather, into grouped-extended-weather.txt in the field
     * folder.
     */
    public void storeGroupedExtendedWeather(String userId, String fieldName, GroupedExtendedWeather groupedExtendedWeather) {
        try {
            File userFolder = new File(mInternalStorageFolder, USER_FOLDER_PREFIX + userId);
            if (!userFolder.exists()) {
                userFolder.mkdir();
            }
            File fieldFolder = new File(userFolder, fieldName);
            if (!fieldFolder.exists()) {
                fieldFolder.mkdir();
            }
            File file = new File(fieldFolder, GROUPED_EXTENDED_WEATHER_FILE);
            file.createNewFile();
            String json = groupedExtendedWeather.getJson().toString();
            if (isMemoryAvailable(file, json)) {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                outputStreamWriter.write(json);
                outputStreamWriter.close();
            }
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
    }

    /**
     * Same read pattern as getCurrentWeather; null on a missing, empty or malformed file.
     */
    public GroupedExtendedWeather getGroupedExtendedWeather(String userId, String fieldName) {
        try {
            File userFolder = new File(mInternalStorageFolder, USER_FOLDER_PREFIX + userId);
            if (!userFolder.exists()) {
                userFolder.mkdir();
            }
            File fieldFolder = new File(userFolder, fieldName);
            if (!fieldFolder.exists()) {
                fieldFolder.mkdir();
            }
            File file = new File(fieldFolder, GROUPED_EXTENDED_WEATHER_FILE);
            file.createNewFile();
            FileInputStream fileInputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String receiveString;
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
            inputStreamReader.close();

            return new GroupedExtendedWeather(new JSONObject(stringBuilder.toString()));
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
        return null;
    }

    /**
     * fileType is used as the file name inside the field folder, so different fileType values keep
     * separate lists for the same field; the whole list replaces the file's previous content.
     */
    public void storeEventsRecords(String userId, String fieldName, ArrayList<EventsRecord> events, String fileType) {
        try {
            File userFolder = new File(mInternalStorageFolder, USER_FOLDER_PREFIX + userId);
            if (!userFolder.exists()) {
                userFolder.mkdir();
            }
            File fieldFolder = new File(userFolder, fieldName);
            if (!fieldFolder.exists()) {
                fieldFolder.mkdir();
            }
            File file = new File(fieldFolder, fileType);
            file.createNewFile();
            JSONArray jsonArray = new JSONArray();
            for (EventsRecord r : events) jsonArray.put(r.getJson());
            String json = jsonArray.toString();
            if (isMemoryAvailable(file, json)) {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                outputStreamWriter.write(json);
                outputStreamWriter.close();
            }
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
    }

    /**
     * Unlike getCrops and getFields, this returns null, not an empty list, when the file is new,
     * empty or malformed, so callers must check for null. A stored [] yields an empty list.
     */
    public ArrayList<EventsRecord> getEventsRecords(String userId, String fieldName, String fileType) {
        try {
            File userFolder = new File(mInternalStorageFolder, USER_FOLDER_PREFIX + userId);
            if (!userFolder.exists()) {
                userFolder.mkdir();
            }
            File fieldFolder = new File(userFolder, fieldName);
            if (!fieldFolder.exists()) {
                fieldFolder.mkdir();
            }
            File file = new File(fieldFolder, fileType);
            file.createNewFile();
            FileInputStream fileInputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String receiveString;
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
            inputStreamReader.close();

            JSONArray jsonArray = new JSONArray(stringBuilder.toString());

            ArrayList<EventsRecord> events = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                events.add(new EventsRecord(jsonArray.getJSONObject(i)));
            }
            return events;
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
        return null;
    }

    /**
     * Writes the field's crops to crops.txt as one JSON array, replacing what was there, after the
     * usual free-space check.
     */
    public void storeCrops(String userId, String fieldName, ArrayList<Crop> crops) {
        try {
            File userFolder = new File(mInternalStorageFolder, USER_FOLDER_PREFIX + userId);
            if (!userFolder.exists()) {
                userFolder.mkdir();
            }
            File fieldFolder = new File(userFolder, fieldName);
            if (!fieldFolder.exists()) {
                fieldFolder.mkdir();
            }
            File file = new File(fieldFolder, CROPS_FILE);
            file.createNewFile();
            JSONArray jsonArray = new JSONArray();
            for (Crop crop : crops) jsonArray.put(crop.getJson());
            String json = jsonArray.toString();
            if (isMemoryAvailable(file, json)) {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                outputStreamWriter.write(json);
                outputStreamWriter.close();
            }
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
    }

    /**
     * Returns an empty list, never null, on any caught failure, including the first read of a
     * field whose crops.txt did not exist yet.
     */
    public ArrayList<Crop> getCrops(String userId, String fieldName) {
        try {
            File userFolder = new File(mInternalStorageFolder, USER_FOLDER_PREFIX + userId);
            if (!userFolder.exists()) {
                userFolder.mkdir();
            }
            File fieldFolder = new File(userFolder, fieldName);
            if (!fieldFolder.exists()) {
                fieldFolder.mkdir();
            }
            File file = new File(fieldFolder, CROPS_FILE);
            file.createNewFile();
            FileInputStream fileInputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String receiveString;
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
            inputStreamReader.close();

            JSONArray jsonArray = new JSONArray(stringBuilder.toString());

            ArrayList<Crop> crops = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                crops.add(new Crop(jsonArray.getJSONObject(i)));
            }

            return crops;
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
        return new ArrayList<>();
    }

    /**
     * Deletes the crop folder's direct entries (URL list files and cached images), then the folder
     * itself. As in the other deleters, missing user and field folders are created first.
     */
    public void deleteCropDirectory(String userId, String fieldName, String cropName) {
        try {
            File userFolder = new File(mInternalStorageFolder, USER_FOLDER_PREFIX + userId);
            if (!userFolder.exists()) {
                userFolder.mkdir();
            }
            File fieldFolder = new File(userFolder, fieldName);
            if (!fieldFolder.exists()) {
                fieldFolder.mkdir();
            }
            File cropFolder = new File(fieldFolder, cropName);
            if (cropFolder.isDirectory()) {
                File[] entries = cropFolder.listFiles();
                if (entries != null) {
                    for (File entry : entries) {
                        entry.delete();
                    }
                }
            }
            // Must follow the loop: File.delete removes a directory only once it is empty.
            cropFolder.delete();
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
    }

    /**
     * Renames a crop folder inside the same field folder, so its URL lists and cached images move
     * with it. The source folder is created if missing, so the rename always has a folder to move.
     */
    public void renameCropFolder(String userId, String fieldName, String cropName, String updatedCropName) {
        try {
            File userFolder = new File(mInternalStorageFolder, USER_FOLDER_PREFIX + userId);
            if (!userFolder.exists()) {
                userFolder.mkdir();
            }
            File fieldFolder = new File(userFolder, fieldName);
            if (!fieldFolder.exists()) {
                fieldFolder.mkdir();
            }
            File cropFolder = new File(fieldFolder, cropName);
            if (!cropFolder.exists()) {
                cropFolder.mkdir();
            }
            // getParent yields the field folder path, so the new name stays beside the old one.
            File updatedFolder = new File(cropFolder.getParent(), updatedCropName);
            cropFolder.renameTo(updatedFolder);
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
    }

    /**
     * Stores the green index image list as JSON in the crop folder under urls-<fileName>.txt;
     * fileName xyz gives urls-xyz.txt, so different fileName values keep separate lists in one
     * crop folder.
     */
    public void storeGreenIndexImages(String userId, String fieldName, String cropName, String fileName, ArrayList<GreenIndexImage> images) {
        try {
            File userFolder = new File(mInternalStorageFolder, USER_FOLDER_PREFIX + userId);
            if (!userFolder.exists()) {
                userFolder.mkdir();
            }
            File fieldFolder = new File(userFolder, fieldName);
            if (!fieldFolder.exists()) {
                fieldFolder.mkdir();
            }
            File cropFolder = new File(fieldFolder, cropName);
            if (!cropFolder.exists()) {
                cropFolder.mkdir();
            }
            File urlsFile = new File(cropFolder, URLS + "-" + fileName + ".txt");
            urlsFile.createNewFile();
            JSONArray jsonArray = new JSONArray();
            for (GreenIndexImage image : images) jsonArray.put(image.getJson());
            String json = jsonArray.toString();
            if (isMemoryAvailable(urlsFile, json)) {
                FileOutputStream fileOutputStream = new FileOutputStream(urlsFile);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                outputStreamWriter.write(json);
                outputStreamWriter.close();
            }
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
    }

    /**
     * Never returns null: a missing, empty or malformed URL file, or any other caught failure,
     * gives an empty list.
     */
    public ArrayList<GreenIndexImage> getGreenIndexImages(String userId, String fieldName, String cropName, String fileName) {
        try {
            File userFolder = new File(mInternalStorageFolder, USER_FOLDER_PREFIX + userId);
            if (!userFolder.exists()) {
                userFolder.mkdir();
            }
            File fieldFolder = new File(userFolder, fieldName);
            if (!fieldFolder.exists()) {
                fieldFolder.mkdir();
            }
            File cropFolder = new File(fieldFolder, cropName);
            if (!cropFolder.exists()) {
                cropFolder.mkdir();
            }
            File urlsFile = new File(cropFolder, URLS + "-" + fileName + ".txt");
            urlsFile.createNewFile();
            FileInputStream fileInputStream = new FileInputStream(urlsFile);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String receiveString;
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
            inputStreamReader.close();
            JSONArray jsonArray = new JSONArray(stringBuilder.toString());
            ArrayList<GreenIndexImage> images = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                images.add(new GreenIndexImage(jsonArray.getJSONObject(i)));
            }
            return images;
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
            return new ArrayList<>();
        }
    }

    /**
     * Returns the crop folder path, creating folders on the way; it fits the imagesFolderPath
     * parameter of loadImage and getImage. An empty string, returned when storage was never set up
     * or on error, makes storeImage skip writing.
     */
    public String getGreenIndexImagesPath(String userId, String fieldName, String cropName) {
        try {
            if (mInternalStorageFolder != null) {
                File userFolder = new File(mInternalStorageFolder, USER_FOLDER_PREFIX + userId);
                if (!userFolder.exists()) {
                    userFolder.mkdir();
                }
                File fieldFolder = new File(userFolder, fieldName);
                if (!fieldFolder.exists()) {
                    fieldFolder.mkdir();
                }
                File cropFolder = new File(fieldFolder, cropName);
                if (!cropFolder.exists()) {
                    cropFolder.mkdir();
                }
                return cropFolder.getAbsolutePath();
            } else {
                return "";
            }
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
        return "";
    }

    /**
     * Shows an image, preferring the local copy. The file name comes from getImageNameFromUrl; if
     * imagesFolderPath/<name> exists, Glide loads that file, otherwise it downloads the URL and
     * the bitmap is saved under that name once ready.
     */
    public void loadImage(String imagesFolderPath, String imageUrl, ImageView imageView, final ImageManagerListener listener) {
        if (!imageUrl.equals("") && !imageUrl.equals(" ")) {
            final String imageName = getImageNameFromUrl(imageUrl);
            String imagePath = imagesFolderPath + "/" + imageName;
            final boolean exists = new File(imagePath).exists();

            // A URL ending in -P is fetched without those two characters, while imageName was
            // taken from the full URL. Example: for a/b/pic-P the name is pic-P.jpg, the request
            // goes to a/b/pic, and the bitmap is cached as pic-P.jpg, so the next call finds it.
            if (!exists) {
                if (imageUrl.endsWith("-P")) {
                    imageUrl = imageUrl.substring(0, imageUrl.length() - 2);
                }
            } else {
                imageUrl = imagePath;
            }

            // Decodes to a Bitmap in RGB_565, two bytes per pixel instead of four; one drawable
            // serves as placeholder, error and null-model image. Using the application context
            // ties the request to the app's lifetime, so it is not cancelled when a screen goes
            // away.
            RequestBuilder<Bitmap> requestBuilder = Glide.with(mContext)
                    .asBitmap()
                    .load(imageUrl)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .placeholder(R.drawable.ic_action_non_image)
                    .error(R.drawable.ic_action_non_image)
                    .fallback(R.drawable.ic_action_non_image);

            // CustomTarget receives the bitmap in a callback instead of binding it to a view, so
            // the code can both show it and store it.
            requestBuilder.into(new CustomTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    if (imageView != null) {
                        imageView.setImageBitmap(resource);
                    }

                    // Only a freshly downloaded bitmap is written; one decoded from the cached
                    // file is not written again.
                    if (!exists) {
                        storeImage(imagesFolderPath, imageName, resource);
                    }

                    if (listener != null) {
                        // Each call loads one image, so the count reported is 1.
                        listener.onSuccess(1);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    if (listener != null) {
                        listener.onFail();
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });

        } else {
            // An empty or single-space URL makes no request and still counts as success, so the
            // listener gets one callback either way.
            if (listener != null) {
                listener.onSuccess(1);
            }
        }
    }

    /**
     * Callback for loadImage: onSuccess carries a count, which is 1 in each call made in this
     * class, and onFail follows a failed Glide load.
     */
    public interface ImageManagerListener{
        void onSuccess(int imagesQuantity);
        void onFail();
    }

    /**
     * Returns the bitmap through the listener instead of showing it, with the same cache-first
     * lookup as loadImage but without the -P handling. For an empty or single-space URL it makes
     * no request and calls neither listener method.
     */
    public void getImage(String imagesFolderPath, String imageUrl, final ImageLoaderListener listener) {
        if (!imageUrl.equals("") && !imageUrl.equals(" ")) {
            final String imageName = getImageNameFromUrl(imageUrl);
            String imagePath = imagesFolderPath + "/" + imageName;
            final boolean exists = new File(imagePath).exists();
            // A cached file wins over the network URL; exists is final so the callback can tell
            // whether to store the result.
            imageUrl = exists ? imagePath : imageUrl;

            RequestBuilder<Bitmap> requestBuilder = Glide.with(mContext)
                    .asBitmap()
                    .load(imageUrl)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .placeholder(R.drawable.ic_action_non_image)
                    .error(R.drawable.ic_action_non_image)
                    .fallback(R.drawable.ic_action_non_image);

            requestBuilder.into(new CustomTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    if (!exists) {
                        storeImage(imagesFolderPath, imageName, resource);
                    }

                    if (listener != null) {
                        listener.onSuccess(resource);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    if (listener != null) {
                        listener.onFail();
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }
    }

    /**
     * Callback for getImage: onSuccess receives the decoded bitmap, and onFail follows a failed
     * load.
     */
    public interface ImageLoaderListener{
        void onSuccess(Bitmap bitmap);
        void onFail();
    }

    /**
     * Writes a bitmap into imagesFolderPath, choosing the format from the name: names ending in
     * .png get PNG, every other name JPEG at quality 100. An empty folder path means nothing is
     * written; an existing file of the same name is overwritten.
     */
    private void storeImage(String imagesFolderPath, String imageName, Bitmap bitmap) {
        if (!imagesFolderPath.equals("")) {
            File file = new File(imagesFolderPath, imageName);
            OutputStream fOut;
            try {
                fOut = new FileOutputStream(file);
                if (!imageName.endsWith(".png")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                } else {
                    // PNG is lossless, so Android ignores the quality value here.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans from the end, prepending each char until the first slash is met, then appends .jpg
     * unless the result already ends in .png or .jpg. Examples: a/b/leaf.png gives leaf.png,
     * a/b/leaf gives leaf.jpg, a URL ending in a slash gives .jpg, and a string with no slash is
     * returned whole with no extension added.
     */
    public String getImageNameFromUrl(String url) {
        String name = "";
        for (int i = url.length() - 1; i >= 0; i--) {
            if (url.charAt(i) != '/') {
                name = url.charAt(i) + name;
            } else {
                if (!name.endsWith(".png") && !name.endsWith(".jpg")) {
                    name = name + ".jpg";
                }
                return name;
            }
        }
        return name;
    }

    /**
     * Crop names are stored once at the storage root, shared by every user. The stream opens
     * before the JSON is built and no free-space check runs, so the file is emptied first and
     * stays empty if building or writing then fails.
     */
    public void storeCropsNames(ArrayList<CropName> names) {
        try {
            File file = new File(mInternalStorageFolder, CROPS_NAMES_FILE);
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            JSONArray jsonArray = new JSONArray();
            for (CropName c : names) jsonArray.put(c.getJson());
            outputStreamWriter.write(jsonArray.toString());
            outputStreamWriter.close();
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
    }

    /**
     * Empty list on first use or on any caught failure; a list parsed only up to a bad element is
     * discarded, because the return happens only after the loop completes.
     */
    public ArrayList<CropName> getCropsNames() {
        try {
            File file = new File(mInternalStorageFolder, CROPS_NAMES_FILE);
            file.createNewFile();
            FileInputStream fileInputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String receiveString;
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
            inputStreamReader.close();

            JSONArray jsonArray = new JSONArray(stringBuilder.toString());

            ArrayList<CropName> cropsNames = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                cropsNames.add(new CropName(jsonArray.getJSONObject(i)));
            }

            return cropsNames;
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
        return new ArrayList<>();
    }

    /**
     * One file per id, rainfall-<id>.txt, in the rainfall-map-data folder; id 7 gives
     * rainfall-7.txt. No free-space check runs before the overwrite.
     */
    public void storeRainfallMapData(String id, RainfallMapData rainfallMapData) {
        try {
            File rainfallFolder = new File(mInternalStorageFolder, RAINFALL_MAP_DATA_FOLDER);
            if (!rainfallFolder.exists()) {
                rainfallFolder.mkdir();
            }
            File file = new File(rainfallFolder, "rainfall-" + id + ".txt");
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            outputStreamWriter.write(rainfallMapData.getJson().toString());
            outputStreamWriter.close();
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
    }

    /**
     * The stored object must hold a numeric updated_at, which is read separately and passed to the
     * constructor; when that key is missing or the file is empty or malformed, null is returned.
     */
    public RainfallMapData getRainfallMapData(String id) {
        try {
            File rainfallMapDataFolder = new File(mInternalStorageFolder, RAINFALL_MAP_DATA_FOLDER);
            if (!rainfallMapDataFolder.exists()) {
                rainfallMapDataFolder.mkdir();
            }
            File file = new File(rainfallMapDataFolder, "rainfall-" + id + ".txt");
            file.createNewFile();
            FileInputStream fileInputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String receiveString;
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
            inputStreamReader.close();
            JSONObject jsonObject = new JSONObject(stringBuilder.toString());
            long updatedAt = jsonObject.getLong("updated_at");
            return new RainfallMapData(jsonObject, updatedAt);
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
            return null;
        }
    }

    /**
     * A single radar-data.txt at the root, overwritten on each call.
     */
    public void storeRadarData(RadarTilesData radarTilesData) {
        try {
            File file = new File(mInternalStorageFolder, RADAR_DATA_FILE);
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            outputStreamWriter.write(radarTilesData.getJson().toString());
            outputStreamWriter.close();
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
    }

    /**
     * null when nothing was stored yet or when the content does not parse.
     */
    public RadarTilesData getRadarData() {
        try {
            File file = new File(mInternalStorageFolder, RADAR_DATA_FILE);
            file.createNewFile();
            FileInputStream fileInputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String receiveString;
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
            inputStreamReader.close();

            return new RadarTilesData(new JSONObject(stringBuilder.toString()));
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
            return null;
        }
    }

    /**
     * The labors list lives in the market-data folder; the file is truncated as soon as the stream
     * opens, before the JSON array is built.
     */
    public void storeLabors(ArrayList<Labor> labors) {
        try {
            File ordersDataFolder = new File(mInternalStorageFolder, ORDERS_DATA_FOLDER);
            if (!ordersDataFolder.exists()) {
                ordersDataFolder.mkdir();
            }
            File laborsFile = new File(ordersDataFolder, LABORS_FILE);
            laborsFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(laborsFile);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);

            JSONArray jsonArray = new JSONArray();
            for (Labor labor : labors) jsonArray.put(labor.getJson());

            outputStreamWriter.write(jsonArray.toString());
            outputStreamWriter.close();
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
    }

    /**
     * The list is declared outside the try, so a failure while parsing elements returns the labors
     * read before it. Example: with three stored elements where the second is not a JSON object,
     * the result holds only the first. A missing or empty file gives an empty list.
     */
    public ArrayList<Labor> getLabors() {
        ArrayList<Labor> labors = new ArrayList<>();
        try {
            File ordersDataFolder = new File(mInternalStorageFolder, ORDERS_DATA_FOLDER);
            if (!ordersDataFolder.exists()) {
                ordersDataFolder.mkdir();
            }
            File laborsFile = new File(ordersDataFolder, LABORS_FILE);
            laborsFile.createNewFile();
            FileInputStream fileInputStream = new FileInputStream(laborsFile);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String receiveString;
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
            inputStreamReader.close();
            JSONArray jsonArray = new JSONArray(stringBuilder.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                labors.add(new Labor(jsonArray.getJSONObject(i)));
            }

            return labors;
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
        return labors;
    }

    /**
     * Empties the market-data folder but keeps the folder itself; only direct entries are deleted,
     * and a missing folder is created first, leaving nothing to delete.
     */
    public void deleteContractorsData() {
        try {
            File ordersDataFolder = new File(mInternalStorageFolder, ORDERS_DATA_FOLDER);
            if (!ordersDataFolder.exists()) {
                ordersDataFolder.mkdir();
            }
            if (ordersDataFolder.isDirectory()) {
                File[] entries = ordersDataFolder.listFiles();
                if (entries != null) {
                    for (File entry : entries) {
                        entry.delete();
                    }
                }
            }
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
    }

    /**
     * Creates the market-data folder if needed and returns its absolute path, or an empty string
     * on failure.
     */
    public String getContractorsDataFolderPath() {
        try {
            File ordersDataFolder = new File(mInternalStorageFolder, ORDERS_DATA_FOLDER);
            if (!ordersDataFolder.exists()) {
                ordersDataFolder.mkdir();
            }
            return ordersDataFolder.getAbsolutePath();
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
            return "";
        }
    }

    /**
     * The file name is exactly screenSetup.getScreen(), with no extension, so getScreenSetup must
     * be given the same string to find it; storing again for the same screen replaces the earlier
     * setup.
     */
    public void storeScreenSetup(ScreenSetup screenSetup) {
        try {
            File screensSetupsDataFolder = new File(mInternalStorageFolder, SCREENS_SETUPS_DATA_FOLDER);
            if (!screensSetupsDataFolder.exists()) {
                screensSetupsDataFolder.mkdir();
            }
            File screenSetupFile = new File(screensSetupsDataFolder, screenSetup.getScreen());
            screenSetupFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(screenSetupFile);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            outputStreamWriter.write(screenSetup.getJson().toString());
            outputStreamWriter.close();
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
    }

    /**
     * null when no setup was stored for this screen, since the empty file created here fails to
     * parse.
     */
    public ScreenSetup getScreenSetup(String screen) {
        try {
            File screensSetupsDataFolder = new File(mInternalStorageFolder, SCREENS_SETUPS_DATA_FOLDER);
            if (!screensSetupsDataFolder.exists()) {
                screensSetupsDataFolder.mkdir();
            }
            File screenSetupFile = new File(screensSetupsDataFolder, screen);
            screenSetupFile.createNewFile();
            FileInputStream fileInputStream = new FileInputStream(screenSetupFile);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String receiveString;
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
            inputStreamReader.close();

            return new ScreenSetup(new JSONObject(stringBuilder.toString()));
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
        return null;
    }

    /**
     * Same contract as getContractorsDataFolderPath, for the screens-setups-data folder.
     */
    public String getScreensSetupsDataFolderPath() {
        try {
            File screensSetupsDataFolder = new File(mInternalStorageFolder, SCREENS_SETUPS_DATA_FOLDER);
            if (!screensSetupsDataFolder.exists()) {
                screensSetupsDataFolder.mkdir();
            }
            return screensSetupsDataFolder.getAbsolutePath();
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
            return "";
        }
    }

    /**
     * Unlike screen setups, advertisement files get a .txt suffix: screen home becomes home.txt.
     * One advertisement is kept per screen.
     */
    public void storeAdvertisement(Advertisement advertisement) {
        try {
            File advertisingDataFolder = new File(mInternalStorageFolder, ADVERTISING_DATA_FOLDER);
            if (!advertisingDataFolder.exists()) {
                advertisingDataFolder.mkdir();
            }
            File advertisementFile = new File(advertisingDataFolder, advertisement.getScreen() + ".txt");
            advertisementFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(advertisementFile);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            outputStreamWriter.write(advertisement.getJson().toString());
            outputStreamWriter.close();
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
    }

    /**
     * On any caught failure, including nothing stored yet, a default Advertisement built from the
     * screen name is returned instead of null.
     */
    public Advertisement getAdvertisement(String screen) {
        try {
            File advertisingDataFolder = new File(mInternalStorageFolder, ADVERTISING_DATA_FOLDER);
            if (!advertisingDataFolder.exists()) {
                advertisingDataFolder.mkdir();
            }
            File advertisementFile = new File(advertisingDataFolder, screen + ".txt");
            advertisementFile.createNewFile();
            FileInputStream fileInputStream = new FileInputStream(advertisementFile);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String receiveString;
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
            inputStreamReader.close();

            return new Advertisement(new JSONObject(stringBuilder.toString()));
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
        return new Advertisement(screen);
    }

    public String getAdvertisingDataPath() {
        try {
            File advertisingDataFolder = new File(mInternalStorageFolder, ADVERTISING_DATA_FOLDER);
            if (!advertisingDataFolder.exists()) {
                advertisingDataFolder.mkdir();
            }
            return advertisingDataFolder.getAbsolutePath();
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
            return "";
        }
    }

    /**
     * Read-modify-write: loads every pending tracking, appends the new one and rewrites the whole
     * file. No duplicate check runs, so adding the same tracking twice stores it twice. If the
     * existing file does not parse, the read yields an empty or partial list and the rewrite keeps
     * only that plus the new entry.
     */
    public void addAdvertisementPendingTracking(Tracking tracking) {
        ArrayList<Tracking> trackings = getAdvertisingPendingTrackings();
        trackings.add(tracking);
        try {
            File advertisingDataFolder = new File(mInternalStorageFolder, ADVERTISING_DATA_FOLDER);
            if (!advertisingDataFolder.exists()) {
                advertisingDataFolder.mkdir();
            }
            File advertisingPendingTrackingsFile = new File(advertisingDataFolder, ADVERTISING_PENDING_TRACKINGS_FILE);
            advertisingPendingTrackingsFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(advertisingPendingTrackingsFile);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);

            JSONArray jsonArray = new JSONArray();
            for (Tracking t : trackings) jsonArray.put(t.getJson());

            outputStreamWriter.write(jsonArray.toString());
            outputStreamWriter.close();
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
    }

    /**
     * Like getLabors, returns whatever was parsed before a failure; an absent or empty file gives
     * an empty list, never null.
     */
    public ArrayList<Tracking> getAdvertisingPendingTrackings() {
        ArrayList<Tracking> pendingTrackings = new ArrayList<>();
        try {
            File advertisingDataFolder = new File(mInternalStorageFolder, ADVERTISING_DATA_FOLDER);
            if (!advertisingDataFolder.exists()) {
                advertisingDataFolder.mkdir();
            }
            File advertisingPendingTrackingsFile = new File(advertisingDataFolder, ADVERTISING_PENDING_TRACKINGS_FILE);
            advertisingPendingTrackingsFile.createNewFile();
            FileInputStream fileInputStream = new FileInputStream(advertisingPendingTrackingsFile);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String receiveString;
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
            inputStreamReader.close();
            JSONArray jsonArray = new JSONArray(stringBuilder.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                pendingTrackings.add(new Tracking(jsonArray.getJSONObject(i)));
            }
            return pendingTrackings;
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
        return pendingTrackings;
    }

    /**
     * Removes the whole pending list; the next read recreates the file empty and returns an empty
     * list, and the next add starts a new list.
     */
    public void deleteAdvertisingPendingTrackings() {
        try {
            File advertisingDataFolder = new File(mInternalStorageFolder, ADVERTISING_DATA_FOLDER);
            if (!advertisingDataFolder.exists()) {
                advertisingDataFolder.mkdir();
            }
            File advertisingPendingTrackingsFile = new File(advertisingDataFolder, ADVERTISING_PENDING_TRACKINGS_FILE);
            if (advertisingPendingTrackingsFile.exists()) {
                advertisingPendingTrackingsFile.delete();
            }
        } catch (Exception e) {
            Log.i(INPUT_OUTPUT_EXCEPTION, e.toString());
        }
    }

    // Estimates the written size (two bytes per char plus a small overhead) and keeps a 1 MB margin.
    private boolean isMemoryAvailable(File file, String content) {
        // File.getFreeSpace gives the unallocated bytes on the partition holding the file; it
        // returns 0 for a path that names no partition, which is why callers create the file
        // before calling this.
        long freeBytes = file.getFreeSpace();
        // Worked example: 1,000 chars give 16 × 1,000 + 80 = 16,080 bits, which is 2,010 bytes, so
        // the write goes ahead only with more than 1,002,010 bytes free.
        long dataSizeInBits = 16 * content.length() + 10 * 8;
        long dataSizeInBytes = dataSizeInBits / 8;
        // Strictly greater: with exactly 1,002,010 bytes free, the example above is refused.
        return freeBytes > (dataSizeInBytes + 1000000);
    }
}
