/*
 * Plain holder for a basket's id, status, owner and lines; only lines has a getter, so the JSON
 * text of the lines array is the one value read back.
 */
package net.lantavia.tarahoum;

/**
 * A basket as BasketActivity reads it; lines holds the JSON text of its lines array.
 */
public class Basket {
    private String id;
    private String status;
    private String owner;
    private String lines;

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getLines() {
        return lines;
    }

    public void setLines(String lines) {
        this.lines = lines;
    }
}
