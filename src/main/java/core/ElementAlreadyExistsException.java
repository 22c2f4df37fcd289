/*
 * Signals an attempt to add a child under a key already in use; the message names the key, given
 * as string or int.
 */
package core;

public final class ElementAlreadyExistsException extends ObjectStoreException
{
	static final long serialVersionUID = -1009642894895808493L;
	
	public ElementAlreadyExistsException( String element )
	{
		super("Element already exists: " + element);
	}
	
	public ElementAlreadyExistsException()
	{
		super();
	}
	
	public ElementAlreadyExistsException( int element )
	{
		super("Element already exists: " + element);
	}
}
