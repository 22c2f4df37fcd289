package services;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import java.util.Hashtable;

import logging.Severity;
import logging.log;

/**
 * The methods every service object has (class Service of the object model); the verb is the
 * first constructor parameter:
 * Control (Run data | Stop {taskId...} | any other verb, passed on as the service's lower-case
 * method), _tasks (the running tasks), Run ({method, data}: for services whose run has several methods, calls the named one
 * with data), Status (Get [taskId]: {taskId, state "running" or "none", and a running task's userData}, Get alone: "running" while a task runs, else "ready" | getTasks), GetUniqueId, and for the service's own code
 * _runTask, _runTaskImmediatelyOutsideService, _taskComplete, _taskStopped (the "taskStatus"
 * event carries {state, taskId, the task's user data}).
 */
public class Service extends OperationElem
{
    public static final Element RC_SUCCESS_ELEM = new StringElem("SUCCESS");
    public static final Element RC_WARNING_ELEM = new StringElem("WARNING");
    public static final Element RC_ERROR_ELEM = new StringElem("ERROR");
    public static final Element RC_APPLICATION_FAILURE = new MapElem().add("state", "APPLICATION_FAILURE");

    private static final String LoggingId = "services";
    private static final Hashtable _tasks = new Hashtable();
    private static int _nextId = 0;

    private final String _verb;

    /** The service's data (its configuration), kept in the service object as _serviceData. */
    public static Element getServiceData(Element service)
    {
        if (!service.hasChild("_serviceData"))
            service.addChild("_serviceData", new MapElem());
        return service.getChild("_serviceData");
    }

    /**
     * Feedback of a run from its results (target -> {state, ...}): state is the worst state of
     * the targets (ERROR, else WARNING, else SUCCESS), results the results themselves.
     */
    public static Element generateServiceFeedback(Element results)
    {
        Element state = RC_SUCCESS_ELEM;
        if (!(results instanceof NullElem)) {
            ElementIterator i = results.iterator();
            while (i.hasNext()) {
                Element r = i.next();
                if (r.hasChild("state")) {
                    String s = r.getChild("state").stringValue();
                    if (s.equals(RC_ERROR_ELEM.stringValue()))
                        state = RC_ERROR_ELEM;
                    else if (s.equals(RC_WARNING_ELEM.stringValue()) && state == RC_SUCCESS_ELEM)
                        state = RC_WARNING_ELEM;
                }
            }
        }
        return new MapElem().add("state", state).add("results", results);
    }

    public Element eval(Element context, ListElem args) throws ObjectStoreException
    {
        String service = ObjectStore.getName(context);
        if (_verb.equals("Control")) {
            String verb = args.getChild(0).stringValue();
            if (verb.equalsIgnoreCase("Stop")) {
                ElementIterator ids = args.getChild(1).iterator();
                while (ids.hasNext()) {
                    ServiceTask task = (ServiceTask) _tasks.get(service + "." + ids.next().stringValue());
                    if (task != null)
                        task.stopServiceTask();
                }
                return NullElem.getInstance();
            }
            args.removeChild(0);
            return ObjectStore.callMethod(context, verb.toLowerCase(), args);
        }
        if (_verb.equals("Run")) {
            Element run = args.getChild(0);
            return ObjectStore.callMethod(context, run.getChild(0).stringValue(), new ListElem().add(run.getChild(1)));
        }
        if (_verb.equals("Status")) {
            String verb = args.getChild(0).stringValue();
            if (verb.equals("getTasks"))
                return tasksOf(service);
            if (args.getNumChildren() > 1) {
                String id = args.getChild(1).stringValue();
                ServiceTask task = (ServiceTask) _tasks.get(service + "." + id);
                MapElem status = new MapElem().add("taskId", id).add("state", task != null ? "running" : "none");
                return task != null ? status.add("userData", task.getUserData()) : status;
            }
            return new StringElem(tasksOf(service).getNumChildren() > 0 ? "running" : "ready");
        }
        if (_verb.equals("_tasks"))
            return tasksOf(service);
        if (_verb.equals("GetUniqueId")) {
            synchronized (_tasks) {
                return new StringElem("task" + (++_nextId));
            }
        }
        if (_verb.equals("_runTask") || _verb.equals("_runTaskImmediatelyOutsideService")) {
            ServiceTask task = (ServiceTask) ((ObjectElem) args.getChild(0)).objectValue();
            boolean tracked = _verb.equals("_runTask");
            if (tracked) {
                _tasks.put(service + "." + task.getId(), task);
                taskStatus(context, "running", task.getId(), task.getUserData());
            }
            try {
                task.runServiceTask();
                return BooleanElem.TRUE;
            } catch (RuntimeException e) {
                log.write(LoggingId, Severity.ERROR, "Task " + task.getId() + " of " + service + " failed", e);
                if (tracked && _tasks.remove(service + "." + task.getId()) != null)
                    taskStatus(context, "stopped", task.getId(), task.getUserData());
                return BooleanElem.FALSE;
            }
        }
        if (_verb.equals("_taskComplete") || _verb.equals("_taskStopped")) {
            String id = args.getChild(0).stringValue();
            ServiceTask task = (ServiceTask) _tasks.remove(service + "." + id);
            if (task != null)
                taskStatus(context, _verb.equals("_taskComplete") ? "complete" : "stopped", id, task.getUserData());
            return NullElem.getInstance();
        }
        throw new ObjectStoreException("Unknown service method: " + _verb);
    }

    private static MapElem tasksOf(String service)
    {
        MapElem tasks = new MapElem();
        synchronized (_tasks) {
            for (java.util.Enumeration e = _tasks.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                if (key.startsWith(service + ".")) {
                    String id = key.substring(service.length() + 1);
                    tasks.addChild(id, new MapElem().add("taskId", id));
                }
            }
        }
        return tasks;
    }

    private static void taskStatus(Element context, String state, String id, Element userData)
    {
        try {
            ObjectStore.callMethod(context, "notifyObservers", new ListElem().add("taskStatus")
                    .add(new ListElem().add(state).add(id).add(userData)));
        } catch (ObjectStoreException e) {
            log.write(LoggingId, Severity.WARNING, "Unable to post the status of task " + id, e);
        }
    }

    public Service(ListElem params)
    {
        _verb = params.getChild(0).stringValue();
    }
}
