package com.sylelix.uni.audio.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the answers sent to JS: {success, code, message, data}. The data map is copied, so a
 * result keeps its values when the module changes the map for a later answer.
 */
public class ResultJsonObject {

    public JSONObject returnSuccess(Map<String, Object> data, String msg) {
        return result(true, 0, data, msg);
    }

    public JSONObject returnFailed(ErrorEnum code, Map<String, Object> data, String msg) {
        return result(false, code.getCode(), data, msg);
    }

    private JSONObject result(boolean success, int code, Map<String, Object> data, String msg) {
        JSONObject result = new JSONObject();
        result.put("success", success);
        result.put("code", code);
        result.put("message", msg);
        result.put("data", new JSONObject(new HashMap<>(data)));
        return result;
    }
}
