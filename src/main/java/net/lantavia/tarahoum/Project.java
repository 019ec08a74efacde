/*
 * Parcelable data holder for one donation project, mostly string fields plus a list of image URLs
 * and a list of options, filled by setters or constructors and passed between screens in a Parcel.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, since a
 * Parcel carries no field names. images and has_zakat take no part in either, so after a round
 * trip they come back as null and false. The copy constructor copies field values and shares the
 * two list references rather than duplicating them.
 */
package net.lantavia.tarahoum;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import net.lantavia.tarahoum.models.Image;

public class Project implements Parcelable {

    /**
     * Image models, set only through setImages; no constructor fills them and they are not
     * parceled.
     */
    private List<Image> images;
    private String name_ar;
    private String id;
    private String completed;
    private String close_date;
    private String project_type;
    private String amount;
    private String remaining_amount;
    private String total_donations;
    private String total_donators;
    private String options_has_goal;
    private String first_image;

    public String getId() {
        return id;
    }

    public String getName_ar() {
        return name_ar;
    }

    public void setName_ar(String name_ar) {
        this.name_ar = name_ar;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompleted() {
        return completed;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    public String getClose_date() {
        return close_date;
    }

    public void setClose_date(String close_date) {
        this.close_date = close_date;
    }

    public String getProject_type() {
        return project_type;
    }

    public void setProject_type(String project_type) {
        this.project_type = project_type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRemaining_amount() {
        return remaining_amount;
    }

    public void setRemaining_amount(String remaining_amount) {
        this.remaining_amount = remaining_amount;
    }

    public String getTotal_donations() {
        return total_donations;
    }

    public void setTotal_donations(String total_donations) {
        this.total_donations = total_donations;
    }

    public String getTotal_donators() {
        return total_donators;
    }

    public void setTotal_donators(String total_donators) {
        this.total_donators = total_donators;
    }

    public String getOptions_has_goal() {
        return options_has_goal;
    }

    public void setOptions_has_goal(String options_has_goal) {
        this.options_has_goal = options_has_goal;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order: the eleven summary fields first, then category, image URLs, the three
     * descriptions, option block, close type, status, options and hasOptions; the Parcel
     * constructor reads exactly this sequence, so a new field must be added at the same place in
     * both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name_ar);
        dest.writeString(this.id);
        dest.writeString(this.completed);
        dest.writeString(this.close_date);
        dest.writeString(this.project_type);
        dest.writeString(this.amount);
        dest.writeString(this.remaining_amount);
        dest.writeString(this.total_donations);
        dest.writeString(this.total_donators);
        dest.writeString(this.options_has_goal);
        dest.writeString(this.first_image);
        dest.writeString(this.category);
        dest.writeStringList(this.images_strList);
        dest.writeString(this.brief_description_ar);
        dest.writeString(this.target_description_ar);
        dest.writeString(this.specification_description_ar);
        dest.writeString(this.specified_option_block);
        dest.writeString(this.close_type);
        dest.writeString(this.status);
        // writeList writes each element by its runtime type, so every Option in the list must be a
        // type Parcel can write, or marshalling throws.
        dest.writeList(this.options);
        dest.writeString(this.hasOptions);
    }

    /**
     * Empty constructor for building a project with setters; every field starts null and has_zakat
     * false.
     */
    public Project() {
    }

    protected Project(Parcel in) {
        this.name_ar = in.readString();
        this.id = in.readString();
        this.completed = in.readString();
        this.close_date = in.readString();
        this.project_type = in.readString();
        this.amount = in.readString();
        this.remaining_amount = in.readString();
        this.total_donations = in.readString();
        this.total_donators = in.readString();
        this.options_has_goal = in.readString();
        this.first_image = in.readString();
        this.category = in.readString();
        // readStringList fills an existing list, so a fresh one is created first.
        this.images_strList = new ArrayList<String>();
        in.readStringList(this.images_strList);
        this.brief_description_ar = in.readString();
        this.target_description_ar = in.readString();
        this.specification_description_ar = in.readString();
        this.specified_option_block = in.readString();
        this.close_type = in.readString();
        this.status = in.readString();
        // Rebuilds the list written by writeList, passing null as the class loader.
        this.options = in.readArrayList(null);
        this.hasOptions = in.readString();
    }

    /**
     * Parcel and Intent use CREATOR to rebuild a Project; newArray only allocates an array of
     * nulls.
     */
    public static final Parcelable.Creator<Project> CREATOR = new Parcelable.Creator<Project>() {
        @Override
        public Project createFromParcel(Parcel source) {
            return new Project(source);
        }

        @Override
        public Project[] newArray(int size) {
            return new Project[size];
        }
    };

    /**
     * Sets only the eleven summary fields; category, descriptions, lists and flags stay null or
     * false until set.
     */
    public Project(String name_ar, String id, String completed, String close_date, String project_type, String amount,
                  String remaining_amount, String total_donations, String total_donators, String options_has_goal, String first_image) {
        this.name_ar = name_ar;
        this.id = id;
        this.completed = completed;
        this.close_date = close_date;
        this.project_type = project_type;
        this.amount = amount;
        this.remaining_amount = remaining_amount;
        this.total_donations = total_donations;
        this.total_donators = total_donators;
        this.options_has_goal = options_has_goal;
        this.first_image = first_image;
    }

    /**
     * Copies every parceled field through the getters; images_strList and options become the same
     * list objects as the source's, so changing one project's list changes the other's. images and
     * has_zakat are not copied.
     */
    public Project(Project project) {
        this.name_ar = project.getName_ar();
        this.id = project.getId();
        this.completed = project.getCompleted();
        this.close_date = project.getClose_date();
        this.project_type = project.getProject_type();
        this.amount = project.getAmount();
        this.remaining_amount = project.getRemaining_amount();
        this.total_donations = project.getTotal_donations();
        this.total_donators = project.getTotal_donators();
        this.options_has_goal = project.getOptions_has_goal();
        this.first_image = project.getFirst_image();
        this.category = project.getCategory();
        this.images_strList = project.getImages_strList();
        this.brief_description_ar = project.getBrief_description_ar();
        this.target_description_ar = project.getTarget_description_ar();
        this.specification_description_ar = project.getSpecification_description_ar();
        this.specified_option_block = project.getSpecified_option_block();
        this.close_type = project.getClose_type();
        this.status = project.getStatus();
        this.options = project.getOptions();
        this.hasOptions = project.getHasOptions();
    }

    public String getFirst_image() {
        return first_image;
    }

    public void setFirst_image(String first_image) {
        this.first_image = first_image;
    }

    /**
     * Though declared after the constructors, these fields are part of the parcel order above,
     * starting at category.
     */
    private String category;
    private ArrayList<String> images_strList;
    private String brief_description_ar;
    private String target_description_ar;
    private String specification_description_ar;
    private String specified_option_block;
    private String close_type;
    private String status;
    private ArrayList<Option> options;
    private String hasOptions;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public ArrayList<String> getImages_strList() {
        return images_strList;
    }

    public void setImages_strList(ArrayList<String> images_strList) {
        this.images_strList = images_strList;
    }

    public String getBrief_description_ar() {
        return brief_description_ar;
    }

    public void setBrief_description_ar(String brief_description_ar) {
        this.brief_description_ar = brief_description_ar;
    }

    public String getTarget_description_ar() {
        return target_description_ar;
    }

    public void setTarget_description_ar(String target_description_ar) {
        this.target_description_ar = target_description_ar;
    }

    public String getSpecification_description_ar() {
        return specification_description_ar;
    }

    public void setSpecification_description_ar(String specification_description_ar) {
        this.specification_description_ar = specification_description_ar;
    }

    public String getSpecified_option_block() {
        return specified_option_block;
    }

    public void setSpecified_option_block(String specified_option_block) {
        this.specified_option_block = specified_option_block;
    }

    public String getClose_type() {
        return close_type;
    }

    public void setClose_type(String close_type) {
        this.close_type = close_type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<Option> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<Option> options) {
        this.options = options;
    }

    public String getHasOptions() {
        return hasOptions;
    }

    public void setHasOptions(String hasOptions) {
        this.hasOptions = hasOptions;
    }

    /**
     * Primitive, so it is false until set, and it is not parceled.
     */
    private boolean has_zakat;

    public boolean isHas_zakat(){

        return has_zakat;

    }

    public List<Image> getImages() {

        return images;


    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    /**
     * Takes a boxed Boolean and unboxes it on assignment, so passing null throws
     * NullPointerException.
     */
    public void setHas_zakat(Boolean has_zakat) {

        this.has_zakat = has_zakat;

    }
}
