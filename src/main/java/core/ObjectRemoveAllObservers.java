package core;

/**
 * Operation that drops every observer of the context; any parameters are ignored.
 */
public class ObjectRemoveAllObservers extends OperationElem
{
    /**
     * {@inheritDoc}
     * This method accepts no parameters. The
     * context passed into this method is the context
     * for which all of its observers will be
     * unregistered.
     */
    public Element eval(Element context, ListElem parms)
    {
        Events.unregisterAll(context);

        return NullElem.getInstance();
    }
}
