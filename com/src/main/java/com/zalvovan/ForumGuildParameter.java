package com.zalvovan;

import org.json.JSONObject;

/**
 * The forum's guild fields as the game sends them (JSON), or as the forum server answers them.
 */
public class ForumGuildParameter extends ForumParameter {

    public ForumGuildParameter(JSONObject json) {
        super(json);
    }
}
