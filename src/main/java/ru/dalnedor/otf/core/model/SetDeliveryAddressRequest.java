package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The whole address list of a phone, as it is to be stored.
 */
public class SetDeliveryAddressRequest extends UserRequest {
    @Expose
    public List<Address> addresses;

    public SetDeliveryAddressRequest(String phone, List<Address> addresses) {
        super(phone);
        this.addresses = addresses;
    }
}
