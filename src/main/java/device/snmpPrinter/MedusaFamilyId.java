/*
 * Reads a device's family ID with one SNMP read of lexprtgenFamilyId, sets the manufacturer bits
 * 0x0F000000 on it, and caches the result on the element under this object's name. For example, a
 * reported 0x27 gives 0x0F000027. Any failure, such as a send error, a missing value or a value
 * below 10, yields the shared default element instead.
 */
package device.snmpPrinter;

import com.dranotia.ctt.mvp.command.Command;

import core.Element;
import core.IntegerElem;
import core.LazyEvalElem;
import core.ListElem;
import core.ObjectStore;

import logging.Severity;
import logging.log;

import util.ObjectModel;

public class MedusaFamilyId extends LazyEvalElem{

    // Family ID used when the device does not report a usable one.
    private static Element _DEFAULT_FAMILY_ID = new IntegerElem(0x0F000027);
    // Manufacturer bits combined with the reported family ID
    private int _LXK_MEDUSA_MFG = 0x0F000000;

    public Element eval(Element element, ListElem args){
    	Element device = ObjectModel.getDevice(element);

        Element cl = null;
        try {
            Command requestDefFamily = (Command)ObjectStore.callMethod("commands", "newCommand", (new ListElem()).add("Snmp.Request.Read"));
            requestDefFamily.setAttribute("lexprtgenFamilyId", null);
            // Sent once with sendCommand, without retries.
            Element responseDefFamily = ObjectStore.callMethod("commands", "sendCommand", (new ListElem()).add(device).add((Element)requestDefFamily));
            if(log.isLoggingEnabled(Severity.INFORMATION, "objectModel.read")) log.write("objectModel.read", Severity.INFORMATION, responseDefFamily.print("MedusaFamilyId.eval() response"));

            SnmpParse.snmpStandardizeResponseData(responseDefFamily);

            int familyId = responseDefFamily.getChild("lexprtgenFamilyId").getChild("value").intValue();

            // Family IDs below 10 fall back to the default family ID.
            if (familyId < 10) {
                throw new Exception("Use default family ID.");
            }

            // The OR keeps the low bits as reported, so a reported value that already has bits in
            // 0x0F000000 is unchanged there.
            cl = new IntegerElem(familyId | _LXK_MEDUSA_MFG);

        } catch (Exception e) {
            log.write("objectModel.read", Severity.WARNING, 
                    "Failed reading family ID, show default picture.", e);
            cl = _DEFAULT_FAMILY_ID;
        }
        element.addChild(getName(), cl);
        return cl;
    }
}
