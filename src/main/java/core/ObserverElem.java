package core;

import logging.Severity;
import logging.log;

import purple.CoreObserver;
import purple.CoreSessionLocal;

/**
 * This operation element type forwards event notifications
 * to an observer through its session. It is part of the
 * implementation of <code>Events</code>.
 * @see Events
 */
class ObserverElem
    extends OperationElem
{
    private final CoreObserver _observer;
    private final CoreSessionLocal _session;

    /**
     * Test equality of this element with another object
     */
    public boolean equals(Object obj)
    {
        // Equality rests only on the observer, not the session, so unregistering matches on
        // observer identity.
        if (obj instanceof ObserverElem)
            return _observer.equals(((ObserverElem)obj)._observer);
        else
            return false;
    }

    /**
     * Send the event (object, event name, event data)
     * to the observer through the session.
     */
    public Element eval(Element context, ListElem parms)
    {
        // Parameters are the source element, the event name and the event data; the source must be
        // reachable from globals, or getName throws.
        String object = ObjectStore.getName(parms.getChild(0));
        String event = parms.getChild(1).stringValue();
        Element eventParms = null;
        try
        {
            // Data that cannot be externalized is logged, and an empty element is sent in its
            // place.
            eventParms = parms.getChild(2).externalize(null);
        }
        catch (NotSupportedException e)
        {
            log.write("purple.session", Severity.ERROR,
                      "Event data cannot be externalized: " +
                      "object=" + object + " event=" + event);
            eventParms = NullElem.getInstance();
        }
        try
        {
            _session.sendEvent(_observer, object, event, eventParms);
        }
        catch (ObjectStoreException ose) { }

        return NullElem.getInstance();
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return super.toString() + ": " + _observer;
    }

    /**
     * Create an ObserverElem
     */
    public ObserverElem(CoreObserver observer, CoreSessionLocal session)
    {
        _observer = observer;
        _session = session;
    }

}
