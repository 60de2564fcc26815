package ru.dalnedor.otf.core.webService.result;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

/**
 * Application settings (name to value) and template values (template name to attribute to value).
 */
public class ApplicationSettingsResult extends CommonResult {
    @Expose
    private Map<String, String> settings;
    @Expose
    private Map<String, Map<String, String>> templates;

    public Map<String, String> getSettings() {
        if (settings == null) settings = new HashMap<>();
        return settings;
    }

    public Map<String, Map<String, String>> getTemplates() {
        if (templates == null) templates = new HashMap<>();
        return templates;
    }
}
