/*
 * Tests three static Parse helpers against fixed strings: version comparison, console command
 * splitting and object-store path splitting.
 */
package util;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ParseTest {

    /**
     * Collects an Enumeration into a List so it can be compared with List.of.
     */
    private static List words(java.util.Enumeration e) {
        return Collections.list(e);
    }

    @Test
    public void javaVersionStrings() {
        assertEquals(1, Parse.compareJavaVersionStrings("1.4.2_05", "1.4.2"));
        assertEquals(-1, Parse.compareJavaVersionStrings("1.3.1", "1.4"));
        // 1.4 equals 1.4.0, and parts compare as numbers, so 2.7 is below 10.1.
        assertEquals(0, Parse.compareJavaVersionStrings("1.4", "1.4.0"));
        assertEquals(1, Parse.compareJavaVersionStrings("17.0.2", "1.4.2"));
        assertEquals(-1, Parse.compareJavaVersionStrings("2.7", "10.1"));
        try {
            Parse.compareJavaVersionStrings("1.4.x", "1.4.2");
            fail("undecodable version");
        } catch (NumberFormatException expected) {}
    }

    @Test
    public void consoleCommandLine() {
        // Quotes keep inner spaces and "" gives an empty word; tabs also separate words, and
        // parentheses stay on their words.
        assertEquals(List.of("setChild", "a.b", "two  words", ""),
                     words(Parse.graniteCommandLine("  setChild a.b \"two  words\" \"\"")));
        assertEquals(List.of("addChild", "x", "map(", "k", "list(", "1", ")", ")"),
                     words(Parse.graniteCommandLine("addChild x map( k\tlist( 1 ) )")));
        assertFalse(Parse.graniteCommandLine("   ").hasMoreElements());
    }

    @Test
    public void objectStorePaths() {
        // |x.y| stays one name, and the trailing dot adds none.
        assertEquals(List.of("root", "globals", "x.y", "z"),
                     words(Parse.objectStorePath("root.globals.|x.y|.z.")));
        assertFalse(Parse.objectStorePath("").hasMoreElements());
    }
}
