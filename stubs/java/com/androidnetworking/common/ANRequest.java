/*
 * Stand-in for Fast Android Networking's request and its builder (see AndroidNetworking). Body
 * parameters go as a form body, a JSON object as a JSON body. A status of 400 or more, a body
 * that is not the JSON asked for, or a connection failure goes to onError.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ANRequest {

    public static class Builder {
        private final String method;
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> bodyParameters = new LinkedHashMap<>();
        private JSONObject jsonBody;

        public Builder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public Builder addHeaders(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder addBodyParameter(String name, String value) {
            bodyParameters.put(name, value);
            return this;
        }

        public Builder addJSONObjectBody(JSONObject json) {
            jsonBody = json;
            return this;
        }

        /**
         * The priority is ignored here, while the library orders its request queue by it.
         */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    private interface Parser {
        void deliver(String body) throws JSONException;
    }

    private final Builder builder;

    private ANRequest(Builder builder) {
        this.builder = builder;
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        execute(body -> {
            JSONObject json = new JSONObject(body);
            onMain(() -> listener.onResponse(json));
        }, error -> listener.onError(error));
    }

    public void getAsJSONArray(JSONArrayRequestListener listener) {
        execute(body -> {
            JSONArray json = new JSONArray(body);
            onMain(() -> listener.onResponse(json));
        }, error -> listener.onError(error));
    }

    private void execute(Parser parser, java.util.function.Consumer<ANError> onError) {
        Request.Builder request = new Request.Builder().url(builder.url);
        builder.headers.forEach(request::addHeader);
        request.method(builder.method, body());
        AndroidNetworking.client().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A connection failure carries only its cause here, while the library also sets
                // error code 0 and the detail connectionError.
                onMain(() -> onError.accept(new ANError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                int code = response.code();
                if (code >= 400) {
                    onMain(() -> onError.accept(new ANError(code, body, "responseFromServerError")));
                    return;
                }
                try {
                    parser.deliver(body);
                } catch (JSONException e) {
                    onMain(() -> onError.accept(new ANError(code, body, "parseError")));
                }
            }
        });
    }

    private RequestBody body() {
        if (builder.jsonBody != null) {
            return RequestBody.create(MediaType.get("application/json; charset=utf-8"), builder.jsonBody.toString());
        }
        if (!builder.bodyParameters.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            builder.bodyParameters.forEach((name, value) -> form.add(name, value == null ? "" : value));
            return form.build();
        }
        return builder.method.equals("POST") || builder.method.equals("PATCH") ? RequestBody.create(null, new byte[0]) : null;
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
