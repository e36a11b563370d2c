// Stand-in for the cn.yohoutils utility library (not served by any registry): string helpers.
package cn.yohoutils;

public class StringUtil {

    /**
     * null and "" are empty; whitespace is not.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Parses a decimal int ("01" gives 1); defaultValue when s is null or not a number.
     */
    public static int valueOfInt(String s, int defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
