/*
 * Checks the element tree. Map children are keyed by name, and list children are renumbered when
 * one is inserted or removed. Adding a child sets its name and parent, and removing it clears
 * both. String elements convert to numbers and booleans, values and collections each refuse the
 * other's operations, and trees can be printed and externalized. A latch is counted down by
 * concurrent threads.
 */
package core;

import static org.junit.Assert.*;

import org.junit.Test;

public class ElementTreeTest {

    @Test
    public void mapChildrenAddSetRemove() {
        MapElem map = new MapElem();
        MapElem sub = new MapElem();
        map.addChild("sub", sub);
        map.addChild("a", new StringElem("x"));
        // Adding a child sets its name to the key and its parent to the map.
        assertEquals("sub", sub.getName());
        assertSame(map, sub.getParent());

        // setChild replaces an existing child and returns the old one; for an absent name it
        // throws NoSuchElementException rather than adding.
        assertEquals("x", map.setChild("a", new IntegerElem(5)).stringValue());
        assertEquals(5, map.getChild("a").intValue());
        try {
            map.setChild("missing", new StringElem("y"));
            fail("setChild creates no child");
        } catch (NoSuchElementException expected) {}

        assertSame(sub, map.removeChild("sub"));
        // A removed child is detached: its name is empty and it has no parent.
        assertEquals("", sub.getName());
        assertNull(sub.getParent());
        assertEquals(1, map.getNumChildren());
        try {
            map.removeChild("sub");
            fail();
        } catch (NoSuchElementException expected) {}
    }

    @Test
    public void listInsertAndRemoveRenumberChildren() {
        // add returns the list, so calls chain; the list starts as a and c at 0 and 1.
        ListElem list = new ListElem().add("a").add("c");
        MapElem moved = new MapElem();
        // Inserting at 2, the end, and then b at 1 shifts the later children, so moved is renamed
        // from 2 to 3.
        list.addChild(2, moved);
        list.addChild(1, new StringElem("b"));
        assertEquals("3", moved.getName());

        StringBuilder seen = new StringBuilder();
        for (ElementIterator it = list.iterator(); it.hasNext(); ) {
            seen.append(it.nextIndex()).append(it.nextName());
            Element child = it.next();
            seen.append(child instanceof DataElem ? child.stringValue() : "m").append(' ');
        }
        // Each entry shows the child's index, its name (the same number for a list), then its
        // value, or m for the map.
        assertEquals("00a 11b 22c 33m ", seen.toString());

        // Removing index 0 shifts every child down by one: moved becomes 2, b becomes 0, and index
        // 3 no longer exists.
        list.removeChild(0);
        assertEquals("2", moved.getName());
        assertEquals("b", list.getChild(0).stringValue());
        assertFalse(list.hasChild(3));
    }

    @Test
    public void printWalksTheTreeInNameOrder() {
        MapElem map = new MapElem().add("b", 2).add("A", "x");
        map.addChild("c", new ListElem().add(true));
        // Each line gives the name, class and value, children are listed in name order, and each
        // level is indented three more spaces.
        String dump = map.print("top");
        String[] lines = dump.split("\\R");
        assertTrue(lines[0].startsWith("top: core.MapElem"));
        assertEquals("   A: core.StringElem: x", lines[1]);
        assertEquals("   b: core.IntegerElem: 2", lines[2]);
        assertTrue(lines[3].startsWith("   c: core.ListElem"));
        assertTrue(lines[4].startsWith("      0: core.BooleanElem"));
        assertEquals(5, lines.length);
    }

    @Test
    public void stringConversions() {
        // The 0x and # prefixes read as hex, and a leading 0 reads as octal, so 017 is 15.
        assertEquals(31, new StringElem("0x1F").intValue());
        assertEquals(255, new StringElem("#ff").intValue());
        assertEquals(15, new StringElem("017").intValue());
        assertEquals(1000.0, new StringElem("1e3").numberValue().doubleValue(), 0);
        assertEquals(0.5, new StringElem("0.5").numberValue().doubleValue(), 0);
        // Yes is true, while 0 and a non-numeric word are false; numberValue on that word throws
        // instead.
        assertTrue(new StringElem("Yes").booleanValue());
        assertFalse(new StringElem("0").booleanValue());
        assertFalse(new StringElem("abc").booleanValue());
        try {
            new StringElem("abc").numberValue();
            fail();
        } catch (ValueConversionException expected) {
            assertEquals("Cannot convert to an Number: abc", expected.getMessage());
        }
    }

    @Test
    public void valuesHaveNoChildrenAndCollectionsNoValue() {
        Element value = new StringElem("v");
        try {
            value.addChild("x", new StringElem("y"));
            fail();
        } catch (NotSupportedException expected) {}
        try {
            value.iterator();
            fail();
        } catch (NotSupportedException expected) {}
        try {
            new MapElem().stringValue();
            fail();
        } catch (NotSupportedException expected) {}
        // values pass unchanged into an externalized copy, operations are dropped
        ListElem list = new ListElem().add("v");
        list.add(new Noop());
        // externalize drops the Noop operation and shares the value element rather than copying
        // it.
        Element copy = list.externalize(null);
        assertEquals(1, copy.getNumChildren());
        assertSame(list.getChild(0), copy.getChild(0));
    }

    @Test
    public void latchOpensAfterAsManyConcurrentOpensAsItsCount() throws Exception {
        // The count 400000 equals four threads times 100000 opens, so it reaches exactly 0 only if
        // no concurrent open is lost.
        LatchElem latch = new LatchElem(400000);
        Thread[] openers = new Thread[4];
        for (int t = 0; t < openers.length; t++) {
            openers[t] = new Thread(() -> {
                for (int i = 0; i < 100000; i++)
                    latch.eval(null, new ListElem().add("open"));
            });
            openers[t].start();
        }
        for (Thread opener : openers)
            opener.join();
        assertTrue(latch.toString(), latch.toString().endsWith("count = 0"));
        // Once the count is 0, wait returns the shared TRUE element.
        assertSame(BooleanElem.TRUE, latch.eval(null, new ListElem().add("wait")));
    }
}
