package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;

/**
 * Phone and the SMS code the user typed.
 */
public class LoginRequest extends UserRequest {
    @Expose
    public String code;

    public LoginRequest(String phone, String code) {
        super(phone);
        this.code = code;
    }
}
