/*
 * Reads and writes the signed-in user as JSON, the chosen city and the splash picture address in
 * one private SharedPreferences file. Each call opens the file through the passed context, and
 * writes use apply(), so they are saved in the background.
 */
package ru.dalnedor.otf.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ru.dalnedor.otf.core.model.UserResponse;

/**
 * Keeps the signed-in user, the chosen city and the splash picture address.
 */
public class Settings {
    private static final String FILE = "settings_user";
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getCity(Context context) {
        return prefs(context).getString("city", "");
    }

    /**
     * The stored user, or null when nobody has signed in.
     */
    public static UserResponse getUser(Context context) {
        String json = prefs(context).getString("user", null);
        return json == null ? null : GSON.fromJson(json, UserResponse.class);
    }

    public static void setUser(Context context, UserResponse user) {
        // Storing null is the same as removing the key in SharedPreferences, so getUser returns
        // null afterwards.
        String json = user == null ? null : GSON.toJson(user, UserResponse.class);
        prefs(context).edit().putString("user", json).apply();
    }

    public static String getSplashImage(Context context) {
        return prefs(context).getString("splash_image", "");
    }

    public static void setSplashImage(Context context, String url) {
        // Saved asynchronously with apply(); a read right after already sees the new value.
        prefs(context).edit().putString("splash_image", url).apply();
    }
}
