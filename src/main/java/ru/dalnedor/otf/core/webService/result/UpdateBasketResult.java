/*
 * Answer to a basket update, shaped exactly like BasketResult.
 */
package ru.dalnedor.otf.core.webService.result;

import ru.dalnedor.otf.core.model.BasketResult;

public class UpdateBasketResult extends BasketResult {
}
