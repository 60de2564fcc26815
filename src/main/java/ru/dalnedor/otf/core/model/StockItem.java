/*
 * Gson-filled promotion; toString puts the name and the description on separate lines.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;

/**
 * A promotion.
 */
public class StockItem {
    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private String description;

    @Override
    public String toString() {
        return name + "\n" + description;
    }
}
