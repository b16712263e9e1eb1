package com.zalvovan;

import org.json.JSONObject;

/**
 * Base of the forum parameters: the fields that the game sends as JSON, kept as they came. A null
 * JSONObject gives an empty parameter.
 */
public abstract class ForumParameter {
    private final JSONObject json;

    protected ForumParameter(JSONObject json) {
        this.json = (json != null) ? json : new JSONObject();
    }

    public JSONObject toJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
