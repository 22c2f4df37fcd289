package core;

import java.util.Hashtable;

import logging.Severity;
import logging.log;

/**
 * A rule invocation that runs on the TaskScheduler's threads and can be blocked / awakened.
 * Cooperative multitasking, tasks are not preemptible.
 * Tasks are assigned priorities upon creation; the higher the priority, the sooner the task will run.
 * Tasks can also be yielded and sleep()d.
 */
public class Task implements Comparable
{
    /**
     * Does nothing. yield() uses it only to release the thread and requeue the task.
     */
    public static Runnable NoopRunnable = new Runnable()
    {
        public Object run()
        {
            return null;
        }
    };

    /**
     * System default for a task priority that should be moved as quickly as possible.
     */
    public static int HIGH_CORE_PRIORITY = 6;

    /**
     * The default system priority level, suitable for the vast majority of uses.
     */
    public static int NORMAL_CORE_PRIORITY = 4;

    /**
     * System default for a task priority that is of background importance.
     */
    public static int LOW_CORE_PRIORITY = 2;

    /**
     * System default for a task priority that is of much lower importance than others.
     */
    public static int LOWEST_CORE_PRIORITY = 0;

    private static long _idGenerator = 0;
    /**
     * The first time this task blocks, its priority is raised by one. This happens once per task.
     */
    private boolean _isFirstReschedule = true; //first time we are put to sleep we bump the priority
    private boolean _isFirstRun = true;
    private String _ruleName;
    private ListElem _params;

    private Object _blockSync = new Object();
    private Object _resultSync = new Object();
    private Element _result = null;
    private ObjectStoreException _exception = null;

    // For breaking ties by placing earlier tasks ahead of those with the same priority;
    long _uniqueID;

    private Hashtable _attributes = null; //Hashtable to hold named values that are added to us.

    /**
     * The priority for this task.
     */
    private int _priority = NORMAL_CORE_PRIORITY;

    /**
     * Adds this task to be executed asynchronously.
     * Note that this may only be called if this is the first run of this Task (i.e. isFirstRun() == true)
     * Calling start multiple times for a task will result with undefined behavior.
     */
    public void start()
    {
        // Only valid before the first run. Later scheduling happens through invokeBlockingResult.
        TaskScheduler.getInstance().schedule(this);
    }

    /**
     * Causes the currently running task to yield control to other queued tasks.
     * If no tasks are queued, this function will not do anything.
     */
    public void yield()
    {
        // Yielding with an empty queue would only spawn a thread for nothing, so it is skipped.
        if (TaskScheduler.getInstance().getTaskQueueSize() > 0)
        {
            Task.getCurrentTask().invokeBlockingResult(NoopRunnable);
        }
    }

    /**
     * Sleeps the Task for at least the specified number of milliseconds.
     * Other tasks may run before this task however.
     *
     * @param millis the number of milliseconds to sleep.
     */
    public void sleep(final long millis)
    {
        Task.getCurrentTask().invokeBlockingResult(new Runnable()
        {
            public Object run()
            {
                try
                {
                    // Interruption is ignored. The sleep runs after another scheduler thread has
                    // been requested, so other tasks keep running.
                    Thread.currentThread().sleep(millis);
                }
                catch (Exception e)
                {
                }

                return null;
            }
        });
    }

    /**
     * Runs the argument Runnable one time, and schedules this Task to be executed again.
     * The Task will not be executed again until the argument Runnable is complete.
     * The return value of this method is the return value of the argument Runnable's run()
     * method.  Any exceptions thrown in the argument Runnable are logged and the
     * value (null) is returned.
     *
     * @param runnable the Runnable to be run while the Task is blocked.
     */
    public Object invokeBlockingResult(Runnable runnable)
    {
        // This thread stops being the current task and a new scheduler thread is requested, so
        // other tasks run while the runnable executes here.
        TaskScheduler.getInstance()._currentTask = null;
        TaskScheduler.getInstance().requestThread();
        Object result = null;

        try
        {
            result = runnable.run();
        }
        catch (Throwable x)
        {
            log.dump("core.task", Severity.CRITICAL, "Exception in invokeBlockingResult() running runnable", x);
        }

        try
        {
            synchronized (_blockSync)
            {
                // For example, a NORMAL_CORE_PRIORITY task (4) is requeued at 5 on its first block
                // and stays at 5 afterwards.
                if (_isFirstReschedule)
                {
                    _priority++;
                    _isFirstReschedule = false;
                }

                // Scheduling and waiting happen under the same _blockSync monitor that run() takes
                // to notify. A scheduler thread therefore cannot wake this task before it waits.
                TaskScheduler.getInstance().schedule(this);
                _blockSync.wait();
            }
        }
        catch (InterruptedException x)
        {
            return result;
        }
        finally
        {
            // This thread is marked as running this task again once it resumes, including after an
            // interrupt.
            TaskScheduler.getInstance()._currentTask = this;
        }

        return result;
    }

    /**
     * Runs the argument Runnable one time, and schedules this Task to be executed again.
     * The Task will not be executed again until the argument Runnable is complete.
     * <br>Any exceptions thrown in the argument Runnable are logged.
     *
     * @param runnable the Runnable to be run while the Task is blocked.
     */
    public void invokeBlocking(final java.lang.Runnable runnable)
    {
        this.invokeBlockingResult(new Task.Runnable() {
            public Object run()
            {
                runnable.run();
                return null;
            }
        });
    }

    /**
     * Gets the current Task if on in one.
     *
     * @return the current Task if a Task is running otherwise null.
     */
    public static Task getCurrentTask()
    {
        return TaskScheduler.getInstance().getCurrentTask();
    }

    boolean run()
    {
        boolean result = false;

        if (_isFirstRun)
        {
            TaskScheduler.getInstance()._currentTask = this;
            // While the rule runs, the task is listed in _runningTasks. The finally block removes
            // it.
            TaskScheduler.getInstance()._runningTasks.add(this);
            _isFirstRun = false;
            try
            {
                // The rule result is externalized with a null reference before it is stored.
                setResult(ObjectStore.callRule(_ruleName, _params).externalize(null));
            }
            catch (ObjectStoreException x)
            {
                setException(x);
            }
            catch (Exception x)
            {
                log.dump("core.task", Severity.ERROR, "Exception executing rule " + _ruleName, x);
                // Unexpected exceptions are wrapped, so getResult() only ever throws
                // ObjectStoreException.
                x = new ObjectStoreException("Exception executing " + _ruleName, x);
                setException((ObjectStoreException) x);
            }
            catch (Error x)
            {
                log.dump("core.task", Severity.CRITICAL, "Error executing rule " + _ruleName, x);
                setException(new ObjectStoreException("Exception executing " + _ruleName, x));
                // This thread dies when the Error is rethrown, so a replacement scheduler thread
                // is requested first.
                TaskScheduler.getInstance().requestThread();
                throw x;
            }
            finally
            {
                TaskScheduler.getInstance()._runningTasks.remove(this);
                TaskScheduler.getInstance()._currentTask = null;
            }
        }
        else
        {
            // On a later run, the scheduler thread that picked this task up wakes the thread
            // blocked in invokeBlockingResult and gives up its own thread count. Returning true
            // makes that scheduler thread leave its loop.
            synchronized (_blockSync)
            {
                // Notify a blocked task that we have a thread and
                //	and that task will tell us to stop when it is done.
                _blockSync.notifyAll();
                TaskScheduler.getInstance().releaseThread();
                result = true;
            }
        }

        return result;
    }

    void setResult(Element result)
    {
        synchronized (_resultSync)
        {
            _result = result;
            _resultSync.notifyAll();
        }
    }

    void setException(ObjectStoreException exception)
    {
        synchronized (_resultSync)
        {
            _exception = exception;
            _resultSync.notifyAll();
        }
    }

    public Element getResult() throws ObjectStoreException
    {
        try
        {
            synchronized (_resultSync)
            {
                // Blocks until a result or an exception is set. An interrupt ends the wait early,
                // and then null may be returned.
                while (_result == null && _exception == null)
                {
                    _resultSync.wait();
                }
            }
        }
        catch (InterruptedException x)
        {
        }

        if (_exception != null)
        {
            throw _exception;
        }

        return _result;
    }

    /**
     * Determines if this task is done.
     *
     * @return true if a result or an exception has been set for this task and false otherwise.
     */
    public boolean isDone()
    {
        return (_result != null || _exception != null);
    }

    public String toString()
    {
        return "Task(" + _isFirstRun + "): " + _ruleName + ": " + _params.print("params", 2);
    }

    /**
     * @return the id for this task.
     */
    public long getUniqueID()
    {
        return _uniqueID;
    }

    /**
     * @return whether this task is being started for the first time or not.
     */
    public boolean isFirstRun()
    {
        return _isFirstRun;
    }

    /**
     * Gets our priority.
     *
     * @return the simple core int priority level this Task will run at.
     */
    public int getPriority()
    {
        return _priority;
    }

    /**
     * Implements Comparable
     */
    public int compareTo(Object other)
    {
        // Higher priority sorts first, and ties go to the lower id. Distinct tasks never compare
        // equal, so the TreeSet queues never merge two of them.
        if (_priority > ((Task) other).getPriority())
            return -1;
        if (_priority < ((Task) other).getPriority())
            return 1;
        if (_uniqueID < ((Task) other).getUniqueID())
            return -1;
        if (_uniqueID > ((Task) other).getUniqueID())
            return 1;

        return 0;
    }

    /**
     * Stores a named value, replacing any value already there.
     * See Hashtable.put() for more information.
     *
     * @return Object - The old value in the attrib table for attrib with name: key
     */
    public Object addAttribute(String key, Object value)
    {
        if (_attributes == null)
        {
            // The attribute table is created only when the first attribute is added. The getters
            // treat a missing table as empty.
            _attributes = new Hashtable();
        }

        return _attributes.put(key, value);
    }

    /**
     * This will remove any attribute that you set. self-explanatory
     *
     * @return Object - The old value associated with this key
     */
    public Object removeAttribute(String key)
    {
        if (_attributes == null)
        {
            return null;
        }

        return _attributes.remove(key);
    }

    /**
     * This will get any attribute that you set.  self-explanatory.
     *
     * @return  Object The value in the attrib table for attrib with name: key
     */
    public Object getAttribute(String key)
    {
        if (_attributes == null)
        {
            return null;
        }

        return _attributes.get(key);
    }

    /**
     * Creates a task running the given rule at the normal priority.
     */
    public Task(String ruleName, ListElem params)
    {
        this(ruleName, params, NORMAL_CORE_PRIORITY);
    }

    /**
     * Creates a task running the given rule at the given priority.
     */
    public Task(String ruleName, ListElem params, int priority)
    {
        _ruleName = ruleName;
        _params = params;
        _priority = priority;
        // Ids are drawn under a lock so concurrent constructors never share one.
        synchronized (getClass())
        {
            _uniqueID = _idGenerator++;
        }
    }

    /**
     * Task.Runnable is just like a java.lang.Runnable except that it returns a result.
     */
    public static interface Runnable
    {
        public Object run();
    }
}
