/*
 * Writes single values into the app's private "shivyogclp" preferences, which other code reads
 * back through PREFERENCES. Each call takes a fresh editor, and apply updates memory at once while
 * the disk write happens later.
 */
package com.jaldara.shivyogclp.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalMethods {
    public static final String PREFERENCES = "shivyogclp";

    private static SharedPreferences.Editor editor(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
    }

    public static void saveBooleanValueInSharedPreferences(Context context, String key, boolean value) {
        editor(context).putBoolean(key, value).apply();
    }

    public static void saveValueInSharedPreferences(Context context, String key, String value) {
        editor(context).putString(key, value).apply();
    }
}
