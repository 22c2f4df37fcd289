package device.discovery.rules;

import core.Element;
import core.ListElem;
import core.NullElem;
import core.ObjectStore;
import core.OperationElem;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import util.Parameter;

/**
 * Rule RemoveAddresses(device): takes a device's addresses off the address lists that discovery
 * saves (services.discovery.Discovery, files addresses.fileName and ipxAddresses.fileName, under
 * the same keys) and runs again at start, so that a removed device does not come back. The
 * device is named by its path, or by its key in deviceRefinery.devices or deviceFactory.devices.
 */
public class RemoveAddresses extends OperationElem
{
    public Element eval(Element context, ListElem args)
    {
        String name = args.getChild(0).stringValue();
        // A name with no dot is a key. The refinery map is checked first, so a key present in both
        // maps resolves to the refinery device.
        if (name.indexOf('.') == -1)
            name = (ObjectStore.getObject("deviceRefinery.devices").hasChild(name) ? "deviceRefinery.devices."
                    : "deviceFactory.devices.") + name;
        Element addresses = ObjectStore.getObject(name).getChild("transportAddresses");
        if (addresses.hasChild("IP"))
            remove(Parameter.get("addresses.fileName", "addresses.properties"),
                   addresses.getChild("IP").getChild("hostName").stringValue());
        if (addresses.hasChild("IPX"))
            remove(Parameter.get("ipxAddresses.fileName", "ipxAddresses.properties"),
                   addresses.getChild("IPX").getChild("ipxAddress").stringValue().replace(':', '_'));
        return NullElem.getInstance();
    }

    /**
     * A missing or unreadable file is ignored. The file is rewritten only when the key was
     * present, and store writes the entries with a new header date and without the file's earlier
     * comments.
     */
    private static void remove(String fileName, String key)
    {
        Properties list = new Properties();
        try {
            FileInputStream in = new FileInputStream(fileName);
            list.load(in);
            in.close();
            if (list.remove(key) != null) {
                FileOutputStream out = new FileOutputStream(fileName);
                list.store(out, null);
                out.close();
            }
        } catch (IOException e) {
            // no saved list
        }
    }
}
