package core;

/**
 * Operation that removes one observer, identified by event name and rule name, both taken as
 * strings.
 */
public class ObjectRemoveObserver extends OperationElem
{
    /**
     * {@inheritDoc}
     * This method accepts two parameters.
     * The first parameter is the name of
     * the event to unregister. The second
     * and final parameter is the rule associated
     * with the event to be unregistered. This
     * method will then unregister the observer
     * from the context which is passed in.
     */
    public Element eval(Element context, ListElem parms)
    {
        // Both identifiers go through stringValue, so they must be elements that convert to a
        // string.
        Events.unregister(context,
                          parms.getChild(0).stringValue(),
                          parms.getChild(1).stringValue());
        return NullElem.getInstance();
    }
}
