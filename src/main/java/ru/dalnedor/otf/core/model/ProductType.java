package ru.dalnedor.otf.core.model;

/**
 * Kind of a basket row. Bonus and promo-gift rows are goods rows of the BONUS_PRODUCT type.
 */
public enum ProductType {
    PRODUCT,
    ADDITIONAL_PRODUCT,
    BONUS_PRODUCT
}
