/*
 * Answers every child operation of Element by throwing a NotSupportedException built by
 * noChildren, so a data value or operation can never be read or changed as a container.
 */
package core;

import java.util.Enumeration;

/**
 * Superclass of the Elements that hold no children (data values and operations): every
 * child operation throws NotSupportedException.
 */
public abstract class TerminalElem extends Element
{
    static final long serialVersionUID = 4480317125562911238L;

    private NotSupportedException noChildren()
    {
        // Names the runtime subclass, e.g. "children not supported on core.ObjRefElem" for an
        // object reference.
        return new NotSupportedException("children not supported on " + getClass().getName());
    }

    /**
     * Queries throw too rather than answering false or empty, so a caller walking a tree must test
     * for a terminal element before asking about a child.
     */
    public boolean hasChild(String key) throws NotSupportedException { throw noChildren(); }

    public boolean hasChild(int key) throws NotSupportedException { throw noChildren(); }

    Element getChildRaw(String key) throws NoSuchElementException, NotSupportedException { throw noChildren(); }

    Element getChildRaw(int key) throws NoSuchElementException, NotSupportedException { throw noChildren(); }

    public Enumeration getChildren() throws NotSupportedException { throw noChildren(); }

    public Enumeration getChildNames() throws NotSupportedException { throw noChildren(); }

    public ElementIterator iterator(boolean isFlat) throws NotSupportedException { throw noChildren(); }

    /**
     * Adding or setting a child throws without using value, so the value given is never attached
     * here.
     */
    public Element addChild(String key, Element value) throws NotSupportedException { throw noChildren(); }

    public Element addChild(int key, Element value) throws NotSupportedException { throw noChildren(); }

    public void addChildren(NonterminalElem children) throws NotSupportedException { throw noChildren(); }

    void addChildrenTo(NonterminalElem children) throws NotSupportedException { throw noChildren(); }

    public Element setChild(String key, Element value) throws NotSupportedException { throw noChildren(); }

    public Element setChild(int key, Element value) throws NotSupportedException { throw noChildren(); }

    public Element removeChild(String key) throws NotSupportedException { throw noChildren(); }

    public Element removeChild(int key) throws NotSupportedException { throw noChildren(); }

    public void removeChildren(NonterminalElem names) throws NotSupportedException { throw noChildren(); }

    public void removeChildren() throws NotSupportedException { throw noChildren(); }

    /**
     * Even the count throws instead of returning 0, so it cannot be used to test for leaves.
     */
    public int getNumChildren() throws NotSupportedException { throw noChildren(); }
}
