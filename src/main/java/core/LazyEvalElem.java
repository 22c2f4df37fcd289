package core;

/**
 *<p>LazyEvalElem marks OperationElems that GUIs should show in their evaluated form.
 */
public abstract class LazyEvalElem extends OperationElem
{
	public LazyEvalElem()
	{
		super();
	}
	
	public LazyEvalElem( ListElem caller ){ }

	/**
	 *<p>returns the externalized form of this element's evaluated value.
	 */
	public Element externalize( Element target )
	{
		try
		{
			// Evaluated with no caller; a missing element is reported as NotSupportedException.
			return eval(target, null).externalize(target);
		}
		catch(NoSuchElementException e)
		{
			throw new NotSupportedException();
		}
	}
}
