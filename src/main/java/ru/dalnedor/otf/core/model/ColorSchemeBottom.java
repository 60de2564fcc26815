/*
 * Holds nine colour strings exactly as the server sends them. Nothing here parses or checks them,
 * so a missing field reads as null and any conversion to int colours is left to the caller.
 * Primary, accent and background each come with a text colour, background also with a secondary
 * text colour. The two tab colours have no text pair.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;

/**
 * Theme colours as colour strings ("#RRGGBB").
 */
public class ColorSchemeBottom {
    @Expose
    private String primaryColor;
    @Expose
    private String primaryColorText;
    @Expose
    private String accentColor;
    @Expose
    private String accentColorText;
    @Expose
    private String backgroundColor;
    @Expose
    private String backgroundColorText;
    @Expose
    private String backgroundColorSecondaryText;
    @Expose
    private String tabBarColor;
    @Expose
    private String tabColor;

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getPrimaryColorText() {
        return primaryColorText;
    }

    public String getAccentColor() {
        return accentColor;
    }

    public String getAccentColorText() {
        return accentColorText;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundColorText() {
        return backgroundColorText;
    }

    public String getBackgroundColorSecondaryText() {
        return backgroundColorSecondaryText;
    }

    public String getTabBarColor() {
        return tabBarColor;
    }

    public String getTabColor() {
        return tabColor;
    }
}
