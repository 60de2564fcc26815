/*
 * An order as parsed from the server, with a one-line text form.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;

import ru.dalnedor.otf.core.Utils;

/**
 * An order of the order history.
 */
public class OrderInfo {
    @Expose
    private int orderNumber;
    @Expose
    private float totalPrice;
    @Expose
    private String date;

    public int getOrderNumber() {
        return orderNumber;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    @Override
    public String toString() {
        // Order 15 with total 1250.5 gives "№15 ", the date string as sent, then " — 1 250,5" and
        // the currency text.
        return "№" + orderNumber + " " + date + " — " + Utils.formatMoney(totalPrice);
    }
}
