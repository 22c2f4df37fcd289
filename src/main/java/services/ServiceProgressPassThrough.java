package services;

import core.Element;
import core.ListElem;
import core.NullElem;
import core.ObjectStore;
import core.OperationElem;

/**
 * An observer set at _observers.<taskId> during a task: each event it gets from the task's
 * observed object (args: object, event name, data) is passed on as the same event of the
 * service object, so observers of the service see the progress of its tasks.
 */
public class ServiceProgressPassThrough extends OperationElem
{
    private final Element _context;

    public Element eval(Element parent, ListElem args)
    {
        // Arguments are (object, event, data); the object is dropped, so observers get the event
        // as the service's own.
        ObjectStore.callMethod(_context, "notifyObservers", new ListElem().add(args.getChild(1)).add(args.getChild(2)));
        return NullElem.getInstance();
    }

    public ServiceProgressPassThrough(Element context)
    {
        _context = context;
    }
}
