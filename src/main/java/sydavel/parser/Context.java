/*
 * Context wraps one Element together with its name, its enclosing Context and a path such as
 * "a.b[2]" built from the outer path, so a parser can walk into nested elements and report where
 * it is. The contextForElementOfType methods look up a named child of the current element and
 * reuse it when its exact class matches the requested type. Otherwise they build a new instance by
 * reflection. Either way, createContext returns a child Context chained to this one. The other
 * methods edit or query the children of the held element, or return the stored fields.
 */
package sydavel.parser;

import core.Element;
import core.MetaElement;
import core.NoSuchElementException;
import core.WrapperElem;

import java.lang.reflect.Constructor;
import java.util.Enumeration;

public class Context {
    private Context  _outerContext   = null;
    private Element  _element        = null;
    private String   _name           = null;
    private String   _qualifiedName = null;

    public Context( Element element ) {
        _element = element;
    }

    /**
     * Numeric names are index entries and get brackets: with outer path "a.b", name "3" gives
     * "a.b[3]" and name "c" gives "a.b.c". A non-numeric name under an outer context with no path
     * stays just "c". parseInt only picks between the two forms, and its result is discarded.
     */
    public Context( Context  outerContext,
		    Element  element,
		    String   name ) {
        try {
            _outerContext = outerContext;
            _element      = element;
            _name         = name;
            Integer.parseInt( name );
            _qualifiedName = outerContext.getQualifiedName()+"["+name+"]";

        } catch( NumberFormatException exc ) {
            String qualifiedName = outerContext.getQualifiedName();
            _qualifiedName = ( qualifiedName == null ) ? name :
                qualifiedName + "." + name;
        }
    }

    /**
     * A child is reused only when it, or the element inside it if it is a WrapperElem, is exactly
     * of class defaultType; a subclass does not match. A missing or mismatched child leads to a
     * fresh defaultType instance, which the returned context holds but which is not added to this
     * element.
     */
    public Context contextForElementOfType( String  childName, 
                                            Class   defaultType,
					    boolean wrapWithMetaElem ) 
	throws SydaVelException
    {
	Enumeration names = _element.getChildNames();
	while( names.hasMoreElements() ) {
	    String name =  (String) names.nextElement();
	    if( name.equals( childName ) ) {
		Element child = _element.getChildForGUI( childName );
		if( child instanceof WrapperElem ) {
		    Element wrapped = ((WrapperElem) child).getElement();
		    if( wrapped.getClass() == defaultType ) {
			return createContext( wrapped, childName, wrapWithMetaElem );
		    }
		}
		else if( child.getClass() == defaultType ) {
		    return createContext( child, childName, wrapWithMetaElem );
		}
		// The name matched but the type did not, so scanning stops and a new element is built
		// instead.
		break;
	    }
	}
	return createContext( instantiateElementType( defaultType ), childName, wrapWithMetaElem );
    }

    /**
     * Like the method above, but the result is wrapped in wrapperType. A MetaElement around the
     * child is peeled off first. A WrapperElem of another class around a defaultType element is
     * rewrapped in a new wrapperType, and one already of wrapperType is reused as is. A bare
     * defaultType child is wrapped. A WrapperElem whose inner element is not defaultType falls
     * through to a new wrapped instance.
     */
    public Context contextForElementOfType( String  childName, 
                                            Class   wrapperType,
                                            Class   defaultType,
					    boolean wrapWithMetaElem ) 
	throws SydaVelException
    {
	Enumeration names = _element.getChildNames();
	while( names.hasMoreElements() ) {
	    String name =  (String) names.nextElement();
	    if( name.equals( childName ) ) {
		Element child = _element.getChildForGUI( childName );

                if (child instanceof MetaElement) {
                    child = ((MetaElement) child).getElement();
                }
                
                if (child instanceof WrapperElem) {
                    Element wrapped = ((WrapperElem) child).getElement();

                    boolean wrapperTypeMatched = child.getClass() == wrapperType;
                    boolean defaultTypeMatched = wrapped.getClass() == defaultType;
                    if (!wrapperTypeMatched && defaultTypeMatched) {
                        return createContext(instantiateWrapperType(wrapperType, wrapped), childName, wrapWithMetaElem);
                    } else if (defaultTypeMatched) {
                        return createContext(child, childName, wrapWithMetaElem);
                    }
                }
		else if( child.getClass() == defaultType ) {
		    return createContext(instantiateWrapperType(wrapperType, child), childName, wrapWithMetaElem);
		}
		break;
	    }
	}
        return createContext(
                instantiateWrapperType(wrapperType, instantiateElementType(defaultType)),
                childName, wrapWithMetaElem
        );
    }

    public Context contextForElementOfType( String  childName, 
                                            Class   defaultType ) 
	throws SydaVelException
    {
	return contextForElementOfType( childName, defaultType, true );
    }

    public Context contextForElementOfType( String  childName, 
                                            Class   wrapperType,
                                            Class   defaultType ) 
	throws SydaVelException
    {
        return contextForElementOfType( childName, wrapperType, defaultType, true );
    }

    /**
     * The new context takes this one as its outer context, so its qualified name extends this
     * context's path.
     */
    public Context createContext( Element element, 
				  String  name,
				  boolean wrapWithMetaElem )
    {
	return new Context( this, wrapWithMetaElem ? element : new MetaElement(element, name), name );
    }

    public Context createContext( Element element, 
				  String  name )
    {
	return createContext( element, name, true );
    }

    /**
     * A missing child raises NoSuchElementException, which is swallowed, so removing an absent
     * index or name does nothing.
     */
    public void removeChild( int idx )
    {
	try {
	    _element.removeChild( idx );
	}
	catch( NoSuchElementException ex ) {
	    // ignore... removing terminal element that doesn't exist
	}
    }

    public void removeChild( String name )
    {
	try {
	    _element.removeChild( name );
	}
	catch( NoSuchElementException ex ) {
	    // ignore... removing terminal element that doesn't exist
	}
    }

    /**
     * Replaces whatever sits at idx. Because removing a missing child is ignored, this works as a
     * plain add when the slot is empty.
     */
    public void setChild( int idx, Element child )
    {
	removeChild( idx );
	_element.addChild( idx, child );
    }

    public void setChild( String name, Element child )
    {
	removeChild( name );
	_element.addChild( name, child );
    }

    public boolean hasChild( String name )
    {
	Enumeration names = _element.getChildNames();
	while( names.hasMoreElements() ) {
	    if( ((String) names.nextElement()).equals( name ) ) {
		return true;
	    }
	}
	return false;
    }

    public int getNumberOfChildren()
    {
	return _element.getNumChildren();
    }

    public Context getOuterContext() {
	return _outerContext;
    }

    public Element getElement() {
	return _element;
    }

    public String getName() {
	return _name;
    }

    public String getQualifiedName() {
	return _qualifiedName;
    }

    /**
     * Unlike the constructor, this joins a numeric name with a dot, not brackets: path "a" and
     * name "2" give "a.2".
     */
    public String getQualifiedNameFor( String name ) {
	return _qualifiedName == null ? name : "" + _qualifiedName + "." + name;
    }

    /**
     * Peels off every nested WrapperElem layer and returns the innermost element; a non-wrapper
     * element comes back unchanged.
     */
    public Element getWrappedElement()
    {
        Element el = _element;
        while( el instanceof WrapperElem ) {
            el = ((WrapperElem) el).getElement();
        }
        return el;
    }

    /**
     * Class object for core.Element, loaded by name on first use and shared by all instances for
     * the constructor lookups below.
     */
    private static Class elementClass;

    /**
     * First tries a public constructor taking one Element, passing null, then a public no-argument
     * constructor. Only when both fail is a SydaVelException thrown, carrying the second failure.
     */
    private Element instantiateElementType( Class cls ) 
	throws SydaVelException
    {
	try {
	    Class[]  argTypes = { elementClass != null ? elementClass  :
		(elementClass = loadClass( "core.Element" )) };
	    Object[] args = { null };
	    Constructor cons = cls.getConstructor( argTypes );
	    return (Element) cons.newInstance( args );
	}
	catch( Exception e ) {
	    try {
		// try non-arg constructor
		Constructor cons = cls.getConstructor( null );
		return (Element) cons.newInstance( null );
	    }
	    catch( Exception e1 ) {
		throw new SydaVelException( "Context.instantiateElementType", e1 );
	    }
	}
    }

    /**
     * Needs a public constructor of wrapper whose single parameter type is exactly Element. Any
     * reflective failure is rethrown as SydaVelException.
     */
    private Element instantiateWrapperType( Class wrapper, Element wrapped )
	throws SydaVelException
    {
	try {
	    Class[]  argTypes = { elementClass != null ? elementClass  :
		(elementClass = loadClass( "core.Element" )) };
	    Object[] args = { wrapped };
	    Constructor cons = wrapper.getConstructor( argTypes );
	    return (Element) cons.newInstance( args );
	}
	catch( Exception e ) {
	    throw new SydaVelException( "Context.instantiateElementType", e );
	}
    }
    
    /**
     * A missing class becomes NoClassDefFoundError, an Error, so the catch (Exception) blocks
     * above do not catch it and it propagates.
     */
    static Class loadClass( String name ) 
    {
	try {
	    return Class.forName( name );
	}
	catch( ClassNotFoundException e ) {
	    throw new NoClassDefFoundError( e.getMessage() );
	}
    }

}
