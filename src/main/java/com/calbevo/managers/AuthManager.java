/*
 * Holds the signed-in user's e-mail and token in a private SharedPreferences file, through one
 * lazily created instance. init must run before anything is saved or removed, because the save and
 * logout methods use preferences directly. The getters return null until init has run. A user
 * counts as signed in whenever a token is stored, and logout removes both values in one edit.
 */
package com.calbevo.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbevo.CalbevoApplication;

/**
 * The signed-in user: e-mail (the database's USERNAME key) and the bearer token the API client
 * sends, kept in SharedPreferences across starts.
 */
public class AuthManager {
    private static final String PREFERENCES = "auth";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_TOKEN = "token";
    private static AuthManager instance;

    private SharedPreferences preferences;

    /**
     * synchronized ensures that concurrent first calls still create a single instance.
     */
    public static synchronized AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getKeyEmail() {
        return preferences == null ? null : preferences.getString(KEY_EMAIL, null);
    }

    public String getKeyToken() {
        return preferences == null ? null : preferences.getString(KEY_TOKEN, null);
    }

    public String email() {
        return getKeyEmail();
    }

    public void saveEmail(String email) {
        preferences.edit().putString(KEY_EMAIL, email).apply();
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so
     * isLoggedIn sees the new token immediately.
     */
    public void saveToken(String token) {
        preferences.edit().putString(KEY_TOKEN, token).apply();
    }

    public boolean isLoggedIn() {
        return getKeyToken() != null;
    }

    /** The examination (aidmed) build: the service's notification and logout lead to the examination. */
    public boolean isSpecialMode() {
        return CalbevoApplication.getAppFlavor() != 1;
    }

    public void logout() {
        preferences.edit().remove(KEY_EMAIL).remove(KEY_TOKEN).apply();
    }
}
