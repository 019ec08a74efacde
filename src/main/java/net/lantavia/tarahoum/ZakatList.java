/*
 * Read-only category bean filled by Gson; id is a long, so numeric ids map directly.
 */
package net.lantavia.tarahoum;

import com.google.gson.annotations.SerializedName;

/**
 * A zakat category from zakat-categories, built by Gson.
 */
public class ZakatList {
    private long id;
    /**
     * Maps the JSON key name_ar onto the camel-case field.
     */
    @SerializedName("name_ar")
    private String nameAr;
    private String image;

    public long getId() {
        return id;
    }

    public String getNameAr() {
        return nameAr;
    }

    public String getImage() {
        return image;
    }
}
