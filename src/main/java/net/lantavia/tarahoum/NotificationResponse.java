/*
 * Has only getters because Gson fills the fields by reflection; data stays unparsed, so readers
 * decode it themselves.
 */
package net.lantavia.tarahoum;

/**
 * One entry of notification-history, built by Gson. data is a JSON string holding the target's
 * "id" and "type".
 */
public class NotificationResponse {
    private String title;
    private String body;
    private String created;
    private String data;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCreated() {
        return created;
    }

    public String getData() {
        return data;
    }
}
