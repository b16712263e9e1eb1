package com.zalvovan;

import org.json.JSONObject;

/**
 * The forum's character fields as the game sends them (JSON), or as the forum server answers them.
 */
public class ForumCharacterParameter extends ForumParameter {

    public ForumCharacterParameter(JSONObject json) {
        super(json);
    }
}
