package core;

/**
 * This is the method to notify the registered
 * observers of an object upon the occurrence
 * of the specified event.
 */
public class ObjectNotifyObservers extends OperationElem
{
    /**
     * {@inheritDoc}
     * This method accepts two parameters -
     * the name of the event and the event data.
     * The event is associated with the given context.
     */
    public Element eval(Element context, ListElem parms)
    {
        // Exactly two parameters are read: the event name as a string and the event data as an
        // element.
        Events.notify(context,
                      parms.getChild(0).stringValue(),
                      parms.getChild(1));
        return NullElem.getInstance();
    }
}
