/*
 * Generic wrapper for list answers, with T as the element type of items.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.webService.result.CommonResult;

public class ListResult<T> extends CommonResult {
    @Expose
    private List<T> items;

    public List<T> getItems() {
        // A null list becomes an empty one, created once and kept.
        if (items == null) items = new ArrayList<>();
        return items;
    }
}
