package commands;

import com.dranotia.ctt.alert.AlertService;
import com.dranotia.ctt.command.Command;
import com.dranotia.ctt.transport.AlertServiceListener;
import com.dranotia.ctt.transport.ManagementData;
import com.dranotia.ctt.translator.impl.Npa;
import com.dranotia.ctt.translator.impl.NpaTranslatorImpl;
import com.dranotia.ctt.transportImpl.SendNpantDeviceData;
import com.dranotia.ctt.transportImpl.TcpipAddress;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;
import core.Task;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import util.Parameter;

/**
 * Operation "commands.registerAlert" (device, registration name, handler rule), as
 * device.FirstObserverAdded calls it: registers this server with the device for that kind of
 * alert (NPA ExtendedAlerts.RegisterAlert, e.g. "jobAccounting" or "variableChange"; the device
 * then sends those alerts to this server's NPA socket) and, once per device, the device with the
 * transport's alert service. Each alert that arrives from the device is translated by Npa.ctl and
 * handed to the handler rule on a core Task, with the device's path and the alert {command: the
 * reply's name, and each of its attributes as text}.
 */
public class RegisterAlert extends OperationElem implements AlertServiceListener {
    /** The handler rule of each registered device (by path). */
    private static final Hashtable _handlers = new Hashtable();

    public Element eval(Element context, ListElem args) {
        Element device = args.getChild(0);
        String name = ObjectStore.getName(device);
        Element command = ObjectStore.callMethod("commands", "newCommand",
            new ListElem().add("Npa.Request.DranotiaExtension.ExtendedAlerts.RegisterAlert"));
        command.addChild("alert", new StringElem(args.getChild(1).stringValue()));
        // A non-zero result throws here, before anything is recorded, so a device that refuses
        // gets no handler and is not added to the alert service.
        if (ObjectStore.callMethod("commands", "sendCommand", new ListElem().add(device).add(command)).getChild("result").intValue() != 0) {
            throw new ObjectStoreException(name + " refused to send " + args.getChild(1).stringValue() + " alerts");
        }
        synchronized (_handlers) {
            // The listener is registered with the first device only; nothing in this class removes
            // entries, so every later device shares it.
            if (_handlers.isEmpty()) {
                AlertService.getInstance().registerListener(this);
            }
            // put returns the previous rule, so a device is added to the alert service only on its
            // first registration. Registering a second alert kind for the same device replaces its
            // handler rule, so one rule gets all of that device's alerts.
            if (_handlers.put(name, args.getChild(2).stringValue()) == null) {
                TcpipAddress address = new TcpipAddress(device.getChild("transportAddresses").getChild("IP").getChild("ipAddress").stringValue());
                // The device's NPA port, 9300 unless transport.npa.port is set.
                address.setIPPortNumber(Parameter.get("transport.npa.port", 9300));
                AlertService.getInstance().addDevice(new SendNpantDeviceData(name, address, Npa.NPA_REQUEST_ID), false);
            }
        }
        return NullElem.getInstance();
    }

    public void handleAlert(ManagementData data) {
        // Alerts from devices with no registered handler are dropped untranslated.
        String handler = (String) _handlers.get(data.getDeviceID());
        if (handler == null) {
            return;
        }
        Command alert = new NpaTranslatorImpl().translateData(data);
        MapElem elem = new MapElem();
        elem.addChild("command", new StringElem(alert.getCommand()));
        for (Iterator i = alert.getAttributes().entrySet().iterator(); i.hasNext();) {
            Map.Entry a = (Map.Entry) i.next();
            // Values go through String.valueOf, so a null value becomes the text "null".
            elem.addChild((String) a.getKey(), new StringElem(String.valueOf(a.getValue())));
        }
        // The handler gets two arguments, in this order: the device's path, then the alert map.
        new Task(handler, new ListElem().add(data.getDeviceID()).add(elem)).start();
    }
}
