package util;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parsing helpers for version strings, console command lines and object store paths.
 */
public class Parse {

    /**
     * Compares two version strings ("1.4.2_05", "10.1", "17.0.2") part by part as numbers;
     * the parts are separated by '.', '_' or '-' and a missing part counts as 0.
     *
     * @return -1, 0 or 1 as a is lower than, equal to or higher than b
     * @throws NumberFormatException if a part is not a number
     */
    public static int compareJavaVersionStrings(String a, String b) {
        // Empty parts are skipped by the tokenizer. For example, "1..2" equals "1.2", "10.1" is
        // higher than "9.9", and "1.4.2_05" is higher than "1.4.2".
        StringTokenizer ta = new StringTokenizer(a.trim(), "._-");
        StringTokenizer tb = new StringTokenizer(b.trim(), "._-");
        while (ta.hasMoreTokens() || tb.hasMoreTokens()) {
            int pa = ta.hasMoreTokens() ? Integer.parseInt(ta.nextToken()) : 0;
            int pb = tb.hasMoreTokens() ? Integer.parseInt(tb.nextToken()) : 0;
            if (pa != pb) {
                // The first differing part decides the result, and later parts are not parsed.
                return (pa < pb) ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Splits a console command line into words at white space; a part in double quotes is kept
     * together (quotes removed), so <code>setChild a "two words"</code> gives three words.
     * Value keywords such as <code>map(</code> and the closing <code>)</code> are words of their own.
     */
    public static Enumeration graniteCommandLine(String commandLine) {
        Vector words = new Vector();
        StringBuffer word = null;
        boolean quoted = false;
        for (int i = 0; i < commandLine.length(); i++) {
            char c = commandLine.charAt(i);
            if (c == '"') {
                quoted = !quoted;
                // Starting a word at a quote makes "" an empty word. a"b c"d gives the single word
                // "ab cd". An unclosed quote keeps the rest, white space included.
                if (word == null) {
                    word = new StringBuffer();
                }
            }
            else if (!quoted && Character.isWhitespace(c)) {
                if (word != null) {
                    words.add(word.toString());
                    word = null;
                }
            }
            else {
                if (word == null) {
                    word = new StringBuffer();
                }
                word.append(c);
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        return words.elements();
    }

    /**
     * Splits a dotted object store path into its names; a name that holds periods is written
     * between '|' characters: <code>root.a.|x.y|.b</code> gives root, a, x.y, b.
     */
    public static Enumeration objectStorePath(String path) {
        Vector names = new Vector();
        int start = 0;
        while (start < path.length()) {
            int end;
            String name;
            if (path.charAt(start) == '|') {
                end = path.indexOf('|', start + 1);
                if (end < 0) {   // unclosed: the rest is the name
                    end = path.length();
                }
                name = path.substring(start + 1, end);
                // end now points past the closing '|', so start skips the one character after it,
                // normally the '.'. For example, "root.a.|x.y|.b" gives root, a, x.y, b.
                end++;
            }
            else {
                end = path.indexOf('.', start);
                if (end < 0) {
                    end = path.length();
                }
                name = path.substring(start, end);
            }
            // Empty names from leading, trailing or doubled dots are dropped.
            if (name.length() > 0) {
                names.add(name);
            }
            start = end + 1;
        }
        return names.elements();
    }
}
