package device.settings;

import core.Element;
import core.ListElem;
import core.NullElem;
import core.OperationElem;

/**
 * Placeholder operation; always returns the NullElem instance.
 *
 */
public class SetSetting extends OperationElem
{

	@Override
	public Element eval(Element root, ListElem args)
	{
		// Nothing is written; the arguments are ignored.
		return NullElem.getInstance();
	}

}
