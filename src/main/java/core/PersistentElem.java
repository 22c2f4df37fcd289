package core;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import logging.Severity;
import logging.log;

import util.Parameter;
import util.Persist;

/**
 * Wraps an Element that is kept on disk (script: "persistent"): the wrapped element is saved with
 * util.Persist to &lt;directories.dataDir&gt;/persistent/&lt;full name&gt;.elm. When the wrapper is
 * first placed in the tree, the saved children are read back over the ones the script gave it,
 * and then the _restored hook of each object read back is called (CompositeElem.restored()).
 * It is saved on each change made through the wrapper, and all of them when the server stops
 * (changes made below them, e.g. a user's password, are saved then).
 */
public class PersistentElem extends WrapperElem
{
    static final long serialVersionUID = -3161907433962085346L;

    /** The saved elements by file, each saved once more when the VM ends. */
    private static final Hashtable _all = new Hashtable();

    static {
        Runtime.getRuntime().addShutdownHook(new Thread("PersistentElem") {
            public void run() {
                for (Enumeration e = _all.elements(); e.hasMoreElements();)
                    ((PersistentElem) e.nextElement()).save();
            }
        });
    }

    /** The file of the wrapped element, set when it is first placed under root. */
    private transient String _file = null;

    public PersistentElem(Element wrapperOf)
    {
        super(wrapperOf);
    }

    void added(String name, Element parent)
    {
        // As MetaElement: the wrapped element takes the position, so its full name is the path.
        if (_wrapperOf.getParent() == null)
            _wrapperOf.added(name, parent);
        String fullName = getFullName();
        if (_file != null || !fullName.startsWith("root."))
            return;
        _file = Parameter.get("directories.dataDir", ".") + File.separator + "persistent" + File.separator + fullName + ".elm";
        load();
        _all.put(_file, this);
    }

    /** Moves the saved children into the wrapped element (a list is replaced, a map merged). */
    private void load()
    {
        if (!new File(_file).exists())
            return;
        try {
            Element saved = Persist.readElement(_file);
            Vector names = new Vector();
            for (Enumeration e = saved.getChildNames(); e.hasMoreElements();)
                names.addElement(e.nextElement());
            if (_wrapperOf instanceof ListElem)
                _wrapperOf.removeChildren();
            for (int i = 0; i < names.size(); i++) {
                String name = (String) names.elementAt(i);
                Element child = saved instanceof ListElem ? saved.removeChild(0) : saved.removeChild(name);
                // a "new X()" the script gave and nobody used yet: its class is not saved with it
                if (child instanceof MetaElement)
                    continue;
                if (_wrapperOf.hasChild(name))
                    _wrapperOf.setChild(child, name);
                else
                    _wrapperOf.addChild(child, name);
            }
            CompositeElem.restored();
        }
        catch (Exception e) {
            log.dump("core.persist", Severity.ERROR, "Error reading " + _file, e);
        }
    }

    /** Writes the wrapped element, cut from its parent meanwhile so only it and its children go. */
    private synchronized void save()
    {
        if (_file == null)
            return;
        Element parent = _wrapperOf.getParent();
        String name = _wrapperOf.getName();
        _wrapperOf.removed(parent);
        try {
            Persist.writeElement(_wrapperOf, _file);
        }
        catch (Exception e) {
            log.dump("core.persist", Severity.ERROR, "Error writing " + _file, e);
        }
        finally {
            _wrapperOf.added(name, parent);
        }
    }

    public Element addChild(String name, Element child) throws NotSupportedException
    {
        Element result = super.addChild(name, child);
        save();
        return result;
    }

    public Element addChild(int index, Element child) throws NotSupportedException
    {
        Element result = super.addChild(index, child);
        save();
        return result;
    }

    public Element setChild(String name, Element child) throws NotSupportedException, NoSuchElementException
    {
        Element result = super.setChild(name, child);
        save();
        return result;
    }

    public Element setChild(int index, Element child) throws NotSupportedException, NoSuchElementException
    {
        Element result = super.setChild(index, child);
        save();
        return result;
    }

    public Element removeChild(String name) throws NotSupportedException, NoSuchElementException
    {
        Element result = super.removeChild(name);
        save();
        return result;
    }

    public Element removeChild(int index) throws NotSupportedException, NoSuchElementException
    {
        Element result = super.removeChild(index);
        save();
        return result;
    }
}
