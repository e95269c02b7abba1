/*
 * Holds one platforms string, trimmed on construction; a null argument throws
 * NullPointerException.
 */
package com.SynoRo.developers4u.DBObjects;

public class PlatformsObject {

    private String platforms;

    public PlatformsObject(String platforms)
    {
        this.platforms = platforms.trim();
    }

    public String getPlatforms(){
        return this.platforms;
    }


}
