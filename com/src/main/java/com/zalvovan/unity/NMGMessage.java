package com.zalvovan.unity;

import com.zalvovan.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One answer to Unity from the nmg_ bridge: a JSON object with the caller's handlerNum, the
 * Result (when there is one) under "result", and the values added with put.
 */
public class NMGMessage {
    private final JSONObject json = new JSONObject();

    public NMGMessage(int handlerNum) {
        put("handlerNum", handlerNum);
    }

    public NMGMessage(int handlerNum, Result result) {
        this(handlerNum);
        if (result != null) {
            JSONObject resultJSON = new JSONObject();
            try {
                resultJSON.put("code", result.getCode());
                resultJSON.put("domain", result.getDomain());
                resultJSON.put("message", result.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            put("result", resultJSON);
        }
    }

    /**
     * Adds a value; lists and maps become JSON arrays and objects.
     */
    public void put(String key, Object value) {
        try {
            json.put(key, JSONObject.wrap(value));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSON text that Unity receives.
     */
    @Override
    public String toString() {
        return json.toString();
    }
}
