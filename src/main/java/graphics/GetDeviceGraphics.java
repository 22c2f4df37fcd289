package graphics;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.ObjectStore;
import core.OperationElem;

import device.SettingConsts;

/**
 * Retrieves a device's visual representation, in other words its graphics.
 **/
public class GetDeviceGraphics extends OperationElem {

    /** The value of the LXK_TYPE SNMP object for LXK devices. */
    private static int _LXK_SNMP = 0x0f000000;

    public Element eval(Element aObject, ListElem aArguments) {

        // Get the family identifier of the device.
        Element familyId = aObject.getChild("familyId");

        // Construct arguments to the GetGraphics rule.
        ListElem args = new ListElem();
        args.add(familyId);
        Element colorScheme;
        try {
            colorScheme = aObject.getChild("configuration").getChild("summary")
                    .getChild("colorScheme");
        } catch (NoSuchElementException e) {
            // A missing color scheme is treated as 1, which GetGraphics maps to all graphics.
            colorScheme = SettingConsts.ONE_ELEM;
        }
        args.add(colorScheme);

        MapElem result = new MapElem();
        Element graphics;
        try {
            graphics = ObjectStore.callRule("GetGraphics", args);
        } catch (NoSuchElementException e) {
            // If we were unable to obtain the graphics by the full family
            // identifier and this is an LXK device...
            if ((familyId.intValue() & 0xffff0000) == _LXK_SNMP) {
                // Try to obtain the graphics by the lower 16 bits!
                graphics = ObjectStore.callRule("GetGraphics", new ListElem()
                        .add(familyId.intValue() & 0x0000ffff).add(colorScheme));
            } else {
                // Other devices have no fallback, so the lookup failure propagates.
                throw e;
            }
        }

        result.addChild("FamilyId", familyId);
        result.addChild("ImageIds", graphics);

        return result;
    }

}
