package transport;

import com.dranotia.ctt.transport.AsyncListener;
import com.dranotia.ctt.transport.BrdcstListener;
import com.dranotia.ctt.transport.ManagementData;
import com.dranotia.ctt.transport.SendServiceImpl;
import com.dranotia.ctt.transport.TransportException;

import java.io.IOException;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import transportImpl.SnmpManagementData;
import transportImpl.conduits.IpxWinSocket;

import util.Parameter;

/**
 * The send service of the older transport: requests go out through SendServiceImpl, SNMP
 * requests asynchronously over one SNMP session; broadcasts need the IPX socket.
 */
public final class SendService {
    private static final SendService _instance = new SendService();
    private final SendServiceImpl _sendService = new SendServiceImpl();
    /**
     * The session is made on the first async send, then kept listening. Nothing here closes it.
     */
    private Snmp _snmp;

    public static SendService getInstance() {
        return _instance;
    }

    public ManagementData sendData(ManagementData data) throws TransportException {
        return _sendService.sendData(data);
    }

    /** Broadcasts the request; each reply goes to the listener. Only over the IPX socket. */
    public ManagementData broadcastData(ManagementData data, BrdcstListener listener) throws TransportException {
        // init is called on every broadcast. If it fails, nothing is sent and the caller gets a
        // TransportException.
        if (!IpxWinSocket.init()) {
            throw new TransportException("No IPX socket for the broadcast to " + data.getDeviceData().getAddress().getDisplayString());
        }
        return sendData(data);
    }

    /**
     * Sends the SNMP request and returns at once; the listener gets the request back with the
     * answer, or with status NO RESPONSE after transport.snmp.timeout milliseconds.
     */
    public void sendDataAsync(final SnmpManagementData data, final AsyncListener listener) throws IOException {
        PDU pdu = data.getPdu();
        // The timeout is read on each send, with a default of 2000. The target has no retries, so
        // one timeout ends the request.
        snmp().send(pdu, data.getTarget(Parameter.get("transport.snmp.timeout", 2000)), null, new ResponseListener() {
            public void onResponse(ResponseEvent event) {
                ((Snmp) event.getSource()).cancel(event.getRequest(), this);
                data.setResponse(event.getResponse());
                listener.handleResponse(data);
            }
        });
    }

    /**
     * This is synchronized so that concurrent first sends make only one session.
     */
    private synchronized Snmp snmp() throws IOException {
        if (_snmp == null) {
            _snmp = new Snmp(new DefaultUdpTransportMapping());
            _snmp.listen();
        }
        return _snmp;
    }
}
