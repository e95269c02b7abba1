/*
 * Holds one candidate's skills profile, an int id plus seven strings, and lets Android pass it
 * between components through the Parcelable contract. writeToParcel and the Parcel constructor
 * handle the fields in one fixed order, the int first and then the seven strings, and the platform
 * rebuilds instances through CREATOR. The no-argument constructor gives an empty profile whose
 * Categories value is JSON text rather than an empty string.
 */
package com.SynoRo.developers4u.DBObjects;

import android.os.Parcel;
import android.os.Parcelable;

public class CandidateSkillsObject implements Parcelable {

    private int CanID;
    private String GenEssay;
    private String Skills;
    private String Categories;
    private String Platforms;
    private String Quals;
    private String Demo;
    private String LastUpdated;

    /**
     * Stores every argument exactly as given, with no trimming or null checks, so any string field
     * may end up null.
     */
    public CandidateSkillsObject(int canid, String genessay, String skills, String categories, String platforms, String quals, String demo, String LastUpdated)
    {
        this.CanID = canid;
        this.GenEssay = genessay;
        this.Skills = skills;

        this.Categories = categories;
        this.Platforms = platforms;
        this.Quals = quals;

        this.Demo = demo;
        this.LastUpdated = LastUpdated;
    }

    /**
     * Produces a blank profile: the id is 0 and every string is empty except Categories.
     */
    public CandidateSkillsObject()
    {
        this.CanID = 0;
        this.GenEssay ="";
        this.Skills = "";

        // Categories starts as a JSON object with six keys, each set to 0, instead of an empty
        // string.
        this.Categories = "{\"ChkBespoke\":0,\"ChkBorland\":0,\"ChkMicrosoft\":0,\"ChkMobile\":0,\"ChkOpenSrc\":0,\"ChkWepApp\":0}";
        this.Platforms = "";
        this.Quals = "";

        this.Demo = "";
        this.LastUpdated ="";
    }

    public void setCanID(int CanID){
        this.CanID = CanID;
    }

    public void setGenEssay(String GenEssay){
        this.GenEssay = GenEssay;
    }

    public void setSkills(String Skills){
        this.Skills = Skills;
    }

    /**
     * Stores the value as given; nothing checks that it keeps the JSON shape set by the
     * no-argument constructor.
     */
    public void setCategories(String Categorys){
        this.Categories = Categorys;
    }

    public void setPlatforms(String Platforms){
        this.Platforms = Platforms;
    }

    public void setQuals(String Quals){
        this.Quals = Quals;
    }

    public void setDemo(String Demo){
        this.Demo = Demo;
    }

    public void setLastUpdated(String LastUpdated){
        this.LastUpdated = LastUpdated;
    }

    public int getCanID(){
        return this.CanID;
    }

    public String getGenEssay(){
        return this.GenEssay;
    }

    public String getSkills(){
        return this.Skills;
    }

    public String getCategories(){
        return this.Categories;
    }

    public String getPlatforms(){
        return this.Platforms;
    }

    public String getQuals(){
        return this.Quals;
    }

    public String getDemo(){
        return this.Demo;
    }

    public String getLastUpdated(){
        return this.LastUpdated;
    }
    
    /**
     * Reads the fields in exactly the order writeToParcel writes them; if either side is reordered
     * or gains a field, values land in the wrong fields. A string written as null comes back as
     * null.
     */
    protected CandidateSkillsObject(Parcel in) {

        this.CanID = in.readInt();
        this.GenEssay = in.readString();
        this.Skills = in.readString();
        this.Categories = in.readString();
        this.Platforms = in.readString();
        this.Quals = in.readString();
        this.Demo = in.readString();
        this.LastUpdated = in.readString();

    }

    /**
     * The flags argument is ignored. Parcel.writeString accepts null, so null fields survive the
     * round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.CanID);
        dest.writeString(this.GenEssay);
        dest.writeString(this.Skills);
        dest.writeString(this.Categories);
        dest.writeString(this.Platforms);
        dest.writeString(this.Quals);
        dest.writeString(this.Demo);
        dest.writeString(this.LastUpdated);

    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this public static final field to be named CREATOR. newArray returns an
     * array of the given size filled with nulls.
     */
    public static final Creator<CandidateSkillsObject> CREATOR = new Creator<CandidateSkillsObject>() {
        @Override
        public CandidateSkillsObject createFromParcel(Parcel in) {
            return new CandidateSkillsObject(in);
        }

        @Override
        public CandidateSkillsObject[] newArray(int size) {
            return new CandidateSkillsObject[size];
        }
    };
}
