package com.pelsavia.imsdk.netty.request.param;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;

/** One API request: its path, headers and params, sent over the IM link or over HTTP. */
public class RequestParams {
    private static final Gson GSON = new Gson();

    public String path;
    public ParamType paraType = ParamType.FORM;
    public final Map<String, String> headers = new LinkedHashMap<>();
    public final Map<String, Object> params = new LinkedHashMap<>();

    public static RequestParams obtain() {
        return new RequestParams();
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setParaType(ParamType paraType) {
        this.paraType = paraType;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void addParam(String key, Object value) {
        params.put(key, value);
    }

    /** The params as JSON: values as they are for a JSON body, as their text for a form. */
    public JsonObject paramsJson() {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            json.add(e.getKey(), paraType == ParamType.JSON ? GSON.toJsonTree(e.getValue()) : new JsonPrimitive(text(e.getValue())));
        }
        return json;
    }

    /** A form value's text: strings, numbers and booleans as written, anything else as JSON. */
    public static String text(Object value) {
        if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character) {
            return String.valueOf(value);
        }
        JsonElement json = GSON.toJsonTree(value);
        return json.isJsonPrimitive() ? json.getAsString() : json.toString();
    }
}
