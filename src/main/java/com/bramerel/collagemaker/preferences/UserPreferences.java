/*
 * Stores three boolean flags in the private user_preferences file. Every setter goes through save,
 * and only rated can be read back here, defaulting to false when it was never saved.
 */
package com.bramerel.collagemaker.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's rating and feedback answers, kept in SharedPreferences so they outlive the screen.
 */
public class UserPreferences {

    private static final String KEY_RATED = "rated";
    private final SharedPreferences preferences;

    public UserPreferences(Context context) {
        preferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
    }

    public boolean isRated() {
        return preferences.getBoolean(KEY_RATED, false);
    }

    public void setRated(boolean rated) {
        save(KEY_RATED, rated);
    }

    public void setFeedbackAsked(boolean feedbackAsked) {
        save("feedback_asked", feedbackAsked);
    }

    public void setAskForFeedback(boolean askForFeedback) {
        save("ask_for_feedback", askForFeedback);
    }

    private void save(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read straight after sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }
}
