package com.SynoRo.developers4u.UtilityFunctions;

/**
 * tryParse style functions: return whether the string parsed and
 * store the parsed value in the matching wrapper.
 */
public class TryParseNumber {

    public static boolean tryParseInt(String s, ValueWrappers.IntRef out) {
        try{
            // Writes the out argument; a null string parses "null" and returns false.
            out.value = Integer.parseInt(String.valueOf(s));
            return true;
        }catch(NumberFormatException e){
            return false;
        }
    }
    public static boolean tryParseDouble(String s, ValueWrappers.DoubleRef out) {
        try{
            // Same as above; on failure the out value is left unchanged.
            out.value = Double.parseDouble(String.valueOf(s));
            return true;
        }catch(NumberFormatException e){
            return false;
        }
    }

    public static class ValueWrappers {
        public static class IntRef {
            public int value;
        }

        public static class DoubleRef {
            public double value;
        }
    }

}
