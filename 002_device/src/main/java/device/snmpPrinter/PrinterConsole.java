package device.snmpPrinter;

import com.dranotia.ctt.mvp.command.Command;

import core.BooleanElem;
import core.Element;
import core.LazyEvalElem;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;

import util.ObjectModel;
import util.Parameter;

/**
 * The operator console of a printer found by SNMP (printer MIB), read each time it is asked for.
 * Named "deviceStatus" (in status) it gives one entry per alert of prtAlertTable (messageId: its
 * description; severity: Error when critical, Warning when a warning, else Other), or the
 * console's first line with severity Ready when there is none; named "panelData" (in
 * remoteOpPanel) the display: panelWidth, panelHeight, lines, icons; named "isLocked" whether the
 * console is disabled (prtConsoleDisable operatorConsoleDisabled).
 */
public class PrinterConsole extends LazyEvalElem
{
    public Element eval(Element element, ListElem args)
    {
        Element device = ObjectModel.getDevice(element);
        Command read = (Command) ObjectStore.callMethod("commands", "newCommand", new ListElem().add("Snmp.Request.Read"));
        read.setAttribute("prtConsoleDisable.1", null);
        read.setAttribute("prtConsoleNumberOfDisplayLines.1", null);
        read.setAttribute("prtConsoleNumberOfDisplayChars.1", null);
        read.setAttribute("prtConsoleDisplayBufferTable.prtConsoleDisplayBufferText", null);
        read.setAttribute("prtAlertTable.prtAlertSeverityLevel", null);
        read.setAttribute("prtAlertTable.prtAlertDescription", null);
        Element answer = ObjectStore.callMethod("commands", "sendCommandWithRetries",
                new ListElem().add(device).add((Element) read).add(Parameter.get("commands.snmp.retries", 1)));
        if ("isLocked".equals(getName()))
            return value(answer, "prtConsoleDisable.1") == 4 ? BooleanElem.TRUE : BooleanElem.FALSE;
        ListElem lines = new ListElem();
        for (int row = 0; answer.hasChild("prtConsoleDisplayBufferTable." + row + ".prtConsoleDisplayBufferText"); row++)
            lines.add(answer.getChild("prtConsoleDisplayBufferTable." + row + ".prtConsoleDisplayBufferText").getChild("value"));
        if ("panelData".equals(getName()))
            return new MapElem().add("panelWidth", value(answer, "prtConsoleNumberOfDisplayChars.1"))
                    .add("panelHeight", value(answer, "prtConsoleNumberOfDisplayLines.1"))
                    .add("lines", lines).add("icons", new ListElem());
        ListElem status = new ListElem();
        for (int row = 0; answer.hasChild("prtAlertTable." + row + ".prtAlertDescription"); row++) {
            int level = value(answer, "prtAlertTable." + row + ".prtAlertSeverityLevel");
            status.add(new MapElem().add("messageId", answer.getChild("prtAlertTable." + row + ".prtAlertDescription").getChild("value"))
                    .add("severity", level == 3 ? "Error" : level == 4 ? "Warning" : "Other"));
        }
        if (status.getNumChildren() == 0)
            status.add(new MapElem().add("messageId", lines.getNumChildren() > 0 ? (Object) lines.getChild(0) : "Ready")
                    .add("severity", "Ready"));
        return status;
    }

    private static int value(Element answer, String name)
    {
        return answer.hasChild(name) ? answer.getChild(name).getChild("value").intValue() : -1;
    }
}
