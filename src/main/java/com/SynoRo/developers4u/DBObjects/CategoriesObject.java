/*
 * Holds a category id and description, both trimmed on construction; a null argument throws
 * NullPointerException at trim.
 */
package com.SynoRo.developers4u.DBObjects;

public class CategoriesObject {

    private String CatID;
    private String Description;

    public CategoriesObject(String id, String description)
    {
        this.CatID = id.trim();
        this.Description = description.trim();
    }

    public String getCatID(){
        return this.CatID;
    }

    public String getDescription(){
        return this.Description;
    }

}
