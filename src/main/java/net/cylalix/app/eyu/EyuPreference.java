/*
 * Keeps the signed-in person id and user type, and other string settings, in the private
 * preferences file behind one shared instance. The typed accessors go through getString and
 * putString, so an unset key reads back as "".
 */
package net.cylalix.app.eyu;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings (SharedPreferences "eyu"): the signed-in person and user type, tokens and choices. */
public class EyuPreference {

    private static final String PERSON_ID = "personId";
    private static final String USER_TYPE = "userType";
    private static EyuPreference instance;
    private final Context context;
    private final SharedPreferences preferences;

    private EyuPreference(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("eyu", Context.MODE_PRIVATE);
    }

    /**
     * Builds a new instance whenever the cached one was made on a different application object
     * than EyuApplication.I, so reads never go through a stale context. EyuApplication.onCreate
     * must already have set I.
     */
    public static synchronized EyuPreference I() {
        if (instance == null || instance.context != EyuApplication.I) {
            instance = new EyuPreference(EyuApplication.I);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background,
        // returning no result.
        preferences.edit().putString(key, value).apply();
    }

    public void removeKey(String key) {
        preferences.edit().remove(key).apply();
    }

    public String getPersonId() {
        return getString(PERSON_ID, "");
    }

    public void setPersonId(String personId) {
        putString(PERSON_ID, personId);
    }

    public String getUserType() {
        return getString(USER_TYPE, "");
    }

    public void setUserType(String userType) {
        putString(USER_TYPE, userType);
    }
}
