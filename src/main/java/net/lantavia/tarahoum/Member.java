/*
 * Plain mutable bean with a getter and a setter per field; each value is held exactly as set and
 * starts as null.
 */
package net.lantavia.tarahoum;

/**
 * A board member shown on the about screen.
 */
public class Member {
    private String name;
    private String position;
    private String photo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
