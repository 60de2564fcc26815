/*
 * Modifier choice with id, name and count, set in the constructor and read through getters only;
 * Gson serializes all three @Expose fields.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;

/**
 * Selected modifier of a product.
 */
public class SimpleModItem {
    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private int count;

    public SimpleModItem(int id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
