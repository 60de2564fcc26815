/*
 * Carries one string, image, beside the CommonResult status; it is null when the server omits it.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;

import ru.dalnedor.otf.core.webService.result.CommonResult;

/**
 * Address of the splash picture.
 */
public class LaunchScreenResponse extends CommonResult {
    @Expose
    private String image;

    public String getImage() {
        return image;
    }
}
