package com.pelsavia.base.http;

import android.app.Application;

import com.google.gson.JsonParseException;
import com.hjq.http.exception.DataException;
import com.hjq.http.exception.NetworkException;
import com.pelsavia.base.R;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;
import unnamed.JsonUtil;

/** Turns HTTP responses into the type a caller asked for, and transport failures into the exceptions shown. */
public class RequestHandler {
    private final Application application;

    public RequestHandler(Application application) {
        this.application = application;
    }

    /** The body parsed into type; a String type gets the body's text. */
    public Object requestSuccess(Response response, Type type) throws Exception {
        if (!response.isSuccessful()) {
            throw new NetworkException(application.getString(R.string.http_server_error, response.code()));
        }
        String body = response.body().string();
        if (type == String.class) {
            return body;
        }
        try {
            return JsonUtil.getGson().fromJson(body, type);
        } catch (JsonParseException e) {
            throw new DataException(application.getString(R.string.http_data_explain_error));
        }
    }

    public Exception requestFail(Exception e) {
        return e instanceof IOException ? new NetworkException(application.getString(R.string.http_network_error)) : e;
    }
}
