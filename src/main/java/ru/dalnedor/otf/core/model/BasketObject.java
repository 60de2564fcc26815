package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Request body of updateBasket: the basket rows, region, promo code and cutlery count.
 */
public class BasketObject {
    @Expose
    public String appID;
    @Expose
    public String platform_type;
    @Expose
    public List<BasketItem> products;
    @Expose
    public List<BasketItem> constructorProducts;
    @Expose
    public List<BasketItem> additionalProducts;
    @Expose
    public int regionId;
    @Expose
    public String promoCode;
    @Expose
    public int instrumentsCount;
}
