package ru.dalnedor.otf.core;

import org.junit.Test;

import java.util.Collections;

import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.ProductType;
import ru.dalnedor.otf.core.model.SimpleModItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BasketTest {

    @Test
    public void rowsCountsAndRemoval() {
        Basket basket = new Basket();
        basket.addProduct(new ProductItem(101, "Борщ", 250), 1);
        basket.addProduct(new ProductItem(101, "Борщ", 250), 2); // same product: one row
        ProductItem withSourCream = new ProductItem(101, "Борщ", 250);
        withSourCream.setSelectedModifiers(Collections.singletonList(new SimpleModItem(1, "Сметана", 1)));
        basket.addProduct(withSourCream, 1); // other modifiers: own row
        basket.addAdditionalProduct(new ProductItem(301, "Хлеб", 30), 1);
        assertEquals(3, basket.getCountProducts());
        assertEquals(5, basket.getCountItems());
        assertEquals("3 товара", basket.getTextCountProducts());

        basket.setProductCountByID(101, 0); // 0 removes every row of the product
        assertEquals(1, basket.getCountProducts());

        ProductItem gift = new ProductItem(401, "Пирожок", 0);
        gift.setProductType(ProductType.BONUS_PRODUCT);
        basket.updateProducts(Collections.singletonList(gift)); // a gift the basket lacks becomes a row
        assertEquals(2, basket.getCountProducts());
        assertTrue(basket.removeBonusItems());
        assertFalse(basket.removeBonusItems());
        assertEquals(1, basket.getCountProducts());
    }
}
