/*
 * Keeps the key/value settings from the server's control settings in a SharedPreferences file, so
 * they last between starts. initInstance must run before any other call, because every reader and
 * writer uses the prefs field it sets and throws NullPointerException while it is null. Values are
 * stored as strings, and the typed getters parse them on every read, falling back to a default
 * when a key is missing.
 */
package ru.dalnedor.otf.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Application settings that the server's control settings give, kept between starts.
 */
public class StorageSettingAppManager {
    private static SharedPreferences prefs;

    public static void initInstance(Context context) {
        prefs = context.getSharedPreferences("settings_app", Context.MODE_PRIVATE);
    }

    public static void saveSettings(Map<String, String> settings) {
        SharedPreferences.Editor editor = prefs.edit();
        // Keys are merged: ones missing from the new map keep their earlier values. A null map
        // throws.
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    private static String get(String name, String fallback) {
        return prefs.getString(name, fallback);
    }

    public static String getWorkTimeFrom() {
        return get("workTimeFrom", "");
    }

    public static String getWorkTimeTo() {
        return get("workTimeTo", "");
    }

    public static CharSequence getWorkTimeMessage(Context context) {
        // The context argument is not needed for the read.
        return get("workTimeMessage", "");
    }

    public static CharSequence getWelcomeText() {
        return get("welcomeText", "");
    }

    public static String getUrlPageForDisplayZonesDelivery() {
        return get("urlPageForDisplayZonesDelivery", "");
    }

    public static int getDeliveryType() {
        // Stored text such as "1" gives 1; a non-numeric value throws NumberFormatException.
        return Integer.parseInt(get("deliveryType", "0"));
    }

    public static boolean getIsShowCountPersonsInBlankOrder() {
        // Only "true", in any letter case, gives true; any other text gives false.
        return Boolean.parseBoolean(get("isShowCountPersonsInBlankOrder", "false"));
    }

    public static CharSequence getBasketEmptyText() {
        return get("basketEmptyText", "");
    }

    public static CharSequence getBasketEmptySubtitle() {
        return get("basketEmptySubtitle", "");
    }

    public static String getBasketEmptyImageUrl() {
        return get("basketEmptyImageUrl", "");
    }

    public static boolean getIsShowAppNameInDrawer() {
        return Boolean.parseBoolean(get("isShowAppNameInDrawer", "false"));
    }

    public static String getCurrencyText() {
        // The ruble sign is used until the server sends a currency text.
        return get("currencyText", "₽");
    }
}
