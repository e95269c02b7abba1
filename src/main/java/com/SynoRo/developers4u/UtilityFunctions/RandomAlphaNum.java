/*
 * Builds random passwords from a fixed 56-character alphabet, using one shared SecureRandom.
 */
package com.SynoRo.developers4u.UtilityFunctions;

import java.security.SecureRandom;
import java.util.Random;

public class RandomAlphaNum {

    private static final Random RANDOM = new SecureRandom();

    public static String generateRandomPassword(int iPasswordLength) {
        // Easily confused characters (i, l, o, I, L, O, 0, 1) are left out
        String csAllAllowedCharacters = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKMNPQRSTUVWXYZ23456789+@";
        String csRandomStr = "";
        for(int i=0; i<iPasswordLength; i++) {
            // nextDouble() lies in [0,1), so multiplying by 56 gives an index from 0 to 55. A
            // length of zero or less returns "".
            int iRandomIndex = (int)(RANDOM.nextDouble() * csAllAllowedCharacters.length());
            csRandomStr += csAllAllowedCharacters.substring(iRandomIndex, iRandomIndex + 1);
        }

        return csRandomStr;
    }

}
