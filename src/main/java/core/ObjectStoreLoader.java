/*
 * Builds part of the element tree from a properties-style file. load(target, filename) first has
 * OrderedProperties.load parse the stream into key/value pairs, kept in file order. load(target,
 * props) then turns each pair into an Element. getParent finds or creates the parent map along the
 * dotted key, getChildName gives the child's name, and the first colon-separated token of the
 * value picks the element type. Any failure ends in an Error, and main loads a file into the root
 * and prints the tree.
 */
package core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import util.ResourceLoader;

/**
 * Object Store properties file parser. Does not support the
 * entire Properties specification, but handles comments,
 * backslash line continuation, and \n, \r, \t and Unicode
 * escape sequences. Unlike the Properties class, it maintains
 * the order of the properties, reflecting the order in which
 * they were specified in the file.
 */
public class ObjectStoreLoader
{
    /**
     * One parsed key/value pair; both fields are fixed at construction.
     */
    public static class Property
    {
        public final String key;
        public final String value;

        public Property(String key, String value)
        {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Holds the pairs in read order in a Vector; a repeated key is appended again rather than
     * replacing the earlier entry.
     */
    public static class OrderedProperties
    {
        private Vector _elements = new Vector();

        private synchronized void add(String key, String value)
        {
            _elements.addElement(new Property(key, value));
        }

        public synchronized Enumeration properties()
        {
            return _elements.elements();
        }

        /**
         * Reads one byte per character through a small state machine; c always holds the next
         * unprocessed character, and each case leaves it there before looping.
         */
        public synchronized void load(InputStream inStream)
            throws IOException
        {
            // One buffer is shared by key and value, starting at 80 characters and doubling
            // whenever it fills.
            char[] buf = new char[80];
            int nch, nch2, c;

            // The input is read one byte per character, not decoded.
            InputStream is = inStream;
            c = is.read();
            while (true)
            {
                switch (c)
                {
                case -1:
                    return;  /* end of file */
                case '\n':
                case '\r':
                    c = is.read();
                    continue;
                // A '#' is a comment only at the start of a line; inside a value it is stored like
                // any other character.
                case '#':
                    while (((c = is.read()) >= 0) &&
                           (c != '\n') &&
                           (c != '\r'))
                        continue;
                    continue;
                default:
                    // The key is every character up to the first '=' or line end, so ':' and
                    // spaces become part of the key.
                    nch = 0;
                    while ((c >= 0) &&
                           (c != '=') &&
                           (c != '\n') &&
                           (c != '\r'))
                    {
                        if (nch >= buf.length)
                        {
                            char[] nbuf = new char[buf.length*2];
                            System.arraycopy(buf, 0, nbuf, 0, buf.length);
                            buf = nbuf;
                        }
                        buf[nch++] = (char)c;
                        c = is.read();
                    }
                    while (c == ' ' || c == '\t')
                        c = is.read();
                    // A line with no '=' yields its whole text as the key with an empty value; for
                    // example "abc" becomes key "abc", value "".
                    if (c == '=' || c == ':')
                        c = is.read();
                    while (c == ' ' || c == '\t')
                        c = is.read();
                    String key = new String(buf, 0, nch);
                    nch = 0;
                    // The value runs to the end of the physical line; next holds the character
                    // after the one being stored, because escapes may read ahead.
                    while (c >= 0 && c != '\n' && c != '\r')
                    {
                        // character following the one being stored
                        int next = 0;
                        if (c == '\\')
                        {
                            switch(c = is.read())
                            {
                            case 'r':
                                c = '\r';
                                next = is.read();
                                break;
                            case 'n':
                                c = '\n';
                                next = is.read();
                                break;
                            case 't':
                                c = '\t';
                                next = is.read();
                                break;
                            // A backslash before a newline continues the value on the next line,
                            // skipping that line's leading blanks and storing nothing for the
                            // break.
                            case '\n':
                                while ((c = is.read()) == ' ' || c == '\t')
                                    ;
                                continue;
                            // After a backslash and a carriage return, one more character is read;
                            // a following '\n' or blank starts the skip of leading blanks, and any
                            // other character is processed as the next value character.
                            case '\r':
                                c = is.read();
                                if (c != '\n' && c != ' ' && c != '\t')
                                    continue;
                                while ((c = is.read()) == ' ' || c == '\t')
                                    ;
                                continue;
                            case 'u':
                                while ((nch2 = is.read()) == 'u')
                                    ;
                                c = 0;
                                hex:
                                for (int i = 0; i < 4; i++)
                                {
                                    next = is.read();
                                    switch (nch2)
                                    {
                                    case 'a': case 'b': case 'c': case 'd':
                                    case 'e': case 'f':
                                        c = (c<<4)+10+nch2-'a';
                                        break;
                                    case 'A': case 'B': case 'C': case 'D':
                                    case 'E': case 'F':
                                        c = (c<<4)+10+nch2-'A';
                                        break;
                                    case '0': case '1': case '2': case '3':
                                    case '4': case '5': case '6': case '7':
                                    case '8': case '9':
                                        c = (c<<4)+nch2-'0';
                                        break;
                                    default:
                                        break hex;
                                    }
                                    nch2 = next;
                                }
                                break;
                            // Any other escaped character stands for itself, so "\\" stores one
                            // backslash and "\x" stores 'x'.
                            default:
                                next = is.read();
                                break;
                            }
                        }
                        else
                        {
                            next = is.read();
                        }
                        if (nch >= buf.length)
                        {
                            char[] nbuf = new char[buf.length*2];
                            System.arraycopy(buf, 0, nbuf, 0, buf.length);
                            buf = nbuf;
                        }
                        buf[nch++] = (char)c;
                        c = next;
                    }
                    String val = new String(buf, 0, nch);
                    add(key, val);
                    break;
                }
            }
        }
    }

    /**
     * Only Exceptions are wrapped, so an Error thrown by the element-building load passes through
     * unchanged with its own message.
     */
    public static void load(Element target, String filename)
    {
        OrderedProperties props;

        try
        {
            props = new OrderedProperties();
            props.load(ResourceLoader.getResourceAsStream(filename));
            load(target, props);
        }
        catch (Exception e)
        {
            throw new Error("ObjectStoreLoader.load(): " +
                            "Failed to load: " + filename);
        }
    }

    /**
     * Expects exactly one argument; the entries are loaded under the root, and the result is
     * printed to standard error with ">" as the prefix.
     */
    public static void main(String argv[])
    {
        if (argv.length != 1)
        {
            System.out.println("usage ObjectStoreLoader <properties file name>");
            System.exit(1);
        }
        load(ObjectStore.getRoot(), argv[0]);
        ObjectStore.print(">");
    }

    /**
     * Entries are handled in file order, so a child may be placed under a map created by an
     * earlier entry. Values have the form "Type:argument".
     */
    public static void load(Element target, OrderedProperties props)
    {
        Property prop;
        String elname, elop;
        Element el, parent;
        Enumeration e = props.properties();
        while (e.hasMoreElements())
        {
            prop = (Property)e.nextElement();
            parent = getParent(target, prop.key);
            elname = getChildName(prop.key);
            try
            {
                // An empty value has no first token, so nextToken throws and the entry ends up as
                // an Error.
                StringTokenizer elst = new StringTokenizer(prop.value, ":");
                elop = elst.nextToken();
                // Alias and String take the whole remainder through restOf, so their arguments may
                // contain colons; the other types take only the next token.
                if ("Alias".equals(elop))
                    el = new AliasElem(restOf(elst));
                else if ("Composite".equals(elop))
                    el = new CompositeElem(elst.nextToken());
                else if ("CreateOnEval".equals(elop))
                    el = new CreateOnEvalElem(elst.nextToken());
                else if ("Map".equals(elop))
                    el = new MapElem();
                else if ("List".equals(elop))
                    el = new ListElem();
                else if ("Integer".equals(elop))
                {
                    // Integer.decode accepts hex and octal forms, so "Integer:0x10" stores 16.
                    Integer i = Integer.decode(elst.nextToken());
                    el = new IntegerElem(i.intValue());
                }
                else if ("String".equals(elop))
                {
                    try
                    {
                        el = new StringElem(restOf(elst));
                    }
                    catch (java.util.NoSuchElementException nse)
                    {
                        // "String" alone, "String:" or "String:::" all give an empty string, since
                        // restOf or nextToken throws when nothing follows the colons.
                        el = new StringElem("");
                    }
                }
                else if ("Custom".equals(elop))
                {
                    // The class must be loadable by name, have an accessible no-argument
                    // constructor and be an Element, or the entry fails.
                    String className = elst.nextToken();
                    Class custom = Class.forName(className);
                    el = (Element)custom.newInstance();
                }
                else if ("Event".equals(elop))
                {
                    // events are not loaded from properties
                    continue;
                }
                else
                    throw new Exception("Illegal element specification: " +
                                        elop);
                // An Event entry never reaches this line, but getParent has already created any
                // missing parent maps for it.
                parent.addChild(el, elname);
            }
            catch (Exception ex)
            {
                throw new Error("ObjectStoreLoader.load(): Error processing: " +
                                prop.key + "=" + prop.value);
            }
        }
    }

    /**
     * nextToken("") returns the rest of the string, including the separating colon; leading colons
     * are stripped, so ":a.b:c" yields "a.b:c".
     */
    private static String restOf(StringTokenizer st)
    {
        String s = st.nextToken("");
        int i = 0;
        while (i < s.length() && s.charAt(i) == ':')
            i++;
        if (i == s.length())
            throw new java.util.NoSuchElementException();
        return s.substring(i);
    }

    /**
     * The last '~' in the key marks where the child name ends: it is removed, and the last '.'
     * before it splits parent from child. With "a.b.c~.d" the parent path is "a.b" and the child
     * is "c.d"; with "a.b.c" the parent is "a.b". Missing path parts are added as new MapElems.
     */
    static Element getParent(Element target, String key)
    {
        int index = key.lastIndexOf('~');
        if (index != -1)
        {
            key = key.substring(0, index) +
                  key.substring(index + 1);
        }
        else
        {
            index = key.length();
        }

        int index2 = key.lastIndexOf('.', index - 1);
        if (index2 == -1)
            return target;

        key = key.substring(0, index2);
        StringTokenizer sst = new StringTokenizer(key, ".");
        Element target2;
        while (sst.hasMoreElements())
        {
            key = sst.nextToken();
            try
            {
                target2 = target.getChild(key);
            }
            catch (NoSuchElementException nse)
            {
                target2 = new MapElem();
                target.addChild(target2, key);
            }
            target = target2;
        }
        return target;
    }

    /**
     * Uses the same '~' and '.' rule as getParent, so the two always agree on where the key is
     * split.
     */
    static String getChildName(String key)
    {
        int index = key.lastIndexOf('~');
        if (index != -1)
        {
            key = key.substring(0, index) +
                  key.substring(index + 1);
        }
        else
        {
            index = key.length();
        }

        int index2 = key.lastIndexOf('.', index - 1);
        if (index2 == -1)
        {
            return key;
        }
        else
        {
            return key.substring(index2 + 1);
        }
    }


    /**
     * Walks the dotted key from target and returns null if a lookup yields null; an exception from
     * getChild is not caught here.
     */
    static Element getElement(Element target, String key)
    {
        StringTokenizer sst = new StringTokenizer(key, ".");
        while (sst.hasMoreElements())
        {
            key = sst.nextToken();
            target = target.getChild(key);
            if (target == null)
                break;
        }
        return target;
    }
}
