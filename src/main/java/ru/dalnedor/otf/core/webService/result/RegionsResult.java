/*
 * Answer with the delivery regions. When none arrived, getRegionsList stores an empty list and
 * returns it, so later calls get the same instance.
 */
package ru.dalnedor.otf.core.webService.result;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.Region;

public class RegionsResult extends CommonResult {
    @Expose
    private List<Region> regionsList;

    public List<Region> getRegionsList() {
        if (regionsList == null) regionsList = new ArrayList<>();
        return regionsList;
    }
}
