/*
 * Holds one user's account data, an int id and six strings. The full constructor and every string
 * setter trim their input. Username and real name are also changed so that each single quote
 * becomes a backslash and a quote, for example "O'Neil " becomes "O\'Neil". Passing a null string
 * to the constructor or to a setter throws NullPointerException.
 */
package com.SynoRo.developers4u.DBObjects;

public class UserObject {

    private int _id;
    private String username;
    private String role;
    private String password ;
    private String real_name;
    private String last_logged_in;
    private String last_updated;

    /**
     * Gives a blank user: id 0 and every string empty, none of them null.
     */
    public UserObject()
    {
        this._id = 0;
        this.username = "";
        this.role = "";
        this.password = "";
        this.real_name = "";
        this.last_logged_in = "";
        this.last_updated = "";
    }

    /**
     * Applies the same trimming and quote escaping as the matching setters, so a value comes out
     * the same whichever way it is set.
     */
    public UserObject(int id, String username, String role, String password, String realname, String last_logged_in, String last_updated)
    {
        this._id = id;
        this.username = username.replace("'", "\\'").trim();
        this.role = role.trim();

        this.password = password.trim();
        this.real_name = realname.replace("'", "\\'").trim();

        this.last_logged_in = last_logged_in.trim();
        this.last_updated = last_updated.trim();
    }

    public void setID(int id){
        this._id = id;
    }

    /**
     * Quotes are escaped before the trim, so a value such as " a'b " is stored as "a\'b".
     */
    public void settUsername(String username){
        this.username = username.replace("'", "\\'").trim();
    }

    public void setRole(String role){
        this.role = role.trim();
    }

    /**
     * Only trimmed, never escaped, so a password's leading and trailing spaces are dropped.
     */
    public void setPassword(String password){
        this.password = password.trim();
    }

    public void setRealName(String realname){
        this.real_name = realname.replace("'", "\\'").trim();
    }

    public void setLastLoggedIn(String last_logged_in){
        this.last_logged_in = last_logged_in.trim();
    }

    public void setLastUpdated(String last_updated){
        this.last_updated = last_updated.trim();
    }

    public int getID(){
        return this._id;
    }

    /**
     * Returns the escaped form. Passing that back into settUsername escapes it again, so O\'Neil
     * becomes O\\'Neil.
     */
    public String getUsername(){
        return this.username;
    }

    public String getRole(){
        return this.role;
    }

    public String getPassword(){
        return this.password;
    }

    public String getRealName(){
        return this.real_name;
    }

    public String getLastLoggedIn(){
        return this.last_logged_in;
    }

    public String getLastUpdated(){
        return this.last_updated;
    }

}
