package core;

/**
 * Operation that registers an observer; it needs at least two parameters, and a third is optional.
 */
public class ObjectAddObserver extends OperationElem
{
    /**
     * {@inheritDoc}
     * Registers an observer on the given context.
     * The first two parameters are passed to
     * Events.register as strings; the optional
     * third parameter is passed as is, or the
     * null element if it is absent.
     */
    public Element eval(Element context, ListElem parms)
    {
        // A missing first or second parameter fails in getChild before anything is registered.
        Events.register(context,
                        parms.getChild(0).stringValue(),
                        parms.getChild(1).stringValue(),
                        (parms.hasChild(2))? parms.getChild(2): NullElem.getInstance());

        return NullElem.getInstance();
    }
}
