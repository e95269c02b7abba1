/*
 * Lets a JSONArray travel in a Parcel, so it can be put in an Intent or Bundle: writeToParcel
 * flattens it to its JSON text, and CREATOR rebuilds it through the Parcel constructor, which
 * parses that text back.
 */
package com.SynoRo.developers4u.DBObjects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parcelable wrapper that holds one JSONArray, written to a Parcel as its JSON text.
 */
public class JSonArrayParser implements Parcelable {

    private JSONArray jsonArray;

    public JSonArrayParser(JSONArray jsonArray)
    {
        this.jsonArray = jsonArray ;
    }

    /**
     * Parses the single string writeToParcel wrote; invalid JSON is only printed, so jsonArray
     * stays null and getJsonArray then returns null.
     */
    protected JSonArrayParser(Parcel in) {
        try {
            jsonArray = new JSONArray(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static final Creator<JSonArrayParser> CREATOR = new Creator<JSonArrayParser>() {
        @Override
        public JSonArrayParser createFromParcel(Parcel in) {
            return new JSonArrayParser(in);
        }

        @Override
        public JSonArrayParser[] newArray(int size) {
            return new JSonArrayParser[size];
        }
    };

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // One string holds the whole array, so the reading side must read exactly one string.
        parcel.writeString(jsonArray.toString());
    }
}
