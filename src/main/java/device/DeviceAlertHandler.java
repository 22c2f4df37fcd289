package device;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.ObjectStore;
import core.OperationElem;

/**
 * Rule DeviceAlertHandler (device path, alert), the handler commands.registerAlert hands a
 * device's alerts to: tells the device's observers of the event the alert stands for. A JobEnd
 * alert is event "jobAccounting" {jobId, jobName, userName, pages}; a VariableChange alert is
 * event "variableChange" {name, value}, the name being the one VariableChangeNVRAM.ids gives the
 * variable's id; a PanelChange alert is event "panelData", the operator panel's data read anew
 * (remoteOpPanel.panelData). Other alerts are left alone.
 */
public class DeviceAlertHandler extends OperationElem {
    public Element eval(Element context, ListElem args) {
        // The first argument is the device's path in the object store, not the device element.
        Element device = ObjectStore.getObject(args.getChild(0).stringValue());
        Element alert = args.getChild(1);
        String command = alert.getChild("command").stringValue();
        // Commands are matched by suffix, so any prefix before the alert name is accepted.
        if (command.endsWith(".JobEnd")) {
            ObjectStore.callMethod(device, "notifyObservers", new ListElem().add("jobAccounting").add(new MapElem()
                .add("jobId", alert.getChild("jobId")).add("jobName", alert.getChild("jobName"))
                .add("userName", alert.getChild("userName")).add("pages", alert.getChild("pages"))));
        } else if (command.endsWith(".VariableChange")) {
            // The alert id is looked up as text among the ids; the name is whatever that entry
            // holds.
            Element name = ObjectStore.getAttribute("VariableChangeNVRAM").getChild("ids").getChild(alert.getChild("id").stringValue());
            ObjectStore.callMethod(device, "notifyObservers", new ListElem().add("variableChange")
                .add(new MapElem().add("name", name).add("value", alert.getChild("value"))));
        } else if (command.endsWith(".PanelChange")) {
            // The panel data is read from the device when the alert arrives, not carried in the
            // alert itself.
            ObjectStore.callMethod(device, "notifyObservers", new ListElem().add("panelData")
                .add(device.getChild("remoteOpPanel").getChild("panelData")));
        }
        return NullElem.getInstance();
    }
}
