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
 * remoteOpPanel) the display: panelWidth, panelHeight, lines, icons, and its lights as an NPA
 * operator panel gives them (leds: state On, Blink or Off); named "isLocked" whether the
 * console is disabled (prtConsoleDisable operatorConsoleDisabled); named "OppanelLEDs" its lights
 * (prtConsoleLightTable: state on, blink or off, color, function).
 */
public class PrinterConsole extends LazyEvalElem
{
    /**
     * Indexed by the prtConsoleColor value and clamped to 0..10. A missing color reads as -1 and
     * becomes index 0, "other"; a value of 4 gives "red".
     */
    private static final String[] COLORS = { "other", "other", "unknown", "white", "red", "green", "blue", "cyan",
            "magenta", "yellow", "orange" };

    public Element eval(Element element, ListElem args)
    {
        Element device = ObjectModel.getDevice(element);
        // A single read carries every column. It is sent with the retry count from
        // "commands.snmp.retries", default 1.
        Command read = (Command) ObjectStore.callMethod("commands", "newCommand", new ListElem().add("Snmp.Request.Read"));
        String[] lights = { "prtConsoleLightTable.prtConsoleOnTime", "prtConsoleLightTable.prtConsoleOffTime",
                "prtConsoleLightTable.prtConsoleColor", "prtConsoleLightTable.prtConsoleDescription" };
        // OppanelLEDs reads only the light columns. Every other name reads the console and alert
        // columns.
        String[] names = "OppanelLEDs".equals(getName()) ? lights
                : new String[] { "prtConsoleDisable.1", "prtConsoleNumberOfDisplayLines.1", "prtConsoleNumberOfDisplayChars.1",
                        "prtConsoleDisplayBufferTable.prtConsoleDisplayBufferText", "prtAlertTable.prtAlertSeverityLevel",
                        "prtAlertTable.prtAlertDescription" };
        for (int i = 0; i < names.length; i++)
            read.setAttribute(names[i], null);
        // Only panelData adds the light columns, so isLocked and deviceStatus never read the light
        // table.
        for (int i = 0; "panelData".equals(getName()) && i < lights.length; i++)
            read.setAttribute(lights[i], null);
        Element answer = ObjectStore.callMethod("commands", "sendCommandWithRetries",
                new ListElem().add(device).add((Element) read).add(Parameter.get("commands.snmp.retries", 1)));
        ListElem leds = new ListElem();
        // Rows are read from index 0 up to the first missing description, so a gap ends the list.
        for (int row = 0; answer.hasChild("prtConsoleLightTable." + row + ".prtConsoleDescription"); row++) {
            int on = value(answer, "prtConsoleLightTable." + row + ".prtConsoleOnTime");
            int off = value(answer, "prtConsoleLightTable." + row + ".prtConsoleOffTime");
            // Missing on or off times read as -1. A light with no on time is "off", and one with
            // both times positive is "blink".
            String state = on > 0 ? (off > 0 ? "blink" : "on") : "off";
            // For panelData the first letter is capitalized, e.g. "blink" becomes "Blink".
            leds.add(new MapElem().add("state", "panelData".equals(getName()) ? Character.toUpperCase(state.charAt(0)) + state.substring(1) : state)
                    .add("color", COLORS[Math.max(0, Math.min(COLORS.length - 1, value(answer, "prtConsoleLightTable." + row + ".prtConsoleColor")))])
                    .add("function", answer.getChild("prtConsoleLightTable." + row + ".prtConsoleDescription").getChild("value")));
        }
        if ("OppanelLEDs".equals(getName()))
            return leds;
        if ("isLocked".equals(getName()))
            return value(answer, "prtConsoleDisable.1") == 4 ? BooleanElem.TRUE : BooleanElem.FALSE;
        ListElem lines = new ListElem();
        for (int row = 0; answer.hasChild("prtConsoleDisplayBufferTable." + row + ".prtConsoleDisplayBufferText"); row++)
            lines.add(answer.getChild("prtConsoleDisplayBufferTable." + row + ".prtConsoleDisplayBufferText").getChild("value"));
        if ("panelData".equals(getName()))
            return new MapElem().add("panelWidth", value(answer, "prtConsoleNumberOfDisplayChars.1"))
                    .add("panelHeight", value(answer, "prtConsoleNumberOfDisplayLines.1"))
                    .add("lines", lines).add("icons", new ListElem()).add("leds", leds);
        ListElem status = new ListElem();
        for (int row = 0; answer.hasChild("prtAlertTable." + row + ".prtAlertDescription"); row++) {
            int level = value(answer, "prtAlertTable." + row + ".prtAlertSeverityLevel");
            status.add(new MapElem().add("messageId", answer.getChild("prtAlertTable." + row + ".prtAlertDescription").getChild("value"))
                    .add("severity", level == 3 ? "Error" : level == 4 ? "Warning" : "Other"));
        }
        // With no alerts, the first display line becomes the message, or "Ready" when the display
        // is empty.
        if (status.getNumChildren() == 0)
            status.add(new MapElem().add("messageId", lines.getNumChildren() > 0 ? (Object) lines.getChild(0) : "Ready")
                    .add("severity", "Ready"));
        return status;
    }

    /**
     * -1 marks a missing value. Callers treat it as off, unknown or not 4.
     */
    private static int value(Element answer, String name)
    {
        return answer.hasChild(name) ? answer.getChild(name).getChild("value").intValue() : -1;
    }
}
