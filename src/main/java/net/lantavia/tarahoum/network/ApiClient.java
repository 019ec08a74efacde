/*
 * Builds one Retrofit on the first request and hands the same instance to every later caller; a
 * Gson converter turns JSON answers into model objects.
 */
package net.lantavia.tarahoum.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the API's address, the one setting every API call of the app is built from, and the
 * Retrofit for ApiInterface. A run or test gives the address in the api.base.url system property.
 */
public class ApiClient {

    /**
     * Read once when the class loads, so api.base.url must be set before anything touches
     * ApiClient; a later change is ignored.
     */
    public static final String BASE_URL = System.getProperty("api.base.url", "https://api.charity.example/api/v1/");

    private static Retrofit retrofit;

    /**
     * Callbacks are delivered on the main thread, as on a device.
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return retrofit;
    }
}
