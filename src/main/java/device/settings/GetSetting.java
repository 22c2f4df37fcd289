package device.settings;

import core.Element;
import core.ListElem;
import core.NullElem;
import core.OperationElem;

/**
 * Placeholder operation; always returns the NullElem instance.
 *
 */
public class GetSetting extends OperationElem
{
    @Override
    public Element eval(Element root, ListElem args)
    {
        // The shared instance is returned, so callers can test the result with instanceof
        // NullElem.
        return NullElem.getInstance();
    }
}
