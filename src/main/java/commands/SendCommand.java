/*
 * The command name's prefix picks the path. "Snmp." names go to readSnmp, which opens one SNMP
 * session for the whole command and runs a GET or a GETNEXT walk per attribute. Every other name
 * goes to sendNpa, which copies the attributes into a CommandImpl and makes one request through
 * the send service. Both paths share a try count derived from the retries argument, and transport
 * and I/O failures are rewrapped with the command name and address.
 */
package commands;

import com.dranotia.ctt.command.impl.CommandImpl;
import com.dranotia.ctt.mvp.command.CommandElem;
import com.dranotia.ctt.translator.impl.Npa;
import com.dranotia.ctt.translator.impl.NpaTranslatorImpl;
import com.dranotia.ctt.transport.TransportException;
import com.dranotia.ctt.transportImpl.SendNpantDeviceData;
import com.dranotia.ctt.transportImpl.TcpipAddress;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.OperationElem;
import core.StringElem;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import transport.rules.CommunicationException;

import util.Parameter;

/**
 * Operations "commands.sendCommand" (device, command) and "commands.sendCommandWithRetries"
 * (device, command, retries): sends a command made by newCommand to the device's IP address and
 * returns the answer as a map of its attributes.
 * <ul>
 * <li>"Npa.*" commands are translated by NpaTranslatorImpl and sent over UDP to port
 * transport.npa.port (9300); the answer's attributes come back as strings, with "returnCode"
 * "OK" when the device answered with the response to this request (else the name of what it
 * answered).</li>
 * <li>"Snmp.Request.Read" reads each attribute named as an OID or as an SnmpMib name with an
 * instance ("hrDeviceDescr.1"); "xTable.column" walks that column, giving "xTable.row.column"
 * for rows 0, 1, ... Each value is a map: type (the SNMP syntax) and value (its text). The
 * community name is the device address's readCommunityName, the port transport.snmp.port.</li>
 * </ul>
 * A device that does not answer raises CommunicationException.
 */
public class SendCommand extends OperationElem {
    /**
     * Fixed when the operation is built; only the "withRetries" variant reads a third call
     * argument.
     */
    private final boolean _withRetries;

    public SendCommand(ListElem args) {
        // Null or empty definition arguments give the plain sendCommand variant.
        _withRetries = args != null && args.getNumChildren() > 0 && args.getChild(0).stringValue().equals("withRetries");
    }

    public Element eval(Element context, ListElem args) {
        Element device = args.getChild(0);
        CommandElem command = (CommandElem) args.getChild(1);
        // Retries are extra attempts, so retries 2 gives 3 tries; without the variant or without
        // the argument there is exactly one try.
        int tries = _withRetries && args.getNumChildren() > 2 ? args.getChild(2).intValue() + 1 : 1;
        String ipAddress = device.getChild("transportAddresses").getChild("IP").getChild("ipAddress").stringValue();
        try {
            if (command.getCommand().startsWith("Snmp.")) {
                return readSnmp(device, ipAddress, command, tries);
            }
            // Any command name not starting with "Snmp." is treated as NPA.
            return sendNpa(ipAddress, command, tries);
        } catch (TransportException e) {
            // Both catches produce the message form "<command> to <ipAddress>: <cause message>",
            // keeping the cause.
            throw new CommunicationException(command.getCommand() + " to " + ipAddress + ": " + e.getMessage(), e);
        } catch (IOException e) {
            throw new CommunicationException(command.getCommand() + " to " + ipAddress + ": " + e.getMessage(), e);
        }
    }

    private static Element sendNpa(String ipAddress, CommandElem command, int tries) {
        CommandImpl request = new CommandImpl(command.getCommand());
        for (ElementIterator i = command.iterator(); i.hasNext();) {
            String name = i.nextName();
            // Every attribute is sent as text, whatever its element type.
            request.setAttribute(name, i.next().stringValue());
        }
        TcpipAddress address = new TcpipAddress(ipAddress);
        address.setIPPortNumber(Parameter.get("transport.npa.port", 9300));
        SendNpantDeviceData deviceData = new SendNpantDeviceData("", address, Npa.NPA_REQUEST_ID);
        StringBuffer timeouts = new StringBuffer();
        // One commands.npa.timeout value per try, separated by spaces: 3 tries with the default
        // give "2 2 2".
        for (int i = 0; i < tries; i++) {
            timeouts.append(i == 0 ? "" : " ").append(Parameter.get("commands.npa.timeout", "2"));
        }
        deviceData.setRcvTimeoutRetries(timeouts.toString());
        NpaTranslatorImpl translator = new NpaTranslatorImpl();
        com.dranotia.ctt.command.Command answer = translator.translateData(
            new com.dranotia.ctt.transport.SendServiceImpl().sendData(translator.translateCommand(request, deviceData)));
        CommandElem response = new CommandElem(answer.getCommand());
        for (Iterator i = answer.getAttributes().entrySet().iterator(); i.hasNext();) {
            Map.Entry a = (Map.Entry) i.next();
            Object v = a.getValue();
            // byte[] values become hex text; every other value goes through String.valueOf, so
            // null becomes "null".
            response.addChild(new StringElem(v instanceof byte[] ? com.dranotia.ctt.util.Convert.byteArrayToHexString((byte[]) v) : String.valueOf(v)), (String) a.getKey());
        }
        // "Npa.Request.X.Y" is expected back as "Npa.Response.X.Y"; replaceFirst changes only the
        // first ".Request.".
        String expected = command.getCommand().replaceFirst("\\.Request\\.", ".Response.");
        // Any other answer name, such as an error reply, is put into returnCode as it is.
        response.addChild(new StringElem(answer.getCommand().equals(expected) ? "OK" : answer.getCommand()), "returnCode");
        return response;
    }

    private static Element readSnmp(Element device, String ipAddress, CommandElem command, int tries) throws IOException {
        // "public" stays in effect when the device has no addresses entries or its first entry
        // lacks readCommunityName.
        String community = "public";
        if (device.hasChild("addresses") && device.getChild("addresses").getNumChildren() > 0
            && device.getChild("addresses").getChild(0).hasChild("readCommunityName")) {
            community = device.getChild("addresses").getChild(0).getChild("readCommunityName").stringValue();
        }
        CommunityTarget target = new CommunityTarget(
            new UdpAddress(ipAddress + "/" + Parameter.get("transport.snmp.port", 161)), new OctetString(community));
        target.setTimeout(Parameter.get("transport.snmp.timeout", 2000));
        // SNMP4J counts retries as extra attempts, hence tries - 1; the timeout above is in
        // milliseconds per attempt.
        target.setRetries(tries - 1);
        MapElem response = new MapElem();
        // The UDP transport is opened per call and closed in the finally block, even when a
        // request throws.
        Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
        try {
            // listen must run before any send so that responses are received.
            snmp.listen();
            for (ElementIterator i = command.iterator(); i.hasNext();) {
                String name = i.nextName();
                // The attribute's value is skipped; only its name selects what is read.
                i.next();
                int dot = name.indexOf('.');
                // A walk happens only when the part before the first dot ends in "Table":
                // "ifTable.ifDescr" walks, while "hrDeviceDescr.1" is a single GET.
                if (dot > 0 && name.substring(0, dot).endsWith("Table")) {
                    String column = name.substring(dot + 1);
                    OID base = oid(column), next = base;
                    for (int row = 0; ; row++) {
                        VariableBinding vb = send(snmp, target, PDU.GETNEXT, next);
                        // The walk ends at the first OID outside the column, at an exception
                        // value, or at an error or empty reply (vb null).
                        if (vb == null || !vb.getOid().startsWith(base) || vb.getVariable().isException()) {
                            break;
                        }
                        // Rows are numbered in walk order from 0, not by the OID's index, so the
                        // third value returned is stored as "ifTable.2.ifDescr".
                        response.addChild(value(vb), name.substring(0, dot) + "." + row + "." + column);
                        // The next GETNEXT starts from the OID just returned, so the walk advances
                        // by one row.
                        next = vb.getOid();
                    }
                } else {
                    VariableBinding vb = send(snmp, target, PDU.GET, oid(name));
                    // Missing or error values are left out of the map instead of failing the read.
                    if (vb != null && !vb.getVariable().isException()) {
                        response.addChild(value(vb), name);
                    }
                }
            }
        } finally {
            snmp.close();
        }
        return response;
    }

    private static VariableBinding send(Snmp snmp, CommunityTarget target, int type, OID oid) throws IOException {
        PDU pdu = new PDU();
        pdu.setType(type);
        pdu.add(new VariableBinding(oid));
        ResponseEvent event = snmp.send(pdu, target);
        PDU answer = event == null ? null : event.getResponse();
        // A null response means no reply within the timeout and retries; the TransportException
        // reaches eval and becomes a CommunicationException.
        if (answer == null) {
            throw new TransportException("No response received - timeout");
        }
        // An error status or an empty reply gives null, which the callers treat as no value.
        return answer.getErrorStatus() != 0 || answer.size() == 0 ? null : answer.get(0);
    }

    private static Element value(VariableBinding vb) {
        MapElem value = new MapElem();
        value.addChild("type", new StringElem(vb.getVariable().getSyntaxString()));
        // OctetString bytes are decoded as text with the platform's default charset.
        value.addChild("value", new StringElem(vb.getVariable() instanceof OctetString
            ? new String(((OctetString) vb.getVariable()).getValue()) : vb.getVariable().toString()));
        value.addChild("oid", new StringElem(vb.getOid().toString()));
        return value;
    }

    /** The OID of an attribute: numeric as it is, otherwise its first part looked up in SnmpMib. */
    private static OID oid(String name) {
        if (Character.isDigit(name.charAt(0))) {
            return new OID(name);
        }
        int dot = name.indexOf('.');
        // Only the part before the first dot is looked up and the rest is appended:
        // "hrDeviceDescr.1" becomes the SnmpMib value of hrDeviceDescr followed by ".1".
        String base = ObjectStore.getAttribute("SnmpMib." + (dot < 0 ? name : name.substring(0, dot))).stringValue();
        return new OID(dot < 0 ? base : base + name.substring(dot));
    }
}
