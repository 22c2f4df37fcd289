/*
 * Send step of an LPA broadcast session: one shared state object arms the session's timeout from
 * the device's receive timeout and only then moves the session to LpaRcvDataState, so the timer is
 * already running before any reply is handled.
 */
package transportImpl.conduits.broadcast;

import com.dranotia.ctt.transportImpl.conduits.GenericState;
import com.dranotia.ctt.transportImpl.conduits.SendMessage;
import com.dranotia.ctt.transportImpl.conduits.TimeoutMessage;
import com.dranotia.ctt.transportImpl.conduits.TimeoutMessenger;

import conduits.Session;
import conduits.State;

/** Send state of a LPA broadcast session: the request goes out and the replies are awaited. */
class LpaSendDataState extends GenericState {
    private static final LpaSendDataState instance = new LpaSendDataState();

    public void sendData(SendMessage message, Session session) throws Exception {
        // The device's receive timeout is multiplied by 1000, so 2 becomes 2000.
        session.setTimeout(new TimeoutMessage(TimeoutMessenger.getInstance()),
            message.getManagementData().getDeviceData().getRcvTimeout() * 1000);
        session.setState(LpaRcvDataState.getInstance());
    }

    /**
     * Every LpaSession shares this one instance, which holds no per-session data.
     */
    public static State getInstance() {
        return instance;
    }
}
