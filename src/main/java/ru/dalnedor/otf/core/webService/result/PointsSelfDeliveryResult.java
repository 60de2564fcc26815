/*
 * Answer that lists self-delivery points as Address objects. When the JSON had no list, the getter
 * stores an empty one, so callers can iterate without checking for null.
 */
package ru.dalnedor.otf.core.webService.result;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.Address;

public class PointsSelfDeliveryResult extends CommonResult {
    @Expose
    private List<Address> pointsSelfDelivery;

    public List<Address> getPointsSelfDelivery() {
        if (pointsSelfDelivery == null) pointsSelfDelivery = new ArrayList<>();
        return pointsSelfDelivery;
    }
}
