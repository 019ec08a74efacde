/*
 * Declares the Retrofit service for three GET endpoints, each returning a Call that the caller
 * must execute or enqueue.
 */
package net.lantavia.tarahoum.network;

import java.util.List;

import net.lantavia.tarahoum.NotificationResponse;
import net.lantavia.tarahoum.ZakatList;
import net.lantavia.tarahoum.models.RelatedProjects;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {
    /**
     * Relative path, resolved against the base URL the Retrofit instance was built with.
     */
    @GET("zakat-categories")
    Call<List<ZakatList>> getZakat();

    /**
     * A null projectId makes Retrofit omit the id parameter.
     */
    @GET("related-projects")
    Call<RelatedProjects> getRelatedProjects(@Query("id") String projectId);

    /**
     * Takes no parameters.
     */
    @GET("notification-history")
    Call<List<NotificationResponse>> getNotification();
}
