/*
 * Wraps a JSONObject and declares itself Parcelable, but parcelling carries no data. writeToParcel
 * writes nothing and the Parcel constructor reads nothing, so an instance rebuilt through CREATOR
 * holds a null jsonObject.
 */
package com.SynoRo.developers4u.DBObjects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class JSonObjectParser  implements Parcelable {

    private JSONObject jsonObject;

    /**
     * Leaves jsonObject null until setJsonObject is called.
     */
    public JSonObjectParser() { }

    /**
     * Keeps the reference it is given, so changes made through the caller's JSONObject show up
     * here.
     */
    public JSonObjectParser(JSONObject jsonObject)
    {
        this.jsonObject = jsonObject ;
    }

    protected JSonObjectParser(Parcel in) { }

    public static final Creator<JSonObjectParser> CREATOR = new Creator<JSonObjectParser>() {
        @Override
        public JSonObjectParser createFromParcel(Parcel in) {
            return new JSonObjectParser(in);
        }

        @Override
        public JSonObjectParser[] newArray(int size) {
            return new JSonObjectParser[size];
        }
    };

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
