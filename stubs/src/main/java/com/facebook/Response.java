/* Stand-in for the Facebook SDK's Response to a Graph request (see Users for why Facebook is a stand-in). */
package com.facebook;

import org.json.JSONObject;

public class Response {
    private final JSONObject json;
    private final FacebookRequestError error;

    Response(JSONObject json, FacebookRequestError error) {
        this.json = json;
        this.error = error;
    }

    /** The Graph object answered, or null on an error. */
    public JSONObject getJSONObject() {
        return json;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
