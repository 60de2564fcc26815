/*
 * A product as Gson reads it, or built directly from id, name and price. Two getters cover absent
 * JSON fields: a missing productType reads as PRODUCT, and a missing modifier list is replaced by
 * an empty one that is stored, so modifiers added to it stay with the product. toString gives the
 * label the product lists show.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.Utils;

public class ProductItem {
    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private float price;
    /**
     * Reads 0 when the server omits it.
     */
    @Expose
    private int minimalCount;
    @Expose
    private ProductType productType;
    @Expose
    private List<SimpleModItem> selectedModifiers;

    public ProductItem(int id, String name, float price) {
        this.id = id;
        this.name = name;
        this.price = price;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getMinimalCount() {
        return minimalCount;
    }

    public void setMinimalCount(int minimalCount) {
        this.minimalCount = minimalCount;
    }

    public ProductType getProductType() {
        // Only the getter falls back; the field stays null, so a null passed to setProductType
        // also reads as PRODUCT.
        return productType == null ? ProductType.PRODUCT : productType;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    public List<SimpleModItem> getSelectedModifiers() {
        if (selectedModifiers == null) selectedModifiers = new ArrayList<>();
        return selectedModifiers;
    }

    public void setSelectedModifiers(List<SimpleModItem> selectedModifiers) {
        this.selectedModifiers = selectedModifiers;
    }

    @Override
    public String toString() {
        // Name "Соус" and price 50 give "Соус — 50" and the currency text;
        // AdditionalProductsCategoryAdapter puts "+ " in front of it.
        return name + " — " + Utils.formatMoney(price);
    }
}
