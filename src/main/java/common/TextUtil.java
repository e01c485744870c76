package common;

/**
 * String helpers.
 */
public class TextUtil {
    /**
     * null or "" is empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
