/*
 * Delivery district that Gson fills through its @Expose fields: id, name, latitude and longitude,
 * plus deliveryPrice and minimalSum held as strings. Only id, name and deliveryPrice have getters.
 * toString returns just the name, so list adapters such as ArrayAdapter show a region by its name.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;

/**
 * Delivery district.
 */
public class Region {
    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private float latitude;
    @Expose
    private float longitude;
    @Expose
    private String deliveryPrice;
    @Expose
    private String minimalSum;

    public Region(int id, String name, float latitude, float longitude, String deliveryPrice, String minimalSum) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.deliveryPrice = deliveryPrice;
        this.minimalSum = minimalSum;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDeliveryPrice() {
        return deliveryPrice;
    }

    @Override
    public String toString() {
        return name;
    }
}
