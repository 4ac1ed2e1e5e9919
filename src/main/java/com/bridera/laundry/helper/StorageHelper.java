/*
 * Persists the user's number and PIN, plus arbitrary string key/value pairs, in Android
 * SharedPreferences. The credentials live in a preferences file named after the app package. The
 * generic pair methods use a separate fixed-name file, so a key written with
 * writeStringPreferences is never visible to getUserNumber or getUserPassword. The class keeps no
 * state of its own: every method opens the file from the Context passed in, and writes commit
 * synchronously.
 */
package com.bridera.laundry.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class StorageHelper {

    private static StorageHelper instance;

    private static String USER_NUMBER = "user_number";
    private static String USER_PIN = "user_pin";

    /**
     * Lazily creates one shared instance. The constructor keeps nothing, so the context given here
     * is never stored.
     */
    public static StorageHelper getInstance(Context context) {
        if (instance == null) {
            instance = new StorageHelper(context);
        }

        return instance;
    }

    public StorageHelper(Context context) {

    }

    /**
     * Both values go through one editor and one commit, so they are saved together.
     */
    public void saveUserNumberPassword(Context context, String userId, String password) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_NUMBER, userId);
        editor.putString(USER_PIN, password);
        editor.commit();
    }


    /**
     * Returns an empty string, not null, when no PIN has been saved yet.
     */
    public String getUserPassword(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getString(USER_PIN, "");
    }

    public String getUserNumber(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getString(USER_NUMBER, "");
    }

    public void writeStringPreferences(Context context, String mKey, String mValue) {
        SharedPreferences preferences = context.getSharedPreferences("LaundryBoss_BDN_LaundryBoss", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(mKey, mValue);
        editor.commit();
    }

    /**
     * Unlike the credential getters, a missing key yields null here.
     */
    public String getStringPreferences(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("LaundryBoss_BDN_LaundryBoss", Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }
}
