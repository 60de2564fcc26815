/*
 * Server answer carrying the colour scheme; getColors returns null when the body has no colors
 * field.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;

import ru.dalnedor.otf.core.webService.result.CommonResult;

public class AppColorResponse extends CommonResult {
    @Expose
    private ColorSchemeBottom colors;

    public ColorSchemeBottom getColors() {
        return colors;
    }
}
