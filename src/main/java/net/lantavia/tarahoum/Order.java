/*
 * Bean for one order: setters fill every field, but only created, total, image and name_ar can be
 * read back. All values are strings, total included, so any sum or sort has to parse them first.
 */
package net.lantavia.tarahoum;

/**
 * A paid order in the donation history.
 */
public class Order {
    private String id;
    private String number;
    private String created;
    /**
     * Kept as the server's text, for example "110.0", rather than as a number.
     */
    private String total;
    private String basket;
    private String image;
    private String name_ar;
    private String transaction;
    private String transactionType;

    public void setId(String id) {
        this.id = id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setBasket(String basket) {
        this.basket = basket;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName_ar() {
        return name_ar;
    }

    public void setName_ar(String name_ar) {
        this.name_ar = name_ar;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }
}
