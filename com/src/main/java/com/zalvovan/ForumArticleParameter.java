package com.zalvovan;

import org.json.JSONObject;

/**
 * The forum's article fields as the game sends them (JSON), or as the forum server answers them.
 */
public class ForumArticleParameter extends ForumParameter {

    public ForumArticleParameter(JSONObject json) {
        super(json);
    }
}
