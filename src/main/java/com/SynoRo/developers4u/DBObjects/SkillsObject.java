/*
 * Holds one skills string, trimmed on construction; a null argument throws NullPointerException.
 */
package com.SynoRo.developers4u.DBObjects;

public class SkillsObject {

    private String skills;

    public SkillsObject(String skills)
    {
        this.skills = skills.trim();
    }

    public String getSkills(){
        return this.skills;
    }

}
