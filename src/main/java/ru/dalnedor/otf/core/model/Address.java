/*
 * Holds the four fields marked @Expose, which a Gson built to honour only @Expose reads and
 * writes. It also holds a selected flag without @Expose, so under that setup the flag stays on the
 * client and starts false.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;

/**
 * Delivery address of a user, or a pickup point.
 */
public class Address {
    @Expose
    private long id;
    @Expose
    private String street;
    @Expose
    private String building;
    @Expose
    private String flat;
    /**
     * Client-side mark, changed only through setSelected.
     */
    private boolean selected;

    public Address(long id, String street, String building, String flat) {
        this.id = id;
        this.street = street;
        this.building = building;
        this.flat = flat;
    }

    public long getId() {
        return id;
    }

    public String getStreet() {
        return street;
    }

    public String getBuilding() {
        return building;
    }

    public String getFlat() {
        return flat;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
