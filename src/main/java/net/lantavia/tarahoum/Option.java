/*
 * Price option bean filled by setters or by Gson; order can only be written, and amount stays a
 * string, so callers parse it before any arithmetic.
 */
package net.lantavia.tarahoum;

import java.io.Serializable;

/**
 * A price option of a project. Serializable so that Project can write its options with
 * Parcel.writeList; its name is its label in spinners.
 */
public class Option implements Serializable {
    private String id;
    private String name_ar;
    private String status;
    private String order;
    private String amount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName_ar() {
        return name_ar;
    }

    public void setName_ar(String name_ar) {
        this.name_ar = name_ar;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    @Override
    public String toString() {
        // Spinner adapters label an item with its toString, so the label is name_ar, which is null
        // when it was never set.
        return name_ar;
    }
}
