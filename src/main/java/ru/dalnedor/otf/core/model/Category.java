/*
 * A named group of products as Gson reads it; id is parsed but has no getter.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Category {
    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private List<ProductItem> productItemList;

    public String getName() {
        return name;
    }

    public List<ProductItem> getProductItemList() {
        // A missing list becomes an empty one, stored and returned on later calls.
        if (productItemList == null) productItemList = new ArrayList<>();
        return productItemList;
    }
}
