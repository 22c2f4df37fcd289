package core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A simple wrapper for an Element.
 * <p>
 *
 * AliasElem is a wrapper for any Element.  The AliasElem doesn't
 * do much except delegate its methods to the enclosed Element.
 * AliasElem is the equivalent of a hard link to the wrapped Element.
 * When you change the AliasElem, the underlying Element changes as well.
 */



public class AliasElem extends WrapperElem {
	//_wrapperOf is inherited from WrapperElem
	static final long serialVersionUID = -1756873355006930857L;

	public Element externalize(Element eley) {
		// An alias cannot be externalized; callers always get NotSupportedException.
		throw new NotSupportedException();
	}

	public String getRepresentation() {
		// Example: an alias of a.b holding 5 shows as "alias ( a.b : <repr of 5> )".
		return "alias ( " + _wrapperOf.getFullName() + " : " + _wrapperOf.getRepresentation() + " )";
	}

	public boolean equals(Object o) {
		// Two aliases compare by their targets, so an alias equals another alias of the same
		// element and the element itself.
		return (o instanceof AliasElem ? _wrapperOf.equals(((AliasElem)o)._wrapperOf) : _wrapperOf.equals(o));
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// The wrapped element is written after the default fields, so reading must take them in
		// the same order.
		_wrapperOf = (Element)in.readObject();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(_wrapperOf);
	}


	public AliasElem(Element wrapperOf) {
		super(wrapperOf);
	}

	public AliasElem(String wrapperOf) throws ObjectStoreException {
		super(wrapperOf);
	}


}
