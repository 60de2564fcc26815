/*
 * Stores nine app colors as ints in a private SharedPreferences file named "colors" and reads them
 * back, with a hard-coded default for any key not yet written. Each getter goes through loadColor.
 * saveColors parses the string fields of a ColorSchemeBottom and writes every key, falling back to
 * that key's current color when a field does not parse. The preferences handle is a static field,
 * filled by whichever of loadColor, saveColor or saveColors runs first and reused from then on.
 * The divider color is fixed and never stored.
 */
package ru.dalnedor.otf.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import ru.dalnedor.otf.core.model.ColorSchemeBottom;

public class ColorManager {

    /**
     * These strings are the preference keys; renaming one leaves colors saved under the old key
     * unread, so readers get the default again.
     */
    public static final String primaryColorName = "primary_color";
    public static final String primaryTextColorName = "primary_text_color";
    public static final String accentColorName = "accent_color";
    public static final String accentTextColorName = "accent_text_color";
    public static final String backgroundColorName = "background_color";
    public static final String backgroundTextColorName = "background_text_color";
    public static final String backgroundTextSecondaryColorName = "background_text_secondary_color";
    public static final String tabBarColorName = "tabbar_color";
    public static final String tabColorName = "tab_color";

    /**
     * Set from the first Context seen and never reset, so every later call uses this handle
     * whatever Context it passes.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Color.parseColor with six hex digits adds full alpha, so this default is the int 0xFFF9F0EB;
     * the default applies only while the key is absent.
     */
    public static int getPrimaryColor(Context context) {
        return loadColor(context, primaryColorName, Color.parseColor("#F9F0EB"));
    }

    public static int getPrimaryTextColor(Context context) {
        return loadColor(context, primaryTextColorName, Color.parseColor("#000000"));
    }

    public static int getAccentColor(Context context) {
        return loadColor(context, accentColorName, Color.parseColor("#EC1D54"));
    }

    public static int getAccentTextColor(Context context) {
        return loadColor(context, accentTextColorName, Color.parseColor("#FFFFFF"));
    }

    public static int getBackgroundColor(Context context) {
        return loadColor(context, backgroundColorName, Color.parseColor("#FFFFFF"));
    }

    public static int getBackgroundColorText(Context context) {
        return loadColor(context, backgroundTextColorName, Color.parseColor("#000000"));
    }

    public static int getBackgroundSecondaryColorText(Context context) {
        return loadColor(context, backgroundTextSecondaryColorName, Color.parseColor("#8C8C8C"));
    }

    public static int getTabBarColor(Context context) {
        return loadColor(context, tabBarColorName, Color.parseColor("#F1F1F1"));
    }

    public static int getTabColor(Context context) {
        return loadColor(context, tabColorName, Color.parseColor("#A1A1A1"));
    }

    /**
     * Needs no Context because it neither reads nor writes preferences, and saveColors cannot
     * change it.
     */
    public static int getDividerColor() {
        return Color.parseColor("#ededed");
    }

    /**
     * The default is returned only when the key is missing; any stored int comes back as is, even
     * one that was itself a default written by saveColors.
     */
    private static int loadColor(Context context, String colorName, int defValue) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("colors", Context.MODE_PRIVATE);
        }

        return sharedPreferences.getInt(colorName, defValue);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * loadColor right after this already sees the new value.
     */
    private static void saveColor(Context context, String colorName, int value) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("colors", Context.MODE_PRIVATE);
        }

        sharedPreferences.edit().putInt(colorName, value).apply();
    }

    /**
     * All nine keys are always written, each with its own asynchronous apply(). A field that fails
     * to parse keeps its key's current color: the stored value, or the built-in default. If
     * colorScheme itself is null, each getter call throws inside its try, so every key keeps its color.
     */
    public static void saveColors(Context context, ColorSchemeBottom colorScheme) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("colors", Context.MODE_PRIVATE);
        }

        // On a parse failure the key's current color is written back
        int color;

        try {
            // A null, an empty and an unparseable field string all land in the catch below. None
            // of them stops the remaining fields.
            color = Color.parseColor(colorScheme.getPrimaryColor());
        } catch (IllegalArgumentException | NullPointerException | StringIndexOutOfBoundsException e) {
            // The getter returns the value stored for this key, so the write below leaves it
            // unchanged; if the key was never set, the built-in default gets stored instead.
            color = getPrimaryColor(context);
            // The failure is only logged; the method goes on to write this key and parse the next
            // field.
            e.printStackTrace();
        }

        // Runs whether or not parsing worked, so after a full call every one of the nine keys
        // holds a value.
        saveColor(context, primaryColorName, color);

        try {
            color = Color.parseColor(colorScheme.getPrimaryColorText());
        } catch (IllegalArgumentException | NullPointerException | StringIndexOutOfBoundsException e) {
            color = getPrimaryTextColor(context);
            e.printStackTrace();
        }

        saveColor(context, primaryTextColorName, color);

        try {
            color = Color.parseColor(colorScheme.getAccentColor());
        } catch (IllegalArgumentException | NullPointerException | StringIndexOutOfBoundsException e) {
            color = getAccentColor(context);
            e.printStackTrace();
        }

        saveColor(context, accentColorName, color);

        try {
            color = Color.parseColor(colorScheme.getAccentColorText());
        } catch (IllegalArgumentException | NullPointerException | StringIndexOutOfBoundsException e) {
            color = getAccentTextColor(context);
            e.printStackTrace();
        }

        saveColor(context, accentTextColorName, color);

        try {
            color = Color.parseColor(colorScheme.getBackgroundColor());
        } catch (IllegalArgumentException | NullPointerException | StringIndexOutOfBoundsException e) {
            color = getBackgroundColor(context);
            e.printStackTrace();
        }

        saveColor(context, backgroundColorName, color);

        try {
            color = Color.parseColor(colorScheme.getBackgroundColorText());
        } catch (IllegalArgumentException | NullPointerException | StringIndexOutOfBoundsException e) {
            color = getBackgroundColorText(context);
            e.printStackTrace();
        }

        saveColor(context, backgroundTextColorName, color);

        try {
            // The model getter and the key name are ordered differently but refer to the same
            // secondary text color.
            color = Color.parseColor(colorScheme.getBackgroundColorSecondaryText());
        } catch (IllegalArgumentException | NullPointerException | StringIndexOutOfBoundsException e) {
            color = getBackgroundSecondaryColorText(context);
            e.printStackTrace();
        }

        saveColor(context, backgroundTextSecondaryColorName, color);

        try {
            color = Color.parseColor(colorScheme.getTabBarColor());
        } catch (IllegalArgumentException | NullPointerException | StringIndexOutOfBoundsException e) {
            color = getTabBarColor(context);
            e.printStackTrace();
        }

        saveColor(context, tabBarColorName, color);

        try {
            color = Color.parseColor(colorScheme.getTabColor());
        } catch (IllegalArgumentException | NullPointerException | StringIndexOutOfBoundsException e) {
            color = getTabColor(context);
            e.printStackTrace();
        }

        // Last key; from here on loadColor never falls back to a default for any of the nine keys.
        saveColor(context, tabColorName, color);
    }
}
