package velroVia;

import org.apache.commons.net.tftp.TFTPClient;

/** A TFTP client session with separate limits for send retries and receive timeouts. */
class TFTPSession extends TFTPClient {
    private int _sndRetries, _rcvTimeouts;

    public void setMaxSndRetries(int retries) {
        _sndRetries = retries;
        setMaxTimeouts(Math.max(_sndRetries, _rcvTimeouts));
    }

    public void setMaxRcvTimeouts(int timeouts) {
        _rcvTimeouts = timeouts;
        setMaxTimeouts(Math.max(_sndRetries, _rcvTimeouts));
    }
}
