package ru.dalnedor.otf.core.webService.result;

import ru.dalnedor.otf.core.model.ListResult;
import ru.dalnedor.otf.core.model.ProductItem;

/**
 * Promo (gift) products: rows of these products cannot be edited in the basket.
 */
public class PromoItemsResult extends ListResult<ProductItem> {
}
