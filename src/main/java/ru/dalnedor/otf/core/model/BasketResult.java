/*
 * Fields Gson fills from the server's basket answer. The getters return them as parsed, so absent
 * prices read as 0 and absent lists as null. The other response classes here instead replace a
 * missing list with an empty one.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;

import java.util.List;

import ru.dalnedor.otf.core.webService.result.CommonResult;

/**
 * Server pricing of the basket.
 */
public class BasketResult extends CommonResult {
    @Expose
    private float totalPrice;
    @Expose
    private float deliveryPrice;
    @Expose
    private float noDeliveryPrice;
    @Expose
    private List<ProductItem> products;
    @Expose
    private List<ProductItem> additionalProducts;

    public float getTotalPrice() {
        return totalPrice;
    }

    public float getDeliveryPrice() {
        return deliveryPrice;
    }

    public float getNoDeliveryPrice() {
        return noDeliveryPrice;
    }

    public List<ProductItem> getProducts() {
        return products;
    }

    public List<ProductItem> getAdditionalProducts() {
        return additionalProducts;
    }
}
