package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;

/**
 * Ingredient of a constructor (build-your-own product); it goes to the basket as a constructor row.
 */
public class ConstructorItem extends ProductItem {
    @Expose
    private int constructorId;

    public ConstructorItem(int id, String name, float price) {
        super(id, name, price);
    }

    public int getConstructorId() {
        return constructorId;
    }
}
