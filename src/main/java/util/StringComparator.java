package util;

import java.util.Comparator;

/**
 * Orders objects by their string form, ignoring case (ties broken by case), so that
 * child names are listed alphabetically.
 */
public class StringComparator implements Comparator {
    public int compare(Object a, Object b) {
        String sa = a.toString();
        String sb = b.toString();
        int result = sa.compareToIgnoreCase(sb);
        // The case-sensitive fallback keeps "a" and "A" from comparing equal. For example, "A"
        // (65) sorts before "a" (97).
        return (result != 0) ? result : sa.compareTo(sb);
    }
}
