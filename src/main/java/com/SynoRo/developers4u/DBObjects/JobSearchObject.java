/*
 * Holds one job posting found by a search: two int ids, an employer id and a job id, plus six
 * strings. It is Parcelable so Android can carry it in an Intent or Bundle. writeToParcel and the
 * Parcel constructor keep the same field order, the two ints first and then the strings, and
 * CREATOR rebuilds instances on the receiving side.
 */
package com.SynoRo.developers4u.DBObjects;

import android.os.Parcel;
import android.os.Parcelable;

public class JobSearchObject implements Parcelable {

    private int EmpID;
    private int JobID;
    private String JobDesc;
    private String JobBody;
    private String Categories;
    private String PostCode;
    private String DateCreated;
    private String LastUpdated;

    /**
     * Stores every argument as given; no string is trimmed or checked for null.
     */
    public JobSearchObject(int empid, int jobid, String jobdesc, String jobbody, String categories, String postcode, String datecreated, String lastupdated)
    {
        this.EmpID = empid;
        this.JobID = jobid;

        this.JobDesc = jobdesc;
        this.JobBody = jobbody;

        this.Categories = categories;
        this.PostCode = postcode;
        this.DateCreated = datecreated;
        this.LastUpdated = lastupdated;
    }

    public void setEmpID(int EmpID){
        this.EmpID = EmpID;
    }

    public void setJobID(int JobID){
        this.JobID = JobID;
    }

    public void setJobDesc(String JobDesc){
        this.JobDesc = JobDesc;
    }

    public void setJobBody(String JobBody){
        this.JobBody = JobBody;
    }

    public void setCategories(String Categories){
        this.Categories = Categories;
    }

    public void setPostCode(String PostCode){
        this.PostCode = PostCode;
    }

    public void setDateCreated(String DateCreated){
        this.DateCreated = DateCreated;
    }

    public void setLastUpdated(String LastUpdated){
        this.LastUpdated = LastUpdated;
    }

    public int getEmpID(){
        return this.EmpID;
    }

    public int getJobID(){
        return this.JobID;
    }

    public String getJobDesc(){
        return this.JobDesc;
    }

    public String getJobBody(){
        return this.JobBody;
    }

    public String getCategories(){
        return this.Categories;
    }

    public String getPostCode(){
        return this.PostCode;
    }

    public String getDateCreated(){
        return this.DateCreated;
    }

    public String getLastUpdated(){
        return this.LastUpdated;
    }
    
    /**
     * Reads EmpID and then JobID, matching the write order; swapping these two lines would swap
     * the ids without any error. The six strings follow in the order writeToParcel writes them.
     */
    protected JobSearchObject(Parcel in) {

        this.EmpID = in.readInt();
        this.JobID = in.readInt();
        this.JobDesc = in.readString();
        this.JobBody = in.readString();
        this.Categories = in.readString();
        this.PostCode = in.readString();
        this.DateCreated = in.readString();
        this.LastUpdated = in.readString();

    }

    /**
     * The flags argument is ignored. The order here defines the format the Parcel constructor
     * reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.EmpID);
        dest.writeInt(this.JobID);
        dest.writeString(this.JobDesc);
        dest.writeString(this.JobBody);
        dest.writeString(this.Categories);
        dest.writeString(this.PostCode);
        dest.writeString(this.DateCreated);
        dest.writeString(this.LastUpdated);

    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this exact public static final name. newArray returns an array of the
     * requested size with null entries.
     */
    public static final Creator<JobSearchObject> CREATOR = new Creator<JobSearchObject>() {
        @Override
        public JobSearchObject createFromParcel(Parcel in) {
            return new JobSearchObject(in);
        }

        @Override
        public JobSearchObject[] newArray(int size) {
            return new JobSearchObject[size];
        }
    };
}
