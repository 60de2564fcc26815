/*
 * Answer to order creation: the common fields plus the returned order number.
 */
package ru.dalnedor.otf.core.webService.result;

import com.google.gson.annotations.Expose;

public class CreateOrderResult extends CommonResult {
    @Expose
    private int orderNumber;

    public int getOrderNumber() {
        return orderNumber;
    }
}
