package services;

import core.Element;
import core.NullElem;

/**
 * One run of a service: the service's "run" builds it and hands it to the service object's
 * _runTask, which calls runServiceTask() and keeps it (by id) until the task reports
 * _taskComplete or _taskStopped; Control Stop calls stopServiceTask().
 */
public abstract class ServiceTask
{
    /** The service object the task runs for. */
    protected Element _context;

    /** The task's results, read by the service after runServiceTask() returns. */
    protected Element _taskResults = NullElem.getInstance();

    /**
     * Combined with the service path, this is the task's key in Service's task table.
     */
    private final String _id;

    /**
     * Called inside the service's _runTask; a RuntimeException ends tracking with a "stopped"
     * event, and a normal return does not end it.
     */
    public abstract void runServiceTask();

    /**
     * Called by Control Stop only while the task is tracked.
     */
    public abstract void stopServiceTask();

    public String getId()
    {
        return _id;
    }

    /** The user data the task's "taskStatus" events carry (none unless the task has some). */
    public Element getUserData()
    {
        return NullElem.getInstance();
    }

    public Element getResults()
    {
        return _taskResults;
    }

    public ServiceTask(Element context, String id)
    {
        _context = context;
        _id = id;
    }
}
