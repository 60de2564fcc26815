/*
 * Base of every server answer: Gson fills success, errorCode, errDescription and message from the
 * JSON. The fields are public and also have getters, except message, which has none. toString
 * reports the first three and leaves message out.
 */
package ru.dalnedor.otf.core.webService.result;

import com.google.gson.annotations.Expose;

/**
 * Fields every server answer carries.
 */
public class CommonResult {
    @Expose
    public boolean success;
    @Expose
    public int errorCode;
    @Expose
    public String errDescription;
    @Expose
    public String message;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrDescription() {
        return errDescription;
    }

    @Override
    public String toString() {
        return "success=" + success + ", errorCode=" + errorCode + ", errDescription=" + errDescription;
    }
}
