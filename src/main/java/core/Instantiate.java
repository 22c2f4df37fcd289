/*
 * Stores a new instance of the class named by the caller's first entry under its second entry's
 * key.
 */
package core;

public class Instantiate extends OperationElem
{
	public Element eval(Element target, ListElem caller)
	{
		ListElem args = caller;
		String className = args.removeChild(0).stringValue();
		String key = args.removeChild(0).stringValue();
		ObjectStore.setAttribute(key,ObjectStore.instantiate(className,args));
		return NullElem.getInstance();
	}
}
