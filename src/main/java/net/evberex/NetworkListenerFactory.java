/*
 * Lazily created shared factory that builds each listener once and caches it by the string form of
 * its AvailableListeners key.
 */
package net.evberex;

import java.util.HashMap;
import java.util.Map;

public final class NetworkListenerFactory {

    static NetworkListenerFactory instance = null;

    public static NetworkListenerFactory getInstance() {
        if (instance==null)
            instance = new NetworkListenerFactory();

        return instance;
    }

    private final Map listeners;

    public NetworkListener getListener(AvailableListeners listenerID) throws IllegalArgumentException {
        NetworkListener toReturn = (NetworkListener) listeners.get(listenerID.toString());

        // Only a missing entry triggers build; if build throws, nothing is cached and the next
        // call tries again.
        if (toReturn==null) {
            toReturn = listenerID.build();
            listeners.put(listenerID.toString(),toReturn);
        }

        return toReturn;
    }

    Map getListeners() {return listeners;}

    private NetworkListenerFactory() {
        listeners = new HashMap();
    }
}
