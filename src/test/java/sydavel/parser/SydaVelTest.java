/*
 * Feeds scripts to SydaVel and inspects the class and globals maps it fills. One script covers
 * comments, a class with an operation, static maps and lists with each literal form, and new.
 * Another shows that a parse error stops at the bad line but keeps the definitions made before it.
 */
package sydavel.parser;

import static org.junit.Assert.*;

import core.Element;
import core.MapElem;
import core.ObjectStore;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** Scripts build the object tree: classes, maps, lists, literals and operations. */
public class SydaVelTest {

    /**
     * Answers the globals map it was given, now filled by the script.
     */
    private static Element parse(MapElem classes, MapElem globals, String script) {
        new SydaVel(classes, globals).parseStream("test", new ByteArrayInputStream(script.getBytes()));
        return globals;
    }

    @Test
    public void scriptDefinesClassesAndValues() {
        MapElem classes = new MapElem();
        Element globals = parse(classes, new MapElem(),
                "// comment\n"
                + "Thing { ping = core.Noop(); /* inline */ }\n"
                + "values = static [ hex = 0x1F, octal = 0o17, neg = -3, f = 1.5, yes = true, none = null,"
                + " s = \"a \\\"q\\\"\", 'c' = 'x' ];\n"
                + "list = static { 1, \"two\" };\n"
                + "thing = new Thing();\n");
        Element values = globals.getChild("values");
        // 0x1F is 31 and 0o17 is 15.
        assertEquals(31, values.getChild("hex").intValue());
        assertEquals(15, values.getChild("octal").intValue());
        assertEquals(-3, values.getChild("neg").intValue());
        assertEquals(1.5, values.getChild("f").numberValue().doubleValue(), 0);
        assertTrue(values.getChild("yes").booleanValue());
        assertEquals("a \"q\"", values.getChild("s").stringValue());
        assertEquals("x", values.getChild("c").stringValue());
        assertEquals("two", globals.getChild("list").getChild(1).stringValue());
        assertTrue(classes.getChild("Thing").hasChild("ping"));
        // Calling ping on the instance shows that new Thing() took the class's operation.
        ObjectStore.callMethod(globals.getChild("thing"), "ping", null);
    }

    @Test
    public void errorStopsTheScriptButKeepsEarlierDefinitions() {
        Element globals = parse(new MapElem(), new MapElem(), "a = 1;\nb = \"unterminated;\nc = 3;\n");
        assertEquals(1, globals.getChild("a").intValue());
        assertFalse(globals.hasChild("b"));
        assertFalse(globals.hasChild("c"));
    }
}
