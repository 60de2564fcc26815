/*
 * List answer whose items are StockItem promotions, with nothing added.
 */
package ru.dalnedor.otf.core.webService.result;

import ru.dalnedor.otf.core.model.ListResult;
import ru.dalnedor.otf.core.model.StockItem;

public class GetStockItemsResult extends ListResult<StockItem> {
}
