/*
 * Keeps app settings in one private SharedPreferences file behind a single shared instance:
 * per-object image strings and checksums, a server location setting and a language code.
 * Per-object keys join the object type, "_", the id and a suffix, e.g. type "Location" and id
 * "abc" give "Location_abcPREF_OBJECT_IMAGE". Each setter commits synchronously, and clear wipes
 * every key in the file.
 */
package net.melnero.leyard.planarhome.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class PreferencesHelper {

    private static final String PREF_FILE_NAME = "PREF_APP_NAME";

    private static final String PREF_OBJECT_IMAGE = "PREF_OBJECT_IMAGE";

    private static final String PREF_OBJECT_IMAGE_CHECKSUM = "PREF_OBJECT_IMAGE_CHECKSUM";

    private static final String PREF_PARSE_SERVER_LOCATION = "PREF_PARSE_SERVER_LOCATION";

    private static final String PREF_LANGUAGE = "PREF_LANGUAGE";

    private static PreferencesHelper preferencesHelper;

    private SharedPreferences mPref;

    private Context mContext;

    /**
     * The first call creates the instance with its context; later calls ignore the context they
     * pass. The check is not synchronized.
     */
    public static PreferencesHelper getInstance(Context context) {
        if (preferencesHelper == null) {
            preferencesHelper = new PreferencesHelper(context);
        }
        return preferencesHelper;
    }

    private PreferencesHelper(Context context) {
        mContext = context;

        if (mPref == null) {
            mPref = mContext.getSharedPreferences(PREF_FILE_NAME,
                    Context.MODE_PRIVATE);
        }
    }

    public void clear() {
        mPref.edit().clear().commit();
    }

    public String getObjectImage(String objectType, String objectId) {
        // Returns an empty string when nothing is stored.
        return mPref.getString(objectType + "_" + objectId + PREF_OBJECT_IMAGE, "");
    }

    public void putObjectImage(String objectType, String objectId, String image) {
        mPref.edit().putString(objectType + "_" + objectId + PREF_OBJECT_IMAGE, image).commit();
    }

    public String getObjectImageChecksum(String objectType, String objectId) {
        return mPref.getString(objectType + "_" + objectId + PREF_OBJECT_IMAGE_CHECKSUM, "");
    }

    public void putObjectImageChecksum(String objectType, String objectId, String md5) {
        mPref.edit().putString(objectType + "_" + objectId + PREF_OBJECT_IMAGE_CHECKSUM, md5).commit();
    }

    public String getParseServerLocation() {
        // Falls back to "sg" when nothing is stored.
        return mPref.getString(PREF_PARSE_SERVER_LOCATION, "sg");
    }

    public void putParseServerLocation(String parseServerLocation) {
        mPref.edit().putString(PREF_PARSE_SERVER_LOCATION, parseServerLocation).commit();
    }

    public String getLanguage() {
        // Defaults to the English language code, "en".
        return mPref.getString(PREF_LANGUAGE, Locale.ENGLISH.getLanguage());
    }

    public void putLanguage(String language) {
        mPref.edit().putString(PREF_LANGUAGE, language).commit();
    }

}
