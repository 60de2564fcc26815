/*
 * Gson fills the five exposed fields from the menu description. checked and active have no @Expose
 * and stay in the app. DrawerItemCustomAdapter.setSelectedItem sets checked on the item whose id
 * matches and clears it on the others, then reads it back to highlight the row. active has a
 * setter and no getter.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;

/**
 * Navigation (drawer) menu entry; nameController tells which screen it opens.
 */
public class CustomDrawerItem {
    @Expose
    private int id;
    @Expose
    private String nameController;
    @Expose
    private String textTitle;
    @Expose
    private String params;
    @Expose
    private int customId;
    private boolean checked;
    private boolean active;

    public int getId() {
        return id;
    }

    public String getNameController() {
        return nameController;
    }

    public String getTextTitle() {
        return textTitle;
    }

    public String getParams() {
        return params;
    }

    public int getCustomId() {
        return customId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
