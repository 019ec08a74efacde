/*
 * Parcelable value holder for one donation line with twelve string fields, so it can be passed in
 * Bundles and Intents. writeToParcel and the Parcel constructor write and read the fields in the
 * same fixed order. Any field may be null, since writeString and readString carry nulls.
 */
package net.lantavia.tarahoum;

import android.os.Parcel;
import android.os.Parcelable;

public class Donation implements Parcelable {

    private String id;
    private String basket;
    private String project;
    private String option;
    private String zakat;
    private String amount;
    private String donationProjectID;
    private String name_ar;
    private String status;
    private String order;
    private String image;
    private String use_gotap;

    /**
     * Package-private no-argument constructor for building a Donation field by field through the
     * setters.
     */
    Donation(){

    }

    /**
     * Sets all twelve fields at once, in the same order they are parcelled.
     */
    public Donation(String id, String basket, String project, String option, String zakat, String amount, String donationProjectID, String name_ar, String status, String order, String image, String use_gotap) {
        this.id = id;
        this.basket = basket;
        this.project = project;
        this.option = option;
        this.zakat = zakat;
        this.amount = amount;
        this.donationProjectID = donationProjectID;
        this.name_ar = name_ar;
        this.status = status;
        this.order = order;
        this.image = image;
        this.use_gotap = use_gotap;
    }

    public String getBasket() {
        return basket;
    }

    public void setBasket(String basket) {
        this.basket = basket;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getZakat() {
        return zakat;
    }

    public void setZakat(String zakat) {
        this.zakat = zakat;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in Donation(Parcel). Adding, removing or reordering a
        // field here without the same change there shifts every later value.
        dest.writeString(this.id);
        dest.writeString(this.basket);
        dest.writeString(this.project);
        dest.writeString(this.option);
        dest.writeString(this.zakat);
        dest.writeString(this.amount);
        dest.writeString(this.donationProjectID);
        dest.writeString(this.name_ar);
        dest.writeString(this.status);
        dest.writeString(this.order);
        dest.writeString(this.image);
        dest.writeString(this.use_gotap);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them.
     */
    protected Donation(Parcel in) {
        this.id = in.readString();
        this.basket = in.readString();
        this.project = in.readString();
        this.option = in.readString();
        this.zakat = in.readString();
        this.amount = in.readString();
        this.donationProjectID = in.readString();
        this.name_ar = in.readString();
        this.status = in.readString();
        this.order = in.readString();
        this.image = in.readString();
        this.use_gotap = in.readString();
    }

    /**
     * Used by the Parcelable framework to rebuild Donation objects and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<Donation> CREATOR = new Parcelable.Creator<Donation>() {
        @Override
        public Donation createFromParcel(Parcel source) {
            return new Donation(source);
        }

        @Override
        public Donation[] newArray(int size) {
            return new Donation[size];
        }
    };

    public String getDonationProjectID() {
        return donationProjectID;
    }

    public void setDonationProjectID(String donationProjectID) {
        this.donationProjectID = donationProjectID;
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

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUse_gotap() {
        return use_gotap;
    }

    public void setUse_gotap(String use_gotap) {
        this.use_gotap = use_gotap;
    }
}
