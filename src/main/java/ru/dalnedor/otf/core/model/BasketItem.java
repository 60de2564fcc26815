/*
 * Pairs a product with a count; the count can change, the product is fixed at construction.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;

import ru.dalnedor.otf.core.Utils;

/**
 * One basket row: a product and its count.
 */
public class BasketItem {
    @Expose
    private ProductItem productItem;
    @Expose
    private int count;

    public BasketItem(ProductItem productItem, int count) {
        this.productItem = productItem;
        this.count = count;
    }

    public ProductItem getProductItem() {
        return productItem;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Multiplies in float before formatting: price 150 and count 2 give formatMoney(300f), that is
     * "300" followed by the currency text.
     */
    public String getTotalPrice() {
        return Utils.formatMoney(productItem.getPrice() * count);
    }
}
