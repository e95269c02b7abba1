package com.SynoRo.developers4u.UtilityFunctions;

public class MyRegExpLib {

    public static boolean checkUKPostCode(String csCode, boolean bMatchFullCode) {
        // Check String is not empty
        if(csCode.equals(""))
            return false;

        // Convert the string to Uppercase
        csCode = csCode.toUpperCase();

        // Clear excess space between the post code characters
        csCode = csCode.replaceAll("\\s{2,}", " ");

        if(bMatchFullCode) {
            // Spaces are collapsed to one beforehand, so only one space is accepted between
            // halves, but leading or trailing spaces still fail.
            if(csCode.matches("^[A-Z]{1,2}\\d{1,2}[A-Z]?\\s{1}\\d{1,2}[A-Z]{1,2}$"))
                return true;
            else
                return false;
        }else {
            if(!bMatchFullCode) {
                // Partial mode accepts only the outward half, such as "SW1" or "M60", not letters
                // after the digits.
                return csCode.matches("^[A-Z]{1,2}\\d{1,2}$");
            }
        }

        return false;
    }

    public static String getFirstHalfOfUKPostCode(String csCode) {
        // Check string isn't empty
        if(csCode.equals(""))
            return "";

        // Check string contains a space
        if(csCode.contains(" "))
            return csCode.substring(0, csCode.indexOf(" "));
        else
            return "";
    }

}
