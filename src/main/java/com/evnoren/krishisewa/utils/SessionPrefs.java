/*
 * Wraps one private SharedPreferences file behind static getters and setters keyed by fixed
 * constants, so every screen shares the same values without holding an instance. Writes use apply,
 * which updates memory at once and disk later, so a read right after a write already sees the new
 * value. Grouped saves put related keys into a single edit, so those keys change together. Values
 * stay until they are overwritten; the session keys are also removed by clearSession, while crop
 * choices and language survive it.
 */
package com.evnoren.krishisewa.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evnoren.krishisewa.model.Option;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's stored values (SharedPreferences file "krishisewa"): the session, the user, the
 * language and the crop choices of the current problem report. String getters give "" when
 * nothing is saved.
 */
public class SessionPrefs {

    private static final String PREFS_NAME = "krishisewa";

    /**
     * Crop choice keys, filled one step at a time as a report narrows down. Each save overwrites
     * only its own key, so the earlier steps keep their values.
     */
    private static final String KEY_CATEGORY_ID = "category_id";
    private static final String KEY_GROUP_ID = "group_id";
    private static final String KEY_CROP_ID = "crop_id";
    private static final String KEY_STAGE_ID = "stage_id";
    private static final String KEY_PART_ID = "part_id";
    private static final String KEY_PARENT_OPTION_ID = "parent_option_id";
    private static final String KEY_PARENT_OPTION_IMAGE = "parent_option_image";
    private static final String KEY_OPTION_ID = "option_id";
    private static final String KEY_OPTION_TITLE = "option_title";
    private static final String KEY_OPTION_DESC = "option_desc";
    private static final String KEY_OPTION_IMAGE = "option_image";

    /**
     * Session, device and user keys. clearSession removes only some of them.
     */
    private static final String KEY_TOKEN = "token";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_VERIFIED = "verified";
    private static final String KEY_DEVICE_REGISTERED = "device_registered";
    private static final String KEY_GCM_TOKEN = "gcm_token";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_USER_DETAIL = "user_detail";
    private static final String KEY_USER_IMAGE = "user_image";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_PASSWORD = "password";

    /**
     * Language keys, which saveLanguage always writes together.
     */
    private static final String KEY_LANGUAGE_SET = "language_set";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_LANG_TYPE = "lang_type";

    /**
     * Fetched again on each call. Android returns the same instance for the same file name within
     * a process, so all helpers share one set of values.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        // apply updates the in-memory values before it returns; the disk write happens in the
        // background.
        prefs(context).edit().putString(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static String getString(Context context, String key) {
        // Because of the "" default, a caller cannot tell a missing key from a saved empty string.
        return prefs(context).getString(key, "");
    }

    // Crop choices

    public static void saveCategory(Context context, String categoryId) {
        putString(context, KEY_CATEGORY_ID, categoryId);
    }

    public static String getCategoryId(Context context) {
        return getString(context, KEY_CATEGORY_ID);
    }

    public static void saveGroup(Context context, String groupId) {
        putString(context, KEY_GROUP_ID, groupId);
    }

    public static String getGroupId(Context context) {
        return getString(context, KEY_GROUP_ID);
    }

    /**
     * Stored under crop_id, which getCropId reads back.
     */
    public static void saveList(Context context, String cropId) {
        putString(context, KEY_CROP_ID, cropId);
    }

    public static String getCropId(Context context) {
        return getString(context, KEY_CROP_ID);
    }

    public static void saveStage(Context context, String stageId) {
        putString(context, KEY_STAGE_ID, stageId);
    }

    public static String getStageId(Context context) {
        return getString(context, KEY_STAGE_ID);
    }

    public static void savePart(Context context, String partId) {
        putString(context, KEY_PART_ID, partId);
    }

    public static String getPartId(Context context) {
        return getString(context, KEY_PART_ID);
    }

    /** Keeps the chosen top-level option; getOptionId reads its id back. */
    public static void saveSelection(Context context, String optionId, String image) {
        // Both keys go into one edit, so the id and the image change together.
        prefs(context).edit()
                .putString(KEY_PARENT_OPTION_ID, optionId)
                .putString(KEY_PARENT_OPTION_IMAGE, image)
                .apply();
    }

    /**
     * Reads the parent option id written by saveSelection, not the option_id key that
     * saveProblemDetails writes.
     */
    public static String getOptionId(Context context) {
        return getString(context, KEY_PARENT_OPTION_ID);
    }

    /**
     * Writes the chosen problem's id, title, description and image under the option_* keys in one
     * edit.
     */
    public static void saveProblemDetails(Context context, String id, String title, String desc, String image) {
        prefs(context).edit()
                .putString(KEY_OPTION_ID, id)
                .putString(KEY_OPTION_TITLE, title)
                .putString(KEY_OPTION_DESC, desc)
                .putString(KEY_OPTION_IMAGE, image)
                .apply();
    }

    /** Keeps the pictures' thumbnail and large URLs under the key as a JSON array. */
    public static void saveImages(Context context, List<Option> options, String key) {
        // Each Option becomes {"label": thumb, "value": large}, and getOptionList maps them back
        // the same way.
        JSONArray array = new JSONArray();
        try {
            for (Option option : options) {
                array.put(new JSONObject()
                        .put("label", option.getThumb())
                        .put("value", option.getLarge()));
            }
        } catch (JSONException e) {
            // If a JSONException occurs, the items added before it are still saved below.
            e.printStackTrace();
        }
        // The caller picks the key, so several picture lists can be kept side by side. An empty
        // list saves "[]".
        putString(context, key, array.toString());
    }

    /** The pictures saved under the key, or an empty list. */
    public static ArrayList<Option> getOptionList(Context context, String key) {
        ArrayList<Option> options = new ArrayList<>();
        try {
            // A missing key falls back to "[]" and gives an empty list. Stored text that is not a
            // JSON array is caught and also gives an empty list. An entry that is not an object
            // ends the loop, keeping the items read before it.
            JSONArray array = new JSONArray(prefs(context).getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Option option = new Option();
                // optString returns "" for a missing field instead of throwing.
                option.setThumb(item.optString("label"));
                option.setLarge(item.optString("value"));
                options.add(option);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return options;
    }

    // Session and user

    public static void setToken(Context context, String token) {
        putString(context, KEY_TOKEN, token);
    }

    public static String getToken(Context context) {
        return getString(context, KEY_TOKEN);
    }

    public static void setLoggedIn(Context context, boolean loggedIn) {
        putBoolean(context, KEY_LOGGED_IN, loggedIn);
    }

    public static boolean isLoggedIn(Context context) {
        // False until setLoggedIn(true) is called, and false again after clearSession.
        return prefs(context).getBoolean(KEY_LOGGED_IN, false);
    }

    public static void setVerified(Context context, boolean verified) {
        putBoolean(context, KEY_VERIFIED, verified);
    }

    public static void setDeviceRegistered(Context context, boolean registered) {
        putBoolean(context, KEY_DEVICE_REGISTERED, registered);
    }

    public static void saveGcmToken(Context context, String gcmToken) {
        putString(context, KEY_GCM_TOKEN, gcmToken);
    }

    public static void saveDeviceId(Context context, String deviceId) {
        putString(context, KEY_DEVICE_ID, deviceId);
    }

    public static String getDeviceId(Context context) {
        return getString(context, KEY_DEVICE_ID);
    }

    /** Keeps the raw user detail reply. */
    public static void saveUserDetail(Context context, String userDetail) {
        putString(context, KEY_USER_DETAIL, userDetail);
    }

    public static void saveUserImage(Context context, String imageUrl) {
        putString(context, KEY_USER_IMAGE, imageUrl);
    }

    public static void saveUserName(Context context, String userName) {
        putString(context, KEY_USER_NAME, userName);
    }

    public static String getUserName(Context context) {
        return getString(context, KEY_USER_NAME);
    }

    /** Keeps what the user logged in with, for logging in again. */
    public static void saveCredentials(Context context, String mobile, String password) {
        // Mobile and password go into one edit; clearSession removes both of them.
        prefs(context).edit()
                .putString(KEY_MOBILE, mobile)
                .putString(KEY_PASSWORD, password)
                .apply();
    }

    /** The mobile number the user logged in with. */
    public static String getUsername(Context context) {
        // Reads the same key as getMobileNumber, so both always return the same value.
        return getString(context, KEY_MOBILE);
    }

    public static String getMobileNumber(Context context) {
        return getString(context, KEY_MOBILE);
    }

    public static String getPassword(Context context) {
        return getString(context, KEY_PASSWORD);
    }

    /** Logout: the session and user values go; the language and device values stay. */
    public static void clearSession(Context context) {
        // The device id, GCM token, device-registered flag, language keys and crop choices are not
        // touched, so they carry over to the next login.
        prefs(context).edit()
                .remove(KEY_TOKEN)
                .remove(KEY_LOGGED_IN)
                .remove(KEY_VERIFIED)
                .remove(KEY_MOBILE)
                .remove(KEY_PASSWORD)
                .remove(KEY_USER_DETAIL)
                .remove(KEY_USER_IMAGE)
                .remove(KEY_USER_NAME)
                .apply();
    }

    // Language

    public static void saveLanguage(Context context, boolean selected, String code, String type) {
        // The flag, the code and the type change in a single edit, so a reader never sees a new
        // code with an old type.
        prefs(context).edit()
                .putBoolean(KEY_LANGUAGE_SET, selected)
                .putString(KEY_LANGUAGE, code)
                .putString(KEY_LANG_TYPE, type)
                .apply();
    }

    public static boolean isLanguageSet(Context context) {
        // False until saveLanguage stores selected as true. clearSession leaves it in place.
        return prefs(context).getBoolean(KEY_LANGUAGE_SET, false);
    }

    /** The language code, "en" or "ne". */
    public static String getLanguage(Context context) {
        return getString(context, KEY_LANGUAGE);
    }

    /** The language type the server knows, "1" (English) or "2" (Nepali). */
    public static String getLangType(Context context) {
        return getString(context, KEY_LANG_TYPE);
    }
}
