package device.lexNpaPrinter;

import core.BooleanElem;
import core.Element;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.StringElem;

import util.ObjectModel;

/**
 * The methods of a printer's storageManagement.devices and storageManagement.files: each sends
 * the NPA request Npa.Request.DranotiaExtension.StorageManagement.&lt;function&gt; (the function
 * named when declared) with the caller's arguments, in the order the request takes them.
 * "Listing" answers {listing: {{fileName, size, isSystemFile}, ...}}, "PasswordStatus" whether
 * the access's password is set, the others whether the device did it (result 0). A change of
 * the device's files drops its cached configuration.options, whose size and free space change.
 */
public class StorageManagement extends core.OperationElem
{
    private static final String[] ARGS = { "device", "fileName", "toDevice", "toFileName" };
    private static final String[] PASSWORD_ARGS = { "device", "access", "password" };

    private final String _function;

    public StorageManagement(ListElem args)
    {
        // The first declaration argument names the function; it picks both the request and the
        // argument names.
        _function = args.getChild(0).stringValue();
    }

    public Element eval(Element target, ListElem args)
    {
        Element device = ObjectModel.getDevice(target);
        Element command = ObjectStore.callMethod("commands", "newCommand",
            new ListElem().add("Npa.Request.DranotiaExtension.StorageManagement." + _function));
        // Password functions, PasswordStatus and Unlock take device, access and password; the rest
        // take the source and target names. Arguments are named by position, so the second
        // argument to Unlock is sent as access.
        String[] names = _function.endsWith("Password") || _function.equals("PasswordStatus") || _function.equals("Unlock") ? PASSWORD_ARGS : ARGS;
        // A null args sends the request with no arguments, and every value is sent as a string.
        for (int i = 0; args != null && i < args.getNumChildren(); i++)
            command.addChild(names[i], new StringElem(args.getChild(i).stringValue()));
        Element reply = ObjectStore.callMethod("commands", "sendCommand", new ListElem().add(device).add(command));
        if (_function.equals("Listing"))
        {
            ListElem listing = new ListElem();
            for (int i = 0; i < reply.getChild("number").intValue(); i++)
            {
                MapElem file = new MapElem();
                file.addChild("fileName", new StringElem(reply.getChild(i + ".fileName").stringValue()));
                file.addChild("size", new IntegerElem(reply.getChild(i + ".size").intValue()));
                // Any nonzero flag means a system file.
                file.addChild("isSystemFile", new BooleanElem(reply.getChild(i + ".isSystemFile").intValue() != 0));
                listing.add(file);
            }
            MapElem answer = new MapElem();
            answer.addChild("listing", listing);
            return answer;
        }
        if (_function.equals("PasswordStatus"))
            return new BooleanElem(reply.getChild("passwordSet").intValue() != 0);
        boolean done = reply.getChild("result").intValue() == 0;
        // A failed change leaves the cached options in place.
        if (done && (_function.endsWith("File") || _function.equals("Format") || _function.equals("Optimize")))
            device.getChild("configuration").addChild("options", new ConfigOptions());
        return new BooleanElem(done);
    }
}
