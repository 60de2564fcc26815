package ru.dalnedor.otf.core.model;

import org.json.simple.JSONObject;

import ru.dalnedor.otf.core.App;

/**
 * Parameters of a form request ("data" field), pre-filled with App.getDefaultPostParams().
 */
public class PostParams extends JSONObject {

    public PostParams() {
        putAll(App.getDefaultPostParams());
    }
}
