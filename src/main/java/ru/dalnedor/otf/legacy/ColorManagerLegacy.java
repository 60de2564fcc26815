package ru.dalnedor.otf.legacy;

import android.graphics.Color;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Repository;

/**
 * Colours of the legacy screen from the template values; 0 means "not configured".
 */
public class ColorManagerLegacy {

    /**
     * The status bar is painted with the navigation bar colour, so it is the same value.
     */
    public static int getColorStatusBar() {
        return getColorNavigationBar();
    }

    public static int getColorNavigationMenu() {
        return color(App.NAME_TEMPLATE_MENU_TABLE_VIEW, App.NAME_ATTR_CUSTOM_COLOR_BACK_TABLE_VIEW);
    }

    public static int getColorNavigationBar() {
        return color(App.NAME_TEMPLATE_NAVIGATION_BAR, App.NAME_ATTR_CUSTOM_BAR_TINT_COLOR);
    }

    private static int color(String template, String attribute) {
        try {
            return Color.parseColor(Repository.getSettingValue(template, attribute));
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            return 0;
        }
    }
}
