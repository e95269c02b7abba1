/*
 * Keeps the app's local SQLite data: one user record plus three lookup lists of categories,
 * platforms and skills, all created together on first open at schema version 3. Each public method
 * opens the database itself through getWritableDatabase or getReadableDatabase and stores it in
 * the shared db field. Each list has an insert method that stops at the first failed row, a getter
 * that reads all rows, and a delete that empties the table. newUser and updateUser hand off to
 * each other depending on whether a user row exists, and they insert only into an empty user
 * table.
 */
package com.SynoRo.developers4u.DBFunctions;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.SynoRo.developers4u.DBObjects.CategoriesObject;
import com.SynoRo.developers4u.DBObjects.PlatformsObject;
import com.SynoRo.developers4u.DBObjects.SkillsObject;
import com.SynoRo.developers4u.DBObjects.UserObject;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    private static String DB_PATH = "";

    /**
     * Passed to SQLiteOpenHelper as the database file name.
     */
    public static String DB_NAME = "DEVELOPERS4U.db";

    private SQLiteDatabase db;

    private Context context;    // stores the context passed to the constructor

    /**
     * Passed to SQLiteOpenHelper; when it exceeds the version stored in the file, the framework
     * calls onUpgrade on the next open.
     */
    private static final int DB_VERSION = 3;

    /**
     * Declared in onCreate as the default value of the user id column.
     */
    public static int DEFAULT_KEY_VAL = 1;

    private static final String USER_TABLE = "USER_TABLE";

    /**
     * Key column names are public so callers can refer to them; the platforms and skills tables
     * have only their key column.
     */
    public static String KEY_USER_ID = "_id";

    private static final String CATEGORIES_TABLE = "CATEGORIES_TABLE";

    public static String CATEGORIES_ID = "cat_id";

    private static final String PLATFORMS_TABLE = "PLATFORMS_TABLE";

    public static String PLATFORMS_ID = "platforms";

    private static final String SKILLS_TABLE = "SKILLS_TABLE";

    public static String SKILLS_ID = "skills";

    /**
     * SQLite's built-in catalog of schema objects, queried by getTableExists.
     */
    private static final String MASTER_TABLE = "sqlite_master";


    /**
     * Opening is lazy: the file is created and onCreate runs only when a get...Database call first
     * needs the database.
     */
    public DBHelper(Context context) {

        super(context, DB_NAME, null, DB_VERSION);

        this.context = context;
    }


    /**
     * The framework calls this once, when the database file does not yet exist. The four CREATE
     * statements run in order. If one throws SQLiteException, the message is logged, the later
     * statements are skipped, and opening still continues.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        try{

            //user record

            String userSql = "CREATE TABLE " + USER_TABLE + "(" +
                    "\"" + KEY_USER_ID + "\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE DEFAULT " + DEFAULT_KEY_VAL +
                    ", \"username\" TEXT, \"role\" TEXT, \"password\" TEXT, \"real_name\" TEXT, \"last_logged_in\" TEXT, \"last_updated\" TEXT" +
                    ");";

            db.execSQL(userSql);

            //categories

            String categoriesSql = "CREATE TABLE " + CATEGORIES_TABLE + "(" + "\"" + CATEGORIES_ID + "\" TEXT PRIMARY KEY NOT NULL UNIQUE" + ", \"description\" TEXT" +
                    " NOT NULL" +
                    ");";

            // Category ids are unique text keys, so inserting an id that is already stored fails.
            db.execSQL(categoriesSql);

            //platforms

            String platformsSql = "CREATE TABLE " + PLATFORMS_TABLE + "(" + "\"" + PLATFORMS_ID + "\" TEXT PRIMARY KEY NOT NULL UNIQUE" +
                    ");";

            db.execSQL(platformsSql);

            //skills

            String skillsSql = "CREATE TABLE " + SKILLS_TABLE + "(" + "\"" + SKILLS_ID + "\" TEXT PRIMARY KEY NOT NULL UNIQUE" +
                    ");";

            db.execSQL(skillsSql);

        }
        catch(SQLiteException err){

            Log.e("sqlError",err.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    /*
------------------------------------------------------------------------------
            Create
------------------------------------------------------------------------------
*/

    /* Create a new or update a current user record

     */

    public boolean newUser(UserObject user){

        // With an empty table the row is inserted and then written again through updateUser; with
        // a row already present it goes straight to updateUser. It returns false when the insert
        // reports -1 or the update changes no rows.
        db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        //key

        cv.put(KEY_USER_ID, user.getID());

        //string

        cv.put("username",user.getUsername());
        cv.put("role", user.getRole());
        cv.put("password", user.getPassword());
        cv.put("real_name", user.getRealName());
        cv.put("last_logged_in", user.getLastLoggedIn());
        cv.put("last_updated", user.getLastUpdated());

        // getRecordCount reassigns db while counting; the count decides between insert and update.
        int total = getRecordCount(USER_TABLE);

        if(total<1){

            long id = db.insert(USER_TABLE,null, cv);

            if(id==-1){

                //not inserted

                db.close();

                return false;

            }
            else{

            db.close();

            // After a successful insert, updateUser rewrites the row and its result becomes the
            // return value.
            return updateUser(user);
            }

        }
        else{
            //record exists update it

            db.close();

            return updateUser(user);
        }

    }

    /**
     * Reads only the first row, taking columns by position in select order (0 = _id through 6 =
     * last_updated). With no row or on a cursor index error, it returns a placeholder with id 0,
     * empty strings and both timestamps set to 1900-01-01 00:00:00, so callers never receive null.
     */
    public UserObject getUser(){

        db = this.getReadableDatabase();

        String[] select = {
                "_id", "username", "role", "password", "real_name", "last_logged_in", "last_updated"

        };

        Cursor cursor = db.query(USER_TABLE, select, null, null, null, null, null);

        if (cursor != null) {

            try {
                if(cursor.moveToFirst()){



                    UserObject userObject = new UserObject(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));



                    cursor.close();

                    db.close();

                    return userObject;
                }
                else{
                    cursor.close();

                    db.close();

                    return new UserObject(0,"","","","",
                            "1900-01-01 00:00:00","1900-01-01 00:00:00");
                }

            } catch (CursorIndexOutOfBoundsException e) {

                db.close();

                return new UserObject(0,"","","","",
                        "1900-01-01 00:00:00","1900-01-01 00:00:00");
            }
        }
        else{

            return new UserObject(0,"","","","",
                    "1900-01-01 00:00:00","1900-01-01 00:00:00");
        }
    }

    /*

    update user record

    */

    public boolean updateUser(UserObject user) {

        // With no row it delegates to newUser, which inserts the row and then calls back here,
        // where the count is now 1. Otherwise the update has no where clause, so every row takes
        // the given values, _id included. For example, a stored row with _id 5 becomes _id 7 when
        // user.getID() is 7. Returns true when at least one row changed.
        db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        if(getRecordCount(USER_TABLE)<1){

            //no records

            return newUser(user);

        }
        else{

            //only one record

            db = this.getWritableDatabase();

            //id

            cv.put(KEY_USER_ID, user.getID());

            //string

            cv.put("username",user.getUsername());
            cv.put("role", user.getRole());
            cv.put("password", user.getPassword());
            cv.put("real_name", user.getRealName());
            cv.put("last_logged_in", user.getLastLoggedIn());
            cv.put("last_updated", user.getLastUpdated());

            int rows = db.update(USER_TABLE,cv,null,null);

            if(rows>0){

                db.close();

                return true;
            }
            else{

                db.close();

                return false;
            }
        }
    }

    /**
     * Empties the user table, after which getUser returns its placeholder.
     */
    public void deleteUser(){

        db = this.getWritableDatabase();

        db.delete(USER_TABLE, null, null);  //<-- Note the absence of a whereClause/whereArgs essentially truncates the user_table!

        db.close();

    }

/*
------------------------------------------------------------------------------
            Categories
------------------------------------------------------------------------------
*/


    /* Insert categories into the db

     */

    public boolean insertCategories(ArrayList<CategoriesObject> list){

        // Inserts rows one at a time with a single ContentValues whose two keys are overwritten on
        // each pass. The first row that fails closes the database and returns false, and rows
        // inserted before it stay, since no transaction wraps the loop. An empty list inserts
        // nothing and returns true.
        db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        int size = list.size();

        for(int i=0; i<size; i++) {

            try {
            //key

                cv.put(CATEGORIES_ID, list.get(i).getCatID());

            //string

                cv.put("description", list.get(i).getDescription());

                long id = db.insert(CATEGORIES_TABLE, null, cv);

                if (id == -1) {

                    //Not inserted

                    db.close();

                    return false;

                }
            }catch(SQLException e){
                db.close();

                return false;
            }
        }

        db.close();

        return true;
    }


  //get all categories from the db and return in an array
  public ArrayList<CategoriesObject> getCategories(){

        // Collects every category in the order SQLite returns them, since no orderBy is given; an
        // empty table gives an empty list. A cursor index error discards the rows read so far and
        // returns an empty list.
        ArrayList<CategoriesObject> categoriesObjects = new ArrayList<>();

        db = this.getReadableDatabase();

      String[] select = {
              CATEGORIES_ID, "description"

      };

      Cursor cursor = db.query(CATEGORIES_TABLE, select, null, null, null, null, null);

      if (cursor != null) {

          while (cursor.moveToNext()) {

                  try{

                      categoriesObjects.add(new CategoriesObject(cursor.getString(0), cursor.getString(1)));

                  }catch (CursorIndexOutOfBoundsException e){

                      categoriesObjects = new ArrayList<>();

                      db.close();

                      return categoriesObjects;
                  }
          }
          // The cursor is closed before the helper's close() releases the database opened above.
          cursor.close();
      }
      //normal flow

      this.close();

      return categoriesObjects;
  }

    /**
     * Removes every category row.
     */
    public void deleteCategories(){

        db = this.getWritableDatabase();

        db.delete(CATEGORIES_TABLE, null, null);  //<-- Note the absence of a whereClause/whereArgs essentially truncates the table!

        db.close();

    }

/*
------------------------------------------------------------------------------
            Platforms
            functions
------------------------------------------------------------------------------
*/



    public boolean insertPlatforms(ArrayList<PlatformsObject> list){

        // Follows the same one-row-at-a-time pattern as insertCategories. Platform names are the
        // primary key, so a name already stored makes the call return false.
        db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        int size = list.size();

        for(int i=0; i<size; i++) {
            //key

            try {
                cv.put(PLATFORMS_ID, list.get(i).getPlatforms());

                long id = db.insert(PLATFORMS_TABLE, null, cv);

                if (id == -1) {

                    //Not inserted

                    db.close();

                    return false;

                }
            } catch (SQLException e) {
                db.close();

                return false;
            }
        }
        db.close();

        return true;
    }


    /**
     * Returns each stored platform name wrapped in a PlatformsObject; an empty table gives an
     * empty list.
     */
    public ArrayList<PlatformsObject> getPlatforms(){

        ArrayList<PlatformsObject> platformsObjects = new ArrayList<>();

        db = this.getReadableDatabase();

        String[] select = {
                PLATFORMS_ID

        };

        Cursor cursor = db.query(PLATFORMS_TABLE, select, null, null, null, null, null);

        if (cursor != null) {

            while (cursor.moveToNext()) {

                try {

                    platformsObjects.add(new PlatformsObject(cursor.getString(0)));

                } catch (CursorIndexOutOfBoundsException e) {

                    return new ArrayList<>();

                }
            }
            cursor.close();
        }
        //normal flow

        db.close();

        return platformsObjects;
    }


   public void deletePlatforms() {

        db = this.getWritableDatabase();

        db.delete(PLATFORMS_TABLE, null, null);  //<-- Note the absence of a whereClause/whereArgs essentially truncates the table!

        db.close();

    }


    /* ------------------------------------------------------------------------------
            Skills
           functions
    ------------------------------------------------------------------------------ */

    public boolean insertSkills(ArrayList<SkillsObject> list) {

        // Follows the same pattern as insertPlatforms, keyed on the skill name.
        db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        int size = list.size();

        for (int i = 0; i < size; i++) {
            //key

            try {
                cv.put(SKILLS_ID, list.get(i).getSkills());

                long id = db.insert(SKILLS_TABLE, null, cv);

                if (id == -1) {

                    //Not inserted

                    db.close();

                    return false;

                }
            } catch (SQLException e) {
                db.close();

                return false;
            }
        }
        db.close();

        return true;
    }


    /**
     * Works like getCategories but reads a single column per row; a cursor index error yields an
     * empty list.
     */
    public ArrayList<SkillsObject> getSkills() {

        ArrayList<SkillsObject> skillsObjects = new ArrayList<>();

        db = this.getReadableDatabase();

        String[] select = {
                SKILLS_ID

        };

        Cursor cursor = db.query(SKILLS_TABLE, select, null, null, null, null, null);

        if (cursor != null) {

            while (cursor.moveToNext()) {

                try {
                    skillsObjects.add(new SkillsObject(cursor.getString(0)));

                } catch (CursorIndexOutOfBoundsException e) {

                    skillsObjects = new ArrayList<>();

                    db.close();

                    return skillsObjects;

                }
            }
            cursor.close();
        }
        //normal flow

        db.close();

        return skillsObjects;
    }


    public void deleteSkills() {

        db = this.getWritableDatabase();

        db.delete(SKILLS_TABLE, null, null);  //<-- Note the absence of a whereClause/whereArgs essentially truncates the table!

        db.close();

    }


/*
------------------------------------------------------------------------------
            Utility functions
------------------------------------------------------------------------------
*/

    /* 
    Does the table exist

    */

    public boolean getTableExists(String table){

        // Looks the name up in sqlite_master with a bound argument, so the name needs no quoting
        // or escaping.
        db = this.getReadableDatabase();

        String[] select = {
                "tbl_name"
        };

        String whereClause = "tbl_name=?";

        String[] whereArgs = {table};

        Cursor cursor = db.query(MASTER_TABLE, select, whereClause, whereArgs, null, null, null);

        if (cursor != null) {

            try{
                    // moveToFirst is true when at least one schema entry has this tbl_name.
                    boolean exists = cursor.moveToFirst();

                    cursor.close();

                    db.close();

                    return exists;
            }catch (CursorIndexOutOfBoundsException ex){

                db.close();

                return false;
            }
        }

        //normal flow

        db.close();

        return true;
    }



    //count records in table
    public int getRecordCount(String table){

        // Counts by walking every row of a full-table query, so an empty table gives 0. The table
        // name goes into the query unbound, so it should be one of this class's table constants.
        // The readable database stays in db and is left open; newUser and updateUser close it
        // after calling this.
        int count=0;

        db = this.getReadableDatabase();

        Cursor cursor = db.query(table,null,null, null, null, null, null);

        if (cursor != null) {

            try {

                while(cursor.moveToNext()){

                    count++;

                }

            } catch (CursorIndexOutOfBoundsException e) {
                Log.e("IndexOutOfBounds", e.getMessage());
            }
            cursor.close();
        }

        return count;
    }

}
