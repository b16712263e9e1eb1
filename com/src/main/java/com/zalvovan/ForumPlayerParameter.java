package com.zalvovan;

import org.json.JSONObject;

/**
 * The forum's player fields as the game sends them (JSON), or as the forum server answers them.
 */
public class ForumPlayerParameter extends ForumParameter {

    public ForumPlayerParameter(JSONObject json) {
        super(json);
    }
}
