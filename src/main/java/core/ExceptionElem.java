/*
 * An operation element that, when evaluated, always throws an exception whose class name is the
 * first entry of its constructor list.
 */
package core;

import util.Debug;

public class ExceptionElem extends OperationElem
{
	private String _exception;
	private static Element _noSuchElementException = new ExceptionElem(new ListElem().add("core.NoSuchElementException"));

	public ExceptionElem(ListElem param)
	{
		super();
		_exception = param.getChild(0).stringValue();
	}

	/**
	 * Always throws the configured exception, using this element's name as the message.
	 */
	public Element eval(Element target, ListElem caller) throws ObjectStoreException
	{
		Exception exc;
		try
		{
			// The shared NoSuchElementException instance uses the no-argument constructor; every
			// other instance passes its own name to a one-String constructor.
			if (this != _noSuchElementException)
			{
				String excMsg = getName();
				exc = (Exception) Class.forName(_exception).getConstructor(excMsg.getClass()).newInstance(excMsg);
			}
			else
			{
				exc = (Exception) Class.forName(_exception).newInstance();
			}
		}
		catch (Exception e)
		{
			// If the class cannot be loaded or built, a NoSuchElementException is thrown instead.
			Debug.DUMP("log", e);
			exc = new NoSuchElementException();
		}
		// Any other exception type is wrapped, so eval throws only ObjectStoreException.
		if (exc instanceof ObjectStoreException)
			throw (ObjectStoreException) exc;
		else
			throw new ObjectStoreException("ExceptionElem.eval():",exc);
	}
	
	public static Element getNoSuchElementException()
	{ return _noSuchElementException;}
}
