package services.statusPing;

import com.dranotia.ctt.mvp.command.Command;

import core.BooleanElem;
import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import logging.Severity;
import logging.log;

import util.Parameter;

/**
 * A printer's _statusPing over SNMP (printer and host MIB): reads hrPrinterStatus and the
 * operator panel text, keeps them in the device's status (printerStatus: other, unknown, idle,
 * printing or warmup; displayText) and tells the device's observers ("deviceStatus"). TRUE when
 * the printer answered, FALSE when it did not.
 */
public class SnmpStatusPing extends OperationElem
{
    /**
     * The array is indexed by the hrPrinterStatus value, so 1 is "other" and 5 is "warmup". Index
     * 0 is never used, and any value outside 1 to 5 maps to "unknown".
     */
    private static final String[] STATES = { "", "other", "unknown", "idle", "printing", "warmup" };

    public Element eval(Element device, ListElem args)
    {
        Command read = (Command) ObjectStore.callMethod("commands", "newCommand", new ListElem().add("Snmp.Request.Read"));
        read.setAttribute("hrPrinterStatus.1", null);
        read.setAttribute("prtConsoleDisplayBufferText.1.1", null);
        Element answer;
        try {
            answer = ObjectStore.callMethod("commands", "sendCommandWithRetries",
                    new ListElem().add(device).add((Element) read).add(Parameter.get("commands.snmp.retries", 1)));
        } catch (ObjectStoreException e) {
            log.write("device.ping", Severity.INFORMATION, "No status from " + device.getName() + ": " + e.getMessage());
            // A failed send counts as no answer. It is logged only at INFORMATION and reported as
            // FALSE.
            return BooleanElem.FALSE;
        }
        // A reply without hrPrinterStatus is treated like no reply, and the kept status is left
        // unchanged.
        if (!answer.hasChild("hrPrinterStatus.1"))
            return BooleanElem.FALSE;
        int state = answer.getChild("hrPrinterStatus.1").getChild("value").intValue();
        MapElem status = new MapElem().add("printerStatus", state > 0 && state < STATES.length ? STATES[state] : "unknown")
                .add("displayText", answer.hasChild("prtConsoleDisplayBufferText.1.1")
                        ? answer.getChild("prtConsoleDisplayBufferText.1.1").getChild("value") : new StringElem(""));
        // The kept status and the notification share the same printerStatus and displayText
        // elements.
        Element kept = device.getChild("status");
        kept.addChild("printerStatus", status.getChild("printerStatus"));
        kept.addChild("displayText", status.getChild("displayText"));
        // Observers are told only after the kept status has been updated.
        ObjectStore.callMethod(device, "notifyObservers", new ListElem().add("deviceStatus").add(status));
        return BooleanElem.TRUE;
    }
}
