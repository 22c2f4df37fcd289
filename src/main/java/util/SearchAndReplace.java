package util;

/**
 * Plain text (not pattern) replacement.
 */
public class SearchAndReplace {

    /**
     * Replaces every occurrence of find in source; a null replacement counts as "".
     */
    public static String replace(String source, String find, String replacement) {
        // An empty find puts the replacement before, between and after every character.
        return source.replace(find, (replacement == null) ? "" : replacement);
    }
}
