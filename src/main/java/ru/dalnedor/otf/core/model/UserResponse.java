package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;

import ru.dalnedor.otf.core.webService.result.CommonResult;

/**
 * The user, as the server returns it and as Settings keeps it.
 */
public class UserResponse extends CommonResult {
    @Expose
    private String phone;
    @Expose
    private String name;

    public String getPhone() {
        return phone == null ? "" : phone;
    }
}
