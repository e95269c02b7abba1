/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters. The
 * input bytes come from the platform default charset.
 */
package com.SynoRo.developers4u.UtilityFunctions;

import java.security.MessageDigest;

/*
    Class to return a HEX Format MD5 Hash.
*/
public class HexMD5 {

    public static String getMD5Str(String csDigest) throws Exception {
        MessageDigest m = MessageDigest.getInstance("MD5");
        m.update(csDigest.getBytes());
        byte[] bytes = m.digest();
        StringBuffer s = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {
            s.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
        }

        StringBuffer hexStr = new StringBuffer();

        // Masking with 0xFF maps each signed byte into 0 to 255. A value below 16, such as 0x0A,
        // yields "a" and is padded to "0a", which keeps two digits per byte.
        for(int i=0; i<bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1)
                hexStr.append('0');
            hexStr.append(hex);
        }

        return hexStr.toString();

    } // getMD5Str
}
