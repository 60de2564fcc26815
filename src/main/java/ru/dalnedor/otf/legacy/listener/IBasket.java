/*
 * Declares the basket operations the legacy screens call on their host. It covers adding and
 * removing ordinary, bonus, constructor and additional products, counting each kind by id, and
 * refreshing the basket views and total. Several removals are overloaded with a modifier list or a
 * position, so one particular line can be targeted rather than every line with that id.
 */
package ru.dalnedor.otf.legacy.listener;

import java.util.List;

import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.SimpleModItem;

/**
 * Basket operations the legacy screens ask of their host.
 */
public interface IBasket {
    void updateInfoBasket();

    void addProduct(ProductItem item, int score);

    void addBonusProduct(ProductItem item, int score);

    void addConstructorProduct(ConstructorItem item);

    void addConstructorProduct(ProductItem item, int score);

    void removeProduct(int id);

    void removeProduct(int productId, int position);

    void removeProductWithModifiers(int id, List<SimpleModItem> modifiers, int position);

    void removeProductWithModifiers(int id, List<SimpleModItem> modifiers);

    void removeAdditionalProduct(int parentId, int id);

    void addAdditionalProduct(ProductItem item, int id);

    void removeAdditionalProduct(int pos);

    /**
     * Counts are summed quantities. In the drawer screen's tests, adding 101 twice, then once with
     * a modifier, then once more gives 4.
     */
    int getCountProductItemsById(int id);

    int getCountBonusProductItemsById(int id);

    int getCountAdditionalProductItemsById(int i);

    int getCountConstructorProductItemsById(int id);

    void removeBonusProduct(int id);

    void removeBonusProduct(int id, int position);

    void removeConstructorProduct(int id, int ingrId);

    void removeConstructorProduct(int id);

    /**
     * Redraws the toolbar basket widget from the basket totals.
     */
    void updateInfoWidgetBasket();

    float getTotalSumBasket();
}
