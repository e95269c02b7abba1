/*
 * Holds a job application record, an int id plus seven strings, and makes it Parcelable so Android
 * can pass it between components. Objects are built only from the full constructor or from a
 * Parcel, and the setters can then replace any field. writeToParcel and the Parcel constructor
 * must agree on field order, and CREATOR is the entry point the platform uses to rebuild
 * instances.
 */
package com.SynoRo.developers4u.DBObjects;

import android.os.Parcel;
import android.os.Parcelable;

public class JobApplicationsObject implements Parcelable {

    private int CanID;
    private String GenEssay;
    private String Skills;
    private String Categories;
    private String Platforms;
    private String Quals;
    private String Demo;
    private String LastUpdated;

    /**
     * Assigns every argument as given, with no trimming or null checks. No no-argument constructor
     * exists, so callers must supply all eight values.
     */
    public JobApplicationsObject(int canid, String genessay, String skills, String categories, String platforms, String quals, String demo, String LastUpdated)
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

    public void setCanID(int CanID){
        this.CanID = CanID;
    }

    public void setGenEssay(String GenEssay){
        this.GenEssay = GenEssay;
    }

    public void setSkills(String Skills){
        this.Skills = Skills;
    }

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
     * Reads the int first and then the seven strings, in the same order writeToParcel writes them.
     * Moving a line on either side silently shifts values into the wrong fields.
     */
    protected JobApplicationsObject(Parcel in) {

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
     * The flags argument is unused. Null strings are written as null and read back as null.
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
     * Returns 0 because nothing here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform finds this field by its exact name, CREATOR. newArray only allocates the array,
     * so every slot starts as null.
     */
    public static final Creator<JobApplicationsObject> CREATOR = new Creator<JobApplicationsObject>() {
        @Override
        public JobApplicationsObject createFromParcel(Parcel in) {
            return new JobApplicationsObject(in);
        }

        @Override
        public JobApplicationsObject[] newArray(int size) {
            return new JobApplicationsObject[size];
        }
    };
}
