package device.settings;

import core.Element;
import core.ListElem;
import core.NullElem;
import core.OperationElem;

/**
 * Placeholder operation; always returns the NullElem instance.
 *
 */
public class GetSettingInfo extends OperationElem
{
    @Override
    public Element eval(Element root, ListElem args)
    {
        // The same shared NullElem is returned for every call and every argument.
        return NullElem.getInstance();
    }
}
