/*
 * Server answer that adds an address list to the CommonResult status fields.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.webService.result.CommonResult;

public class AddressListResponse extends CommonResult {
    @Expose
    private List<Address> addresses;

    public List<Address> getAddresses() {
        // A missing list is replaced by an empty one that is kept, so callers can iterate without
        // a null check.
        if (addresses == null) addresses = new ArrayList<>();
        return addresses;
    }
}
