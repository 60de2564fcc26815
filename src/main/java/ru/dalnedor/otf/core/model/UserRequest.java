/*
 * Gson request body holding only a phone; SetDeliveryAddressRequest extends it.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;

public class UserRequest {
    @Expose
    public String phone;

    public UserRequest(String phone) {
        this.phone = phone;
    }
}
