/*
 * Keeps one process-wide switch that attaches a filtering handler to the SLP network listener or
 * detaches it. setFilter replaces any registered handler with a new one bound to the given filter
 * and marks discovery enabled, and disable removes it. The handler acts only on print-server
 * advertisements from hosts the filter contains, and starts refinement of that host.
 */
package device.discovery.passive;

import net.evberex.AvailableListeners;
import net.evberex.NetworkListenerFactory;
import net.sybetro.SlpHandler;
import net.sybetro.SlpPacket;

import services.discovery.ProfileFilter;

import util.handler.Handler;

public final class PassiveDiscovery
{
    private boolean enabled = false;
    /**
     * Created lazily by getInstance on its first call, and returned by every later call.
     */
    private static PassiveDiscovery instance;

    /**
     * Holds the handler registered with the SLP listener, or null when disabled; removeAllHandlers
     * unregisters exactly this object.
     */
    private Handler currentPassiveDiscoveryHandler = null;

    public static PassiveDiscovery getInstance()
    {
        if (instance == null)
            instance = new PassiveDiscovery();
        return instance;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void disable()
    {
        // Already disabled means nothing is registered, so the listener is not asked to remove
        // anything.
        if (!isEnabled())
            return;

        removeAllHandlers();
        enabled = false;
    }

    public void setFilter(ProfileFilter filter)
    {
        // The old handler is removed first so the previous filter stops applying and only the new
        // handler stays attached.
        if (isEnabled())
            removeAllHandlers();

        addNewHandlers(filter);
        enabled = true;
    }

    private void removeAllHandlers()
    {
        NetworkListenerFactory.getInstance()
            .getListener(AvailableListeners.SLP).removeHandler(currentPassiveDiscoveryHandler);
        currentPassiveDiscoveryHandler = null;
    }

    private void addNewHandlers(ProfileFilter filter)
    {
        currentPassiveDiscoveryHandler = new FilteringSlpHandler(filter);
        NetworkListenerFactory.getInstance()
            .getListener(AvailableListeners.SLP).addHandler(currentPassiveDiscoveryHandler);
    }

    /**
     * SLP handler that starts refinement of hosts sending Dranotia print
     * server advertisements, if the filter accepts the host.
     */
    private static class FilteringSlpHandler extends SlpHandler
    {
        private final ProfileFilter filter;

        /**
         * Returns 0 whether or not refinement started.
         */
        protected int handleSlp(SlpPacket packet, String host, int port)
        {
            if (packet.isDranotiaPrintserverAdvertisement())
                if (filter.contains(host))
                    super.initRefinement(host);

            return 0;
        }

        public FilteringSlpHandler(ProfileFilter filter)
        {
            super("PASSIVE_DISCOVERY");
            this.filter = filter;
        }
    }
}
