package com.SynoRo.developers4u.UtilityFunctions;

/**
 * tryParse style functions: return whether the string parsed and
 * store the parsed value in the matching wrapper.
 */
public class TryParseNumber {

    public static boolean tryParseInt(String s, ValueWrappers.IntRef out) {
        try{
            // Writes the shared static field, not the out argument, so all callers share one
            // value; a null string parses "null" and returns false.
            ValueWrappers.IntRef.value = Integer.parseInt(String.valueOf(s));
            return true;
        }catch(NumberFormatException e){
            return false;
        }
    }
    public static boolean tryParseDouble(String s, ValueWrappers.DoubleRef out) {
        try{
            // Same as above; on failure the previous static value is left unchanged.
            ValueWrappers.DoubleRef.value = Double.parseDouble(String.valueOf(s));
            return true;
        }catch(NumberFormatException e){
            return false;
        }
    }

    public static class ValueWrappers {
        public static class IntRef {
            /**
             * Static, so every IntRef instance reads and writes the same value.
             */
            public static int value;
        }

        public static class DoubleRef {
            public static double value;
        }
    }

}
