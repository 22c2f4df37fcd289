package transportImpl;

import com.dranotia.ctt.transport.DeviceData;
import com.dranotia.ctt.transportImpl.ManagementDataImpl;
import com.dranotia.ctt.transportImpl.TcpipAddress;

import java.util.Vector;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * An SNMP GET (command type 0) or GETNEXT (command type 1) of a list of OIDs to the device of
 * its DeviceData, and the values of the answer (octet strings as byte[], numbers as Long, other
 * values as their text).
 */
public class SnmpManagementData extends ManagementDataImpl {
    private byte _commandType;
    /**
     * The community is "public" until setReadCommunityName is called.
     */
    private String _readCommunityName = "public";
    private final Vector _attributes = new Vector();
    /**
     * setResponse never clears this table, so values answered earlier stay readable.
     */
    private final java.util.Hashtable _values = new java.util.Hashtable();

    public SnmpManagementData(DeviceData deviceData) {
        _deviceData = deviceData;
        _protocol = "SNMP";
        _status = WAITING_TO_SEND;
    }

    public void setCommandType(byte commandType) {
        // Only 1 sends GETNEXT; any other value, including the default 0, sends GET.
        _commandType = commandType;
    }

    public void setReadCommunityName(String name) {
        _readCommunityName = name;
    }

    public void addAttribute(String oid) {
        _attributes.addElement(oid);
    }

    /** The OIDs: those asked for until the answer comes, then those answered. */
    public Vector getAttributeList() {
        return _attributes;
    }

    /** The value answered for the OID, or null for none. */
    public Object getValue(String oid) {
        return _values.get(oid);
    }

    /** True when oid is subtree itself or lies below it. */
    public boolean IsInOidSubtree(String subtree, String oid) {
        return oid.equals(subtree) || oid.startsWith(subtree + ".");
    }

    /** The request as an SNMP v1 PDU. */
    public PDU getPdu() {
        PDU pdu = new PDU();
        pdu.setType(_commandType == 1 ? PDU.GETNEXT : PDU.GET);
        for (int i = 0; i < _attributes.size(); i++) {
            pdu.add(new VariableBinding(new OID((String) _attributes.elementAt(i))));
        }
        return pdu;
    }

    /** Where the request goes: the device's address and port, with the read community name. */
    public CommunityTarget getTarget(long timeout) {
        // The device's address must be a TcpipAddress, or this throws ClassCastException.
        TcpipAddress address = (TcpipAddress) _deviceData.getAddress();
        CommunityTarget target = new CommunityTarget(
            new UdpAddress(address.getInetAddress(), address.getIPPortNumber()), new OctetString(_readCommunityName));
        target.setVersion(SnmpConstants.version1);
        target.setTimeout(timeout);
        target.setRetries(0);
        return target;
    }

    /**
     * Takes the device's answer (null when none came): the OIDs and values answered replace the
     * request's; an error status or an OID the device does not have makes a bad response.
     */
    public void setResponse(PDU response) {
        // This is set first so that responseExpected turns false even when no answer came.
        _requestComplete = true;
        if (response == null) {
            _status = NO_RESPONSE_ERROR;
            return;
        }
        // The requested OIDs are dropped only when an answer exists; on a null answer they stay.
        _attributes.removeAllElements();
        // A nonzero error status gives a bad response. An exception value later also sets it, and
        // a good binding never resets it.
        _status = response.getErrorStatus() == 0 ? RESPONSE_COMPLETE : BAD_RESPONSE_ERROR;
        for (int i = 0; i < response.size(); i++) {
            VariableBinding vb = response.get(i);
            String oid = vb.getOid().toString();
            Variable v = vb.getVariable();
            _attributes.addElement(oid);
            if (v.isException()) {
                _status = BAD_RESPONSE_ERROR;
            } else if (v instanceof OctetString) {
                _values.put(oid, ((OctetString) v).getValue());
            } else if (v.toString().matches("-?\\d+")) {
                _values.put(oid, Long.valueOf(v.toString()));
            } else {
                _values.put(oid, v.toString());
            }
        }
        // The response is complete only with error status 0 and no exception values.
        _responseComplete = _status == RESPONSE_COMPLETE;
    }

    public byte[] toByteArray() {
        // This is the text form of the PDU, not its encoded form.
        return getPdu().toString().getBytes();
    }

    public boolean responseExpected() {
        return !_requestComplete;
    }

    public void addResponsePacket(byte[] packet, short sequenceNumber, boolean isLastPacket) {
        // SNMP answers arrive only through setResponse, so this always throws.
        throw new UnsupportedOperationException("SNMP answers are decoded by the SNMP session");
    }
}
