// Stand-in for the cn.yohoutils utility library (not served by any registry): MD5 hashing.
package cn.yohoutils;

import java.security.MessageDigest;

public class SafetyUtil {

    /**
     * Lowercase hex MD5 of src: all 32 digits for "32", the middle 16 ([8,24)) for "16".
     * A null src gives "".
     */
    public static String encryptStringToMd5(String src, String bits) {
        if (src == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            String hex = sb.toString();
            return "16".equals(bits) ? hex.substring(8, 24) : hex;
        } catch (Exception e) {
            return "";
        }
    }
}
