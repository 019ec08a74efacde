/*
 * Stand-in for the Fast Android Networking library, which no registry here serves: only the
 * members this app calls. Requests are real HTTP through OkHttp; callbacks come on the main
 * looper, as the library delivers them on a device.
 */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    private static OkHttpClient client;

    /**
     * The context goes unused here, unlike the library, which builds its client's cache from it.
     */
    public static void initialize(Context context) {
        client();
    }

    public static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder("GET", url);
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder("POST", url);
    }

    public static ANRequest.Builder patch(String url) {
        return new ANRequest.Builder("PATCH", url);
    }

    public static ANRequest.Builder delete(String url) {
        return new ANRequest.Builder("DELETE", url);
    }
}
