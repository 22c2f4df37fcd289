package core;

import sydavel.rules.ParseFileStreamRule;
import sydavel.rules.ParseInputStreamRule;
import sydavel.rules.ParseLocalTextStreamRule;
import sydavel.rules.ParseTextStreamRule;
import sydavel.rules.SystemShutDownRule;
import sydavel.rules.SystemStartUpRule;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

import util.Debug;
import util.ResourceLoader;
import util.StringComparator;

/**
 * ObjectStore provides the interface for storing and manipulating
 * core objects. The fundamental representation of a core object is
 * a tree of core elements. This class holds that tree statically
 * and provides methods for creating and accessing its elements,
 * mostly by dotted notation paths.
 * <p>
 * At class initialization the tree is set up with the root, globals
 * and sys.class elements and the built-in rules, and then the
 * initialization script is parsed.
 */
public class ObjectStore {

    /**
     * This is the master tree of Element objects
     */
    private static Element _root;

    /**
     * This is the 'sys' sub-tree of _root
     */
    private static Element _sys;

    /**
     * This is the class zoo
     */
    private static Element _class;

    /**
     * This is the globals tree of Element objects
     */
    private static Element _globals;

    /**
     * Configured value of ObjectStore.classLocation
     */
    private static String _classLocation;

    /**
     * Configured value of ObjectStore.globalsLocation
     */
    private static String _globalsLocation;


    static
    {
        // System properties act as defaults, so a loaded file overrides them and otherwise they
        // are used as they are.
        Properties props = new Properties(System.getProperties());
        try
        {
            String propsLocation = System.getProperty("ObjectStore.properties");
            if (propsLocation != null)
                props.load(ResourceLoader.getResourceAsStream(propsLocation));
        }
        catch (Exception e) {/*eat it*/}
        _classLocation = props.getProperty("ObjectStore.classLocation",
                                                                   "sys.class");
        _globalsLocation = props.getProperty("ObjectStore.globalsLocation",
                                                                     "globals");
        try
        {
            _root = new MapElem();
            _root.changeName("root");

            // A self alias lets dotted paths name "root" explicitly; print stops at aliases, so it
            // does not loop.
            _root.addChild(new AliasElem(_root), "root");

            _globals = new ClassLoaderElem();
            _root.addChild(_globals, "globals");

            _sys = new MapElem();
            _root.addChild(_sys, "sys");

            _class = new ClassLoaderElem();
            _sys.addChild(_class, "class");

            // The parse rules must exist in globals before callRule below, because the init script
            // is loaded through ParseFileStream.
            _globals.addChild(new ParseInputStreamRule(), "ParseInputStream");
            _globals.addChild(new ParseFileStreamRule(), "ParseFileStream");
            _globals.addChild(new ParseLocalTextStreamRule(), "ParseLocalTextStream");
            _globals.addChild(new ParseTextStreamRule(), "ParseTextStream");

            _globals.addChild(new SystemStartUpRule(), "SystemStartUp");
            _globals.addChild(new SystemShutDownRule(), "SystemShutDown");

            String initFile = props.getProperty("ObjectStore.initFile",
                                                "scripts/CoreInitialization.cs");
            ListElem initFileParm = new ListElem();
            initFileParm.add(initFile);
            // The init script runs inside static initialization, so it already sees the complete
            // tree built above.
            callRule("ParseFileStream", initFileParm);
        }
        catch (Exception e)
        {
            Debug.TRACE("log", "Exception initializing ObjectStore");
            Debug.DUMP("log", e);
            // Any failure ends the process, so a bad init script prevents startup entirely.
            System.exit(1);
        }
    }

    /**
     * Get the root Element of the Element tree.
     */
    public static Element getRoot()
    {
        return _root;
    }

    /**
     * Get the Element whose dotted notation path is given,
     * starting from the root.
     */
    public static Element getElement(String path)
        throws ObjectStoreException
    {
        return getElement(_root, path);
    }

    /**
     * This method will parse by dotted notation
     * and find the element contained
     * in the sydavel dotted notation.
     */
    static Element getElement(Element e, String path)
        throws ObjectStoreException
    {
        Element result = e;
        // Every token except the last is evaluated to step into the next level; the last is
        // returned raw, not evaluated. For "a.b", child a is evaluated and b is fetched from the
        // result.
        StringTokenizer tokens = new StringTokenizer(path, ".");
        while (tokens.hasMoreElements())
        {
            result = e.getChildRaw(tokens.nextToken());
            if (tokens.hasMoreElements())
            {
                // Intermediate segments are evaluated with null parameters so aliases and wrappers
                // resolve to their targets.
                result = result.eval(e, null);
                e = result;
            }
        }
        return result;
    }

    /**
     * This method will parse by dotted notation
     * and evaluate the element contained
     * in the sydavel dotted notation.
     */
    public static Element evalElement(Element e, String path, ListElem p)
        throws ObjectStoreException
    {
        Element result = e;
        StringTokenizer tokens = new StringTokenizer(path, ".");
        while (tokens.hasMoreElements())
        {
            result = e.getChildRaw(tokens.nextToken());
            if (tokens.hasMoreElements())
            {
                result = result.eval(e, null);
                e = result;
            }
        }
        // Unlike getElement, the final segment is evaluated too, with the parameters p in the
        // context of its container.
        return result.eval(e, p);
    }

    /**
     * This method will parse by dotted notation
     * and evaluate the element contained
     * in the sydavel dotted notation.
     */
    public static Element evalElement(Element e, String path)
        throws ObjectStoreException
    {
        return evalElement(e, path, null);
    }

    /**
     * Get the symbolic name of the Element within
     * globals which is reachable from the given Element.
     */
    public static String getName(Element e)
        throws NotSupportedException
    {
        // Walks up the parents, adding each name in front, until globals is reached; an element
        // outside globals throws.
        String result = e.getName();
        Element parent = e;
        while (true)
        {
            parent = parent.getParent();
            if (parent == null)
                throw new NotSupportedException("Element is not an object: " + result);
            if (parent.equals(_globals))
                break;
            // A wrapper parent is replaced by the element it wraps, so wrapped globals still end
            // the walk.
            if (parent instanceof WrapperElem)
            {
                parent = ((WrapperElem)parent).getElement();
                if (parent.equals(_globals))
                    break;
            }
            result = parent.getName() + "." + result;
        }
        return result;
    }

    /**
     * Get a global object by name. The name may be a dotted notation
     * name which accesses an object embedded within globals.
     */
    public static Element getObject(String name)
        throws NoSuchElementException
    {
        return evalElement(_globals, name);
    }

    /**
     * Walk the element structure creating its separate components if necessary.
     */
    static Element createElement(Element e, String path)
        throws ObjectStoreException
    {
        Element e2;
        StringTokenizer tokens = new StringTokenizer(path, ".");
        while (tokens.hasMoreElements())
        {
            String name = tokens.nextToken();
            try
            {
                // Missing segments are created as empty MapElems, so an existing path is reused
                // and a new one is built as needed.
                e = e.getChild(name);
            }
            catch (NoSuchElementException nse)
            {
                e2 = new MapElem();
                e.addChild(e2, name);
                e = e2;
            }
        }
        return e;
    }

    /**
     * Instantiate the Element with the given name defined in sys.class.
     */
    public static Element instantiate(String name, ListElem parms)
        throws ObjectStoreException
    {
        Element object = _class.getChildRaw(name);
        return instantiate(object, parms);
    }

    /**
     * Instantiate a child of the given enclosure, calling its
     * "instantiate" method if it has one.
     */
    public static Element instantiate(Element enclosure, ListElem parms)
        throws ObjectStoreException
    {
        CompositeElem object = new CompositeElem(enclosure);
        try
        {
            // A class without an "instantiate" method is fine; the object is returned
            // uninitialized.
            callMethod(object, "instantiate", parms);
        }
        catch (NoSuchElementException nse) { }
        return object;
    }

    /**
     * Get an attribute from the named object
     */
    public static Element getAttribute(String objectName, String attrName)
        throws ObjectStoreException
    {
        Element object = evalElement(_globals, objectName);
        return getAttribute(object, attrName);
    }

    /**
     * Get an attribute of the given object
     */
    public static Element getAttribute(Element object, String attrName)
        throws ObjectStoreException
    {
        return evalElement(object, attrName);
    }

    /**
     * Get an attribute of a global object
     */
    public static Element getAttribute(String attrName)
        throws ObjectStoreException
    {
        return getAttribute(_globals, attrName);
    }

    /**
     * Set an attribute for the named object
     */
    public static void setAttribute(String objectName, String attrName, Element attr)
        throws ObjectStoreException
    {
        Element object = evalElement(_globals, objectName);
        setAttribute(object, attrName, attr);
    }

    /**
     * Set an attribute for the given object
     */
    public static void setAttribute(Element object, String attrName, Element attr)
        throws ObjectStoreException
    {
        // A dotted attribute name splits at its last dot, and the missing intermediate maps are
        // created first.
        int index = attrName.lastIndexOf(".");
        if (index >= 0)
        {
            String path = attrName.substring(0, index);
            attrName = attrName.substring(index + 1);
            object = createElement(object, path);
        }
        try
        {
            // setChild replaces an existing child, and a missing one falls back to addChild.
            object.setChild(attr, attrName);
        }
        catch (NoSuchElementException e)
        {
            object.addChild(attr, attrName);
        }
    }

    /**
     * Set an attribute for a global object
     */
    public static void setAttribute(String attrName, Element attr)
        throws ObjectStoreException
    {
        setAttribute(_globals, attrName, attr);
    }

    /**
     * Call a rule and return its result
     */
    public static Element callRule(String name, ListElem parms)
        throws ObjectStoreException
    {
        return evalElement(_globals, name, parms);
    }

    /**
     * Call a method of a global object using dotted notation
     */
    public static Element callMethod(String name, ListElem parms)
        throws ObjectStoreException
    {
        return evalElement(_globals, name, parms);
    }

    /**
     * Call a method of the named global object
     */
    public static Element callMethod(String object, String method, ListElem parms)
        throws ObjectStoreException
    {
        return callMethod(evalElement(_globals, object), method, parms);
    }

    /**
     * Call a method of the given object
     */
    public static Element callMethod(Element object, String method, ListElem parms)
        throws ObjectStoreException
    {
        return object.getChildRaw(method).eval(object, parms);
    }

    /**
     * Call a method inherited from the given enclosure
     */
    public static Element callSuperMethod(Element enclosure, Element object, String method, ListElem parms)
        throws ObjectStoreException
    {
        try
        {
            // The method is looked up on the enclosure of the enclosing composite's parent, so one
            // level up, and runs with object as the context.
            return ((CompositeElem)enclosure.getParent())
                                            .getEnclosure()
                                            .getChildRaw(method)
                                            .eval(object, parms);
        }
        catch(Exception e)
        {
            // Any failure, whether a wrong type, a null, or a missing method, is reported as
            // NoSuchElementException.
            throw new NoSuchElementException();
        }
    }

    /**
     * Call a method inherited from the named enclosure of the given object
     */
    public static Element callSuperMethod(Element enclosure, Element object, ListElem parms)
        throws ObjectStoreException
    {
        return callSuperMethod(enclosure, object, enclosure.getName(), parms);
    }

    /**
     * Change the class of an object. The named class must derive
     * from the current enclosure of the object, otherwise a
     * ClassCastException is thrown.
     */
    public static void changeClass(Element enclosure, String className)
        throws ClassCastException
    {
        CompositeElem e;
        Element enclosure2;
        try
        {
            e = (CompositeElem)_class.getChildRaw(className);
            enclosure2 = ((CompositeElem)enclosure).getEnclosure();
        }
        catch (Exception ex)
        {
            throw new ClassCastException();
        }
        // The new class must derive from the current one, which is checked by walking up from the
        // new class.
        if (instanceOf(e, enclosure2))
        {
            ((CompositeElem)enclosure).setEnclosure(e);
        }
        else
        {
            throw new ClassCastException();
        }
    }

    /**
     * Determine whether or not an Element is an instance of the named class.
     */
    public static boolean instanceOf(Element object, String className)
        throws NoSuchElementException
    {
        return instanceOf(object, _class.getChildRaw(className));
    }

    /**
     * Determine if an Element is an instance of the given enclosure
     */
    private static boolean instanceOf(Element object, Element enclosure)
    {
        try
        {
            // Follows getEnclosure links by identity; the cast failing on a non-composite ends the
            // chain with false.
            while (true)
            {
                if (object == enclosure)
                    return true;

                object = ((CompositeElem)object).getEnclosure();
            }
        }
        catch (Exception e) { }
        return false;
    }

    /**
     * Print the Element tree using classic Unix hierarchical indentation
     */
    public static void print(String prefix)
    {
        print(new PrintWriter(System.err, true),
              prefix, "root", _root, Integer.MAX_VALUE);
    }

    /**
     * Print the Element tree using classic Unix hierarchical indentation
     */
    public static void print(String prefix, String name, Element e)
    {
        print(new PrintWriter(System.err, true),
              prefix, name, e, Integer.MAX_VALUE);
    }

    /**
     * Print the Element tree if tracing is enabled for the given level.
     */
    public static void print(String level, String prefix, String name, Element e)
    {
        if (Debug.traceEnabled(level))
        {
            print(new PrintWriter(System.err, true),
                  prefix, name, e, Integer.MAX_VALUE);
        }
    }

    /**
     * Print the Element tree using classic Unix hierarchical indentation
     */
    public static void print(PrintWriter out, String prefix, String name, Element e, int levels)
    {
        try
        {
            out.println(prefix + name + ": " + e.toString());
            // Remaining depth goes down on each level; the node is printed first, so levels 0
            // still prints this one line.
            --levels;
            if (levels < 0)
                return;
            if (e instanceof AliasElem) // don't follow aliases
                return;
            prefix = prefix +  "   ";
            // Children are sorted by name so the output is the same from one run to the next.
            Map names = new TreeMap(new StringComparator());
            String nameChild;
            ElementIterator ei = e.iterator(false);
            while (ei.hasNext())
            {
                names.put(ei.nextName(), ei.next());
            }
            Iterator it = names.keySet().iterator();
            while (it.hasNext())
            {
                nameChild = (String)it.next();
                print(out, prefix, nameChild, (Element)names.get(nameChild), levels);
            }
            names.clear();
            names = null;
        }
        catch (Exception e1) { }
    }
}
