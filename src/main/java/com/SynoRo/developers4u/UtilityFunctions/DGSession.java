/*
 * Stores and reads string and int values in the app's private "Session" SharedPreferences file, so
 * they survive app restarts until removeSession clears them. Each setter opens an editor, writes
 * one key and commits it before returning. Getters return "" or 0 for missing keys. Every method
 * reaches the same named file through whatever Context it is given.
 */
package com.SynoRo.developers4u.UtilityFunctions;

import android.content.Context;
import android.content.SharedPreferences;

public class DGSession {

    /**
     * Overwrites any value already held under csKey, and leaves the file's other keys as they are.
     */
    public static void setSessionStr(String csKey, String csValue, Context ctx) {
        if (ctx.getSharedPreferences("Session", Context.MODE_PRIVATE) == null) {
            SharedPreferences.Editor edit = ctx.getSharedPreferences("Session", Context.MODE_PRIVATE).edit();
            edit.clear();
            edit.putString(csKey, csValue);
            edit.commit();
        } else {
            SharedPreferences.Editor edit = ctx.getSharedPreferences("Session", Context.MODE_PRIVATE).edit();
            edit.putString(csKey,csValue);
            edit.commit();
        }
    } // setSessionStr

    public static void setSessionInt(String csKey, int iValue, Context ctx) {
        if (ctx.getSharedPreferences("Session", Context.MODE_PRIVATE) == null) {
            SharedPreferences.Editor edit = ctx.getSharedPreferences("Session", Context.MODE_PRIVATE).edit();
            edit.clear();
            edit.putInt(csKey, iValue);
            edit.commit();
        } else {
            SharedPreferences.Editor edit = ctx.getSharedPreferences("Session", Context.MODE_PRIVATE).edit();
            edit.putInt(csKey,iValue);
            edit.commit();
        }
    } // setSessionInt

    /**
     * A missing key and a stored empty string both come back as "".
     */
    public static String getSessionStr(String csKey, Context ctx) {
        SharedPreferences session = ctx.getSharedPreferences("Session",Context.MODE_PRIVATE);
        return session.getString(csKey, "");
    } // getSessionStr

    /**
     * A missing key gives 0, and a key that was written with setSessionStr throws
     * ClassCastException here.
     */
    public static int getSessionInt(String csKey, Context ctx) {
        SharedPreferences session = ctx.getSharedPreferences("Session",Context.MODE_PRIVATE);
        return session.getInt(csKey, 0);
    } // getSessionInt

    /**
     * Removes every key in the "Session" file, after which both getters return their defaults.
     */
    public static void removeSession(Context ctx) {
        SharedPreferences.Editor edit = ctx.getSharedPreferences("Session", Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.commit();
    } // removeSession

}
